// Stand-in for the IP-camera SDK (a device, which cannot be had here); written from its callers here.
package com.velrevia.control;

import com.velrevia.sdk.VelreViaSDK;

import java.util.Arrays;

/**
 * Stand-in for the IP-camera SDK's connection: it connects to the UIDs VelreViaSDK.searchLan finds
 * (credentials are not checked) and sends 320x240 YUV420 frames (Y, V, U planes) ten times a second.
 */
public class HiConnection {
    private static final int W = 320, H = 240;
    private final String uid;
    private volatile boolean running;

    public HiConnection(String uid, String username, String password) {
        this.uid = uid;
    }

    public boolean connect() {
        return VelreViaSDK.searchLan().contains(uid);
    }

    public void startLiveShow(final HiMonitor monitor) {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame = new byte[W * H * 3 / 2];
                Arrays.fill(frame, W * H, W * H * 5 / 4, (byte) 160);
                Arrays.fill(frame, W * H * 5 / 4, frame.length, (byte) 96);
                for (int n = 0; running; n++) {
                    for (int i = 0; i < W * H; i++)
                        frame[i] = (byte) (i % W + i / W + n);
                    monitor.onFrame(frame, W, H);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    public void disconnect() {
        running = false;
    }
}
