/*
 * Holds one camera's nickname, UID and login, and moves cameras between an SQLite table and
 * HiDataValue.CameraList. Every database call opens the file, makes sure the camera table exists,
 * runs its statement and closes again, so no connection is kept between calls. saveInDatabase and
 * saveInCameraList are separate, so a new camera has to be written to both, while loadCameraList
 * rebuilds the list from the table alone.
 */
package com.gallavik.camera.thecamhi.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallavik.wly.activity.WLYMainActivity;

public class MyCamera {
    private final String nikeName, uid, username, password;

    public MyCamera(Context context, String nikeName, String uid, String username, String password) {
        this.nikeName = nikeName;
        this.uid = uid;
        this.username = username;
        this.password = password;
    }

    public String getNikeName() {
        return nikeName;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Running CREATE TABLE IF NOT EXISTS on every open means no separate setup step has to come
     * before the first save or load.
     */
    private static SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(WLYMainActivity.DB_FILE, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS camera(uid TEXT PRIMARY KEY, nick TEXT, username TEXT, password TEXT)");
        return db;
    }

    public void saveInDatabase(Context context) {
        SQLiteDatabase db = open(context);
        // uid is the primary key, so saving a camera whose UID is already stored replaces that row
        // instead of adding a second one; the values follow the table's column order.
        db.execSQL("INSERT OR REPLACE INTO camera VALUES(?,?,?,?)", new Object[]{uid, nikeName, username, password});
        db.close();
    }

    public void saveInCameraList() {
        HiDataValue.CameraList.add(this);
    }

    /** Reads the saved cameras into HiDataValue.CameraList, in place of what it held. */
    public static void loadCameraList(Context context) {
        SQLiteDatabase db = open(context);
        Cursor c = db.rawQuery("SELECT nick, uid, username, password FROM camera", null);
        HiDataValue.CameraList.clear();
        // The columns are selected as nick, uid, username, password so that they line up with the
        // constructor's parameter order.
        while (c.moveToNext())
            HiDataValue.CameraList.add(new MyCamera(context, c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        c.close();
        db.close();
    }
}
