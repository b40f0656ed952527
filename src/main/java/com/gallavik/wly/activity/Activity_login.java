/*
 * Runs the login screen, offering either phone-plus-verification-code login or
 * username-plus-password login, with tv_change switching between two panels. Both paths go through
 * logincode, which shows a progress dialog and posts asynchronously. A reply with errorcode "0" is
 * AES-decrypted into a LoginInfo entity and passed to the handler, which writes the session fields
 * to shared preferences through Utils and opens WLYMainActivity. getcode asks for an SMS code for
 * the typed phone and starts the TimeCount countdown that locks the request button. The handler
 * reads str_zh_code, username and password, which are set on click, so these must still hold the
 * submitted values when the reply arrives.
 */
package com.gallavik.wly.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavik.okhttputils.MD5;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.base64.AESSafe;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.entity.LoginInfo;
import com.gallavik.wly.entity.VerCodeInfo;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.CustomProgressDialog;

import ezy.ui.view.RoundButton;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class Activity_login extends Activity implements View.OnClickListener {

	private RoundButton robt_login;
	private TextView tv_change;
	private ImageView iv_back;
	private LinearLayout lin_yanzhengma;
	private LinearLayout lin_mima;
	private ImageView button_back;
	private RoundButton denglu_btn;
	private RoundButton btn_yzm;
	private TextView forget_paw;
	private EditText editText_zh_code;
	private EditText editText_code;
	private EditText edit_paw;
	private EditText edit_zh;
	private LinearLayout ll_number_code;
	private String str_zh_code;
	private String str_code;
	private String username;
	private String password;
	private Utils util;
	private String method;
	private TimeCount time;
	private GifImageView gif_img;
	private GifDrawable gifDrawable;
	private String vercode;
	private CustomProgressDialog dialog;

	/**
	 * Registers with SoftApplication so the application's activity list includes this screen; on
	 * API 14 and above only the navigation bar is hidden, otherwise the title bar is removed, and
	 * requestWindowFeature has to run before setContentView.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoftApplication appState = ((SoftApplication) getApplication());
		appState.addActivity(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 隐藏导航栏
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else {
			// 不显示标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_login);
		util = new Utils(this);
		// 120000 ms with 1000 ms ticks gives a two-minute lockout of the code button, refreshed
		// once per second.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		initview();
	}

	/**
	 * Binds views and listeners and starts with the code-login panel visible and the password
	 * panel gone, which tv_change later toggles.
	 */
	private void initview() {
		ll_number_code = findViewById(R.id.ll_number_code);
		button_back = findViewById(R.id.news_view_back);
		editText_zh_code = findViewById(R.id.edit_zh_code);
		editText_code = findViewById(R.id.edit_code);
		btn_yzm = findViewById(R.id.bt_yzm);
		robt_login = findViewById(R.id.denglu_btn_code);
		robt_login.setOnClickListener(this);
		btn_yzm.setOnClickListener(this);

		button_back.setOnClickListener(this);

		tv_change = findViewById(R.id.tv_change);
		tv_change.setOnClickListener(this);
		lin_yanzhengma = findViewById(R.id.lin_yanzhengma);
		lin_mima = findViewById(R.id.lin_mima);
		lin_yanzhengma.setVisibility(View.VISIBLE);
		lin_mima.setVisibility(View.GONE);
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		forget_paw = findViewById(R.id.forget_paw);
		forget_paw.setOnClickListener(this);
		denglu_btn = findViewById(R.id.denglu_btn);
		denglu_btn.setOnClickListener(this);

		edit_paw = findViewById(R.id.edit_paw);
		edit_zh = findViewById(R.id.edit_zh);

		gif_img = findViewById(R.id.gif_img);
		// The cast requires the layout to give gif_img a GifDrawable; the animation is started and
		// limited to 5 loops, and onDestroy recycles it.
		gifDrawable = (GifDrawable) gif_img.getDrawable();
		gifDrawable.start();
		gifDrawable.setLoopCount(5);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Code login is tried only with an active network and both fields non-empty; type 0
		// selects the phone/code parameters in logincode.
		if (id == R.id.denglu_btn_code) {
			ConnectivityManager connectivityManager = (ConnectivityManager) this
					.getSystemService(this.CONNECTIVITY_SERVICE);
			if (connectivityManager.getActiveNetworkInfo() != null) {
				str_zh_code = editText_zh_code.getText().toString();
				str_code = editText_code.getText().toString();
				if (str_zh_code.equals("")) {
					Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
				} else if (str_code.equals("")) {
					Toast.makeText(this, "验证码有误", Toast.LENGTH_SHORT).show();
				} else {
					logincode(str_zh_code, str_code, 0);
				}
			} else {
				Toast.makeText(this, "请检查您的网络是否连接", Toast.LENGTH_SHORT).show();
			}

		} else if (id == R.id.forget_paw) {
			Intent intent = new Intent();
			intent.setClass(this, ChangePasswordActivity.class);
			startActivity(intent);
		} else if (id == R.id.news_view_back) {
			finish();
		} else if (id == R.id.bt_yzm) {
			getcode();
		} else if (id == R.id.tv_change) {
			// The label names the mode the user can switch to, so it is always set to the opposite
			// of the panel now shown.
			if (lin_yanzhengma.getVisibility() == View.VISIBLE) {
				lin_yanzhengma.setVisibility(View.GONE);
				lin_mima.setVisibility(View.VISIBLE);
				tv_change.setText("免密码登录");
			} else {
				lin_yanzhengma.setVisibility(View.VISIBLE);
				lin_mima.setVisibility(View.GONE);
				tv_change.setText("账号密码登录");
			}

		} else if (id == R.id.denglu_btn) {
			username = edit_zh.getText().toString();
			password = edit_paw.getText().toString();
			// An empty username or password stops here with a toast; type 1 makes logincode send
			// the password hashed.
			if ("".equals(password) || "".equals(username)) {
				Toast.makeText(this, "账号密码不能为空！", Toast.LENGTH_LONG).show();
			} else {
				logincode(username, password, 1);
			}
		} else if (id == R.id.iv_back) {
			finish();
		}

	}

	/**
	 * Type 0 sends phone and code to "phonelogin"; type 1 sends uname and the MD5 of the password
	 * to "newlogin"; any other type leaves params empty and method as it was after the previous
	 * call.
	 */
	private void logincode(final String str_zh_code, final String str_code,
			final int type) {

		// Each call puts a new dialog in the field, and both callbacks dismiss whichever dialog
		// the field holds when they run.
		dialog = new CustomProgressDialog(this, "登录中...",
				R.style.Dialog_Fullscreen,R.drawable.loadingframe);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		if (type == 0) {

			params.put("phone", str_zh_code);
			params.put("code", str_code);
			method = "phonelogin";
		} else if (type == 1) {
			params.put("uname", str_zh_code);
			params.put("pword", MD5.makeMD5(str_code));
			method = "newlogin";
		}

		try {
			OkHttpManagers.getInstance().postAsync(method, Constans.API,
					new OkHttpManagers.MyCallback() {

						@Override
						public void onSuccess(String result) {
							Log.d("@@@@@@@@@@@@@@result", result);

							Gson gson = new Gson();
							Type listType = new TypeToken<Map<String, String>>() {
							}.getType();// 匿名子类保留泛型类型信息
							// The outer reply is parsed as a flat string map; its msg is an
							// encrypted payload for errorcode "0" and a message shown directly
							// otherwise.
							final Map<String, String> map = gson.fromJson(
									result, listType);

							dialog.dismiss();

							if (!result.isEmpty()
									&& "0".equals(map.get("errorcode"))) {

								try {

									String msg = AESSafe.desDecrypt(map
											.get("msg"));

									Gson gsonmsg = new Gson();
									LoginInfo loginInfo = gsonmsg.fromJson(msg,
											LoginInfo.class);
									LoginInfo.entity entity = loginInfo
											.getEntity();

									// The entity goes through handler so that saving and
									// navigation run on the handler's looper; what carries the
									// login type so handleMessage can choose which phone and
									// password to store.
									Message message = handler.obtainMessage();
									message.obj = entity;
									message.what = type;
									handler.sendMessage(message);

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else if (!result.isEmpty()
									&& "2".equals(map.get("errorcode"))) {
								Intent intent = new Intent();
								intent.putExtra("phone", str_zh_code);
								intent.setClass(Activity_login.this,
										RegisterActivity.class);
								startActivity(intent);

							} else {
								Toast.makeText(Activity_login.this,
										map == null ? "登录失败请重新登录" : map.get("msg"), Toast.LENGTH_LONG)
										.show();
							}

						}

						@Override
						public void onFailture() {
							dialog.dismiss();
						}
					}, params);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created as a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, which is the main thread.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// 登录成功后保存登录信息并进入主页
			LoginInfo.entity login = (LoginInfo.entity) msg.obj;
			util.saveToSp("uid", login.getUid());
			util.saveToSp("uname", login.getUname());
			util.saveToSp("baid", login.getBaid());
			util.saveToSp("session_id", login.getSession_id());
			util.saveToSp("tokens", login.getToken());
			util.saveToSp("park_status", login.getPark_status());
			util.saveToSp("baname", login.getBaname());
			// For type 0 the phone is the code-login input and for type 1 the typed username; the
			// stored password is the server-returned pword for type 0 and, for type 1, the same
			// MD5 digest that was sent as pword.
			util.saveToSp("phone", msg.what == 0 ? str_zh_code : username);
			if (msg.what == 0) {
				util.saveToSp("password", login.getPword());
			} else {
				util.saveToSp("password", MD5.makeMD5(password));
			}

			Intent intent = new Intent();
			// Passes currentfragment 2 to WLYMainActivity, and finish removes the login screen so
			// it is not returned to from the main screen.
			intent.putExtra("currentfragment", 2);
			intent.setClass(Activity_login.this, WLYMainActivity.class);
			startActivity(intent);
			finish();

		}

	};

	// 获取验证码
	private void getcode() {
		// An empty phone only toasts and a non-empty number that fails isMobile sends nothing; a
		// valid one starts the countdown before the request, so the button locks at once.
		str_zh_code = editText_zh_code.getText().toString();

		if ("".equals(str_zh_code)) {
			Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
		} else if (isMobile(str_zh_code)) {
			time.start();
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", str_zh_code);

			try {
				OkHttpManagers.getInstance().postAsync("checkcode",
						Constans.API, new OkHttpManagers.MyCallback() {

							@Override
							public void onSuccess(String result) {

								Gson gson = new Gson();
								Type listType = new TypeToken<Map<String, String>>() {
								}.getType();// 匿名子类保留泛型类型信息
								final Map<String, String> map = gson.fromJson(
										result, listType);

								if (!result.isEmpty()
										&& "0".equals(map.get("errorcode"))) {

									try {

										String msg = AESSafe.desDecrypt(map
												.get("msg"));

										Gson gsonmsg = new Gson();
										VerCodeInfo vercodeinfo = gsonmsg
												.fromJson(msg, VerCodeInfo.class);
										VerCodeInfo.entity entity1 = vercodeinfo
												.getEntity();

										// The decrypted code is kept in vercode; a non-zero
										// errorcode or a failed call relabels the button for a
										// retry.
										vercode = entity1.getCode();

									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									btn_yzm.setText("重新验证");
								}

							}

							@Override
							public void onFailture() {
								btn_yzm.setText("重新验证");
							}
						}, params);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Accepts exactly 11 digits that start with 1 and have 3, 5, 6, 7, 8 or 9 as the second digit;
	 * for example 13812345678 matches, 12812345678 fails on the second digit, and a 10-digit
	 * number fails on length. AddPersonnelAccountActivity also uses this check.
	 */
	public static boolean isMobile(String number) {
		String num = "[1][356789]\\d{9}";// "[1]"代表第1位为数字1，"[356789]"代表第2位可以为3、5、6、7、8、9中的任意一个，\\d{9}代表后面是9位0~9的数字。
		if (TextUtils.isEmpty(number)) {
			return false;
		} else {
			// matches():判断是否匹配
			return number.matches(num);
		}
	}

	/**
	 * As an inner class it can reach btn_yzm; onTick keeps the button unclickable and shows the
	 * seconds left, and onFinish makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_yzm.setText("重新验证");
			btn_yzm.setTextColor(getResources().getColor(R.color.color_red));
			btn_yzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_yzm.setClickable(false);
			// Integer division truncates, so 119500 ms remaining shows 119.
			btn_yzm.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("@@@@@@@@@@@@restar", "restart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("@@@@@@@@@@@destory", "destory");
		System.gc();
		gifDrawable.recycle();
		time.cancel();
	}
}
