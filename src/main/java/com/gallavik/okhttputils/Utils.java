/*
 * Reads and writes string values in the app's private SharedPreferences file and shows short
 * toasts.
 */
package com.gallavik.okhttputils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * The app's session store (one SharedPreferences file) and a toast helper.
 */
public class Utils {
    private static final String SP_NAME = "wly_user";
    private final SharedPreferences sp;

    public Utils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getFromSp(String key, String defValue) {
        // Gives defValue when the key is absent.
        return sp.getString(key, defValue);
    }

    public void saveToSp(String key, String value) {
        // commit writes to disk synchronously on the calling thread; its success result is not
        // passed back.
        sp.edit().putString(key, value).commit();
    }

    public void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
