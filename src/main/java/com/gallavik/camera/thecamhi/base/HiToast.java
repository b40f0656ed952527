/*
 * Shows a short toast with the given text in the given context.
 */
package com.gallavik.camera.thecamhi.base;

import android.content.Context;
import android.widget.Toast;

public class HiToast {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
