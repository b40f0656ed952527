/*
 * Tests the password-change screen reached through the login screen's forget_paw link, using
 * LoginActivityTest's helpers to type, click and read the SMS code. open clicks that link, checks
 * that the started intent names ChangePasswordActivity, and builds it. post fills the code and
 * both password fields, taps rbt_post and returns the latest toast, which only shows checks that
 * answer at once. Outcomes that depend on the server are waited for with awaitToast.
 */
package com.gallavik.wly.activity;

import static com.gallavik.wly.activity.LoginActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    /** The screen the login screen's forget_paw opens. */
    private ChangePasswordActivity open() {
        click(LoginActivityTest.open(), R.id.forget_paw);
        Intent i = started();
        assertEquals(ChangePasswordActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePasswordActivity.class, i).setup().get();
    }

    private String post(ChangePasswordActivity a, String code, String paw1, String paw2) {
        type(a, R.id.et_input_verify_code, code);
        type(a, R.id.et_input_paw1, paw1);
        type(a, R.id.et_input_pwd2, paw2);
        click(a, R.id.rbt_post);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codeCheckedThenPasswordChanged() {
        String phone = StandIn.login();
        ChangePasswordActivity a = open();
        String code = code(a, R.id.et_input_phone, phone, R.id.btn_acquire_verify_code);
        // Once a code is requested, the button shows a countdown label ending in the asserted
        // suffix.
        assertTrue(text(a, R.id.btn_acquire_verify_code).endsWith("秒"));
        // The local checks run in this order: an empty code is refused first, then an empty
        // password, then two differing passwords. Each returns its toast at once.
        assertEquals("验证码不正确，请重新输入！", post(a, "", "a1", "a1"));
        assertEquals("请将信息填写完整", post(a, code, "", "a1"));
        assertEquals("两次填写的密码不一样", post(a, code, "a1", "a2"));
        // A code with an extra digit passes the local checks but the change fails. A retry with
        // the right code on the same screen then succeeds and finishes the screen.
        post(a, code + "1", "a1", "a1");
        awaitToast("修改失败请重试！");
        post(a, code, "a1", "a1");
        awaitToast("修改成功请登录！");
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneWithoutAccountIsRefused() {
        ChangePasswordActivity a = open();
        click(a, R.id.btn_acquire_verify_code);
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        // A random new phone number still receives a code, but the change fails and the screen
        // stays open.
        post(a, code(a, R.id.et_input_phone, newPhone(), R.id.btn_acquire_verify_code), "a1", "a1");
        awaitToast("修改失败请重试！");
        assertFalse(a.isFinishing());
    }
}
