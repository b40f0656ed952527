/*
 * Starts SplashActivity under Robolectric and prints each screen it reaches along with that
 * screen's visible texts. start calls StandIn.start, builds the splash, and advances the main
 * looper one simulated second at a time, printing after each step. It then waits for the
 * "scenetype" preference to be written, prints that value, and builds whichever activity the
 * splash started. show and collect walk the decor view tree depth-first to gather the texts.
 */
package com.gallavik.wly;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.wly.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (README: mvn -B test -Dtest=StartApp): the stand-in server comes up, the launcher
 * activity runs its start, and each screen reached is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws ClassNotFoundException {
        StandIn.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // The loop stops once the splash finishes, for at most six seconds. For example, a splash
        // that finishes after two seconds is printed three times: once before the loop and twice
        // inside it.
        for (int i = 0; i < 6 && !splash.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(splash);
        }
        // The scene-type cache is filled in the background, so the read below only happens once
        // StandIn.await sees the key.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getSharedPreferences("scenetype", 0).contains("scenetype");
            }
        });
        System.out.println("scene types cached: " + RuntimeEnvironment.getApplication()
                .getSharedPreferences("scenetype", 0).getString("scenetype", ""));
        // This pops the intent the splash recorded. Its class is then loaded by name, which is why
        // start declares ClassNotFoundException.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get());
    }

    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Returning before the recursion skips both GONE and INVISIBLE views together with their
        // whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text adds nothing. A WebView contributes the URL its Robolectric
        // shadow last loaded, not any text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof android.webkit.WebView) {
            texts.append(" [page ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append(']');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the texts come out depth-first in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
