/*
 * Opens the live picture of one saved camera: the UID from the intent is normalised, looked up in
 * the shared camera list, and its stored credentials open a HiConnection that streams into the
 * HiMonitor view. An unknown UID or a failed connect shows a toast and finishes before the stream
 * starts. The monitor follows the activity's resume and pause, and the connection is disconnected
 * in onDestroy.
 */
package com.gallavik.camera.thecamhi.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gallavik.camera.thecamhi.base.HiToast;
import com.gallavik.camera.thecamhi.base.HiTools;
import com.gallavik.camera.thecamhi.bean.HiDataValue;
import com.gallavik.camera.thecamhi.bean.MyCamera;
import com.gallavik.wly.R;
import com.velrevia.control.HiConnection;
import com.velrevia.control.HiMonitor;

/** Live view of an added camera (extra "uid"), drawn in a HiMonitor. */
public class LiveViewActivity extends Activity {
    private HiConnection connection;
    private HiMonitor monitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handUid needs non-null extras and a non-null string; an invalid UID comes back null,
        // matches no entry and ends in the unknown-camera toast.
        String uid = HiTools.handUid(getIntent().getExtras().getString("uid"));
        MyCamera camera = null;
        // There is no break, so if the list held two entries with the same UID, the last one wins.
        for (MyCamera c : HiDataValue.CameraList) {
            if (c.getUid().equals(uid))
                camera = c;
        }
        if (camera == null) {
            HiToast.showToast(this, getString(R.string.camera_unknown));
            finish();
            return;
        }
        // The layout is set only after the lookup, so the early finish never inflates it.
        setContentView(R.layout.camera_liveview);
        setTitle(camera.getNikeName());
        monitor = findViewById(R.id.liveview_monitor);
        connection = new HiConnection(uid, camera.getUsername(), camera.getPassword());
        if (!connection.connect()) {
            HiToast.showToast(this, getString(R.string.camera_connect_failed));
            finish();
            return;
        }
        connection.startLiveShow(monitor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // monitor stays null when onCreate finished on an unknown camera.
        if (monitor != null)
            monitor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (monitor != null)
            monitor.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // connection is null only on the unknown-camera path; after a failed connect it is already
        // set, so disconnect still runs.
        if (connection != null)
            connection.disconnect();
    }
}
