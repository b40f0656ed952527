/*
 * Fetches park information for a uid and caches the raw JSON reply in the private "parkinfo"
 * preferences under the key "parkinfo". doInBackground returns null at once, and the cache is
 * written later from the callback.
 */
package com.gallavik.wly.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.entity.ParkInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Async_parkinfo extends AsyncTask<String, Void, String> {
	/**
	 * 定义一个内部接口
	 */
	public interface BackUI {
		public void back(String status);
	}

	// 声明
	private final BackUI backUI;
	private Context context;
	private final SharedPreferences.Editor editor ;
	private final String uid ;
	public Async_parkinfo(Context context, String uid, BackUI backUI) {
		this.context = context;
		this.backUI = backUI;
		this.uid = uid;
		SharedPreferences	pref = context.getSharedPreferences("parkinfo", Context.MODE_PRIVATE);
		 editor = pref.edit();
	}

	@Override
	protected String doInBackground(final String... arg0) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		try {
			OkHttpManagers.getInstance().postAsync(Constans.GET_PARKINFO, new OkHttpManagers.MyCallback() {
				@Override
				public void onSuccess(String result) {
					Gson gsonmsg=new Gson();
					ParkInfo info=gsonmsg.fromJson(result, ParkInfo.class);
					// Only a reply that parses and carries errorcode "0" replaces the cache;
					// otherwise commit writes nothing new and the previous value stays.
					if (info != null && "0".equals(info.getErrorcode())) {
						editor.putString("parkinfo", result);
					}
					editor.commit();
				}

				@Override
				public void onFailture() {
				}
			}, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
	}

}
