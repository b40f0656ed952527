/*
 * Shows a splash screen that either times out or is skipped, then routes into WLYMainActivity,
 * signing the user in again when a token is stored. onCreate starts a 5-second TimeCount and reads
 * the saved token. Either the timer's onFinish or a tap on the skip button goes to the main screen
 * at once when there is no token. Otherwise it shows the progress dialog and calls autologin(),
 * which posts the token to "checktokens". On success the handler stores the returned session
 * fields before opening the main screen; on any failure the main screen opens without them. The
 * dialog is built in onStart, so both routes rely on onStart having run first.
 */
package com.gallavik.wly.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavik.flybanner.FlyBanner;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.base64.AESSafe;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.entity.LoginInfo;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.CustomProgressDialog;
import com.gallavik.wly.utils.RosterTask_scenetype;

import ezy.ui.view.RoundButton;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity implements View.OnClickListener{
    private CustomProgressDialog dialog;
    private Utils utils;
    private String token;
    private RoundButton click_skip;
    private FlyBanner img;
    /**
     * Kept as a field so that a skip tap and onDestroy can cancel it, which keeps onFinish from
     * routing a second time.
     */
    private TimeCount time;
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftApplication appState = ((SoftApplication)getApplication());
        appState.addActivity(this);
        //隐藏导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Hides the navigation bar where that flag exists; older versions only drop the title
            // bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.activity_splash);
        // 5000 ms total with a tick every 1000 ms drives the countdown text on the skip button.
        time=new TimeCount(5000,1000);
        utils=new Utils(this);
        // Defaults to "" so that a user who never signed in takes the no-token branch below.
        token=utils.getFromSp("tokens","");
        time.start();
        click_skip=findViewById(R.id.roundButton);
        click_skip.setOnClickListener(this);
        // The result callback is empty, so nothing here waits on this task or uses its output.
        RosterTask_scenetype roster = new RosterTask_scenetype(getApplicationContext(), new RosterTask_scenetype.BackUI() {
            @Override
            public void back(String result) {
            }
        });
        roster.execute("n");
    }
    /**
     * Sends the stored token for checking; every outcome ends in finish(), either through the
     * handler or through the failure branches.
     */
    private void autologin() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        try {
            OkHttpManagers.getInstance().postAsync("checktokens", Constans.API, new OkHttpManagers.MyCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("@@@@@@@@@@@@@@splash",result);
                    Gson gson=new Gson();
                    Type listType = new TypeToken<Map<String,String>>(){
                    }.getType();
                    Map<String, String> map= gson.fromJson(result, listType);
                    if (!result.isEmpty()&&"0".equals(map.get("errorcode"))){
                        try {
                            // A throw while decoding or parsing is routed to onFailture(), so a
                            // bad body is handled the same way as a network error.
                            String msg = AESSafe.desDecrypt(map.get("msg"));
                            Gson gsonmsg = new Gson();
                            LoginInfo info = gsonmsg.fromJson(msg, LoginInfo.class);
                            LoginInfo.entity entity = info.getEntity();
                            Message messagenew= handler.obtainMessage();
                            messagenew.obj=entity;
                            messagenew.what = android.R.attr.type;
                            handler.sendMessage(messagenew);

                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailture();
                        }
                    }else {
                        // A non-zero errorcode leaves the old preferences in place but still opens
                        // the main screen, without the fragment extra.
                        dialog.dismiss();
                        Toast.makeText(SplashActivity.this, "登录失败请重新登录", Toast.LENGTH_LONG).show();
                        Intent intent=new Intent();
                        intent.setClass(SplashActivity.this, WLYMainActivity.class);
                        startActivity(intent);
                        finish();
                    }



                }

                @Override
                public void onFailture() {
                    dialog.dismiss();
                    Toast.makeText(SplashActivity.this, "登录失败请重新登录", Toast.LENGTH_LONG).show();
                    Intent intent=new Intent();
                    intent.setClass(SplashActivity.this, WLYMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            },params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.roundButton:
                // Cancelling first keeps onFinish from running the same routing again after the
                // tap.
                time.cancel();
                if (token.isEmpty()){
                    Intent intent=new Intent();
                    intent.setClass(SplashActivity.this, WLYMainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // dialog exists by now because onStart runs before the activity can take
                    // clicks.
                    dialog.show();
                    autologin();
                }
                break;
        }
    }

    public class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }
        @Override
        public void onFinish() {
            Log.d("@@@@@@@@@@@@@@@finish","");
            if (token.isEmpty()){
                Intent intent=new Intent();
                intent.setClass(SplashActivity.this, WLYMainActivity.class);
                startActivity(intent);
                finish();
            }else{
                dialog.show();
                autologin();
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 3400 ms remaining shows as 3 seconds.
            click_skip.setText("跳过("+millisUntilFinished/1000+"s)");
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("@@@@@@@@@@@@@@@start","");
        // Built again on each onStart, so a dialog shown earlier is replaced by a new instance.
        dialog=new CustomProgressDialog(this,"登录中......", R.style.Dialog_Fullscreen, R.drawable.loadingframe);
        dialog.setCanceledOnTouchOutside(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks and onFinish so that a destroyed activity never starts
        // WLYMainActivity.
        time.cancel();
    }
    /**
     * Runs on the main looper, so dialog.dismiss and the activity start happen on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoginInfo.entity entity = (LoginInfo.entity) msg.obj;
            utils.saveToSp("uid", entity.getUid());
            utils.saveToSp("uname", entity.getUname());
            utils.saveToSp("baid", entity.getBaid());
            utils.saveToSp("session_id", entity.getSession_id());
            utils.saveToSp("tokens",entity.getToken());
            // Unlike registration, this also stores park_status and baname, but it does not store
            // phone.
            utils.saveToSp("park_status", entity.getPark_status());
            utils.saveToSp("password",entity.getPword());
            utils.saveToSp("baname", entity.getBaname());
            dialog.dismiss();
            // 跳转到主页
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, WLYMainActivity.class);
            intent.putExtra("currentfragment",2);
            startActivity(intent);
            finish();
        }
    };
}
