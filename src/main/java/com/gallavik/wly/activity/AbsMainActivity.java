package com.gallavik.wly.activity;

import android.app.Activity;
import android.os.Bundle;

/** Base of the app's plain screens: registers them with SoftApplication. */
public abstract class AbsMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SoftApplication) getApplication()).addActivity(this);
    }
}
