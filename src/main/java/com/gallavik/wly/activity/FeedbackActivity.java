/*
 * Collects a free-text feedback message together with device and app details and posts it to a
 * remote endpoint, closing the screen once the server accepts it. onCreate first reads the stored
 * uid, then initdata captures the OS release, device model and app version name, and initview
 * shows them and wires the click listeners. On a click of the post button, onClick validates the
 * text, builds a parameter map from these fields and hands it to OkHttpManagers.postAsync. The
 * callback parses the JSON reply as a string map and treats an errorcode of "0" as success.
 */
package com.gallavik.wly.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.utils.Constans;

import ezy.ui.view.RoundButton;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the single click listener for both the post button and the back arrow.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    EditText et_feedback;
    private TextView tv_appname;
    private TextView tv_osversion;
    private TextView tv_osmodel;
    private TextView tv_appversion;
    private String osversion;
    private String osmodel;
    private String appversion;
    private String feedback;
    /**
     * Read once in onCreate; when nothing is stored it is the empty string, and it is sent
     * unchanged.
     */
    private String uid;
    private Utils utils;
    RoundButton bt_post;
    ImageView iv_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        utils=new Utils(this);
        uid=utils.getFromSp("uid","");
        // Must run before initview, because the labels concatenate these fields; a field that is
        // still null would display as "null".
        initdata();
        initview();
    }

    private void initdata() {
        osversion = Build.VERSION.RELEASE;
        osmodel = Build.MODEL;
        try {
            // If the lookup fails, appversion stays null, so the label shows "null" and the
            // request carries a null a_version.
            appversion=getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initview() {
        tv_appname=findViewById(R.id.tv_appname);
        tv_osversion=findViewById(R.id.tv_osversion);
        tv_osmodel=findViewById(R.id.tv_osmodel);
        tv_appversion=findViewById(R.id.tv_appversion);
        et_feedback=findViewById(R.id.et_feedback);

        tv_appname.setText("应用名称：" + getResources().getString(R.string.app_name));
        tv_osmodel.setText("手机型号：" + osmodel);
        tv_osversion.setText("系统版本：" + osversion);
        tv_appversion.setText("应用版本：" + appversion);
        bt_post=findViewById(R.id.bt_post);
        bt_post.setOnClickListener(this);
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key by finishing directly and returning true, so the default handling
        // is skipped; this matches the back arrow.
        if (KeyEvent.KEYCODE_BACK==keyCode){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_post:
                // Because of the trim, whitespace-only input counts as empty. For example, "   "
                // becomes "", which shows the empty-content toast and sends no request.
                feedback=et_feedback.getText().toString().trim();
                if (feedback.isEmpty()){
                    Toast.makeText(this,"反馈内容不能为空",Toast.LENGTH_LONG).show();
                }else {
                    // These keys are the field names sent in the request; the app name is read
                    // from resources again rather than from the label.
                    Map<String,String> params=new HashMap<>();
                    params.put("uid",uid);
                    params.put("m_model",osmodel);
                    params.put("s_version",osversion);
                    params.put("a_name",getResources().getString(R.string.app_name));
                    params.put("a_version",appversion);
                    params.put("content",feedback);
                    try {
                        // The post is asynchronous and the outcome arrives through the callback. A
                        // synchronous IOException shows the same failure toast as onFailture.
                        OkHttpManagers.getInstance().postAsync("feedback", Constans.API, new OkHttpManagers.MyCallback() {
                            @Override
                            public void onSuccess(String result) {
                                Log.d("@@@@@@@@@@@@@@splash",result);
                                Gson gson=new Gson();
                                Type listType=new TypeToken<Map<String,String>>(){}.getType();
                                Map<String,String> map=gson.fromJson(result,listType);
                                // Success requires errorcode to equal "0" exactly. A missing key
                                // gives null and counts as failure, so {"errorcode":"1"} shows the
                                // retry toast and keeps the screen open.
                                if (result.isEmpty()||!"0".equals(map.get("errorcode"))){
                                    Toast.makeText(FeedbackActivity.this,"提交失败请重试",Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(FeedbackActivity.this,"反馈成功",Toast.LENGTH_LONG).show();
                                    // The screen closes only on success, so the typed text
                                    // survives a failed attempt for a retry.
                                    finish();
                                }
                            }

                            @Override
                            public void onFailture() {
                                Toast.makeText(FeedbackActivity.this,"提交失败请重试",Toast.LENGTH_LONG).show();
                            }
                        },params);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(FeedbackActivity.this,"提交失败请重试",Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // The back arrow closes the screen without sending anything.
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
