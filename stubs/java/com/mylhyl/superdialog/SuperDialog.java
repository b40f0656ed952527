// Stand-in for the SuperDialog library (com.mylhyl.superdialog), which no registry serves; written from its callers here.
package com.mylhyl.superdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class SuperDialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    interface OnClickButtonListener {
        void onClick(View v);
    }

    public interface OnClickNegativeListener extends OnClickButtonListener {
    }

    public interface OnClickPositiveListener extends OnClickButtonListener {
    }

    public interface ConfigDialog {
        void onConfig(Dialog dialog, Window window, WindowManager.LayoutParams wlp, DisplayMetrics dm);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private int titleColor;
        private String message;
        private List<?> items;
        private OnItemClickListener itemListener;
        private String negative;
        private OnClickButtonListener negativeListener;
        private String positive;
        private OnClickButtonListener positiveListener;
        private boolean cancelOutside = true;
        private int radius;
        private float alpha = 1f;
        private ConfigDialog config;
        private int itemsBottomMargin;
        private int animations;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title, int color) {
            this.title = title;
            titleColor = color;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setItems(String[] items, OnItemClickListener listener) {
            return setItems(Arrays.asList(items), listener);
        }

        public Builder setItems(List<?> items, OnItemClickListener listener) {
            this.items = items;
            itemListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickNegativeListener listener) {
            negative = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickPositiveListener listener) {
            positive = text;
            positiveListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            cancelOutside = cancel;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setConfigDialog(ConfigDialog config) {
            this.config = config;
            return this;
        }

        public Builder setItemsBottomMargin(int margin) {
            itemsBottomMargin = margin;
            return this;
        }

        public Builder setWindowAnimations(int animations) {
            this.animations = animations;
            return this;
        }

        public Dialog build() {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(radius));
            box.setBackground(background);
            if (title != null) {
                box.addView(text(title, titleColor));
            }
            if (message != null) {
                box.addView(text(message, 0xFF333333));
            }
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    final int position = i;
                    TextView row = text(String.valueOf(items.get(i)), 0xFF333333);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            itemListener.onItemClick(position);
                        }
                    });
                    box.addView(row);
                }
                box.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, dp(itemsBottomMargin));
            }
            LinearLayout buttons = new LinearLayout(activity);
            if (negative != null) {
                buttons.addView(button(dialog, negative, 0xFF666666, negativeListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positive != null) {
                buttons.addView(button(dialog, positive, 0xFF007AFF, positiveListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            box.addView(buttons);
            dialog.setContentView(box);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (animations != 0) {
                window.setWindowAnimations(animations);
            }
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = dm.widthPixels * 9 / 10;
            wlp.alpha = alpha;
            if (config != null) {
                config.onConfig(dialog, window, wlp, dm);
            }
            window.setAttributes(wlp);
            dialog.show();
            return dialog;
        }

        /** A button that dismisses the dialog, then calls its listener, if any. */
        private TextView button(final Dialog dialog, String label, int color, final OnClickButtonListener listener) {
            TextView button = text(label, color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return button;
        }

        private TextView text(String text, int color) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(16);
            view.setGravity(Gravity.CENTER);
            view.setPadding(dp(14), dp(14), dp(14), dp(14));
            return view;
        }

        private int dp(int value) {
            return (int) (value * activity.getResources().getDisplayMetrics().density);
        }
    }
}
