package com.gallavik.wly.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A dialog showing a message beside a running frame animation. */
public class CustomProgressDialog extends Dialog {
    private final AnimationDrawable animation;

    public CustomProgressDialog(Context context, String message, int theme, int animDrawable) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        ImageView image = new ImageView(context);
        image.setBackgroundResource(animDrawable);
        animation = (AnimationDrawable) image.getBackground();
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(20, 0, 0, 0);
        layout.addView(image);
        layout.addView(text);
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        animation.start();
    }
}
