/*
 * Screen for adding a farm-work record: the user picks two linked values from a wheel picker, may
 * type a third, and submits them. onCreate reads baid and the stored farmwork_type text, onClick
 * routes taps to the picker, the submit path or closing, and postnslx sends the form to the
 * server. The progress dialog shown before sending is dismissed in the success, error-code,
 * failure and IOException branches, and only an errorcode of "0" starts Async_farmwork and closes
 * the screen.
 */
package com.gallavik.wly.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.Interface.FarWorkOnCityItemClickListener;
import com.lljjcoder.citywheel.FarworkConfig;
import com.lljjcoder.citywheel.FarworkPickerView;
import com.lljjcoder.farworkbean.FarWorkInputBean;
import com.lljjcoder.farworkbean.FarWorkTypeBean;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.utils.Async_farmwork;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.CustomProgressDialog;

import ezy.ui.view.RoundButton;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Activity_addnslx extends Activity implements View.OnClickListener{
	private ImageView iv_back;
	private EditText  et_yqname,et_yqlx,et_nslx,et_trp;
	private LinearLayout ll_yqlx;
	private Utils util;
	private static final int PICK_CONTACT = 1;
	/**
	 * Form values are read from the fields on each submit; baid and farmwork_type are loaded once
	 * in onCreate.
	 */
	private String nslx,nylx,trp,farmwork_type,baid;
	private RoundButton bt_post;
	/**
	 * Created anew on each valid submit and kept as a field because the network callbacks that
	 * dismiss it run after onClick returns.
	 */
	private CustomProgressDialog dialog;
	/**
	 * This and the settings down to mCityInfoType are fed unchanged into the FarworkConfig builder
	 * in choosenslx; they shape only the picker.
	 */
	public  FarworkConfig.WheelType mWheelType = FarworkConfig.WheelType.PRO_CITY;
	private String cancelTextColorStr = "#000000";
	private String confirmTextColorStr = "#0000FF";
	private String titleBackgroundColorStr = "#E9E9E9";
	private String titleTextColorStr = "#585858";
	private String mTitle = "选择农事类型";
	private String textColor = "#2c2c2c";
	private int textSize = 18;
	private int visibleItems = 5;
	private boolean isProvinceCyclic = false;
	private boolean isCityCyclic = false;
	private boolean isDistrictCyclic = false;
	private boolean isShowBg = true;
	private int padding = 20;
	private FarworkConfig.CityInfoType mCityInfoType = FarworkConfig.CityInfoType.BASE;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoftApplication appState = ((SoftApplication)getApplication());
        appState.addActivity(this);
		// 设置全屏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// From API 14 the navigation bar is hidden; older devices only drop the title bar,
			// which must be requested before setContentView, as it is here.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_addnslx);
		util = new Utils(this);
		// An empty baid from storage is still sent as it is in the request.
		baid = util.getFromSp("baid","");
		initview();
		// The picker's data comes from this stored text; when nothing was stored it is an empty
		// string and is passed to FarworkPickerView unchanged.
		SharedPreferences share = getSharedPreferences("farmwork_type",Context.MODE_PRIVATE);
		farmwork_type = share.getString("farmwork_type","");
	}

	private void initview() {
		iv_back = findViewById(R.id.iv_back);
		et_yqname = findViewById(R.id.et_yqname);
		ll_yqlx = findViewById(R.id.ll_yqlx);
		// et_yqlx is bound to the et_nylx view, and its text is what goes out as nylx under
		// parktype.
		et_yqlx = findViewById(R.id.et_nylx);
		et_nslx = findViewById(R.id.et_nslx);
		et_trp = findViewById(R.id.et_trp);
		ll_yqlx.setOnClickListener(this);
		bt_post = findViewById(R.id.bt_post);
		bt_post.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_yqlx) {
			choosenslx();
		} else if (id == R.id.bt_post) {
			nslx = et_nslx.getText().toString().trim();
			nylx = et_yqlx.getText().toString().trim();
			trp =  et_trp.getText().toString().trim();
			// trp is optional; only the two picker-filled fields are required, so an empty nslx
			// with any nylx shows the toast and sends nothing.
			if(nslx.isEmpty()||nylx.isEmpty()){
				Toast.makeText(this,"园区类型或农事类型不能为空！",Toast.LENGTH_LONG).show();
			}else{
				// Outside touches can't dismiss it, so it stays up until a callback closes it.
				dialog = new CustomProgressDialog(this, "信息提交中......",
						R.style.Dialog_Fullscreen, R.drawable.loadingframe);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				postnslx();
			}
		} else if (id == R.id.iv_back) {
			finish();
		}
	}

	private void postnslx() {
		// Keys map to fields as putname=trp, parktype=nylx, farmtype=nslx, plus the stored baid.
		Map<String, String> params = new HashMap<>();
		params.put("putname", trp);
		params.put("parktype", nylx);
		params.put("farmtype", nslx);
		params.put("baid", baid);
		try {
			// The callback handles the server's reply, while an IOException thrown by the call
			// itself is caught at the end, closing the dialog with the same failure toast.
			OkHttpManagers.getInstance().postAsync("newaddfarm", Constans.API, new OkHttpManagers.MyCallback() {
				@Override
				public void onSuccess(String s) {
					Gson gson = new Gson();
					Type type = new TypeToken<Map<String, String>>() {
					}.getType();
					// The reply is read as a flat string-to-string JSON object, for example
					// {"errorcode":"0"}.
					Map<String, String> jsonmap = gson.fromJson(s, type);
					try {
						// Only errorcode "0" counts as success. Any other code or an empty
						// answer closes the dialog and says so, leaving the screen open.
						if ("0".equals(jsonmap.get("errorcode"))) {
							// Started with "n" and a callback that does nothing; the screen
							// finishes right after without waiting for it.
							Async_farmwork async_farmwork = new Async_farmwork(Activity_addnslx.this, baid, new Async_farmwork.BackUI() {
								@Override
								public void back(String list) {
								}
							});
							async_farmwork.execute("n");
							dialog.dismiss();
							Toast.makeText(Activity_addnslx.this,"添加成功",Toast.LENGTH_LONG).show();
							finish();
						} else {
							dialog.dismiss();
							Toast.makeText(Activity_addnslx.this,"添加失败请重试！",Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
						Toast.makeText(Activity_addnslx.this,"添加失败请重试！",Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailture() {
					dialog.dismiss();
					Toast.makeText(Activity_addnslx.this,"添加失败请重试！",Toast.LENGTH_LONG).show();
				}
			}, params);
		}catch (IOException e){
			e.printStackTrace();
			dialog.dismiss();
			Toast.makeText(Activity_addnslx.this,"添加失败请重试！",Toast.LENGTH_LONG).show();
		}
	}
	private void choosenslx() {
		InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the focused view before the wheel appears.
		mInput.hideSoftInputFromWindow(Activity_addnslx.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		FarworkConfig cityConfig = new FarworkConfig.Builder(this)
				.title(mTitle)
				.titleBackgroundColor(titleBackgroundColorStr)
				.textSize(textSize)
				.titleTextColor(titleTextColorStr)
				.textColor(textColor)
				.confirTextColor(confirmTextColorStr)
				.cancelTextColor(cancelTextColorStr)
				.setCityWheelType(mWheelType)
				.showBackground(isShowBg)
				.visibleItemsCount(visibleItems)
				.provinceCyclic(isProvinceCyclic)
				.cityCyclic(isCityCyclic)
				.districtCyclic(isDistrictCyclic)
				.itemPadding(padding)
				.setCityInfoType(mCityInfoType)
				.build();

		// farmwork_type supplies the wheel's data.
		FarworkPickerView cityPicker = new FarworkPickerView(cityConfig,farmwork_type);
		cityPicker.show();
		cityPicker.setOnCityItemClickListener(new FarWorkOnCityItemClickListener() {
			@Override
			public void onSelected(FarWorkInputBean province, FarWorkTypeBean city) {
				super.onSelected(province, city);
				// The first selection fills et_yqlx, sent as parktype, and the second fills
				// et_nslx, sent as farmtype, each through the bean's toString.
				et_yqlx.setText(province.toString());
				et_nslx.setText(city.toString());
			}

			@Override
			public void onCancel() {
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and closes the screen just as iv_back does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Activity_addnslx.this.finish();
			return true;
		}
		// Other keys reach the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

}
