/*
 * Assigns a phone number to a personnel account: it reads the uid and baid that the login handler
 * saved to shared preferences, checks the typed phone with Activity_login.isMobile, and posts
 * phone, baid and uid asynchronously. A reply with errorcode "0" toasts success and closes the
 * screen; any other reply, or a network failure, dismisses the progress dialog and toasts a retry
 * message.
 */
package com.gallavik.wly.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.CustomProgressDialog;

import ezy.ui.view.RoundButton;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AddPersonnelAccountActivity extends AbsMainActivity implements
		View.OnClickListener {

	private ImageView back;
	private EditText et_phone;
	private RoundButton post;
	private Utils util;
	private String phone;
	private String uid;
	private String baid;
	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpersonnel);

		// Both values default to "" when no login has stored these keys; they are read once here
		// and sent with every request.
		util = new Utils(this);
		uid = util.getFromSp("uid", "");
		baid = util.getFromSp("baid", "");

		et_phone = findViewById(R.id.edit_phone);
		back = findViewById(R.id.iv_back);
		post = findViewById(R.id.post);

		post.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.post) {

			phone = et_phone.getText().toString();
			// An empty phone also fails isMobile, so after this toast no request is sent.
			if ("".equals(phone)) {
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_LONG).show();
			}

			// A non-empty number that fails the check gets no message and sends nothing.
			if (Activity_login.isMobile(phone)) {
				dialog = new CustomProgressDialog(this, "提交中......",
						R.style.Dialog_Fullscreen,R.drawable.loadingframe);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("baid", baid);
				params.put("uid", uid);
				try {
					OkHttpManagers.getInstance().postAsync(
							Constans.ADD_PERSONNELACOUNT, new OkHttpManagers.MyCallback() {

								@Override
								public void onSuccess(String result) {
									Gson gson = new Gson();
									Type listType = new TypeToken<Map<String, String>>() {
									}.getType();// 匿名子类保留泛型类型信息
									final Map<String, String> map = gson
											.fromJson(result, listType);

									// map is null-checked because Gson returns null for an empty
									// reply; only errorcode "0" counts as success.
									if (map != null && "0".equals(map.get("errorcode"))) {
										dialog.dismiss();
										Toast.makeText(
												AddPersonnelAccountActivity.this,
												"分配成功！", Toast.LENGTH_LONG)
												.show();
										finish();
									} else {
										dialog.dismiss();
										Toast.makeText(
												AddPersonnelAccountActivity.this,
												"分配失败请重试！",
												Toast.LENGTH_LONG).show();
									}

								}

								@Override
								public void onFailture() {
									dialog.dismiss();
									Toast.makeText(
											AddPersonnelAccountActivity.this,
											"分配失败请重试！", Toast.LENGTH_LONG)
											.show();
								}
							}, params);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
