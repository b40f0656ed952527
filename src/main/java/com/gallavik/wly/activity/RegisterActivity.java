/*
 * Registers a new account from a phone number received from the caller and a park name typed by
 * the user, then signs the user in. A tap on the register button checks the park name and calls
 * register(), which posts both values to the "newregister" API. A successful reply is decoded into
 * a LoginInfo.entity and sent to the handler. The handler saves the session fields to shared
 * preferences and opens WLYMainActivity.
 */
package com.gallavik.wly.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.base64.AESSafe;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.entity.LoginInfo;
import com.gallavik.wly.utils.Constans;

import ezy.ui.view.RoundButton;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener {
    private EditText et_phone,edit_parkname;
    private RoundButton reb_register;
    private String phonenum;
    private RegisterActivity context;
    private Utils utils;
    private ImageView iv_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        SoftApplication appState = ((SoftApplication)getApplication());
        appState.addActivity(this);
        setContentView(R.layout.activity_register);
        // The launching intent must carry a "phone" extra, because getExtras() returns null when
        // the intent has no extras at all.
        phonenum=getIntent().getExtras().getString("phone");
        utils=new Utils(context);
        et_phone=findViewById(R.id.edit_zh_code);
        et_phone.setText(phonenum);
        edit_parkname=findViewById(R.id.edit_parkname);
        reb_register=findViewById(R.id.rbt_register);
        reb_register.setOnClickListener(this);
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbt_register:
                // Only an exactly empty name is rejected; a name made only of spaces passes and is
                // sent as typed.
                if ("".equals(edit_parkname.getText().toString())){
                    Toast.makeText(this, "园区名称不能为空！", Toast.LENGTH_SHORT).show();
                }else{
                    register();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
    private void register() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The phone sent is the value taken from the intent, not whatever is now in et_phone, so
        // edits to that field have no effect here.
        params.put("phone",phonenum );
        params.put("base",edit_parkname.getText().toString());
        try {
            OkHttpManagers.getInstance().postAsync("newregister", Constans.API, new OkHttpManagers.MyCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("@@@@@@@@@@@@result",result);
                    Gson gson=new Gson();
                    Type listType = new TypeToken<Map<String,String>>(){
                    }.getType();
                    Map<String, String> map= gson.fromJson(result, listType);
                    // Only an errorcode of "0" counts as success; any other code or a missing one
                    // shows the failure toast.
                    if (!result.isEmpty()&&"0".equals(map.get("errorcode"))){
                        try {
                            // The "msg" field is run through AESSafe.desDecrypt and the result is
                            // parsed as LoginInfo; a throw at any step here lands in the catch
                            // below and shows the same failure toast.
                            String msg = AESSafe.desDecrypt(map.get("msg"));
                            Gson gsonmsg = new Gson();
                            LoginInfo info = gsonmsg.fromJson(msg, LoginInfo.class);
                            LoginInfo.entity entity = info.getEntity();
                            Message messagenew = handler.obtainMessage();
                            messagenew.obj = entity;
                            // handleMessage never checks what, so any message posted to this
                            // handler is treated as a login entity.
                            messagenew.what = android.R.attr.type;
                            handler.sendMessage(messagenew);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterActivity.this, "注册失败，请重试！",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(RegisterActivity.this, "注册失败，请重试！",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailture() {
                    Toast.makeText(RegisterActivity.this, "网络闹小脾气了，检查后请重试！",Toast.LENGTH_SHORT).show();

                }
            },params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field initializer on the main thread, so it runs on the UI looper, and the
     * preference writes and activity start happen there.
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
            utils.saveToSp("password",entity.getPword());
            // The phone is saved from the intent value, because the server entity is not read for
            // it.
            utils.saveToSp("phone",phonenum);
            Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
            // 跳转到主页
            Intent intent = new Intent();
            // Extra 2 asks WLYMainActivity to open on that fragment index after registering.
            intent.putExtra("currentfragment",2);
            intent.setClass(RegisterActivity.this, WLYMainActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
