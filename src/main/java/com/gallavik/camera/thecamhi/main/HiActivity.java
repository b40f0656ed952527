package com.gallavik.camera.thecamhi.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.gallavik.wly.R;

/** Base of the camera screens: a loading dialog that tells a listener when it is dismissed, and alerts. */
public class HiActivity extends AppCompatActivity {
    public interface MyDismiss {
        void OnDismiss();
    }

    private MyDismiss myDismiss;

    public void setOnLoadingProgressDismissListener(MyDismiss dismiss) {
        myDismiss = dismiss;
    }

    public void showLoadingProgress() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.camera_loading));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (myDismiss != null)
                    myDismiss.OnDismiss();
            }
        });
        dialog.show();
    }

    public void showAlert(CharSequence message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
