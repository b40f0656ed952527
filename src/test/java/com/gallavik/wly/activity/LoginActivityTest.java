/*
 * Tests the login screen opened from the home page's login link and provides static helpers that
 * ChangePasswordActivityTest imports. code types a phone number, taps the request button and polls
 * the phone's SMS inbox until a code arrives. The tests cover SMS-code login, local phone checks,
 * password login storing an MD5 hash, and an empty server reply. answer swaps the client in the
 * shared OkHttpManagers by reflection so every request gets a fixed reply.
 */
package com.gallavik.wly.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallavik.okhttputils.MD5;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.okhttputils.http.OkHttpManagersTest;
import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.WebViewWork;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Utils prefs() {
        return new Utils(app());
    }

    static String newPhone() {
        // nextInt(90000000) returns 0 to 89999999, so the suffix is 10000000 to 99999999, always
        // eight digits. The result is an 11-digit number starting with 158.
        return "158" + (10000000 + new Random().nextInt(90000000));
    }

    static Intent started() {
        // Each call removes the next started intent from the queue, so two calls return different
        // intents, or null once the queue is empty.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The login screen, opened from the home page's login link. */
    static Activity_login open() {
        StandIn.start();
        // StandIn.start must run before the login link is handled. No web view is passed, and the
        // login screen is built from the intent the link started.
        WebViewWork.executive(Robolectric.setupActivity(Activity.class), "http://api.agri-cloud.example/park/index.php/Cloud_app/app?method=login", null);
        return Robolectric.buildActivity(Activity_login.class, started()).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void awaitToast(final String text) {
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code for phone and reads it from the phone's SMS inbox on the stand-in. */
    static String code(Activity a, int phoneId, String phone, int buttonId) {
        type(a, phoneId, phone);
        click(a, buttonId);
        String[] sms = {null};
        // The assignment inside the condition keeps the last body read. sms returns null on
        // IOException, so the await keeps polling until the inbox answers.
        StandIn.await(() -> (sms[0] = sms(phone)) != null);
        return sms[0];
    }

    static String sms(String phone) {
        try (InputStream in = new URL("http://api.agri-cloud.example/sms?phone=" + phone).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    static void assertMainOnTab2(Intent i) {
        assertEquals(WLYMainActivity.class.getName(), i.getComponent().getClassName());
        // The extra defaults to 0 when missing, so an intent without it fails the tab check.
        assertEquals(2, i.getIntExtra("currentfragment", 0));
    }

    @Test
    public void smsCodeLogsIn() {
        String phone = StandIn.login();
        // Clearing uid means the await below only passes once this login writes a new one.
        prefs().saveToSp("uid", "");
        Activity_login a = open();
        String code = code(a, R.id.edit_zh_code, phone, R.id.bt_yzm);
        assertTrue(text(a, R.id.bt_yzm).startsWith("剩余"));
        click(a, R.id.denglu_btn_code);
        // An empty code is refused at once with a toast, while a wrong code goes to the server and
        // its toast has to be awaited.
        assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_code, code + "1");
        click(a, R.id.denglu_btn_code);
        awaitToast("验证码错误");
        type(a, R.id.edit_code, code);
        click(a, R.id.denglu_btn_code);
        StandIn.await(() -> !prefs().getFromSp("uid", "").isEmpty());
        assertEquals(phone, prefs().getFromSp("phone", ""));
        assertMainOnTab2(started());
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneRefusedBeforeAnyRequest() {
        Activity_login a = open();
        String label = text(a, R.id.bt_yzm);
        click(a, R.id.bt_yzm);
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_zh_code, "1391234567");
        click(a, R.id.bt_yzm);
        shadowOf(a.getMainLooper()).idle();
        // The ten-digit number is refused without starting a countdown, so the button keeps its
        // original label. The isMobile checks show that eleven digits starting with 139 pass,
        // while a 149 prefix or a twelfth digit fail.
        assertEquals(label, text(a, R.id.bt_yzm));
        assertTrue(Activity_login.isMobile("13912345678"));
        assertFalse(Activity_login.isMobile("14912345678"));
        assertFalse(Activity_login.isMobile("139123456789"));
    }

    @Test
    public void passwordLoginSendsMd5() throws Exception {
        String phone = StandIn.login();
        String md5 = MD5.makeMD5("abc123");
        // The password is set beforehand through the API: a code is requested, read from the SMS
        // inbox, and sent with the MD5 hash as both pass and repass.
        OkHttpManagersTest.post(Constans.API + "method=checkcode", "phone", phone);
        OkHttpManagersTest.post(Constans.API + "method=changepass", "phone", phone, "code", sms(phone), "pass", md5, "repass", md5);
        prefs().saveToSp("uid", "");
        Activity_login a = open();
        click(a, R.id.tv_change);
        // tv_change switches the screen from the code form to the password form.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_mima).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lin_yanzhengma).getVisibility());
        click(a, R.id.denglu_btn);
        assertEquals("账号密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_zh, phone);
        type(a, R.id.edit_paw, "abc124");
        click(a, R.id.denglu_btn);
        awaitToast("账号或密码错误");
        type(a, R.id.edit_paw, "abc123");
        click(a, R.id.denglu_btn);
        StandIn.await(() -> !prefs().getFromSp("uid", "").isEmpty());
        // Preferences store the MD5 hash, not the typed password.
        assertEquals(md5, prefs().getFromSp("password", ""));
        assertMainOnTab2(started());
    }

    /** The app's client gets this answer to every request instead of the server's; null puts the server back. */
    static void answer(String body) {
        // Every request is answered by an interceptor with HTTP 200 and the given body, without
        // reaching the network. null installs a new default OkHttpClient rather than the earlier
        // instance.
        ReflectionHelpers.setField(OkHttpManagers.getInstance(), "client", body == null ? new OkHttpClient()
                : new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(null, body)).build()).build());
    }

    @Test
    public void emptyAnswerToLoginFails() {
        // OkHttpManagers is a shared instance, so the finally block restores a real client even
        // when the test fails.
        try {
            // An empty body with status 200 still makes the login fail with its toast.
            answer("");
            Activity_login a = open();
            type(a, R.id.edit_zh_code, "13912345678");
            type(a, R.id.edit_code, "123456");
            click(a, R.id.denglu_btn_code);
            awaitToast("登录失败请重新登录");
        } finally {
            answer(null);
        }
    }
}
