package com.lljjcoder.citypickerview.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lljjcoder.citypickerview.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the visible items around the current one, which sits between two lines.
 * Drag, fling or tap an item to move the current item.
 */
public class WheelView extends View {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean isCyclic;
    private int itemHeight;
    private int scrollingOffset;
    private float downY;
    private float lastY;
    private int lastFlingY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final LinearLayout itemsLayout;
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Runnable flinger = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            doScroll(scroller.getCurrY() - lastFlingY);
            lastFlingY = scroller.getCurrY();
            if (more && !scroller.isFinished()) {
                postDelayed(this, 16);
            } else {
                scrollingOffset = 0;
                invalidate();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        scrollingOffset = 0;
        itemsLayout.removeAllViews();
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        scrollingOffset = 0;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    /**
     * Index of the item at distance steps from the current one: wrapped when cyclic, else -1
     * when outside the items.
     */
    private int itemAt(int steps) {
        int count = viewAdapter.getItemsCount();
        int index = currentItem + steps;
        if (isCyclic && count > 0) {
            return (index % count + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    /** Binds the visible items plus one above and one below, then measures them. */
    private void buildItems(int width) {
        int half = visibleItems / 2 + 1;
        for (int slot = 0; slot < visibleItems + 2; slot++) {
            View cached = itemsLayout.getChildAt(slot);
            int index = itemAt(slot - half);
            View view = index < 0 ? viewAdapter.getEmptyItem(cached, itemsLayout)
                    : viewAdapter.getItem(index, cached, itemsLayout);
            if (view != cached) {
                if (cached != null) {
                    itemsLayout.removeViewAt(slot);
                }
                itemsLayout.addView(view, slot);
            }
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
        itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (viewAdapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        buildItems(width);
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null) {
            return;
        }
        buildItems(getWidth());
        int center = (getHeight() - itemHeight) / 2;
        canvas.save();
        canvas.translate(0, center - (visibleItems / 2 + 1) * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, center, getWidth(), center, linePaint);
        canvas.drawLine(0, center + itemHeight, getWidth(), center + itemHeight, linePaint);
    }

    /**
     * Moves the items by delta pixels; the current item becomes the one nearest the centre.
     * A wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        if (itemHeight == 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = Math.round((float) scrollingOffset / itemHeight);
        int index = currentItem - steps;
        if (isCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            index = index < 0 ? 0 : count - 1;
            steps = currentItem - index;
        }
        int offset = scrollingOffset - steps * itemHeight;
        setCurrentItem(index);
        scrollingOffset = offset;
        if (!isCyclic && (index == 0 && offset > 0 || index == count - 1 && offset < 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(flinger);
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastY);
                lastY += delta;
                doScroll(delta);
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    int steps = (int) Math.floor((event.getY() - (getHeight() - itemHeight) / 2f) / itemHeight);
                    int index = itemAt(steps);
                    scrollingOffset = 0;
                    invalidate();
                    if (index >= 0) {
                        setCurrentItem(index);
                    }
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    lastFlingY = 0;
                    scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -100000, 100000);
                    post(flinger);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
