/*
 * Collects a text post with up to nine pictures, compresses and uploads each picture, then sends
 * the text and the picture keys to the server. A tap on the post button starts a chain of handler
 * messages: code 4 compresses the picture at compressnum on a worker thread, code 5 moves to the
 * next one, code 0 uploads the compressed file at num, code 3 moves to the next upload, and code 1
 * sends the post. Each step runs only after the previous one reports success, so compressed files
 * and upload keys keep the picker's order. Voice results arrive by broadcast and are appended to
 * the text field.
 */
package com.gallavik.wly.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.superdialog.SuperDialog;
import com.gallavik.camera.thecamhi.base.HiTools;
import com.gallavik.imgshow.ImageBean;
import com.gallavik.imgshow.ImageShowPickerBean;
import com.gallavik.imgshow.ImageShowPickerListener;
import com.gallavik.imgshow.ImageShowPickerView;
import com.gallavik.imgshow.Loader;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.utils.AsyncToken;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.CustomProgressDialog;
import com.gallavik.wly.utils.VoiceUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bither.util.CompressTools;

import org.json.JSONObject;

/**
 * Screen for writing a post; it handles its own clicks and owns the message chain that drives
 * compression, upload and posting.
 */
public class ZJWDActivity extends AppCompatActivity implements View.OnClickListener {
	private ImageView iv_post;
	private EditText et_content;
	private TextView tv_time,tv_address;
	private ImageShowPickerView pickerView;
	private static final int REQUEST_CODE_CHOOSE = 233;
	List<Uri> olduriList = new ArrayList<>();
	/**
	 * Compressed copies of the picked pictures, in picker order; uploadqiniu reads them by the
	 * index num.
	 */
	List<File> newuriList = new ArrayList<>();
	private List<ImageShowPickerBean> oldimglist;
	/**
	 * Starting data for the picker; it is empty, so the picker opens with no pictures.
	 */
	List<ImageBean> list = new ArrayList<>();
	/**
	 * How many more pictures the gallery picker may return; recomputed before each selection as
	 * nine minus the pictures already shown.
	 */
	private int maxsize = 9;
	private static final int TAKE_PICTURE_FROM_CAMERA = 100;
	private Utils utils;
	private String address,msg;
	private CustomProgressDialog dialog;
	/**
	 * Comma-joined upload keys sent as the post's img value; cleared before each post.
	 */
	String urlkey = "";
	/**
	 * num indexes the next upload in newuriList, and compressnum indexes the next picture in
	 * oldimglist to compress; both restart at zero on each post.
	 */
	private int num = 0,compressnum;
	/**
	 * Upload keys returned by the storage service, added in upload order.
	 */
	private ArrayList listkey = new ArrayList<>();
	private UploadManager uploadManager;
	private StringBuilder stringBuilder;
	private VoiceReceiver voicereceiver;
	/**
	 * sort is sent with the post; these intent extras are read in onCreate.
	 */
	private String result,sort,title,shareimg,shareUrl;
	/**
	 * File passed to the camera as its output, kept so the result handler can find the picture
	 * when the camera returns no URI.
	 */
	private File photo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuajianwenda);
		list = new ArrayList<>();
		utils = new Utils(this);
		address = utils.getFromSp("addr", "");
		initview();
		stringBuilder = new StringBuilder();
		voicereceiver = new VoiceReceiver();
		IntentFilter voiceintentFilter = new IntentFilter("voiceresult");
		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver(voicereceiver, voiceintentFilter);
		// 获取七牛的token值。
		AsyncToken token = new AsyncToken(this, new AsyncToken.BackUI() {

			@Override
			public void back(String result) {
				Log.d("@@@@@@@@@@@toekn!", result);
			}
		});
		// The token result is only logged here.
		token.execute("n");
		sort = this.getIntent().getStringExtra("sort");
	    title = this.getIntent().getStringExtra("title");
	    shareimg = this.getIntent().getStringExtra("shareimg");
	    shareUrl = this.getIntent().getStringExtra("shareUrl");
		
	}

	private void initview() {
		// 格式化时间值。
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNowStr = sdf.format(d);

		et_content = findViewById(R.id.et_content);
		tv_time = findViewById(R.id.tv_time);
		tv_address = findViewById(R.id.tv_address);
		tv_address.setText(address);
		tv_time.setText(dateNowStr);
		pickerView = findViewById(R.id.it_picker_view);
		pickerView.setOnClickListener(this);
		iv_post = findViewById(R.id.iv_post);
		iv_post.setOnClickListener(this);
		// 设置加载器
		pickerView.setImageLoaderInterface(new Loader());
		// 设置数据
		pickerView.setNewData(list);
		// 设置是否显示动画
		pickerView.setShowAnim(true);
		// 事件监听器
		pickerView.setPickerListener(new ImageShowPickerListener() {
			@Override
			public void addOnClickListener(int remaiNum) {//"+"按钮
				showSelectImageDialog();
			}

			@Override
			public void delOnClickListener(List<ImageShowPickerBean> datas, int pos, int remaiNum) {//删除某张照片

			}

			@Override
			public void picOnClickListener(List<ImageShowPickerBean> datas, int pos, int remaiNum) {//某张照片点击后的事件

			}
		});
		pickerView.show();
	}

	private void showSelectImageDialog() {
		String[] items = new String[] { "拍照", "从相册选择" };
		new SuperDialog.Builder(this)
				.setTitle("选择图片", 0xFF007AFF)
				.setCanceledOnTouchOutside(false)
				.setItems(items, new SuperDialog.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// Example: with 4 pictures already shown, maxsize becomes 5, so the
						// gallery lets the user pick at most 5 more.
						maxsize = 9 - pickerView.getDataList().size();
						if (position == 0) {
							Intent cameraIntent = new Intent();
							cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							// The file name comes from the current time in milliseconds, inside
							// app-private storage, and the camera writes to it through the
							// FileProvider URI.
							photo = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ZJWDActivity.this, "com.gallavik.wly.fileprovider", photo));
							startActivityForResult(cameraIntent, TAKE_PICTURE_FROM_CAMERA);
						} else {
							// Without read permission, the permission is only requested and the
							// gallery does not open; the user must choose the option again.
							if (HiTools.checkPermission(ZJWDActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
								Matisse.from(ZJWDActivity.this)
										.choose(MimeType.allOf())
										.countable(true)
										.maxSelectable(maxsize)
										.gridExpectedSize(300)
										.restrictOrientation(
												ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
										.thumbnailScale(0.85f)
										.imageEngine(new GlideEngine())
										.forResult(REQUEST_CODE_CHOOSE);
							} else {
								ActivityCompat.requestPermissions(
										ZJWDActivity.this,
										new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
										0);
							}

						}
					}
				})
				.setNegativeButton("取消", null)

				.setConfigDialog(new SuperDialog.ConfigDialog() {
					@Override
					public void onConfig(Dialog dialog, Window window, WindowManager.LayoutParams wlp, DisplayMetrics dm) {
						// Shifts the dialog window 100 pixels along the y axis from its default
						// gravity position.
						wlp.y = 100;
					}
				})
				.setItemsBottomMargin(20)
				.setWindowAnimations(R.style.dialogWindowAnim)
				.build();
	}

	/**
	 * Turns gallery or camera results into file paths and adds them to the picker; cancelled
	 * results and other request codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			List<ImageBean> imagelist = new ArrayList<>();
			List<Uri> uriList = Matisse.obtainResult(data);
			// Each selected URI is turned into a file path; a URI that cannot be resolved gives a
			// bean with a null path.
			if (uriList.size() != 0) {
				// 将返回的图片集合数据转化为可显示的格式展示到控件上
				for (Uri uri : uriList) {
					imagelist.add(new ImageBean(getRealFilePath(ZJWDActivity.this, uri)));
				}
				pickerView.addData(imagelist);
			}
			return;
		}
		if (requestCode == TAKE_PICTURE_FROM_CAMERA && resultCode == RESULT_OK) {
			List<ImageBean> imagelist = new ArrayList<>();
			// A camera result that carries a URI in its data is used as it is; without one, the
			// picture is the file handed to the camera as its output.
			if (data != null && data.getData() != null) {
				Uri cameuri = data.getData();
				imagelist.add(new ImageBean(getRealFilePath(ZJWDActivity.this, cameuri)));
				pickerView.addData(imagelist);
			} else {
				imagelist.add(new ImageBean(photo.getPath()));
				pickerView.addData(imagelist);
			}

		}
	}

	/**
	 *遍历压缩所选择的图片。
	 */
	public void compressimg() {
		// Compression runs on a new thread for each picture, and each success sends code 5 for the
		// next picture or code 0 once the last is done. Example: with 3 pictures, indices 0 and 1
		// send 5, and index 2 sends 0 to start uploads.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 单个压缩。
				File oldfile = new File(oldimglist.get(compressnum).getImageShowPickerUrl());
				
				CompressTools.getInstance(ZJWDActivity.this).compressToFile(oldfile, new CompressTools.OnCompressListener() {

					@Override
					public void onSuccess(File file) {
						newuriList.add(file);
						Log.d("@@@@@@@@@@@num", compressnum + "@@" + oldimglist.size());
						if (compressnum != (oldimglist.size() - 1)) {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							handler.sendMessage(msg);
						} else {
							
							Message msg = handler.obtainMessage();
							msg.obj = newuriList;
							msg.what = 0;
							
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFail(String error) {
						// The failure callback is posted to the main-thread handler, because the
						// dialog and the toast must be touched on the UI thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(ZJWDActivity.this, "发布失败请重试！", Toast.LENGTH_LONG).show();
							}
						});
					}
				});

			}
		}).start();
	}

	/**
	 * 将Uri转换为文件路径
	 */
	public String getRealFilePath(Context context, Uri uri) {
		// Returns a plain path for no scheme or a file URI, reads the DATA column for a content
		// URI, and returns null for any other scheme or when the query finds no row or column.
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		String data = null;
		if (scheme == null){
			data = uri.getPath();
		}else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
				null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 七牛上传图片
	 */
	private void uploadqiniu() {
		// The upload manager is created once and reused for every picture of every post.
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}

		// Each object key is "wly" followed by the current time in milliseconds, and the key
		// reported back is the one stored.
		long key = System.currentTimeMillis();
		uploadManager.put(newuriList.get(num), "wly" + key, SoftApplication.token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {

					listkey.add(key);
					int nownum = newuriList.size();
					// Example: with 3 files, uploads 0 and 1 send code 3 for the next file, and
					// upload 2 sends code 1 to post.
					if (num != nownum - 1) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} else {
					dialog.dismiss();
					Toast.makeText(ZJWDActivity.this, "发布失败请重试！", Toast.LENGTH_LONG).show();
				}
			}
		}, null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows a progress dialog that every end of the chain dismisses, either on success or on a
		// failure message.
		case R.id.iv_post:
			dialog = new CustomProgressDialog(this,
					"信息发布中......", R.style.Dialog_Fullscreen, R.drawable.loadingframe);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Resets the upload keys, both counters and the compressed list before each post, so a
			// second tap does not reuse files or keys from the previous one.
			oldimglist = pickerView.getDataList();
			listkey.clear();
			urlkey = "";
			// With no pictures the chain skips compression and upload and posts at once with an
			// empty img value.
			if (oldimglist.size() !=0) {
				num = 0;
				compressnum = 0;
				newuriList.clear();
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.obj = newuriList;
				msg.what = 1;
				handler.sendMessage(msg);
			}
			break;
		case R.id.iv_voice:

			// Without microphone permission, voice input is not started and only the permission is
			// requested.
			if (HiTools.checkPermission(ZJWDActivity.this,
					Manifest.permission.RECORD_AUDIO)) {
				VoiceUtil.Listen(ZJWDActivity.this, v);
			} else {
				ActivityCompat
						.requestPermissions(
								ZJWDActivity.this,
								new String[] { Manifest.permission.RECORD_AUDIO },
								0);
			}
			break;
		case R.id.it_picker_view:
			showSelectImageDialog();
			break;
		case R.id.iv_back:
			finish();
			break;
		}

	}

	/**
	 * 将处理后的数据封装到request的map中，通过okhttp发布到后台。
	 */
	private void postPublicMessage() {
		// The address comes from the "address" preference, read when the post is sent.
		Map<String, String> postMsg = new HashMap<>();
		postMsg.put("address", utils.getFromSp("address", ""));
		msg = et_content.getText().toString();
		String fbs = "\\";
		String you = "$";
		String dou = "\"";
		String[] fbsArr = { fbs, you, dou };
		// Puts a backslash before each backslash, dollar sign and double quote. Backslash goes
		// first so backslashes added for the later characters are not doubled again. Example:
		// a\b"c becomes a\\b\"c.
		for (int i = 0; i < fbsArr.length; i++) {
			String special = fbsArr[i];
			if (msg.contains(special)) {

				msg = msg.replace(special, fbs+special);
			}
		}
		
		postMsg.put("msg", msg);
		postMsg.put("sort", sort);
		// Joins the keys with commas and no trailing comma; keys wly1 and wly2 give "wly1,wly2".
		if (!listkey.isEmpty()) {

			for (int i = 0; i < listkey.size(); i++) {
				String keyurl;
				if (i == 0) {
					keyurl = (String) listkey.get(i);
				} else {
					keyurl = "," + (String) listkey.get(i);
				}

				urlkey = urlkey + keyurl;
			}

		}

		postMsg.put("img", urlkey);
		try {
			OkHttpManagers.getInstance().postAsync("postdongtai", Constans.API,
					new OkHttpManagers.MyCallback() {

						@Override
						public void onSuccess(String result) {
							Gson gson = new Gson();
							Type listType = new TypeToken<Map<String, String>>() {
							}.getType();
							Map<String, String> fromJson = gson.fromJson(result, listType);
							
							// Success means the reply parses to a map whose errorcode is the
							// string "0"; then a "refresh" broadcast is sent and the screen
							// closes.
							if (!result.isEmpty() && "0".equals(fromJson.get("errorcode"))) {
								
								dialog.dismiss();
								utils.showMsg(ZJWDActivity.this, "发表成功");
								Intent zjwd = new Intent();
								zjwd.setAction("refresh");
								sendBroadcast(zjwd);
								finish();
							} else {
								
								dialog.dismiss();
								utils.showMsg(ZJWDActivity.this, "发表失败请重试！");
							}
						}

						@Override
						public void onFailture() {
							dialog.dismiss();
							utils.showMsg(ZJWDActivity.this, "发表失败请重试！");
						}
					}, postMsg);
		} catch (IOException e) {
			e.printStackTrace();
			dialog.dismiss();
			utils.showMsg(ZJWDActivity.this, "发表失败请重试！");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the thread that built the activity, so each step of the chain is queued there and
	 * steps run one after another.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				uploadqiniu();
				break;
			case 1:
				postPublicMessage();
				break;
			// 重新获取一个token。
			case 2:
				AsyncToken token = new AsyncToken(ZJWDActivity.this,	new AsyncToken.BackUI() {
					
					@Override
					public void back(String result) {
						Log.d("@@@@@@@@@@@toekn!", result);
					}
				});
				token.execute("n");
				break;
			// 上传下一张图片
			case 3:
				// Moves to the next compressed file, then sends code 0 to upload it.
				num++;
				Message msg1 = handler.obtainMessage();
				msg1.what = 0;
				handler.sendMessage(msg1);

				break;
			case 4:
				compressimg();
				break;
			case 5:
				// Moves to the next picture, then sends code 4 to compress it on a new thread.
				compressnum++;
				Message msg2 = handler.obtainMessage();
				msg2.what = 4;
				handler.sendMessage(msg2);

				break;
			}
		};
	};
	
	// 接收语音的广播。
	public class VoiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The spoken text comes from the broadcast's "voiceresult" extra.
			result = intent.getStringExtra("voiceresult");
			// Each voice result is appended to the field's current text, typed or spoken, and the
			// whole field is rewritten from it.
			stringBuilder = new StringBuilder(et_content.getText()).append(result);
			et_content.setText(stringBuilder);
			// Moves the cursor to the end so typing continues after the spoken text.
			et_content.setSelection(et_content.length());
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(voicereceiver);
	}

}
