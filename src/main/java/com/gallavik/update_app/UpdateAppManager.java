/*
 * Runs an in-app update check through the supplied HttpManager. update fetches the version JSON,
 * compares its new_version with the installed versionName, and either offers a dialog or reports
 * that nothing is newer. Accepting the dialog downloads the APK into the app's files directory
 * behind a progress dialog, compares its MD5 with the announced one, and opens the system
 * installer through a FileProvider URI. Every failure along the way ends in a toast, and nothing
 * is retried. Instances come only from Builder.
 */
package com.gallavik.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.gallavik.update_app.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Checks the version file at the update URL and, when it announces a newer version, downloads,
 * verifies (MD5) and hands the APK to the installer.
 */
public class UpdateAppManager {
    private final Activity mActivity;
    private final String mUpdateUrl;
    private final HttpManager mHttpManager;

    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mUpdateUrl = builder.updateUrl;
        mHttpManager = builder.httpManager;
    }

    public void update() {
        // The parameter map is empty, so the check URL alone decides the answer.
        mHttpManager.asyncGet(mUpdateUrl, new HashMap<String, String>(), new HttpManager.Callback() {
            @Override
            public void onError(String error) {
                toast("检查更新失败");
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject info = new JSONObject(result);
                    String current = mActivity.getPackageManager()
                            .getPackageInfo(mActivity.getPackageName(), 0).versionName;
                    // A required key that is missing here or in showUpdateDialog throws
                    // JSONException, which ends in the same failure toast as a network error.
                    if (isNewer(info.getString("new_version"), current)) {
                        showUpdateDialog(info);
                    } else {
                        toast("已是最新版本");
                    }
                } catch (JSONException | PackageManager.NameNotFoundException | NumberFormatException e) {
                    // NumberFormatException comes from isNewer when a version part is not a plain
                    // number, e.g. "1.2-beta".
                    toast("检查更新失败");
                }
            }
        });
    }

    /**
     * Compares the dot-separated parts as integers from left to right, counting a missing part as
     * 0: "1.10" beats "1.9" because 10 > 9, and "1.2" equals "1.2.0"; equal versions give false,
     * so no update is offered.
     */
    private static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private void showUpdateDialog(JSONObject info) throws JSONException {
        // Both values are read before the dialog exists, so a missing key fails the whole check
        // rather than the later download.
        final String url = info.getString("apk_file_url");
        final String md5 = info.getString("new_md5");
        // update_log is optional; optString gives an empty message when it is absent.
        new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + info.getString("new_version"))
                .setMessage(info.optString("update_log"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url, md5);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(String url, final String md5) {
        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载");
        // The dialog cannot be cancelled, so it stays until onError or onResponse dismisses it.
        progress.setCancelable(false);
        // The file name is the text after the last '/'; a URL with no '/' gives lastIndexOf -1 and
        // so the whole string.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        mHttpManager.download(url, mActivity.getFilesDir().getPath(), fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                progress.show();
            }

            @Override
            public void onProgress(float fraction, long total) {
                // fraction runs from 0 to 1 and the dialog's default maximum is 100, e.g. 0.456
                // shows 46.
                progress.setProgress(Math.round(fraction * 100));
            }

            @Override
            public void onError(String error) {
                progress.dismiss();
                toast("安装包下载失败");
            }

            @Override
            public void onResponse(File file) {
                progress.dismiss();
                // equalsIgnoreCase accepts upper- or lower-case hex from the server; a null digest
                // counts as a mismatch, and a mismatched file is never installed.
                if (md5.equalsIgnoreCase(Md5Util.getFileMD5(file))) {
                    install(file);
                } else {
                    toast("安装包校验失败");
                }
            }
        });
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared for this package whose paths include
        // the files directory, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts the
        // installer in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private void toast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    public static class Builder {
        private Activity activity;
        private String updateUrl;
        private HttpManager httpManager;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        /**
         * No field is checked here; the activity, the update URL and the HttpManager must all be
         * set before update is called.
         */
        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
