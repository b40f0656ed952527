/*
 * Checks WLYMainActivity: the URL each tab loads, the location request, and how its WebViewClient
 * handles links. main grants fine location and clears started intents before building the screen.
 * loggedIn goes through the splash auto-login and builds the main screen from the intent the
 * splash started. route passes a link straight to the client's shouldOverrideUrlLoading, idles the
 * looper and returns the next started intent. That intent is null when the link was handled in
 * place.
 */
package com.gallavik.wly.activity;

import static org.junit.Assert.*;
import static android.content.Context.LOCATION_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.*;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gallavik.okhttputils.Utils;
import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;
import com.gallavik.wly.fragment.Morefragment;
import com.gallavik.wly.utils.Constans;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.*;

import okhttp3.*;

@RunWith(RobolectricTestRunner.class)
public class WLYMainActivityTest {
    private static final String ACT = "http://api.agri-cloud.example/park/index.php/Cloud_app/app?method=";
    private static final String RELEASE = "http://api.agri-cloud.example/park/index.php/sort/conments?method=release&sort=13";
    private static final Application APP = RuntimeEnvironment.getApplication();

    public static WLYMainActivity main(Intent intent) {
        // The test asksForTheLocationAndSavesItOnceAllowed builds without this grant and sees a
        // permission request.
        shadowOf(APP).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(APP).clearNextStartedActivities();
        return Robolectric.buildActivity(WLYMainActivity.class, intent).setup().get();
    }

    static android.webkit.WebView web(View tbs) {
        // getView() is cast to the platform WebView so Robolectric's WebView shadow can read its
        // client, loaded URLs and reloads.
        return (android.webkit.WebView) ((WebView) tbs).getView();
    }

    public static Intent started() {
        return shadowOf(APP).getNextStartedActivity();
    }

    public static Intent opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs a new park in and opens the main screen the way the splash's auto-login does. */
    public static WLYMainActivity loggedIn() {
        StandIn.login();
        shadowOf(APP).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Six seconds covers the splash's 5-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The auto-login opens the main screen only after its request returns, so the test waits
        // for a queued intent.
        StandIn.await(() -> shadowOf(APP).peekNextStartedActivity() != null);
        return main(opens(WLYMainActivity.class, started()));
    }

    /** Hands the link to the main screen's WebViewClient; returns what that started, if anything. */
    public static Intent route(WLYMainActivity main, String url) {
        android.webkit.WebView view = web(main.findViewById(R.id.main_web));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    public static Intent route(String url) {
        return route(main(new Intent()), url);
    }

    @Test
    public void opensOnTheNamedTabAndSwitchesTabs() throws Exception {
        StandIn.login();
        WLYMainActivity main = loggedIn();
        String uid = new Utils(main).getFromSp("uid", "");
        View web = main.findViewById(R.id.main_web), more = main.findViewById(R.id.main_more);
        // Built from the auto-login's intent, the screen first loads NONGSHIJILU with the uid.
        assertEquals(Constans.NONGSHIJILU + "?uid=" + uid, shadowOf(web(web)).getLastLoadedUrl());
        int[] tabs = {R.id.tab_home, R.id.tab_hjjc, R.id.tab_zjwd};
        String[] urls = {Constans.MAIN_URL + "?uid=" + uid, Constans.HUANJINGJIANCE + "?uid=" + uid, Constans.ZJWD + "&uid=" + uid};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(urls[i], shadowOf(web(web)).getLastLoadedUrl());
        }
        assertEquals(View.GONE, more.getVisibility());
        main.findViewById(R.id.tab_more).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        final String baid = new Utils(main).getFromSp("baid", "");
        StandIn.await(() -> main.getSharedPreferences("parkinfo", 0).getString("parkinfo", "").contains(baid));
        String home = FarmworkActivityTest.page(urls[0]);
        // The count of "<h1>" parts minus one is the number of parks listed, which must be exactly
        // one.
        assertEquals("only the user's own park", 1, home.split("<h1>").length - 1);
        assertTrue(home.contains("<h1>测试园区</h1>"));

        // After CleanInf, a new main screen loads MAIN_URL without a uid. The page shows guest
        // mode with a login link and no bpid.
        Morefragment.CleanInf(new Utils(main), main);
        assertEquals(Constans.MAIN_URL, shadowOf(web(main(new Intent()).findViewById(R.id.main_web))).getLastLoadedUrl());
        String guest = FarmworkActivityTest.page(Constans.MAIN_URL);
        assertTrue(guest.contains("游客模式") && guest.contains(ACT + "login") && !guest.contains("bpid="));
    }

