/*
 * Base activity for the camera screens that keeps one loading-dismiss listener and shows a plain
 * message dialog whose single OK button just closes it.
 */
package com.gallavik.camera.thecamhi.main;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/** Base of the camera screens: a listener for the end of their loading, and alerts. */
public class HiActivity extends AppCompatActivity {
    public interface MyDismiss {
        void OnDismiss();
    }

    private MyDismiss myDismiss;

    public void setOnLoadingProgressDismissListener(MyDismiss dismiss) {
        // Only one listener is held; a later call replaces it and null clears it.
        myDismiss = dismiss;
    }

    public void showAlert(CharSequence message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
