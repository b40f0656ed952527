/*
 * Lets the user edit a park's saved profile, which is loaded from a JSON cache in shared
 * preferences into a form and an image picker. On submit, picked local images are compressed one
 * at a time on worker threads, each compressed file is uploaded to Qiniu storage, and then the
 * form is posted with all image names joined by commas. Handler messages drive each step: 4 and 5
 * walk compression, 0 and 3 walk uploads, and 1 posts the form. The counters compressnum and num
 * are shared between the background callbacks and that handler. Images that are already remote
 * keep their existing file name and are not uploaded again.
 */
package com.gallavik.wly.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.citywheel.CityPickerView;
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
import com.gallavik.wly.entity.ParkInfo;
import com.gallavik.wly.utils.AsyncToken;
import com.gallavik.wly.utils.Async_parkinfo;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.CustomProgressDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import ezy.ui.view.RoundButton;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bither.util.CompressTools;

import org.json.JSONObject;

public class PerfectBaseActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Request codes let onActivityResult tell a gallery pick from a camera shot.
	 */
	private static final int REQUEST_CODE_CHOOSE = 233;
	private static final int TAKE_PICTURE_FROM_CAMERA = 100;
	private ImageShowPickerView pickerView;
	private EditText et_name, et_phone, et_qyname, et_qyxx, et_address;
	private RoundButton bt_post;
	private TextView tv_address;
	/**
	 * uid and baid come from stored preferences and are sent with the form; phone is overwritten
	 * with the form's value on submit.
	 */
	private String uid, baid, phone;
	private UploadManager uploadManager;
	/**
	 * Comma-joined image names for the post, recreated on every submit; onClick appends remote
	 * names first, and postPublicMessage appends uploaded keys after them.
	 */
	StringBuffer imgbuf;
	private CustomProgressDialog dialog;
	private String result;
	private String name;
	private String qyname;
	private Utils utils;
	private String province;
	private String city;
	private String district;
	private String address;
	private RelativeLayout rl_current_address;
	private ParkInfo.data parkdata;
	/**
	 * oldimglist is the picker's list at submit time; compressimglist holds only its local images,
	 * in order.
	 */
	private List<ImageShowPickerBean> oldimglist;
	List<ImageShowPickerBean> compressimglist;
	/**
	 * Index into compressimglist of the image now being compressed.
	 */
	private int compressnum;
	/**
	 * Target file for the camera, read back when the camera result carries no Uri.
	 */
	private File photo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfectbase);
		// The picker's image list must exist before initdata fills it and initview hands it to the
		// picker.
		list = new ArrayList<>();
		utils = new Utils(this);
		uid = utils.getFromSp("uid", "");
		baid = utils.getFromSp("baid", "");
		phone = utils.getFromSp("phone", "");
		// Saved province, city and district preselect the wheels in choosecity.
		province = utils.getFromSp("province", "");
		city = utils.getFromSp("city", "");
		district = utils.getFromSp("district", "");
		// initdata must run first because initview reads parkdata for every form field.
		initdata();
		initview();
		// The token request's result is only logged here.
		AsyncToken asyncToken = new AsyncToken(this, new AsyncToken.BackUI() {
			@Override
			public void back(String result) {
				Log.d("@@@@@@@@@@@toekn!", result);
			}
		});
		asyncToken.execute("n");
	}

	private void initdata() {
		// The rest of the screen assumes this cache holds a park with data.
		SharedPreferences sp = getSharedPreferences("parkinfo", Context.MODE_PRIVATE);
		String parkinfo = sp.getString("parkinfo", "");
		Gson gson = new Gson();
		ParkInfo park = gson.fromJson(parkinfo, ParkInfo.class);
		parkdata = park.getData();
		String parkimg = parkdata.getBa_aptpic();
		Log.d("@@@@@@parkim", parkimg);
		// Ba_aptpic is a comma list of names; "a.jpg,b.jpg" gives two ImageBeans, each with
		// Constans.DOWNLOAD_IMAGE as a prefix.
		if (!parkimg.isEmpty()) {
			String[] imgurl = parkimg.split(",");
			for (int i = 0; i < imgurl.length; i++) {
				Log.d("@@@@@@imgurl", imgurl[i]);
				list.add(new ImageBean(Constans.DOWNLOAD_IMAGE + imgurl[i]));
			}
		}
	}

	private void initview() {

		et_name = findViewById(R.id.et_name);
		et_phone = findViewById(R.id.et_phone);
		et_qyname = findViewById(R.id.et_qyname);
		et_qyxx = findViewById(R.id.et_qyjj);
		tv_address = findViewById(R.id.tv_address);
		tv_address.setText(parkdata.getBa_areaname());
		// The cached phone is replaced a few lines later by the park's user phone.
		et_phone.setText(phone);
		et_address = findViewById(R.id.et_address);
		et_address.setText(parkdata.getBa_address());
		et_name.setText(parkdata.getUser_name());
		et_phone.setText(parkdata.getUser_phone());
		et_qyname.setText(parkdata.getBa_name());
		et_qyxx.setText(parkdata.getBa_info());
		pickerView = findViewById(R.id.it_picker_view);
		pickerView.setOnClickListener(this);
		bt_post = findViewById(R.id.bt_post);
		bt_post.setOnClickListener(this);
		rl_current_address = findViewById(R.id.rl_current_address);
		rl_current_address.setOnClickListener(this);
		pickerView.setImageLoaderInterface(new Loader());

		pickerView.setNewData(list);
		pickerView.setShowAnim(true);
		// Only the add tile opens the source dialog; taps on a picture or on delete do nothing
		// here.
		pickerView.setPickerListener(new ImageShowPickerListener() {
			@Override
			public void addOnClickListener(int remainNum) {
				showSelectImageDialog();
			}

			@Override
			public void picOnClickListener(List<ImageShowPickerBean> list, int position, int remainNum) {
			}

			@Override
			public void delOnClickListener(List<ImageShowPickerBean> list, int position, int remainNum) {

			}
		});
		pickerView.show();

	}

	private void showSelectImageDialog() {
		String[] strings = new String[]{"拍照", "从相册选择"};
		new SuperDialog.Builder(this)
				.setTitle("选择图片", 0xFF007AFF)
				.setCanceledOnTouchOutside(false)
				.setItems(strings, new SuperDialog.OnItemClickListener() {
					@Override
					public void onItemClick(final int position) {
						// Gallery room is 9 minus the images already shown; with 3 shown, up to 6
						// more can be picked. The camera adds one image per shot.
						maxsize = 9 - pickerView.getDataList().size();
						if (position == 0) {
							Intent cameraIntent = new Intent();
							cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							// A timestamp-named file in app-private storage is shared with the
							// camera app through the FileProvider authority.
							photo = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(PerfectBaseActivity.this, "com.gallavik.wly.fileprovider", photo));
							startActivityForResult(cameraIntent, TAKE_PICTURE_FROM_CAMERA);
						} else {
							// Without read permission it only asks for it (request code 0), and
							// the gallery opens on a later choice.
							if (HiTools.checkPermission(PerfectBaseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
								Matisse.from(PerfectBaseActivity.this)
										.choose(MimeType.allOf())
										.countable(true)
										.maxSelectable(maxsize)
										.gridExpectedSize(300)
										.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
										.thumbnailScale(0.85f)
										.imageEngine(new GlideEngine())
										.forResult(REQUEST_CODE_CHOOSE);
							} else {
								ActivityCompat.requestPermissions(PerfectBaseActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
							}
						}
					}
				}).setNegativeButton("取消", null)
				.setConfigDialog(new SuperDialog.ConfigDialog() {
					@Override
					public void onConfig(Dialog dialog, Window window, WindowManager.LayoutParams wlp, DisplayMetrics dm) {
						// Moves the dialog window 100 pixels along y.
						wlp.y = 100;
					}
				})
				.setItemsBottomMargin(20).setWindowAnimations(R.style.dialogWindowAnim)
				.build();
	}

	List<Uri> olduriList = new ArrayList<>();
	List<File> newuriList = new ArrayList<>();
	List<ImageBean> list = new ArrayList<>();
	private int maxsize = 9;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each gallery Uri becomes a file path; getRealFilePath yields null when a content
		// provider gives no DATA column.
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			List<ImageBean> list = new ArrayList<>();
			List<Uri> uriList = Matisse.obtainResult(data);
			if (uriList.size() != 0) {
				for (Uri uri : uriList) {
					list.add(new ImageBean(getRealFilePath(this, uri)));
				}
				pickerView.addData(list);
			}
		} else if (requestCode == TAKE_PICTURE_FROM_CAMERA && resultCode == RESULT_OK) {
			List<ImageBean> list = new ArrayList<>();
			// A camera result that carries no Uri is the photo written to the output file.
			if (data != null && data.getData() != null) {
				Uri cameuri = data.getData();
				list.add(new ImageBean(getRealFilePath(this, cameuri)));
				pickerView.addData(list);
			} else {
				list.add(new ImageBean(photo.getPath()));
				pickerView.addData(list);
			}
		}

	}

	/**
	 * Compresses compressimglist[compressnum] on a new thread. On success the file is added to
	 * newuriList, and message 5 moves to the next image, or message 0 starts uploads after the
	 * last. With two images: compress 0, message 5, compressnum 1, message 4, compress 1, message
	 * 0.
	 */
	public void compressimg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File oldfile = new File(compressimglist.get(compressnum).getImageShowPickerUrl());
				CompressTools.getInstance(PerfectBaseActivity.this).compressToFile(oldfile, new CompressTools.OnCompressListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(File file) {
						newuriList.add(file);
						if(compressnum!=compressimglist.size()-1){
							Message message = handler.obtainMessage();
							message.what = 5;
							handler.sendMessage(message);
						}else {
							Message message = handler.obtainMessage();
							message.obj = newuriList;
							message.what = 0;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onFail(String error) {
						// Posted to the handler, which was built on the main thread, so the dialog
						// and toast are touched there.
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(PerfectBaseActivity.this, "发布失败请重试！", Toast.LENGTH_LONG).show();
							}
						});
					}
				});

			}
		}).start();
	}

	public String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// getColumnIndex returns -1 when the column is absent, which leaves data null.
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

	// 0: upload next image, 1: submit form, 2: refresh token,
	// 3: advance upload index, 4: compress next image, 5: advance compress index
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages run in order on the main thread, so each step starts only after the step
			// before it has sent its message.
			switch (msg.what) {
				case 0:
					uploadqiniu();
					break;
				case 1:
					postPublicMessage();
					break;
				case 2:
					AsyncToken asyncToken = new AsyncToken(PerfectBaseActivity.this, new AsyncToken.BackUI() {
						@Override
						public void back(String result) {
							Log.d("@@@@@@@@@@@toekn!", result);
						}
					});
					asyncToken.execute("n");
					break;
				case 3:
					// Advances to the next compressed file, then uploads it via message 0.
					num++;
					Message message = handler.obtainMessage();
					message.what = 0;
					handler.sendMessage(message);
					break;
				case 4:
					compressimg();
					break;
				case 5:
					compressnum++;
					Message message1 = handler.obtainMessage();
					message1.what = 4;
					handler.sendMessage(message1);
					break;
			}
		}
	};

	/**
	 * Sends the form to Constans.EDITPARK. By now imgbuf holds remote names and listkey holds the
	 * newly uploaded keys.
	 */
	private void postPublicMessage() {
		Map<String, String> rp = new HashMap<>();
		rp.put("uid", uid);
		rp.put("baid", baid);
		rp.put("ba_name", qyname);
		rp.put("user_name", name);
		rp.put("ba_info", et_qyxx.getText().toString());
		rp.put("dic_id", "");
		if (!listkey.isEmpty()) {
			for (int i = 0; i < listkey.size(); i++) {
				imgbuf.append(listkey.get(i)).append(",");
			}
		}
		String img = imgbuf.toString();
		// Drops the single trailing comma; "a.jpg,wly123," becomes "a.jpg,wly123". With no images
		// the value stays empty.
		if (img.endsWith(",")) {
			img = img.substring(0, img.length() - 1);
		}
		rp.put("ba_aptpic", img);
		// address is the picker's region text, or the cached area name if none was chosen;
		// deaddress is the detailed line typed by the user.
		rp.put("address", tv_address.getText().toString());
		rp.put("deaddress", et_address.getText().toString());
		Log.d("@@@@@@@@@@@@@params", rp.toString());
		try {
			OkHttpManagers.getInstance().postAsync(Constans.EDITPARK, new OkHttpManagers.MyCallback() {
				@Override
				public void onSuccess(String result) {
					Log.d("@@@@@@@@@@@@@编辑", result);
					Gson gson = new Gson();
					// An anonymous TypeToken subclass keeps the generic Map type for Gson.
					Type listType = new TypeToken<Map<String, String>>() {
					}.getType();
					Map<String, String> map = gson.fromJson(result, listType);
					// Only errorcode "0" refreshes the cached park info and leaves the screen; any
					// other answer closes the progress dialog and reports the failure.
					if (!result.isEmpty() && "0".equals(map.get("errorcode"))) {
						// Refreshes the cached park info for uid; its result is ignored here.
						Async_parkinfo async_parkinfo = new Async_parkinfo(getApplicationContext(), uid, new Async_parkinfo.BackUI() {
							@Override
							public void back(String result) {
							}
						});
						async_parkinfo.execute("n");
						dialog.dismiss();
						utils.showMsg(PerfectBaseActivity.this, "更新成功");
						finish();
					} else {
						dialog.dismiss();
						utils.showMsg(PerfectBaseActivity.this, "更新失败请重试！");
					}
				}

				@Override
				public void onFailture() {
					dialog.dismiss();
					utils.showMsg(PerfectBaseActivity.this, "更新失败请重试！");
				}
			}, rp);
		} catch (IOException e) {
			// Only a synchronous IOException from postAsync lands here.
			e.printStackTrace();
			dialog.dismiss();
			utils.showMsg(this, "更新失败请重试！");
		}
	}

	private int num = 0;
	private ArrayList listkey = new ArrayList();

	/**
	 * Uploads newuriList[num] under a key of "wly" plus the current milliseconds, using
	 * SoftApplication.token. On success the stored key goes into listkey, and message 1 posts the
	 * form after the last file; otherwise message 3 moves on. With three files, num runs 0, 1, 2
	 * and then 1 is sent.
	 */
	private void uploadqiniu() {
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		long key = System.currentTimeMillis();
		uploadManager.put(newuriList.get(num), "wly" + key, SoftApplication.token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						if (info.isOK()) {
							listkey.add(key);
							if (num == newuriList.size() - 1) {
								Message message = handler.obtainMessage();
								message.what = 1;
								handler.sendMessage(message);
							} else {
								Message message = handler.obtainMessage();
								message.what = 3;
								handler.sendMessage(message);
							}
						} else {
							// Any failed upload stops the chain and closes the progress dialog.
							dialog.dismiss();
							Toast.makeText(PerfectBaseActivity.this, "发布失败请重试！", Toast.LENGTH_LONG).show();
						}
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_post:
				name = et_name.getText().toString();
				phone = et_phone.getText().toString();
				qyname = et_qyname.getText().toString();
				if (name.isEmpty() || phone.isEmpty() || qyname.isEmpty()) {
					Toast.makeText(PerfectBaseActivity.this, "带*的为必填选项", Toast.LENGTH_LONG).show();
				} else {
					// imgbuf and listkey are reset so a second submit does not repeat names from
					// the first.
					imgbuf = new StringBuffer();
					listkey.clear();
					dialog = new CustomProgressDialog(this, "信息更新中......", R.style.Dialog_Fullscreen, R.drawable.loadingframe);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					oldimglist = pickerView.getDataList();
					if (oldimglist.size() != 0) {
						// Both counters and newuriList restart at zero, because the chain indexes
						// them from the start.
						num = 0;
						compressnum=0;
						newuriList.clear();
						compressimglist=new ArrayList<>();
						for (int i = 0; i < oldimglist.size(); i++) {
							String oldimg = oldimglist.get(i).getImageShowPickerUrl();
							// A remote image keeps only its last path segment; ".../up/a.jpg" adds
							// "a.jpg," to imgbuf.
							if (oldimg.startsWith("http:") || oldimg.startsWith("https:")) {
								String[] ll = oldimg.split("/");
								imgbuf.append(ll[ll.length - 1]).append(",");
							} else {
								// A plain local path has no scheme, so getRealFilePath returns it
								// unchanged.
								compressimglist.add(new ImageBean(getRealFilePath(this, Uri.parse(oldimg))));
							}
						}
						// With only remote images, compression and upload are skipped and message
						// 1 posts the form directly.
						if(compressimglist.size()!=0){
							Message message = handler.obtainMessage();
							message.what = 4;
							handler.sendMessage(message);
						}else {
							Message message = handler.obtainMessage();
							message.what = 1;
							handler.sendMessage(message);
						}
					} else {
						// With no images at all, the form is posted with an empty ba_aptpic.
						Message message = handler.obtainMessage();
						message.obj = newuriList;
						message.what = 1;
						handler.sendMessage(message);
					}
				}
				break;

			case R.id.it_picker_view:
				showSelectImageDialog();
				break;
			case R.id.rl_current_address:
				choosecity();
				break;
			case R.id.iv_back:
				finish();
				break;
		}
	}

	private String mTitle = "园区地址";
	private String titleBackgroundColorStr = "#E9E9E9";
	private String confirmTextColorStr = "#0000FF";
	private String cancelTextColorStr = "#000000";
	private String textColor = "#2c2c2c";
	private int textSize = 18;
	private String titleTextColorStr = "#585858";
	private int visibleItems = 5;
	private boolean isProvinceCyclic = false;
	private boolean isCityCyclic = false;
	private boolean isDistrictCyclic = false;
	private boolean isShowBg = true;
	private int padding = 6;
	/**
	 * PRO_CITY_DIS asks the picker for all three wheels.
	 */
	public CityConfig.WheelType mWheelType = CityConfig.WheelType.PRO_CITY_DIS;
	private CityConfig.CityInfoType mCityInfoType = CityConfig.CityInfoType.BASE;

	/**
	 * Hides the keyboard, then opens a province, city and district wheel preselected on the saved
	 * region. A selection writes the three names, separated by spaces, into tv_address.
	 */
	private void choosecity() {
		InputMethodManager imm =
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);


		CityConfig cityConfig = new CityConfig.Builder(this)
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
				.province(province)
				.city(city)
				.district(district)
				.build();

		CityPickerView cityPicker = new CityPickerView(cityConfig);
		cityPicker.show();
		cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
			@Override
			public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
				tv_address.setText(province.toString() + " " + city.toString() + " " + district.toString());
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
