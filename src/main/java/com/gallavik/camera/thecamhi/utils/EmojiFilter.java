/*
 * An InputFilter that rebuilds the typed or pasted range without the dropped characters.
 */
package com.gallavik.camera.thecamhi.utils;

import android.text.InputFilter;
import android.text.Spanned;

/** Drops emoji: characters outside the basic plane and the symbol, dingbat and joiner characters. */
public class EmojiFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Dropping every surrogate removes both halves of any character above U+FFFF, never
            // just one half.
            if (!Character.isSurrogate(c) && (c < 0x2600 || c > 0x27BF) && c != 0x200D && c != 0xFE0F)
                kept.append(c);
        }
        return kept.length() == end - start ? null : kept;
    }
}
