// Stand-in for Bither's image compressor (net.bither.util), which no registry serves; written from its callers here.
package net.bither.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressTools {
    private static final int MAX_SIDE = 1280;
    private final Context context;

    public interface OnCompressListener {
        void onStart();

        void onSuccess(File file);

        void onFail(String error);
    }

    private CompressTools(Context context) {
        this.context = context;
    }

    public static CompressTools getInstance(Context context) {
        return new CompressTools(context.getApplicationContext());
    }

    /** Decodes the image scaled down to at most MAX_SIDE pixels a side and writes it as a JPEG into the cache. */
    public void compressToFile(File file, OnCompressListener listener) {
        listener.onStart();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            listener.onFail("cannot decode " + file);
            return;
        }
        try {
            File out = File.createTempFile("compress", ".jpg", context.getCacheDir());
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            listener.onSuccess(out);
        } catch (IOException e) {
            listener.onFail(e.getMessage());
        }
    }
}
