/*
 * Draws an image into an ImageView from either a URL or a local file path. http and https paths
 * are downloaded on a new thread per call, and the bitmap is handed back to the view's thread with
 * post. Any other path is decoded at once on the calling thread, shrunk so that its longer side is
 * near SIZE pixels.
 */
package com.gallavik.imgshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Shows a server image (http/https URL, fetched off the main thread) or a local file as a thumbnail. */
public class Loader {
    private static final int SIZE = 300;

    public void displayImage(final String path, final ImageView view) {
        if (path.startsWith("http:") || path.startsWith("https:")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The stream is decoded at full size; if it is not an image, decodeStream
                        // gives null and the view is cleared.
                        InputStream in = new URL(path).openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    } catch (IOException e) {
                        // Network and read errors are only logged, which leaves the view as it
                        // was.
                        Log.w("Loader", path, e);
                    }
                }
            }).start();
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; for a missing or unreadable file the size is -1,
            // which makes the sample size 1 and the second decode null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // Example: a 4000 x 3000 photo gives 4000 / 300 = 13, which the decoder rounds down to
            // a power of two, 8, for about 500 x 375.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / SIZE);
            view.setImageBitmap(BitmapFactory.decodeFile(path, options));
        }
    }
}
