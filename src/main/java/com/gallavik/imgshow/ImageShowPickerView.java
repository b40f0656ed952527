/*
 * Shows a grid of images chosen by the user and lets the user add or remove images up to a limit.
 * The data list and the child views are kept in step: child i is the cell for image i, and the add
 * cell, when present, is always the last child, so indexOfChild of a cell is its data index. A
 * Loader and a listener must be set before show or addData builds cells, since cells load their
 * image at once and forward clicks to the listener. onMeasure and onLayout place the children row
 * by row in equal square cells.
 */
package com.gallavik.imgshow;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.wly.R;

import java.util.ArrayList;
import java.util.List;

/** A four-column grid of picked images, each with a delete mark, followed by an add cell while below the maximum. */
public class ImageShowPickerView extends ViewGroup {
    private static final int COLUMNS = 4;
    /**
     * Images in display order; getDataList hands out this live list, and changes made through it
     * are not drawn until show is called again.
     */
    private final List<ImageShowPickerBean> data = new ArrayList<>();
    private Loader loader;
    private ImageShowPickerListener listener;
    /**
     * Default limit of nine images; setMaxNum does not change the add cell until the next show,
     * addData or delete.
     */
    private int maxNum = 9;
    /**
     * The add cell, or null while the limit is reached.
     */
    private View plus;

    public ImageShowPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoaderInterface(Loader loader) {
        this.loader = loader;
    }

    public void setPickerListener(ImageShowPickerListener listener) {
        this.listener = listener;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setShowAnim(boolean showAnim) {
        setLayoutTransition(showAnim ? new LayoutTransition() : null);
    }

    public void setNewData(List<? extends ImageShowPickerBean> list) {
        // Only the data changes here; the grid is redrawn by the next show.
        data.clear();
        data.addAll(list);
    }

    public List<ImageShowPickerBean> getDataList() {
        return data;
    }

    public void show() {
        // plus is cleared after removeAllViews so that updatePlus creates and appends a fresh add
        // cell behind the images.
        removeAllViews();
        plus = null;
        for (ImageShowPickerBean bean : data) {
            addView(imageCell(bean));
        }
        updatePlus();
    }

    /** Appends images until the maximum is reached; the rest are dropped. */
    public void addData(List<? extends ImageShowPickerBean> list) {
        for (ImageShowPickerBean bean : list) {
            if (data.size() >= maxNum) {
                break;
            }
            data.add(bean);
            // Inserting at data.size() - 1 puts the new cell right before the add cell, keeping
            // image indexes equal to child indexes; e.g. with 8 of 9 images and a list of 3, one
            // is added, the loop stops, and updatePlus removes the add cell.
            addView(imageCell(bean), data.size() - 1);
        }
        updatePlus();
    }

    private void updatePlus() {
        // Adds the add cell only when there is room and none exists, and removes it only when the
        // limit is reached and one exists, so repeated calls never create a second one.
        if (data.size() < maxNum && plus == null) {
            plus = mark("+", 0xFF999999, 0xFFEEEEEE, 32);
            plus.setId(R.id.imgshow_add);
            plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports how many more images may be picked, e.g. 9 - 4 = 5.
                    listener.addOnClickListener(maxNum - data.size());
                }
            });
            addView(plus);
        } else if (data.size() >= maxNum && plus != null) {
            removeView(plus);
            plus = null;
        }
    }

    private View imageCell(ImageShowPickerBean bean) {
        final FrameLayout cell = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(0xFFEEEEEE);
        loader.displayImage(bean.getImageShowPickerUrl(), image);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time, not when the cell is built, so it stays
                // right after earlier cells are deleted.
                listener.picOnClickListener(data, indexOfChild(cell), maxNum - data.size());
            }
        });
        cell.addView(image);
        TextView del = mark("×", Color.WHITE, 0x99000000, 14);
        del.setId(R.id.imgshow_del);
        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the index is read before removeView, the data entry and the
                // view are removed together so indexes stay aligned, updatePlus brings back the
                // add cell if the limit was just left, and only then is the listener told, with
                // the list already shortened.
                int position = indexOfChild(cell);
                data.remove(position);
                removeView(cell);
                updatePlus();
                listener.delOnClickListener(data, position, maxNum - data.size());
            }
        });
        // A 22 dp delete mark in the cell's top-end corner, drawn over the image because it is
        // added second.
        cell.addView(del, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.END));
        return cell;
    }

    private TextView mark(String text, int color, int background, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setBackgroundColor(background);
        // setTextSize with a single argument takes scaled pixels.
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int value) {
        // The cast truncates, e.g. 4 dp at density 2.625 gives 10 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each child is measured as an exact square, a quarter of the width less a 4 dp gap on
        // each side; e.g. width 1080 at density 3 gives 270 - 24 = 246 px.
        int spec = MeasureSpec.makeMeasureSpec(width / COLUMNS - 2 * dp(4), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // The height is whole rows of width / 4 each, and (children + 3) / 4 rounds up, so 9
        // children at width 1080 give 3 rows and 810 px; with no children the height is 0.
        setMeasuredDimension(width, (getChildCount() + COLUMNS - 1) / COLUMNS * (width / COLUMNS));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / COLUMNS;
        int gap = dp(4);
        for (int i = 0; i < getChildCount(); i++) {
            // The column is i % 4 and the row is i / 4, each inset by the gap; e.g. with 270 px
            // cells and a 12 px gap, child 5 spans (282, 282) to (528, 528).
            int x = i % COLUMNS * cell + gap;
            int y = i / COLUMNS * cell + gap;
            getChildAt(i).layout(x, y, x + cell - 2 * gap, y + cell - 2 * gap);
        }
    }
}
