/*
 * Tests the splash screen's 5-second countdown, using LoginActivityTest helpers. start runs
 * StandIn.start and clears the started-activity queue, so each check sees only what this splash
 * opened. wait advances the main looper's clock instead of sleeping. With no saved token the
 * countdown, the skip button or a login all end on the main screen. A saved token is used to fetch
 * a uid and open tab 2, and a refused token shows a failure toast and still opens the main screen.
 */
package com.gallavik.wly.activity;

import static com.gallavik.wly.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SplashActivity start() {
        StandIn.start();
        shadowOf(app()).clearNextStartedActivities();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void wait(int seconds) {
        // idleFor runs every task due within the given time on Robolectric's clock, so the
        // countdown ticks without real delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void assertMainOpened(SplashActivity s) {
        assertEquals(WLYMainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void countdownOpensMainAndCachesSceneTypes() {
        SplashActivity s = start();
        StandIn.await(() -> app().getSharedPreferences("scenetype", 0).getString("scenetype", "").contains("大棚"));
        // The label shows the remaining seconds, from 1 to 5.
        assertTrue(text(s, R.id.roundButton).matches("跳过\\([1-5]s\\)"));
        wait(4);
        // Nothing has started after 4 of the 5 seconds; the fifth second opens the main screen.
        assertNull(started());
        wait(1);
        assertMainOpened(s);
    }

    @Test
    public void skipOrBackEndsTheCountdown() {
        SplashActivity s = start();
        click(s, R.id.roundButton);
        assertMainOpened(s);
        // A skipped countdown must not open the main screen a second time when its time runs out.
        wait(5);
        assertNull(started());
        // A splash destroyed mid-countdown opens nothing once the 5 seconds pass.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        wait(5);
        assertNull(started());
        StandIn.login();
        // The token stays while uid is cleared, so the wait below sees the auto-login fill it in
        // again.
        prefs().saveToSp("uid", "");
        click(start(), R.id.roundButton);
        StandIn.await(() -> !prefs().getFromSp("uid", "").isEmpty());
        assertMainOnTab2(started());
    }

    @Test
    public void savedTokenLogsInOnTab2() {
        StandIn.login();
        prefs().saveToSp("uid", "");
        SplashActivity s = start();
        wait(5);
        StandIn.await(() -> !prefs().getFromSp("uid", "").isEmpty());
        assertMainOnTab2(started());
        assertTrue(s.isFinishing());
    }

    @Test
    public void refusedTokenShowsLoginFailed() {
        prefs().saveToSp("tokens", "bogus");
        SplashActivity s = start();
        wait(5);
        awaitToast("登录失败请重新登录");
        assertMainOpened(s);
    }
}
