/*
 * Builds the dialog once, from a FarworkConfig, and leaves the data to subclasses through
 * children(), confirm() and cancel(). fill() asks children() for a level and every level below it,
 * and onChanged() refills the levels under the wheel that moved, so the wheels always show one
 * chain. A click on either button dismisses the dialog, then reports confirm or cancel.
 */
package com.lljjcoder.citywheel;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallavik.wly.R;
import com.lljjcoder.citypickerview.widget.wheel.OnWheelChangedListener;
import com.lljjcoder.citypickerview.widget.wheel.WheelView;
import com.lljjcoder.citypickerview.widget.wheel.adapters.ArrayWheelAdapter;

/**
 * A dialog at the bottom of the screen with a title, cancel, confirm and up to three linked
 * wheels: each lower wheel holds the children of the item chosen on the wheel above it.
 */
abstract class WheelPicker implements OnWheelChangedListener, View.OnClickListener {
    final FarworkConfig config;
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[3];
    /**
     * One row per level. After fill() a row is never null, only empty, so selected() can test its
     * length.
     */
    final Object[][] items = new Object[3][];

    WheelPicker(FarworkConfig config) {
        this.config = config;
        View view = LayoutInflater.from(config.context).inflate(R.layout.picker_popup, null);
        view.findViewById(R.id.picker_title_bar).setBackgroundColor(Color.parseColor(config.titleBackgroundColor));
        TextView title = view.findViewById(R.id.picker_title);
        title.setText(config.title);
        title.setTextColor(Color.parseColor(config.titleTextColor));
        button(view, R.id.picker_cancel, config.cancelTextColor);
        button(view, R.id.picker_confirm, config.confirTextColor);
        int[] ids = {R.id.picker_province, R.id.picker_city, R.id.picker_district};
        boolean[] cyclic = {config.provinceCyclic, config.cityCyclic, config.districtCyclic};
        for (int i = 0; i < 3; i++) {
            wheels[i] = view.findViewById(ids[i]);
            wheels[i].setVisibleItems(config.visibleItems);
            wheels[i].setCyclic(cyclic[i]);
            // Every wheel listens, hidden ones included; onChanged() tells them apart by identity.
            wheels[i].addChangingListener(this);
            // PRO shows one wheel, PRO_CITY two, PRO_CITY_DIS three.
            if (i > config.wheelType.ordinal()) {
                wheels[i].setVisibility(View.GONE);
            }
        }
        dialog = new Dialog(config.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        if (!config.showBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private void button(View view, int id, String color) {
        TextView button = view.findViewById(id);
        button.setTextColor(Color.parseColor(color));
        button.setOnClickListener(this);
    }

    /** The items of a level, given the choices on the levels above it; null for none. */
    abstract Object[] children(int level);

    abstract void confirm(Object first, Object second, Object third);

    abstract void cancel();

    public void show() {
        dialog.show();
    }

    /** Fills a wheel, starting at its first item, and the wheels below it. */
    void fill(int level) {
        // children() of a lower level reads selected() of the level above, so levels must be
        // filled top-down, which the recursion does.
        Object[] children = children(level);
        items[level] = children == null ? new Object[0] : children;
        wheels[level].setViewAdapter(new ArrayWheelAdapter(config.context, items[level], config.textSize,
                Color.parseColor(config.textColor), config.itemPadding));
        // The recursion reaches level 2 whatever the wheel type, so hidden wheels are filled too,
        // and fill(0) fills all three.
        if (level < 2) {
            fill(level + 1);
        }
    }

    Object selected(int level) {
        return items[level].length == 0 ? null : items[level][wheels[level].getCurrentItem()];
    }

    /**
     * Compares each item's text with name. There is no break, so with duplicates the last match
     * wins, and a null or unmatched name leaves the wheel where it is.
     */
    void select(int level, String name) {
        for (int i = 0; i < items[level].length; i++) {
            if (String.valueOf(items[level][i]).equals(name)) {
                wheels[level].setCurrentItem(i);
            }
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Moving the bottom wheel needs no refill, and fill(1) refills level 2 as well.
        if (wheel == wheels[0]) {
            fill(1);
        } else if (wheel == wheels[1]) {
            fill(2);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses the dialog first, and any view other than confirm counts as
        // cancel. confirm() gets all three selections, null for empty levels, and subclasses keep
        // only as many as the wheel type shows.
        dialog.dismiss();
        if (v.getId() == R.id.picker_confirm) {
            confirm(selected(0), selected(1), selected(2));
        } else {
            cancel();
        }
    }
}
