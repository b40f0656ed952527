/*
 * Fetches the farm-work list for one baid and caches the raw reply in the private "farmwork_type"
 * preferences, under the key of the same name. The request is asynchronous and doInBackground
 * returns null at once, so onPostExecute runs before the reply and logs "null"; readers must take
 * the cached value from preferences.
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

public class Async_farmwork extends AsyncTask<String, Void, String> {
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
	private final String baid ;
	public Async_farmwork(Context context, String baid, BackUI backUI) {
		this.context = context;
		this.backUI = backUI;
		this.baid = baid;
		SharedPreferences	pref = context.getSharedPreferences("farmwork_type", Context.MODE_PRIVATE);
		 editor = pref.edit();
	}

	@Override
	protected String doInBackground(final String... arg0) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("baid", baid);
		try {
			OkHttpManagers.getInstance().postAsync(Constans.GETFARMWORK, new OkHttpManagers.MyCallback() {
				@Override
				public void onSuccess(String result) {
					// Any reply containing the text "errorcode" counts as an error and, like an
					// empty reply or a network failure, overwrites the cache with an empty string.
					if (!result.contains("errorcode") && !"".equals(result)&&result!=null) {
						editor.putString("farmwork_type", result);

					}else{
						editor.putString("farmwork_type", "");
					}
					editor.commit();
				}

				@Override
				public void onFailture() {
					editor.putString("farmwork_type", "");
					editor.commit();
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
		Log.d("@@@@@@@@@@onpostexcute", "" + s);
	}

}
