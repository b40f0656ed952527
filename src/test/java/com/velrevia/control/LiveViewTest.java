/*
 * Opens the camera live view the way the 环境监测 video link does. It checks that decoded frames reach
 * the renderer, and that an unknown or unreachable camera closes the screen with a toast. start
 * saves the camera to the database before routing, since the screen looks the uid up there.
 */
package com.velrevia.control;

import android.content.Context;
import android.content.Intent;

import com.gallavik.camera.thecamhi.activity.LiveViewActivity;
import com.gallavik.camera.thecamhi.bean.MyCamera;
import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;
import com.gallavik.wly.activity.WLYMainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Saves the camera as adding it does, then opens its 环境监测 link from a logged-in main screen. */
    private ActivityController<LiveViewActivity> start(String uid) {
        new MyCamera(ctx, "大棚", uid, "admin", "123456").saveInDatabase(ctx);
        StandIn.login();
        // The link carries the uid in lower case while the saved camera uses upper case, so the
        // screen has to match them regardless of case.
        Intent intent = WLYMainActivityTest.route("http://api.agri-cloud.example/park/index.php/Cloud_app/video?p2pid="
                + uid.toLowerCase());
        return Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
    }

    @Test
    public void framesReachRenderer() throws Exception {
        ActivityController<LiveViewActivity> c = start("VVIA-000001-ABCDE");
        HiGLRender r = ((HiMonitor) c.get().findViewById(R.id.liveview_monitor)).render;
        // Frames arrive on another thread, so the test polls up to 100 times at 20 ms, about two
        // seconds, until the V plane is set.
        for (int i = 0; i < 100 && r.mVByteBuffer == null; i++)
            Thread.sleep(20);
        synchronized (r) {
            // Y holds one byte per pixel and U and V a quarter each, as in 4:2:0 YUV; 640 by 480
            // gives 307200 and 76800. Each plane must differ from a zero-filled buffer of its
            // size, which means it holds picture data.
            int n = r.mWidth * r.mHeight;
            assertTrue(n > 0);
            assertNotEquals(ByteBuffer.allocate(n), r.mYByteBuffer);
            assertNotEquals(ByteBuffer.allocate(n / 4), r.mUByteBuffer);
            assertNotEquals(ByteBuffer.allocate(n / 4), r.mVByteBuffer);
        }
        // Tearing the screen down ends the live connection before the next test.
        c.pause().stop().destroy();
    }

    @Test
    public void unknownOrUnreachableCamera() {
        // No camera with this uid has been saved yet, so the screen toasts camera_unknown and
        // finishes.
        LiveViewActivity a = Robolectric.buildActivity(LiveViewActivity.class,
                new Intent(ctx, LiveViewActivity.class).putExtra("uid", "VVIA-000009-ZZZZZ")).setup().get();
        assertEquals(ctx.getString(R.string.camera_unknown), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Once saved, the same uid is known but does not answer, which gives
        // camera_connect_failed.
        assertTrue(start("VVIA-000009-ZZZZZ").get().isFinishing());
        assertEquals(ctx.getString(R.string.camera_connect_failed), ShadowToast.getTextOfLatestToast());
    }
}
