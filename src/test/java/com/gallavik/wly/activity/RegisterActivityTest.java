/*
 * Covers park registration using LoginActivityTest's static helpers. A phone with no account
 * passes the SMS-code login, which starts RegisterActivity with the phone filled in. Registering
 * saves the phone and a token and opens the main screen on tab 2. A phone that already belongs to
 * a park, taken from StandIn.login(), is refused and the screen stays open.
 */
package com.gallavik.wly.activity;

import static com.gallavik.wly.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Test
    public void phoneWithoutAccountRegistersAPark() {
        String phone = newPhone();
        Activity_login login = open();
        type(login, R.id.edit_code, code(login, R.id.edit_zh_code, phone, R.id.bt_yzm));
        click(login, R.id.denglu_btn_code);
        // The register screen starts asynchronously. peek waits without removing the intent, so
        // started() can still take it.
        StandIn.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent i = started();
        assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
        assertEquals(phone, text(r, R.id.edit_zh_code));
        click(r, R.id.rbt_register);
        // An empty park name is refused locally, so the toast is there without waiting.
        assertEquals("园区名称不能为空！", ShadowToast.getTextOfLatestToast());
        type(r, R.id.edit_parkname, "新园区");
        click(r, R.id.rbt_register);
        awaitToast("注册成功！");
        assertEquals(phone, prefs().getFromSp("phone", ""));
        // A non-empty saved token is what a later splash auto-login reads.
        assertFalse(prefs().getFromSp("tokens", "").isEmpty());
        assertMainOnTab2(started());
    }

    @Test
    public void registeredPhoneIsRefused() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phone", StandIn.login())).setup().get();
        type(r, R.id.edit_parkname, "新园区");
        click(r, R.id.rbt_register);
        awaitToast("注册失败，请重试！");
        assertFalse(r.isFinishing());
    }
}
