/*
 * Lets a user reset their account password using a phone verification code. Tapping the code
 * button checks the number and starts a 120-second countdown that locks the button. It then posts
 * a "checkcode" request, whose encrypted reply is decrypted and its code kept in vercode. Tapping
 * submit checks the four inputs and posts a "changepass" request carrying MD5 digests of both
 * password entries. The activity closes itself only when the server answers with errorcode "0".
 */
package com.gallavik.wly.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavik.okhttputils.MD5;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.base64.AESSafe;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.entity.VerCodeInfo;
import com.gallavik.wly.utils.Constans;

import ezy.ui.view.RoundButton;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    /**
     * Code taken from the decrypted checkcode reply; only the network callback in getcode writes
     * it.
     */
    private String vercode;
    private String str_paw2;
    private ChangePasswordActivity context;
    private Utils utils;
    private RoundButton getcode;
    private RoundButton post;
    private String phonenumber;
    private EditText phone, code;
    private String str_code;
    private ImageView iv_back;
    private String str_paw1;
    private EditText paw1;
    private EditText paw2;
    private SoftApplication appState;
    /**
     * Created once in onCreate and started on every accepted code request; onDestroy cancels it.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        utils = new Utils(context);
        appState = (SoftApplication) getApplication();
        // Registers this activity with the application object before the layout is set.
        appState.addActivity(this);
        setContentView(R.layout.activity_changepassword);
        // 120000 ms in total with 1000 ms ticks, so the button counts down from about 120 seconds
        // to 0.
        time = new TimeCount(120000, 1000);
        findViewId();
    }

    private void findViewId() {
        getcode = findViewById(R.id.btn_acquire_verify_code);

        post = findViewById(R.id.rbt_post);
        phone = findViewById(R.id.et_input_phone);
        code = findViewById(R.id.et_input_verify_code);
        paw1 = findViewById(R.id.et_input_paw1);
        paw2 = findViewById(R.id.et_input_pwd2);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        getcode.setOnClickListener(this);
        post.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_acquire_verify_code:
                getcode();
                break;
            case R.id.rbt_post:
                phonenumber = phone.getText().toString();
                str_code = code.getText().toString().trim();
                str_paw1 = paw1.getText().toString().trim();
                str_paw2 = paw2.getText().toString().trim();
                // Checks run in this order, so an empty code is reported even when other fields
                // are also empty; the phone number is not trimmed, while the other three inputs
                // are.
                if (str_code.isEmpty()) {
                    utils.showMsg(context, "验证码不正确，请重新输入！");
                } else if (phonenumber.isEmpty() || str_paw1.isEmpty() || str_paw2.isEmpty()) {
                    utils.showMsg(context, "请将信息填写完整");
                } else if (!str_paw1.equals(str_paw2)) {
                    utils.showMsg(context, "两次填写的密码不一样");
                } else {
                    uploadpsw();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void uploadpsw() {

        final Map<String, String> params = new HashMap<String, String>();

        params.put("phone", phonenumber);
        params.put("code", str_code);
        // Both entries are sent as separate MD5 digests; they are always equal here because
        // onClick already rejected a mismatch.
        params.put("pass", MD5.makeMD5(str_paw1));
        params.put("repass", MD5.makeMD5(str_paw2));

        try {
            OkHttpManagers.getInstance().postAsync("changepass", Constans.API, new OkHttpManagers.MyCallback() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<Map<String, String>>() {
                    }.getType();
                    Map<String, String> map = gson.fromJson(result, listType);
                    // isEmpty is tested first, so an empty body counts as failure without the map
                    // being read; any errorcode other than "0", including a missing one, also
                    // fails.
                    if (result.isEmpty() || !"0".equals(map.get("errorcode"))) {
                        Toast.makeText(ChangePasswordActivity.this, "修改失败请重试！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, "修改成功请登录！", Toast.LENGTH_LONG).show();
                        // finish() runs only on success, so after a failure the user can correct
                        // the input and submit again.
                        finish();
                    }
                }

                @Override
                public void onFailture() {
                    Toast.makeText(ChangePasswordActivity.this, "修改失败请重试！", Toast.LENGTH_LONG).show();
                }
            }, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getcode() {
        phonenumber = phone.getText().toString();
        Log.d("@@@@@@@@@@@手机号", phonenumber);
        // Only an exactly empty string gets a message; a number that Activity_login.isMobile
        // rejects is dropped with no feedback.
        if ("".equals(phonenumber)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {

            boolean mobile = Activity_login.isMobile(phonenumber);
            if (mobile) {
                // The countdown starts before the request is sent, so the button stays locked for
                // the full 120 seconds even if the request fails.
                time.start();
                final Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phonenumber);
                try {
                    OkHttpManagers.getInstance().postAsync("checkcode", Constans.API, new OkHttpManagers.MyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("@@@@@@@@@@@@@@@@@sevensuccess", result);
                            Gson gson = new Gson();
                            Type listType = new TypeToken<Map<String, String>>() {
                            }.getType();
                            Map<String, String> map = gson.fromJson(result, listType);
                            if (result.isEmpty() || !"0".equals(map.get("errorcode"))) {
                                // While the countdown is still running, the next tick replaces
                                // this label with the seconds count.
                                getcode.setText("重新验证");
                            } else {
                                try {
                                    // The msg field holds encrypted JSON: AESSafe.desDecrypt
                                    // decrypts it, it is parsed into VerCodeInfo, and the entity's
                                    // code is kept; any exception on that path is caught below and
                                    // only printed.
                                    String msg = AESSafe.desDecrypt(map.get("msg"));

                                    Gson gsonmsg = new Gson();
                                    VerCodeInfo vercodeinfo = gsonmsg.fromJson(msg, VerCodeInfo.class);
                                    VerCodeInfo.entity entity1 = vercodeinfo.getEntity();
                                    vercode = entity1.getCode();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailture() {
                            getcode.setText("重新验证");
                        }
                    }, params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drives the code button. Each tick disables it and shows whole seconds left, truncated by
     * integer division (45300 ms left shows 45). The finish callback restores the retry label,
     * applies the red colour resource and makes the button clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getcode.setClickable(false);
            getcode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            getcode.setText("重新验证");
            getcode.setTextColor(getResources().getColor(R.color.color_red));
            getcode.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching getcode after the activity is gone.
        time.cancel();
    }
}
