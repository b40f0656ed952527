/*
 * An InputFilter that removes any character listed in HiDataValue.zifu from inserted text and,
 * only when it removed something, shows a toast with the special-character message.
 */
package com.gallavik.camera.thecamhi.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.gallavik.camera.thecamhi.base.HiToast;
import com.gallavik.camera.thecamhi.bean.HiDataValue;
import com.gallavik.wly.R;

import java.util.Arrays;

/** Drops the special characters of HiDataValue.zifu and says so. */
public class SpcialCharFilter implements InputFilter {
    /**
     * Used only to show the toast and to read its string.
     */
    private final Context context;

    public SpcialCharFilter(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Each character is compared as a one-character string against the list, e.g.
            // inserting "ab#c" keeps "abc".
            if (!Arrays.asList(HiDataValue.zifu).contains(String.valueOf(c)))
                kept.append(c);
        }
        // Returning null keeps the insertion as typed and shows no toast.
        if (kept.length() == end - start)
            return null;
        HiToast.showToast(context, context.getString(R.string.camera_special_char));
        return kept;
    }
}
