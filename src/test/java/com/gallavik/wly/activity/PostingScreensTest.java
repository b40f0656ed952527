/*
 * Exercises the posting screens reached from the main screen against the server. @Before runs the
 * splash, logs in and builds the main screen from the intent the splash started. It then waits
 * until both the parkinfo and scenetype preference caches are filled. open clicks a main-screen
 * row and passes the started intent to opened, which builds the screen and waits for its tasks.
 * editScene fetches the scene page, takes its first editscene link and routes it through
 * WebViewWork, so the edit screen starts the way the page would start it. post resets the toast
 * record before clicking, so only a toast raised by that click ends its wait.
 */
package com.gallavik.wly.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gallavik.imgshow.ImageShowPickerView;
import com.gallavik.okhttputils.Utils;
import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;
import com.gallavik.wly.entity.ParkInfo;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.WebViewWork;
import com.google.gson.Gson;
import com.lljjcoder.citypickerview.widget.wheel.WheelView;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PostingScreensTest {
    /**
     * app and utils share the Robolectric application, so utils reads and writes the same
     * preferences the screens use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Utils utils = new Utils(app);
    private WLYMainActivity main;
    /**
     * Filled inside editScene's wait condition with the intent the link started.
     */
    private Intent started;

    /** App start: splash (caches scene types), a registered park's session, the main screen (caches park info). */
    @Before
    public void start() {
        StandIn.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIn.login();
        // Building from the splash's own intent gives the main screen the extras it gets after a
        // real splash.
        main = Robolectric.buildActivity(WLYMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Clearing the queue keeps later getNextStartedActivity calls from returning this
        // main-screen intent instead of the one a test triggers.
        shadowOf(app).clearNextStartedActivities();
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both caches must be non-empty because park() parses parkinfo and the scene
                // screens use scenetype.
                return !pref("parkinfo").isEmpty() && !pref("scenetype").isEmpty();
            }
        });
    }

    private String pref(String name) {
        // Each preference file stores its value under a key with the file's own name, and an
        // absent value reads as "".
        return app.getSharedPreferences(name, 0).getString(name, "");
    }

    private ParkInfo.data park() {
        return new Gson().fromJson(pref("parkinfo"), ParkInfo.class).getData();
    }

    private <T extends Activity> T open(Class<T> type, int row) {
        main.findViewById(row).performClick();
        return opened(type, shadowOf(app).getNextStartedActivity());
    }

    private <T extends Activity> T opened(Class<T> type, Intent intent) {
        // The token is cleared before each screen is built. refuse later calls replaceFirst on it,
        // so it depends on a value being set again after this point.
        SoftApplication.token = null;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        // Robolectric's activity reports no focus by itself: it is told the view the window focused.
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        // Waiting for the screen's background tasks lets values loaded at start be asserted right
        // away.
        StandIn.awaitTasks();
        return a;
    }

    private String scenes() throws Exception {
        // The "\\A" delimiter makes next() return the whole response body as one token.
        return new Scanner(new URL(Constans.HUANJINGJIANCE + "?uid=" + utils.getFromSp("uid", "")).openStream(),
                "UTF-8").useDelimiter("\\A").next();
    }

    private EditSceneInfoActivity editScene() throws Exception {
        // With (?s) the pattern spans lines, and the lazy prefix keeps the first href containing
        // "editscene". If nothing matches, the whole page comes back unchanged.
        String link = scenes().replaceAll("(?s).*?href=\"([^\"]*editscene[^\"]*)\".*", "$1");
        WebViewWork.executive(main, link, (WebView) main.findViewById(R.id.main_web));
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so the assignment
                // keeps it in started for opened.
                return (started = shadowOf(app).getNextStartedActivity()) != null;
            }
        });
        return opened(EditSceneInfoActivity.class, started);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static Dialog dialog() {
        // Idling the main looper lets a dialog shown from a posted task exist before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case.
        // found.get(0) throws if the dialog has no such view.
        dialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Picks a real JPEG from the gallery through the picker view's add cell; returns its file. */
    private File pick(Activity a) throws Exception {
        File jpeg = File.createTempFile("pick", ".jpg", app.getCacheDir());
        FileOutputStream out = new FileOutputStream(jpeg);
        // A real 64x48 JPEG is written so it decodes even when invalid image data is disallowed;
        // refuse later empties it on purpose.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        a.findViewById(R.id.it_picker_view).findViewById(R.id.imgshow_add).performClick();
        tap("从相册选择");
        // Choosing the gallery row must start a GET_CONTENT request for a result; its intent is
        // taken so the result can be sent back to it.
        Intent get = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The result returns the temp file's Uri as the picked item.
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        return jpeg;
    }

    private static void post(Activity a, final String toast) {
        // Without this reset, an identical toast from an earlier post would end the wait at once.
        ShadowToast.reset();
        a.findViewById(R.id.bt_post).performClick();
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void editsParkInfoWithCityAndImages() throws Exception {
        utils.saveToSp("province", "广东省");
        utils.saveToSp("city", "广州市");
        utils.saveToSp("district", "天河区");
        PerfectBaseActivity a = open(PerfectBaseActivity.class, R.id.ll_perfect);
        assertEquals("测试园区", text(a, R.id.et_qyname));
        assertEquals(utils.getFromSp("phone", ""), text(a, R.id.et_phone));
        a.findViewById(R.id.rl_current_address).performClick();
        // The city picker confirms the province, city and district saved in preferences before the
        // screen opened, joined by spaces.
        dialog().findViewById(R.id.picker_confirm).performClick();
        assertEquals("广东省 广州市 天河区", text(a, R.id.tv_address));
        set(a, R.id.et_name, "张三");
        // One image comes from the gallery and one from the camera path in
        // FarmworkActivityTest.addPhoto, so the form sends two.
        pick(a);
        FarmworkActivityTest.addPhoto(a, "拍照");
        post(a, "更新成功");
        assertTrue(a.isFinishing());
        // The park cache is refreshed after the screen finishes, so the test waits for the area
        // name before reading it.
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return !park().getBa_areaname().isEmpty();
            }
        });
        assertEquals("广东省 广州市 天河区", park().getBa_areaname());
        String[] keys = park().getBa_aptpic().split(",");
        // ba_aptpic holds the uploaded image keys, comma-separated, one per image.
        assertEquals(2, keys.length);

        a = open(PerfectBaseActivity.class, R.id.ll_perfect);
        ImageShowPickerView picker = (ImageShowPickerView) a.findViewById(R.id.it_picker_view);
        // Reopening shows the saved images as DOWNLOAD_IMAGE plus each key, in saved order.
        assertEquals(Constans.DOWNLOAD_IMAGE + keys[1], picker.getDataList().get(1).getImageShowPickerUrl());
        assertEquals("张三", text(a, R.id.et_name));
        set(a, R.id.et_qyjj, "新简介");
        post(a, "更新成功");
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return park().getBa_info().equals("新简介");
            }
        });
        // A second post that leaves the images untouched keeps the same two keys in the same
        // order.
        assertEquals(keys[0] + "," + keys[1], park().getBa_aptpic());
    }

    @Test
    public void addsAFarmWorkTypeAndRefreshesTheList() {
        Activity_addnslx a = open(Activity_addnslx.class, R.id.ll_add_nslx);
        a.findViewById(R.id.ll_yqlx).performClick();
        Dialog picker = dialog();
        ((WheelView) picker.findViewById(R.id.picker_province)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.picker_city)).setCurrentItem(1);
        picker.findViewById(R.id.picker_confirm).performClick();
        assertEquals("养殖园区", text(a, R.id.et_nylx));
        assertEquals("喂料", text(a, R.id.et_nslx));
        set(a, R.id.et_trp, "鱼粉");
        post(a, "添加成功");
        assertTrue(a.isFinishing());
        // The farmwork_type cache refreshes after posting, and the wait ends once the new input
        // name appears in it.
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return pref("farmwork_type").contains("鱼粉");
            }
        });
        a = open(Activity_addnslx.class, R.id.ll_add_nslx);
        a.findViewById(R.id.ll_yqlx).performClick();
        WheelView parks = (WheelView) dialog().findViewById(R.id.picker_province);
        // The first park-type item in the reopened picker is checked after the refresh.
        assertEquals("设施种植", ((TextView) parks.getViewAdapter().getItem(0, null, null)).getText().toString());
    }

    @Test
    public void anExistingFarmWorkTypeIsRefused() {
        Activity_addnslx a = open(Activity_addnslx.class, R.id.ll_add_nslx);
        set(a, R.id.et_nylx, "设施种植");
        set(a, R.id.et_nslx, "浇水");
        // An existing type pair is refused. The progress dialog closes and the screen stays open
        // for another try.
        post(a, "添加失败请重试！");
        assertFalse(dialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void editsASceneFromItsEditLink() throws Exception {
        EditSceneInfoActivity a = editScene();
        assertEquals("1号场景", text(a, R.id.et_name));
        assertEquals("大棚", text(a, R.id.et_phone));
        a.findViewById(R.id.rl_type).performClick();
        tap("鱼塘");
        set(a, R.id.et_name, "东区鱼塘");
        set(a, R.id.et_qyjj, "养鱼");
        FarmworkActivityTest.addPhoto(a, "拍照");
        // After one photo the add cell is gone, so the edit screen takes a single image.
        assertNull(a.findViewById(R.id.imgshow_add));
        post(a, "修改成功");
        assertTrue(a.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must carry the "refresh" action.
        assertEquals("refresh", sent.get(sent.size() - 1).getAction());
        String page = scenes();
        // The scene page shows the name in an h2, then the type and intro in a paragraph.
        assertTrue(page.contains("<h2>东区鱼塘</h2><p>鱼塘 养鱼</p>"));
        // The uploaded image appears as an img whose source is DOWNLOAD_IMAGE followed by a key
        // beginning with "wly".
        assertTrue(page.contains("<img src=\"" + Constans.DOWNLOAD_IMAGE + "wly"));
    }

    @Test
    public void requiredFieldsAreCheckedAndAFormWithoutImagesPostsAtOnce() throws Exception {
        Activity a = open(PerfectBaseActivity.class, R.id.ll_perfect);
        // An untouched form is refused with the required-fields toast and stays open.
        post(a, "带*的为必填选项");
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        a = open(Activity_addnslx.class, R.id.ll_add_nslx);
        post(a, "园区类型或农事类型不能为空！");
        assertFalse(a.isFinishing());
        a = editScene();
        post(a, "带*的为必填选项");
        set(a, R.id.et_qyjj, "无图简介");
        post(a, "修改成功");
        // With no image, the type and new intro paragraph is followed directly by the next
        // paragraph.
        assertTrue(scenes().contains("大棚 无图简介</p><p>"));
    }

    /** An image that cannot be decoded, a refused upload and a name the server refuses each close the dialog. */
    private void refuse(Activity a, int name, String refused) throws Exception {
        // The token and the name field's value are kept so both can be restored before returning.
        String token = SoftApplication.token, kept = text(a, name);
        set(a, R.id.et_qyjj, "重试");
        File photo = pick(a);
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // With invalid image data disallowed, the emptied file cannot be decoded, so the first
        // post fails.
        Files.write(photo.toPath(), new byte[0]);
        post(a, "发布失败请重试！");
        assertFalse(dialog().isShowing());
        Files.write(photo.toPath(), jpeg);
        // Replacing the part between the first two colons corrupts the token, so the upload is
        // refused. A token with fewer than two colons would stay unchanged.
        SoftApplication.token = token.replaceFirst(":[^:]*:", ":forged:");
        post(a, "发布失败请重试！");
        assertFalse(dialog().isShowing());
        SoftApplication.token = token;
        set(a, name, " ");
        post(a, refused);
        assertFalse(dialog().isShowing() || a.isFinishing());
        set(a, name, kept);
    }

    @Test
    public void refusedStepsCloseTheDialogAndTheRetrySendsTheImageOnce() throws Exception {
        // Makes the emptied file in refuse fail to decode instead of passing as a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        EditSceneInfoActivity a = editScene();
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
        refuse(a = editScene(), R.id.et_name, "修改失败请重试");
        // None of the refused posts changed the scene page.
        assertFalse(scenes().contains("重试"));
        post(a, "修改成功");
        // Splitting on "<img" gives two parts, so exactly one image shows after the retry despite
        // the earlier failures.
        assertEquals(2, scenes().split("<img").length);
        Activity p = open(PerfectBaseActivity.class, R.id.ll_perfect);
        set(p, R.id.et_name, "张三");
        refuse(p, R.id.et_qyname, "更新失败请重试！");
        post(p, "更新成功");
        StandIn.await(() -> park().getBa_info().equals("重试"));
        // The park keeps a single image key after its own refused attempts.
        assertFalse(park().getBa_aptpic().contains(","));
    }
}
