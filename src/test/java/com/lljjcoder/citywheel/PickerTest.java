/*
 * Exercises the three-level farm-work picker and the site list read from the bundled asset. The
 * picker test builds FarworkPickerView from a small JSON list, shows it and moves the upper and
 * middle wheels. It checks that each lower wheel is refilled from the item above, then confirms
 * and cancels while the listener writes into got. items reads a wheel's adapter directly, and tap
 * sends a down and an up touch at one point.
 */
package com.lljjcoder.citywheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gallavik.wly.R;
import com.lljjcoder.Interface.FarWorkOnCityItemClickListener;
import com.lljjcoder.citylist.bean.CityInfoBean;
import com.lljjcoder.citylist.utils.SiteUtils;
import com.lljjcoder.citypickerview.widget.wheel.WheelView;
import com.lljjcoder.farworkbean.FarWorkInputBean;
import com.lljjcoder.farworkbean.FarWorkNameBean;
import com.lljjcoder.farworkbean.FarWorkTypeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects every listener callback in order, so one string shows what was picked and whether
     * cancel came after it.
     */
    private final StringBuilder got = new StringBuilder();

    private Dialog shown() {
        // show may post its work, so the looper is idled before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Joins every adapter item's text with a trailing comma, giving a1,a2, for example; an empty
     * wheel gives an empty string.
     */
    private static String items(Dialog dialog, int id) {
        WheelView wheel = (WheelView) dialog.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
            sb.append(((TextView) wheel.getViewAdapter().getItem(i, null, null)).getText()).append(',');
        }
        return sb.toString();
    }

    private static void tap(WheelView wheel, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart form a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void farworkLevelsFollowTheUpperWheelAndConfirmOrCancel() {
        // The list is unquoted JSON. In A, a1 has no operation key and a2 an empty one. In B, b1
        // is empty while b2 has type 1 and two inputs, x and y. C has no operations at all.
        String list = "[{name:A,operation:[{farmingname:a1,farmeworktype:0},{farmingname:a2,farmeworktype:0,operation:[]}]},"
                + "{name:B,operation:[{farmingname:b1,farmeworktype:0,operation:[]},"
                + "{farmingname:b2,farmeworktype:1,operation:[{putname:x},{putname:y}]}]},{name:C}]";
        FarworkPickerView picker = new FarworkPickerView(new FarworkConfig.Builder(activity).build(), list);
        picker.setOnCityItemClickListener(new FarWorkOnCityItemClickListener() {
            @Override
            public void onSelected(FarWorkInputBean input, FarWorkTypeBean type, FarWorkNameBean name) {
                got.append(input).append(type).append(name);
            }

            @Override
            public void onCancel() {
                got.append("cancel");
            }
        });
        picker.show();
        Dialog dialog = shown();
        // Opening on A fills the middle wheel with A's operations.
        assertEquals("a1,a2,", items(dialog, R.id.picker_city));
        WheelView top = (WheelView) dialog.findViewById(R.id.picker_province);
        // Tapping a fifth of the height below the centre lands on the next row, so the upper wheel
        // moves to B.
        tap(top, top.getHeight() / 2f + top.getHeight() / 5f);
        assertEquals("b1,b2,", items(dialog, R.id.picker_city));
        // b1 is selected first and has no inputs, so the lower wheel stays empty until b2 is
        // chosen.
        assertEquals("", items(dialog, R.id.picker_district));
        ((WheelView) dialog.findViewById(R.id.picker_city)).setCurrentItem(1);
        assertEquals("x,y,", items(dialog, R.id.picker_district));
        ((WheelView) dialog.findViewById(R.id.picker_district)).setCurrentItem(1);
        dialog.findViewById(R.id.picker_confirm).performClick();
        // The three arguments print, in order, as B, b2 and y: the chosen upper, middle and lower
        // items.
        assertEquals("Bb2y", got.toString());
        assertFalse(dialog.isShowing());

        // The same picker shows again, and cancel adds to got without another selection.
        picker.show();
        shown().findViewById(R.id.picker_cancel).performClick();
        assertEquals("Bb2ycancel", got.toString());
    }

    @Test
    public void siteListIsReadFromTheAsset() {
        // The asset must hold three sites: the second named 广州站 and the third with sort 3.
        List<CityInfoBean> sites = SiteUtils.getCityList(activity);
        assertEquals(3, sites.size());
        assertEquals("广州站", sites.get(1).getName());
        assertEquals(3, sites.get(2).getSort());
    }
}
