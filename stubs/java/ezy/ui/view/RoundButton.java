// Stand-in for ezy.ui.view.RoundButton (a rounded button widget), written from its callers here.
package ezy.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RoundButton extends TextView {

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colors, stroke and radius are fixed here, and no styling attribute is read, unlike the
        // library's RoundButton.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{-android.R.attr.state_enabled}, shape(0xFFE0E0E0));
        bg.addState(new int[]{android.R.attr.state_pressed}, shape(0xFFA5D6A7));
        bg.addState(new int[0], shape(0xFFE8F5E9));
        setBackground(bg);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    private GradientDrawable shape(int color) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setStroke((int) density, 0xFF2E7D32);
        d.setCornerRadius(6 * density);
        return d;
    }
}
