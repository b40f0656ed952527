/*
 * Shares one StandIn server, and ways of waiting on it, among Robolectric tests. start() launches
 * the server as a separate java process only when nothing answers on local port 80. await() and
 * awaitTasks() drive the main looper while a test waits, and login() builds a session on top of
 * them.
 */
package com.gallavik.wly;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.gallavik.okhttputils.Utils;
import com.gallavik.wly.activity.RegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Brings up the stand-in server (stubs/server) once for the whole test run. */
public class StandIn {

    public static synchronized void start() {
        // Any listener on the port counts, so a server from an earlier start() call, or any other
        // process there, is reused.
        if (answers()) {
            return;
        }
        File dir = new File(System.getProperty("basedir", "."));
        try {
            new File(dir, "target").mkdirs();
            // java is given a .java file, so the JDK's source-file launcher compiles and runs it;
            // its output goes to target/standin.log.
            final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=UTF-8",
                    "stubs/server/StandInServer.java")
                    .directory(dir).redirectErrorStream(true)
                    .redirectOutput(new File(dir, "target/standin.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long end = System.currentTimeMillis() + 180000;
            while (!answers()) {
                // Fails at once if the process dies; otherwise gives up after 180 s, checking
                // every 200 ms.
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    // fail() throws AssertionError, which is an Error, so the catch below lets it
                    // through unwrapped.
                    fail("stand-in server did not start, see target/standin.log");
                }
                Thread.sleep(200);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until done is true; fails after about 30 s. */
    public static void await(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                // Idling first lets callbacks already posted to the main thread run before done is
                // checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the stand-in server's answer");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the AsyncTasks started so far have ended: they run one at a time, in order. */
    public static void awaitTasks() {
        // The latch reaches zero only after every task queued before it. await keeps the main
        // looper running so those tasks' main-thread callbacks are delivered.
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        await(() -> ended.getCount() == 0);
    }

    /** Registers a new park for a new phone through RegisterActivity, leaving its session saved; returns the phone. */
    public static String login() {
        start();
        // 10000000 plus a draw below 90000000 gives eight digits, 10000000 to 99999999, so the
        // phone always has 11 digits, such as 13910000000.
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        final Utils utils = new Utils(RuntimeEnvironment.getApplication());
        // Clearing uid first makes the wait below end on the new session, not on one saved
        // earlier.
        utils.saveToSp("uid", "");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        ((EditText) register.findViewById(R.id.edit_parkname)).setText("测试园区");
        register.findViewById(R.id.rbt_register).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !utils.getFromSp("uid", "").isEmpty();
            }
        });
        return phone;
    }
}
