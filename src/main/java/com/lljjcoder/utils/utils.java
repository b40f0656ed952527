/*
 * Provides one static helper that reads a whole asset file into a string.
 */
package com.lljjcoder.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class utils {

    /**
     * Reads an asset file as UTF-8 text; what could be read is returned on an error.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            // readLine drops the line endings and nothing puts them back, so the lines are joined
            // end to end. A missing file yields an empty string.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
