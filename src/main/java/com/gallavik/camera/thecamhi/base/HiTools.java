/*
 * Static helpers for UID normalisation and a runtime permission check.
 */
package com.gallavik.camera.thecamhi.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiTools {
    /** A camera UID: four letters, six digits, five check letters, e.g. VVIA-000001-ABCDE. */
    private static final Pattern UID = Pattern.compile("([A-Z]{4})-?(\\d{6})-?([A-Z]{5})");

    /** The UID in upper case with its dashes, or null when it is not a valid UID. */
    public static String handUid(String uid) {
        Matcher m = UID.matcher(uid.trim().toUpperCase(Locale.US));
        return m.matches() ? m.group(1) + "-" + m.group(2) + "-" + m.group(3) : null;
    }

    public static boolean checkPermission(Context context, String permission) {
        // True only when the permission is currently granted to this app.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