    @Test
    public void asksForTheLocationAndSavesItOnceAllowed() {
        WLYMainActivity main = Robolectric.buildActivity(WLYMainActivity.class).setup().get();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Building without the grant makes the screen request fine location.
        assertArrayEquals(fine, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        LocationManager lm = (LocationManager) main.getSystemService(LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(34.5);
        l.setLongitude(113.25);
        // The GPS fix is set before the grant. The result callback then saves longitude and
        // latitude as separate preferences.
        shadowOf(lm).simulateLocation(l);
        shadowOf(APP).grantPermissions(fine);
        main.onRequestPermissionsResult(0, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        Utils utils = new Utils(main);
        assertEquals("113.25 34.5", utils.getFromSp("longitude", "") + " " + utils.getFromSp("latitude", ""));
    }

    @Test
    public void linksOpenTheirScreensBroadcastOrLoadInPlace() throws Exception {
        StandIn.login();
        WLYMainActivity main = main(new Intent());
        String uid = new Utils(main).getFromSp("uid", "");
        String page = new OkHttpClient().newCall(new Request.Builder().url(Constans.HUANJINGJIANCE + "?uid=" + uid)
                .build()).execute().body().string();
        // The first scene id is taken from the page's editscene links; the test fails if the page
        // has none.
        Matcher m = Pattern.compile("method=editscene&bpid=(\\d+)").matcher(page);
        assertTrue(m.find());
        String bpid = m.group(1), scene = Constans.HUANJINGJIANCE + "?bpid=" + bpid;
        android.webkit.WebView web = web(main.findViewById(R.id.main_web));

        // A target=_blank link opens X5WebViewActivity with the link, minus that suffix, in the
        // "URL" extra.
        Intent i = route(main, scene + "&target=_blank");
        assertEquals(scene, i.getStringExtra("URL"));
        X5WebViewActivity x5 = Robolectric.buildActivity(X5WebViewActivity.class, i).setup().get();
        View x5web = ((ViewGroup) x5.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(scene, shadowOf(web(x5web)).getLastLoadedUrl());

        i = opens(ZJWDActivity.class, route(main, RELEASE));
        // The release link's sort value is passed as "sort" together with a fixed title.
        assertEquals("13 专家问答", i.getStringExtra("sort") + " " + i.getStringExtra("title"));

        assertEquals(bpid, opens(CreateSceneEditActivity.class, route(main, ACT + "addcamera&bpid=" + bpid)).getStringExtra("bpid"));
        assertEquals(bpid, opens(FarmworkActivity.class, route(main, ACT + "farmwork&bpid=" + bpid)).getStringExtra("sceneid"));

        // editscene starts its screen later than route reads the queue, so the client is called
        // directly and the test waits for the intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ACT + "editscene&bpid=" + bpid);
        StandIn.await(() -> shadowOf(APP).peekNextStartedActivity() != null);
        i = opens(EditSceneInfoActivity.class, started());
        assertEquals("1号场景 大棚 场景编辑 " + bpid, String.join(" ", i.getStringExtra("bp_name"),
                i.getStringExtra("dic_info"), i.getStringExtra("title"), i.getStringExtra("bpid")));

        assertEquals("true", opens(Activity_login.class, route(main, ACT + "login")).getStringExtra("ifback"));

        // goshopping starts nothing and only shows a toast.
        assertNull(route(main, ACT + "goshopping"));
        assertEquals("功能开发中敬请期待！", ShadowToast.getTextOfLatestToast());

        String fards = Constans.NONGSHIJILU + "?uid=" + uid + "&bpid=" + bpid;
        // The farm-work record link loads in place, both in the main web view and in the X5
        // screen's web view.
        assertNull(route(main, fards));
        assertEquals(fards, shadowOf(web).getLastLoadedUrl());
        assertEquals(fards, shadowOf(web(x5web)).getLastLoadedUrl());

        // refresh reloads both web views once each.
        assertNull(route(main, ACT + "refresh"));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(1, shadowOf(web(x5web)).getReloadInvocations());

        // The bare scene link and a "release" path without a method load in place like any other
        // link.
        for (String url : new String[]{scene, ACT.replace("app?method=", "release")}) {
            assertNull(route(main, url));
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void guestCannotReleaseAQuestion() {
        // Without a login, the release link opens the login screen and shows a toast instead of
        // opening ZJWDActivity.
        opens(Activity_login.class, route(RELEASE));
        assertEquals("游客模式无法发布问答，请登录！", ShadowToast.getTextOfLatestToast());
    }
}
