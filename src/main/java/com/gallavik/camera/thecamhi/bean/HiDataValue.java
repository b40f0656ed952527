/*
 * Process-wide static values: the in-memory camera list that MyCamera fills and LiveViewActivity
 * searches, the character list that SpcialCharFilter removes, and the platform's major release
 * number.
 */
package com.gallavik.camera.thecamhi.bean;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class HiDataValue {
    public static boolean shareIsOpen = false;
    /**
     * Major number of the release string, e.g. "8.1.0" gives 8.
     */
    public static final int ANDROID_VERSION = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
    /** Characters a UID may not contain. */
    public static final String[] zifu = "~!@#$%^&*()+={}[]|\\:;\"'<>,.?/`".split("");
    /** The cameras the user added. */
    public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
}
