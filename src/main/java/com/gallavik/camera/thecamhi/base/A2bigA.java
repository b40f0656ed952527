/*
 * Display-only upper-casing for text views: each ASCII lower-case letter is drawn as the letter at
 * the same index in the upper-case table, while the stored text keeps its case.
 */
package com.gallavik.camera.thecamhi.base;

import android.text.method.ReplacementTransformationMethod;

/** Shows letters upper-case. */
public class A2bigA extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
