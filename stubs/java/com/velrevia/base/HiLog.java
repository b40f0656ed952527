// Stand-in for the IP-camera SDK (a device, which cannot be had here); written from its callers here.
package com.velrevia.base;

import android.util.Log;

/** Stand-in for the IP-camera SDK's logger. */
public class HiLog {
    public static void e(String msg) {
        Log.e("HiLog", msg);
    }
}
