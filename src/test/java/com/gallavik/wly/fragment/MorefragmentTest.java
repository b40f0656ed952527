/*
 * Checks the 更多 tab of the main screen under Robolectric. For a guest, every row leads to the
 * login screen, some with a toast. For a logged-in user, the rows open their screens, and logout
 * asks first and then deletes the database and the stored login values. The share, feedback, about
 * and QQ support rows are checked last. tap clicks a view, runs pending main-looper work and
 * returns whatever activity start was recorded, so null means nothing started.
 */
package com.gallavik.wly.fragment;

import static org.junit.Assert.*;
import static com.gallavik.wly.activity.WLYMainActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gallavik.okhttputils.Utils;
import com.gallavik.wly.R;
import com.gallavik.wly.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MorefragmentTest {
    /**
     * The extra currentfragment 4 opens main on this tab; nobody logs in, so the user is a guest.
     */
    private static WLYMainActivity more() {
        return main(new Intent().putExtra("currentfragment", 4));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last of the dialog's views showing this text (a button comes after the message). */
    private static View find(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taking the last match picks the button when the message also contains the text, as 确定
        // sits inside 确定退出么？. With no match, get throws, so a missing view fails the test.
        return found.get(found.size() - 1);
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // A click may post its work, so the looper is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    @Test
    public void guestSeesThePromptAndIsSentToLogin() {
        WLYMainActivity a = more();
        assertEquals("物联云无所不联（点击登录）", text(a, R.id.tv_name));
        assertEquals("Version1.0 @物联云", text(a, R.id.version));
        int[] rows = {R.id.ll_perfect, R.id.ll_add_nslx, R.id.ll_fpzh, R.id.ll_login, R.id.bt_logout};
        // Lined up with rows; null means no toast is expected. The reset before each tap keeps an
        // earlier toast from counting.
        String[] toasts = {"游客模式无法编辑，请登录！", "游客模式无法编辑，请登录！", "游客模式无法操作，请登录！", null, null};
        for (int i = 0; i < rows.length; i++) {
            ShadowToast.reset();
            opens(Activity_login.class, tap(a, rows[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The guest's logout row goes straight to login without the confirm dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loggedInOpensTheRowsAndLogsOutAfterConfirming() {
        WLYMainActivity a = loggedIn();
        a.findViewById(R.id.tab_more).performClick();
        assertEquals("测试园区", text(a, R.id.tv_name));
        int[] rows = {R.id.ll_perfect, R.id.ll_add_nslx, R.id.ll_fpzh};
        Class<?>[] screens = {PerfectBaseActivity.class, Activity_addnslx.class, AddPersonnelAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            opens(screens[i], tap(a, rows[i]));
        }
        // The database must exist before logout so that its absence afterwards proves the
        // deletion.
        File db = a.getDatabasePath(WLYMainActivity.DB_FILE);
        assertTrue(db.exists());

        // A logged-in logout tap starts nothing at first; it only shows the confirm dialog.
        assertNull(tap(a, R.id.bt_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm, "确定退出么？"));
        find(confirm, "确定").performClick();
        // A default of true makes a missing ifback extra fail, just as a true one would.
        assertFalse(opens(Activity_login.class, started()).getBooleanExtra("ifback", true));
        assertTrue(a.isFinishing());
        assertFalse(db.exists());
        Utils utils = new Utils(a);
        for (String key : new String[]{"uid", "tokens", "uname", "phone", "password"}) {
            // Each stored login value must read back as an empty string after logout.
            assertEquals(key, "", utils.getFromSp(key, null));
        }
    }

    @Test
    public void sharesOpensFeedbackAndChecksForQq() {
        WLYMainActivity a = more();
        tap(a, R.id.ll_fxyy);
        find(ShadowDialog.getLatestDialog(), "分享给朋友").performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("物联云-换个视角看农业！ http://www.agri-cloud.example/zs/wly/index.html",
                send.getStringExtra(Intent.EXTRA_TEXT));

        opens(FeedbackActivity.class, tap(a, R.id.ll_yjfk));
        // The about and support rows only toast while QQ is absent. Installing a package under
        // QQ's name makes the support row open a chat link instead.
        assertNull(tap(a, R.id.ll_gywm));
        assertEquals("信息完善中，敬请期待！", ShadowToast.getTextOfLatestToast());
        assertNull(tap(a, R.id.ll_jszc));
        assertEquals("检测到您未安装QQ，请先安装QQ再进行咨询!", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(a.getPackageManager()).installPackage(qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", tap(a, R.id.ll_jszc).getDataString());
    }
}
