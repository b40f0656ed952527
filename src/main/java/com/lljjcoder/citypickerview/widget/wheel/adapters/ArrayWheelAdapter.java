/*
 * Turns a fixed array into wheel rows. The wheel asks for a count and then for a view per index,
 * and each call goes through text(), which restyles a reused TextView or makes a new one. Size,
 * colour and vertical padding come from the constructor and are the same for every row, empty ones
 * included.
 */
package com.lljjcoder.citypickerview.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each item's toString() as a one-line centred text.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {
    private final Context context;
    private final Object[] items;
    private final int textSize;
    private final int textColor;
    private final int padding;

    public ArrayWheelAdapter(Context context, Object[] items, int textSize, int textColor, int padding) {
        this.context = context;
        this.items = items;
        this.textSize = textSize;
        this.textColor = textColor;
        this.padding = padding;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // String.valueOf turns a null element into the text "null" instead of throwing; an index
        // outside 0..length-1 throws.
        return text(cachedView, String.valueOf(items[index]));
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // Empty slots get the same size, colour and padding as real rows, so they take the same
        // height.
        return text(cachedView, "");
    }

    private TextView text(View cachedView, String text) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setSingleLine(true);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        view.setPadding(0, padding, 0, padding);
        view.setText(text);
        return view;
    }

    // The items never change, so there is nothing to tell an observer.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
