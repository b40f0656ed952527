/*
 * Drives rows of the main screen's More tab under Robolectric. fromMore builds the main activity
 * with a "currentfragment" of 4, clicks a row, checks which screen the click started, and builds
 * that screen from the captured intent. Each test first checks a local validation toast. It then
 * posts a refused value and an accepted one, and ends when the screen finishes.
 */
package com.gallavik.wly.activity;

import static com.gallavik.wly.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTabAccountsTest {
    /** Opens a row of the main screen's More tab and the screen it starts. */
    private static <T extends Activity> T fromMore(int row, Class<T> screen) {
        // StandIn.start() runs before the main activity is built, so the screen is created after
        // it.
        StandIn.start();
        click(Robolectric.buildActivity(WLYMainActivity.class,
                new Intent().putExtra("currentfragment", 4)).setup().get(), row);
        // The click must have started an activity, or i is null and getComponent throws.
        Intent i = started();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    @Test
    public void staffAccountAdded() {
        String owner = StandIn.login();
        AddPersonnelAccountActivity a = fromMore(R.id.ll_fpzh, AddPersonnelAccountActivity.class);
        click(a, R.id.post);
        // The empty field is refused at once, so the toast is already recorded without waiting.
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        // The logged-in owner's own phone is refused and the screen stays open, unlike the fresh
        // number from newPhone below.
        type(a, R.id.edit_phone, owner);
        click(a, R.id.post);
        awaitToast("分配失败请重试！");
        assertFalse(a.isFinishing());
        type(a, R.id.edit_phone, newPhone());
        click(a, R.id.post);
        awaitToast("分配成功！");
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackPosted() {
        FeedbackActivity f = fromMore(R.id.ll_yjfk, FeedbackActivity.class);
        // The header rows show the device model, OS release and a fixed app version, each behind
        // its label.
        assertEquals("手机型号：" + Build.MODEL, text(f, R.id.tv_osmodel));
        assertEquals("系统版本：" + Build.VERSION.RELEASE, text(f, R.id.tv_osversion));
        assertEquals("应用版本：1.0", text(f, R.id.tv_appversion));
        // Whitespace-only text counts as empty and gives the same toast as no text.
        type(f, R.id.et_feedback, "  ");
        click(f, R.id.bt_post);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_feedback, "页面加载有点慢");
        click(f, R.id.bt_post);
        awaitToast("反馈成功");
        assertTrue(f.isFinishing());
    }
}
