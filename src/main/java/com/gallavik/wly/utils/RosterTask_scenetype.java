/*
 * Downloads the scene-type list, caches the raw reply in the private "scenetype" preferences, then
 * hands it to the BackUI callback. All the work is in getscenetype, which doInBackground calls and
 * which can also be called directly. The request is asynchronous, so doInBackground returns null
 * before the reply arrives.
 */
package com.gallavik.wly.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.gallavik.okhttputils.http.OkHttpManagers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RosterTask_scenetype  extends AsyncTask<String, Void, String> {
    /**
     * 定义一个内部接口
     */
    public interface BackUI {
        public void back(String method);
    }

    private Context context;
    private final SharedPreferences.Editor editor;
    private final BackUI backUI;
    public RosterTask_scenetype(Context context, BackUI backUI) {
        this.context = context;
        this.backUI = backUI;
        SharedPreferences	pref = context.getSharedPreferences("scenetype", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    @Override
    protected String doInBackground(String... params) {
        getscenetype();
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    /**
     * Sends an empty parameter map; the server reply is stored and passed on without checking for
     * an error code.
     */
    public void getscenetype(){
        Map<String, String> params = new HashMap<String, String>();
        try {
            OkHttpManagers.getInstance().postAsync(Constans.GET_SCENE_TYPE, new OkHttpManagers.MyCallback() {
                @Override
                public void onSuccess(String result) {
                    editor.putString("scenetype", result);
                    editor.commit();
                    backUI.back(result);
                }

                @Override
                public void onFailture() {
                    Log.d("@@@@@@@@@@@@@@@@@sevenfaild", "faild");
                }
            }, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
