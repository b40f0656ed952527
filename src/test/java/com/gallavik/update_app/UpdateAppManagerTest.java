package com.gallavik.update_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppManagerTest {
    // md5 of "apk"
    private static final String MD5 = "44b7d352026ef7177875a6cb619d638f";

    private void check(final String version, final String md5) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HttpManager http = new HttpManager() {
            public void asyncGet(String url, Map<String, String> p, Callback cb) {
                cb.onResponse("{\"new_version\":\"" + version + "\",\"apk_file_url\":\"h/wly.apk\","
                        + "\"new_md5\":\"" + md5 + "\",\"update_log\":\"notes\"}");
            }

            public void asyncPost(String url, Map<String, String> p, Callback cb) {
            }

            public void download(String url, String path, String name, FileCallback cb) {
                cb.onBefore();
                File f = new File(path, name);
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write("apk".getBytes());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                cb.onResponse(f);
            }
        };
        new UpdateAppManager.Builder().setActivity(activity).setUpdateUrl("u").setHttpManager(http).build().update();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) { // newer
            assertEquals("notes", shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() {
        check("1.0.1", MD5);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.gallavik.wly.fileprovider/update/wly.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sameVersionIsLatest() {
        check("1.0", MD5);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongMd5IsRefused() {
        check("1.1", "0123456789abcdef0123456789abcdef");
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
