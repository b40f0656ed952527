/*
 * Declares the network contract the update code relies on: plain GET and POST calls that report a
 * string result, and a file download that reports start, progress, the saved file or an error.
 * Being Serializable lets an implementation travel inside serialized state.
 */
package com.gallavik.update_app;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public interface HttpManager extends Serializable {

    void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callback);

    void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callback);

    void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull FileCallback callback);

    interface Callback {
        void onError(String error);

        void onResponse(String result);
    }

    interface FileCallback {
        void onError(String error);

        void onProgress(float progress, long total);

        void onResponse(File file);

        void onBefore();
    }
}
