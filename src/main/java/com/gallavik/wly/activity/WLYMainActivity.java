package com.gallavik.wly.activity;

import android.support.v7.app.AppCompatActivity;

public class WLYMainActivity extends AppCompatActivity {
    /** The app's database (saved cameras); deleted at logout. */
    public static final String DB_FILE = "wly.db";
}
