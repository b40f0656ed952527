/*
 * Fetches an upload token on the background thread by posting os=a to the API endpoint and
 * blocking until the asynchronous reply arrives. A reply with errorcode "0" has its msg field
 * decrypted and parsed into TokenInfo, and the upload token is kept both in tk and in the
 * application-wide SoftApplication.token. The task's result is that token, or null when the
 * request fails or the reply cannot be used.
 */
package com.gallavik.wly.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavik.okhttputils.base64.AESSafe;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.activity.SoftApplication;
import com.gallavik.wly.entity.TokenInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class AsyncToken extends AsyncTask<String, Void, String> {
	/**
	 * 定义一个内部接口
	 */
	public interface BackUI {
		public void back(String status);
	}

	// 声明
	private final BackUI backUI;
	private String tk;
	private Context context;

	public AsyncToken(Context context, BackUI backUI) {
		this.context = context;
		this.backUI = backUI;
	}

	@Override
	protected String doInBackground(final String... arg0) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("os", "a");
		// The count is one, so whichever callback runs first releases doInBackground; neither
		// callback path may return without counting down.
		final CountDownLatch replied = new CountDownLatch(1);
		try {
			OkHttpManagers.getInstance().postAsync("seven",Constans.API, new OkHttpManagers.MyCallback() {
				@Override
				public void onSuccess(String result) {
					Gson gson1 = new Gson();
					Type listType = new TypeToken<Map<String, String>>() {
					}.getType();
					Map<String, String> map = gson1.fromJson(result, listType);
					try {
						// Any other errorcode leaves tk null and SoftApplication.token unchanged.
						if ("0".equals(map.get("errorcode"))) {
							String msg = AESSafe.desDecrypt(map.get("msg"));
							Gson gson = new Gson();
							TokenInfo tokeninfo = gson.fromJson(msg, TokenInfo.class);
							TokenInfo.entity token = tokeninfo.getEntity();
							tk = token.getUploadToken();

                        SoftApplication.token=tk;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Counted down after the inner try, so a failed decryption or parse still
					// releases the waiting thread.
					replied.countDown();
				}

				@Override
				public void onFailture() {
					Log.d("@@@@@@@@@@@@@@@@@@fail", "失败");
					replied.countDown();
				}
			}, params);
			// The reply comes on the main thread; the task ends with it, so tk is the token.
			replied.await();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return tk;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		Log.d("@@@@@@@@@@onpostexcute", "" + s);
	}

}
