/*
 * A FrameLayout with no behaviour of its own; the two-argument constructor is the one that layout
 * inflation calls with XML attributes.
 */
package com.gallavik.flybanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner view; SplashActivity only declares a field of it. */
public class FlyBanner extends FrameLayout {
    public FlyBanner(Context context) {
        super(context);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
