/*
 * Tests adding a camera through CreateSceneEditActivity, which is reached from the addcamera link
 * on the scene page. login caches the scene types with RosterTask_scenetype, logs in through
 * StandIn and scrapes that link. open runs the link through WebViewWork.executive from a bare host
 * activity and builds the activity it started. fill, add and post drive the form.
 * HiDataValue.CameraList is a static list shared by all tests, so it is emptied around each one.
 * Results are read from toasts, the result intent, broadcasts, the reloaded saved cameras and the
 * scene page.
 */
package com.gallavik.wly.activity;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.gallavik.camera.thecamhi.activity.SearchCameraActivity;
import com.gallavik.camera.thecamhi.bean.*;
import com.gallavik.camera.thecamhi.zxing.CaptureActivity;
import com.gallavik.okhttputils.Utils;
import com.gallavik.wly.*;
import com.gallavik.wly.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.URL;
import java.util.*;
import java.util.regex.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateSceneEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The method runs both before and after each test, so cameras left by a previous or failed
     * test cannot trip the 64-camera limit check or the duplicate check.
     */
    @Before
    @After
    public void clearList() {
        HiDataValue.CameraList.clear();
    }

    private String scenePage() throws Exception {
        // The page is requested for the uid saved at login; if none is saved, the uid parameter is
        // empty.
        try (InputStream in = new URL(Constans.HUANJINGJIANCE + "?uid=" + new Utils(app).getFromSp("uid", "")).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Logs in, caches the scene types as the splash does; returns the park's addcamera link. */
    private String login() throws Exception {
        StandIn.start();
        // The callback is ignored because completion is detected by the await below, which waits
        // for the "scenetype" key to appear in preferences.
        new RosterTask_scenetype(app, result -> { }).execute("n");
        StandIn.login();
        StandIn.await(() -> app.getSharedPreferences("scenetype", 0).contains("scenetype"));
        // The pattern takes the first href that contains addcamera, so group 1 is the raw link
        // without its quotes.
        Matcher m = Pattern.compile("href=\"([^\"]*addcamera[^\"]*)\"").matcher(scenePage());
        assertTrue(m.find());
        return m.group(1);
    }

    private CreateSceneEditActivity open(String link) {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Activity host = Robolectric.setupActivity(Activity.class);
        WebViewWork.executive(host, link, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        while (shadowOf(host).getNextStartedActivityForResult() != null) ;
        assertEquals(CreateSceneEditActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CreateSceneEditActivity.class, started).setup().get();
    }

    private static CreateSceneEditActivity fill(CreateSceneEditActivity a, String... v) {
        // The values map to the ids in order (name, username, uid, password). Fewer than four
        // values throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.add_camera_name_et, R.id.add_camera_username_et, R.id.add_camera_uid_edt, R.id.add_camera_psw_et};
        for (int i = 0; i < 4; i++) {
            ((EditText) a.findViewById(ids[i])).setText(v[i]);
        }
        return a;
    }

    private static void add(CreateSceneEditActivity a, String uid) {
        // This opens the scene-type dialog, and the first row whose text matches is clicked. The
        // uid is entered in lower case, and the tests later expect it stored upper-cased, so the
        // screen normalises the case.
        a.findViewById(R.id.one_key_setting_wifi_ll).performClick();
        ArrayList<View> rows = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, "果园", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        assertEquals("果园", ((TextView) a.findViewById(R.id.tv_scenename)).getText().toString());
        fill(a, "1号棚", "admin", uid.toLowerCase(), "123456").findViewById(R.id.iv_post).performClick();
    }

    /** Taps post; returns the new toast, or "alert: " and the new alert's message. */
    private static String post(CreateSceneEditActivity a) {
        // Comparing the toast count before and after tells a new toast apart from an older one
        // with the same text. If no toast appears, the latest dialog must be a new one, or
        // assertNotSame fails.
        int toasts = ShadowToast.shownToastCount();
        Dialog last = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.iv_post).performClick();
        // Idling the main looper lets toasts and dialogs posted by the click appear before they
        // are counted.
        shadowOf(getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > toasts) {
            return ShadowToast.getTextOfLatestToast();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotSame(last, d);
        d.dismiss();
        return "alert: " + ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    private static String freshUid() {
        // nextInt(900000) returns 0 to 899999, so the middle part is always six digits (100000 to
        // 999999), for example "VVIA-523417-ABCDE". That is the shape the uid check accepts, and
        // the random part keeps repeated runs apart on the scene page.
        return "VVIA-" + (100000 + new Random().nextInt(900000)) + "-ABCDE";
    }

    @Test
    public void addsACameraFromTheScenePageLink() throws Exception {
        CreateSceneEditActivity a = open(login());
        String uid = freshUid();
        add(a, uid);
        StandIn.await(a::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The screen hands the added uid back to its caller through RESULT_OK and the "uid" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(uid, shadowOf(a).getResultIntent().getStringExtra("uid"));
        assertEquals(uid, HiDataValue.CameraList.get(0).getUid());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "camera_init_end".equals(i.getAction())));
        HiDataValue.CameraList.clear();
        // The list is cleared and reloaded from storage, which proves the camera was persisted and
        // not just added in memory. Concatenating the fields checks all four in one assertion.
        MyCamera.loadCameraList(app);
        MyCamera saved = HiDataValue.CameraList.get(0);
        assertEquals(uid + "1号棚admin123456", saved.getUid() + saved.getNikeName() + saved.getUsername() + saved.getPassword());
        assertTrue(scenePage().contains("p2pid=" + uid));
    }

    @Test
    public void checksEachFieldBeforePosting() throws Exception {
        CreateSceneEditActivity a = open(login());
        String ok = "VVIA-000001-ABCDE", tooLong = "园园园园园园园园园园园园园园园园园园园园园园";
        // The checks run in a fixed order. An empty nickname and an empty username each raise an
        // alert dialog.
        assertEquals("alert: " + a.getString(R.string.tips_null_nike), post(fill(a, "", "admin", ok, "")));
        assertEquals("alert: " + a.getString(R.string.tips_null_username), post(fill(a, "棚", "", ok, "")));
        // Sixty-four nulls bring the list's size to 64. With the list at that size, a malformed
        // uid is still reported as invalid, while an empty uid gets the limit toast instead of its
        // alert.
        HiDataValue.CameraList.addAll(Collections.<MyCamera>nCopies(64, null));
        assertEquals(a.getString(R.string.tips_invalid_uid), post(fill(a, "棚", "admin", "VVIA-000001.ABCDE", "")));
        assertEquals(a.getString(R.string.tips_limit_add_camera), post(fill(a, "棚", "admin", "", "")));
        HiDataValue.CameraList.clear();
        // Once the list is empty again, an empty uid raises its own alert. After that, the checks
        // are a five-digit middle part, then a long username, then a long password.
        assertEquals("alert: " + a.getString(R.string.tips_null_uid), post(fill(a, "棚", "admin", "", "")));
        assertEquals(a.getString(R.string.tips_invalid_uid), post(fill(a, "棚", "admin", "VVIA-00001-ABCDE", "")));
        assertEquals(a.getString(R.string.tips_username_tolong), post(fill(a, "棚", tooLong, ok, "")));
        assertEquals(a.getString(R.string.tips_password_tolong), post(fill(a, "棚", "admin", ok, tooLong)));
        // Every field now passes, but no scene was picked through the dialog, so the scene-type
        // toast is the last check.
        assertEquals("基地类型不能为空", post(fill(a, "棚", "admin", ok, "")));
        assertFalse(a.isFinishing());
    }

    @Test
    public void scanAndLanSearchFillTheUid() throws Exception {
        CreateSceneEditActivity a = open(login());
        ShadowActivity sa = shadowOf(a);
        EditText uid = (EditText) a.findViewById(R.id.add_camera_uid_edt);
        a.findViewById(R.id.scanner_QRcode_ll).performClick();
        // Without the CAMERA permission, tapping the scanner shows a toast and starts no activity.
        assertEquals(a.getString(R.string.tips_no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.scanner_QRcode_ll).performClick();
        Intent scan = sa.getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A scanned uid of the wrong shape leaves the field empty. A padded lower-case uid is
        // trimmed and upper-cased before it is filled in.
        sa.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("uid", "VVIA-001"));
        assertEquals("", uid.getText().toString());
        sa.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("uid", " vvia-000002-fghjk "));
        assertEquals("VVIA-000002-FGHJK", uid.getText().toString());

        a.findViewById(R.id.search_in_lan_ll).performClick();
        Intent lan = sa.getNextStartedActivityForResult().intent;
        SearchCameraActivity search = Robolectric.buildActivity(SearchCameraActivity.class, lan).setup().get();
        ((ListView) search.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
        sa.receiveResult(lan, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("VVIA-000001-ABCDE", uid.getText().toString());
    }

    @Test
    public void theSameUidTwiceIsRefused() throws Exception {
        String link = login(), uid = freshUid();
        CreateSceneEditActivity first = open(link);
        add(first, uid);
        StandIn.await(first::isFinishing);
        // The second screen comes from the same link and gets the same uid. It is refused with a
        // toast, stays open, and the list keeps a single camera.
        CreateSceneEditActivity again = open(link);
        add(again, uid);
        StandIn.await(() -> "该摄像头已被添加".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(1, HiDataValue.CameraList.size());
    }
}
