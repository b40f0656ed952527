/*
 * Drives the main activity's update check against the StandIn server. check() publishes a version,
 * opens the activity, clicks the update entry and waits for a dialog or a toast. When a dialog
 * comes, its message must equal the published update log, and its positive button starts the
 * download, after which the test waits for a toast or a started activity.
 */
package com.gallavik.update_app;

import static com.gallavik.wly.activity.WLYMainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;
import com.gallavik.wly.activity.WLYMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppManagerTest {
    private WLYMainActivity main;

    /** Publishes a version on the update host, then checks for updates from the More tab (app version 1.0). */
    private AlertDialog check(String version, String md5) throws Exception {
        StandIn.start();
        FormBody.Builder form = new FormBody.Builder().add("new_version", version)
                .add("update_log", "修复 " + version).add("apk", "apk " + version);
        if (md5 != null) {
            form.add("new_md5", md5);
        }
        new OkHttpClient().newCall(new Request.Builder().url("http://m3.agri-cloud.example:81/andriod/publish")
                .post(form.build()).build()).execute().close();
        main = main(new Intent().putExtra("currentfragment", 4));
        main.findViewById(R.id.ll_jcgx).performClick();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null dialog means no update was offered, and the caller checks the toast instead.
        if (dialog != null) {
            assertEquals("修复 " + version, shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIn.await(() -> ShadowToast.getLatestToast() != null || shadowOf(main).peekNextStartedActivity() != null);
        }
        return dialog;
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        assertNotNull(check("1.0.1", null));
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points through a content URI under the app's file provider at
        // wly_<version>.apk and grants read access. The saved file must hold exactly the bytes
        // published as apk.
        assertEquals("content://com.gallavik.wly.fileprovider/update/wly_1.0.1.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("apk 1.0.1", new String(Files.readAllBytes(new File(main.getFilesDir(), "wly_1.0.1.apk").toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        assertNull(check("1.0", null));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        assertNotNull(check("1.1", "0123456789abcdef0123456789abcdef"));
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        // A digest mismatch must leave no install started.
        assertNull(started());
    }
}
