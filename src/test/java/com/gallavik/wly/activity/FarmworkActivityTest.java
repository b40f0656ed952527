/*
 * Tests recording farm work through FarmworkActivity and provides static helpers that other tests
 * in the package can reuse. open loads a page in X5WebViewActivity, scrapes the first matching
 * link from that page's raw HTML, and runs the link through WebViewWork.executive with the
 * screen's web view. It then builds the started activity and waits for StandIn's tasks. addPhoto,
 * hear, pick and failsWith drive the photo picker, the speech recogniser, the type wheels and the
 * post button. page and assertOneImage read the server's listing back. The tests cover a full
 * post, failed posts followed by a retry, the local checks, and voice input.
 */
package com.gallavik.wly.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.okhttputils.Utils;
import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.WebViewWork;
import com.lljjcoder.citypickerview.widget.wheel.WheelView;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FarmworkActivityTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** The first link of the page matching regex. */
    static String link(String url, String regex) throws Exception {
        // The regex is placed between `[^"]*` and the closing quote, so it must match the end of
        // the href. For example, "method=farmwork&bpid=\\d+" matches a link that ends in bpid and
        // digits.
        Matcher m = Pattern.compile("href=\"([^\"]*" + regex + ")\"").matcher(page(url));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Opens the page in the app's web screen and follows its link matching regex there. */
    static <T extends Activity> T open(Class<T> type, String url, String regex) throws Exception {
        Activity web = Robolectric.buildActivity(X5WebViewActivity.class, new Intent().putExtra("URL", url)).setup().get();
        // The web view is taken as the content view's first child, which is where the X5 screen's
        // layout must put it.
        ViewGroup content = web.findViewById(android.R.id.content);
        WebViewWork.executive(web, link(url, regex), (WebView) content.getChildAt(0));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, started).setup().get();
        // Checks only start after StandIn.awaitTasks returns, so background work started while the
        // new screen was set up has finished.
        StandIn.awaitTasks();
        return a;
    }

    static void tap(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view with the text is clicked. If none matches, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /**
     * Adds a real JPEG through the picker's add cell and the chosen source, delivered as the platform would: a camera
     * writes it to the output it was given and returns no data. Returns the file.
     */
    static File addPhoto(Activity a, String source) throws Exception {
        // FileProvider keeps an authority's roots for the process; Robolectric gives each test a new files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        a.findViewById(R.id.imgshow_add).performClick();
        // The add cell opens a source dialog, and source selects a row by its text. "拍照" means the
        // camera branch, and any other text means the gallery branch.
        tap(ShadowDialog.getLatestDialog(), source);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        boolean camera = source.equals("拍照");
        // For the camera, the JPEG is written into the files folder under the last segment of the
        // EXTRA_OUTPUT Uri, the file the screen expects to read back. For the gallery, a cache
        // file is returned as the data Uri.
        File jpeg = camera ? new File(a.getFilesDir(), asked.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment())
                : new File(app().getCacheDir(), "photo.jpg");
        // ImageIO writes a real 40 by 30 JPEG, so the screen can decode it like an actual photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(jpeg)));
        return jpeg;
    }

    static void hear(Activity a, String text) {
        a.findViewById(R.id.iv_voice).performClick();
        Bundle results = new Bundle();
        // The recogniser receives a single result in the standard results bundle. Idling the main
        // looper then runs whatever the listener posted.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitToast(String text) {
        StandIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Robolectric's activity reports no focus by itself: it is told the view the window focused. */
    private static FarmworkActivity openFarmwork() throws Exception {
        FarmworkActivity a = open(FarmworkActivity.class, Constans.HUANJINGJIANCE + "?uid="
                + new Utils(app()).getFromSp("uid", ""), "method=farmwork&bpid=\\d+");
        // Once the window's focused view is set as current focus, code that reads getCurrentFocus
        // sees the field that really has focus.
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        return a;
    }

    /** Posts, and the attempt fails with the toast: the progress dialog is gone and the screen stays. */
    static void failsWith(Activity a, String toast) {
        // Resetting the toasts first stops awaitToast from matching an earlier toast with the same
        // text.
        ShadowToast.reset();
        a.findViewById(R.id.iv_post).performClick();
        awaitToast(toast);
        // The latest dialog here is the progress dialog the post opened, and it must be closed
        // after a failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    /** The listed item that starts with text has exactly one image, under one upload key. */
    static void assertOneImage(String page, String text) {
        // The item's text may be followed by a <br> and <small> line. Then exactly one linked
        // image, whose src ends in /wly plus digits, must come right before </li>, so a second
        // image fails the match. The page is used as the failure message.
        assertTrue(page, Pattern.compile(Pattern.quote(text) + "[^<]*(<br>[^<]*<small>[^<]*</small>)?<a [^>]*><img src=\"[^\"]*/wly\\d+\"[^>]*></a></li>").matcher(page).find());
    }

    static void assertRefreshed() {
        boolean sent = false;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            // All recorded broadcasts are scanned, so any "refresh" sent during the test counts.
            sent |= "refresh".equals(i.getAction());
        }
        assertTrue(sent);
    }

    private static void pick(FarmworkActivity a, int type, int put) {
        a.findViewById(R.id.tv_nslx).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.picker_city)).setCurrentItem(type);
        ((WheelView) picker.findViewById(R.id.picker_district)).setCurrentItem(put);
        picker.findViewById(R.id.picker_confirm).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsFarmWorkWithTheParksTypeAndAPhoto() throws Exception {
        StandIn.login();
        // The saved address is appended to the record text, after the content, input and amount,
        // as the listing check below expects.
        new Utils(app()).saveToSp("addr", "东区三号棚");
        SharedPreferences cache = app().getSharedPreferences("farmwork_type", 0);
        // The first visit fills the farmwork_type cache. Leaving and opening again builds the
        // screen with those cached types in place.
        FarmworkActivity first = openFarmwork();
        StandIn.await(() -> !cache.getString("farmwork_type", "").isEmpty());
        first.findViewById(R.id.iv_back).performClick();

        FarmworkActivity a = openFarmwork();
        pick(a, 1, 1);
        assertEquals("设施种植    施肥", text(a, R.id.tv_nslx));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_trp).getVisibility());
        assertEquals("有机肥", text(a, R.id.et_tourupin));
        ((TextView) a.findViewById(R.id.et_yongliang)).setText("2袋");
        ((TextView) a.findViewById(R.id.et_content)).setText("追肥一次");
        addPhoto(a, "拍照");
        a.findViewById(R.id.iv_post).performClick();
        awaitToast("发表成功");
        assertTrue(a.isFinishing());
        assertRefreshed();
        String records = page(Constans.NONGSHIJILU + "?uid=" + new Utils(app()).getFromSp("uid", "") + "&bpid="
                + a.getIntent().getStringExtra("sceneid"));
        // The listing must show the type in bold, the joined record line, the time shown in
        // tv_time, and an image on the image host.
        for (String shown : new String[]{"<b>施肥</b>", "追肥一次 有机肥 2袋 东区三号棚", text(a, R.id.tv_time),
                "src=\"http://img.agri-cloud.example/wly"}) {
            assertTrue(shown, records.contains(shown));
        }
    }

    @Test
    public void failedPostsCloseTheDialogAndARetrySendsItsOwnPhotoOnly() throws Exception {
        StandIn.login();
        FarmworkActivity a = openFarmwork();
        String token = SoftApplication.token;
        TextView content = a.findViewById(R.id.et_content);
        // Blank-looking content passes the local check, so this post reaches the server and fails
        // there with its own toast.
        content.setText(" ");
        File photo = addPhoto(a, "拍照");
        failsWith(a, "发表失败请重试！");
        // With invalid image data disallowed, Robolectric's BitmapFactory cannot decode the
        // one-byte file, so this post fails with the photo's toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.write(photo.toPath(), new byte[]{1});
        failsWith(a, "发布失败请重试！");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The first colon-delimited middle part of the token is replaced, for example "a:b:c"
        // becomes "a:forged:c". The photo is now valid again, so this failure comes from the
        // upload being refused.
        SoftApplication.token = token.replaceFirst(":[^:]*:", ":forged:");
        failsWith(a, "发布失败请重试！");
        SoftApplication.token = token;
        content.setText("松土");
        a.findViewById(R.id.iv_post).performClick();
        awaitToast("发表成功");
        // Three failed posts came before this one, yet the listing shows exactly one image for the
        // record, so a retry sends only its own photo.
        assertOneImage(page(Constans.NONGSHIJILU + "?uid=" + new Utils(app()).getFromSp("uid", "") + "&bpid="
                + a.getIntent().getStringExtra("sceneid")), "松土");
    }

    @Test
    public void contentIsRequiredVoiceAsksForTheMicAndTheInputRowFollowsTheType() throws Exception {
        StandIn.login();
        FarmworkActivity a = openFarmwork();
        a.findViewById(R.id.iv_post).performClick();
        // Empty content is refused with a toast before any progress dialog opens.
        assertEquals("来了总要记点啥吧", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        a.findViewById(R.id.iv_voice).performClick();
        // Without RECORD_AUDIO, the voice button only requests that permission and creates no
        // recogniser.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // The input row follows the type. Type 1 shows the row with a default input chosen by the
        // second wheel (index 0 and index 1 give different defaults), while type 0 hides it.
        pick(a, 1, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_trp).getVisibility());
        assertEquals("复合肥", text(a, R.id.et_tourupin));
        pick(a, 0, 0);
        assertEquals("种植园区    日常操作", text(a, R.id.tv_nslx));
        assertEquals(View.GONE, a.findViewById(R.id.ll_trp).getVisibility());
    }

    @Test
    public void voiceResultsAppendToTheContent() throws Exception {
        StandIn.login();
        FarmworkActivity a = openFarmwork();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hear(a, "浇水");
        hear(a, "两次");
        TextView content = a.findViewById(R.id.et_content);
        // Each recognition result is appended to the end and typed text is kept. The cursor ends
        // after the last result: 浇水两次和施肥 is 7 characters, so selection start is 7.
        content.append("和");
        hear(a, "施肥");
        assertEquals("浇水两次和施肥", content.getText().toString());
        assertEquals(7, content.getSelectionStart());
    }
}
