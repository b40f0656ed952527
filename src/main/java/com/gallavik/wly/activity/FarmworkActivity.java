/*
 * Lets the user write a farm-work record and post it. The record holds text, a work type, an
 * optional input name and dose, the time, the address and up to nine images. Tapping post starts a
 * chain of steps driven by one main-thread Handler. Each image is compressed in turn, each
 * compressed file is uploaded to Qiniu in turn, and then the form and the joined upload keys go to
 * the "farmworks" API call. The chain keeps its progress in shared fields: oldimglist and
 * compressnum for compression, newuriList and num for upload, listkey and urlkey for the returned
 * keys. Speech text arrives through a "voiceresult" broadcast and is added to the content field.
 */
package com.gallavik.wly.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.Interface.FarWorkOnCityItemClickListener;
import com.lljjcoder.citywheel.FarworkConfig;
import com.lljjcoder.citywheel.FarworkPickerView;
import com.lljjcoder.farworkbean.FarWorkInputBean;
import com.lljjcoder.farworkbean.FarWorkNameBean;
import com.lljjcoder.farworkbean.FarWorkTypeBean;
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
import com.gallavik.wly.utils.Async_farmwork;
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
 * A single onClick serves the post button, voice button, type label, image picker and back button,
 * and tells them apart by view id.
 */
public class FarmworkActivity extends AppCompatActivity implements View.OnClickListener{
    private static final int PICK_CONTACT = 1;
    /**
     * Request code for the Matisse gallery picker; onActivityResult matches it together with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_CHOOSE = 233;
    /**
     * Request code for the camera intent; onActivityResult matches it to add the captured photo.
     */
    private static final int TAKE_PICTURE_FROM_CAMERA = 100;
    private TextView tv_address;
    private TextView tv_time;
    private ImageView iv_post;
    private ImageShowPickerView pickerView;
    private EditText et_content;
    private Utils utils;
    private TextView tv_nslx;
    private EditText et_trpname;
    private EditText et_trpnum;
    private LinearLayout ll_trp;
    private StringBuilder stringBuilder;
    private String result;
    private VoiceReceiver voicereceiver;
    /**
     * The wheel type and the style fields below it are passed as they stand to
     * FarworkConfig.Builder in choosenslx each time the type picker opens.
     */
    public FarworkConfig.WheelType mWheelType = FarworkConfig.WheelType.PRO_CITY_DIS;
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
    /**
     * Read from the "farmwork_type" preferences file in onCreate and passed to the
     * FarworkPickerView constructor; it is an empty string when nothing is stored.
     */
    private String farmwork_type;
    private String address;
    private String uid;
    private String baid;
    /**
     * Taken from the "sceneid" intent extra and posted under the "bpid" form key.
     */
    private String bpid;
    List<Uri> olduriList=new ArrayList<>();
    /**
     * Compressed files in the same order as oldimglist, because compression runs one image at a
     * time; uploadqiniu reads it by index num.
     */
    List<File> newuriList=new ArrayList<>();
    List<ImageBean> list = new ArrayList<>();
    /**
     * Recomputed on every dialog choice as nine minus the images already shown, so the gallery
     * never lets the total pass nine.
     */
    private int maxsize = 9;
    private UploadManager uploadManager;
    /**
     * Comma-joined upload keys sent as the "img" field; onClick resets it before each attempt.
     */
    String urlkey = "";
    /**
     * Index into newuriList of the file being uploaded; message 3 increments it.
     */
    private int num = 0;
    private CustomProgressDialog dialog;
    /**
     * Work type posted when the user never opens the picker; onSelected overwrites it with the
     * chosen type's name.
     */
    private String farm = "日常操作";
    private Utils farm_utils;
    /**
     * Keys reported by each successful upload, in upload order; postPublicMessage joins them into
     * urlkey.
     */
    private ArrayList listkey = new ArrayList<>();
    /**
     * Set once in initview, so both the shown time and the posted "time" field are when the screen
     * opened, not when post is tapped.
     */
    private String dateNowStr;
    /**
     * Snapshot of the picker's images taken when post is tapped; compression reads its paths by
     * index compressnum.
     */
    private List<ImageShowPickerBean> oldimglist;
    /**
     * Index into oldimglist of the image being compressed; message 5 increments it.
     */
    private int compressnum;
    /**
     * Output file handed to the camera; read back when the camera result carries no URI.
     */
    private File photo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgshow_item);
        list = new ArrayList<>();
        utils = new Utils(this);
        // uid, addr and baid come from the app's stored values, with an empty string when a key is
        // missing.
        uid = utils.getFromSp("uid", "");
        SharedPreferences sp = getSharedPreferences("farmwork_type",MODE_PRIVATE);
        farmwork_type = sp.getString("farmwork_type", "");
        address = utils.getFromSp("addr", "");
        baid = utils.getFromSp("baid", "");
        bpid = getIntent().getStringExtra("sceneid");
        initview();
        stringBuilder = new StringBuilder();
        voicereceiver = new VoiceReceiver();
        // Registered here and unregistered in onDestroy, so voice results reach the content field
        // only while this screen exists.
        registerReceiver(voicereceiver, new IntentFilter("voiceresult"));
        AsyncToken asyncToken = new AsyncToken(FarmworkActivity.this, new AsyncToken.BackUI() {
            @Override
            public void back(String result) {
                Log.d("@@@@@@@@@@@toekn!", result);
            }
        });
        // Starts the token task once on open; its callback only logs the returned string.
        asyncToken.execute("n");
        // Loads data for the user's baid; the callback ignores the result.
        Async_farmwork async_farmwork = new Async_farmwork(FarmworkActivity.this, baid, new Async_farmwork.BackUI() {
            @Override
            public void back(String result) {

            }
        });
        async_farmwork.execute("n");
    }

    private void initview(){
        Date d= new Date();
        // Pattern gives a 24-hour timestamp with seconds, used for both the label and the posted
        // "time" value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateNowStr = sdf.format(d);
        et_content = findViewById(R.id.et_content);
        tv_nslx = findViewById(R.id.tv_nslx);
        tv_nslx.setOnClickListener(this);
        et_trpname = findViewById(R.id.et_tourupin);
        et_trpnum = findViewById(R.id.et_yongliang);
        ll_trp = findViewById(R.id.ll_trp);
        // Input name and dose fields stay hidden until a type whose type code is not "0" is
        // chosen.
        ll_trp.setVisibility(View.GONE);
        tv_time = findViewById(R.id.tv_time);
        tv_address = findViewById(R.id.tv_address);
        tv_address.setText(address);
        tv_time.setText(dateNowStr);
        pickerView = findViewById(R.id.it_picker_view);
        pickerView.setOnClickListener(this);
        iv_post = findViewById(R.id.iv_post);
        iv_post.setOnClickListener(this);
        pickerView.setImageLoaderInterface(new Loader());
        //提前加载好数据再传进来
        pickerView.setNewData(list);
        pickerView.setShowAnim(true);
        // Tapping the add tile opens the camera-or-gallery dialog; the picture and delete
        // callbacks do nothing here.
        pickerView.setPickerListener(new ImageShowPickerListener() {
            @Override
            public void addOnClickListener(int remainNum) {
                showSelectImageDialog();
            }
            @Override
            public void picOnClickListener(List<ImageShowPickerBean> data, int position, int remainNum) {
            }
            @Override
            public void delOnClickListener(List<ImageShowPickerBean> data, int position, int remainNum) {
            }
        });
        pickerView.show();
    }

    /**
     * 弹出选择图片dialog
     */
    private void showSelectImageDialog(){
        // Position 0 is the camera and position 1 the gallery, matching the order of this array.
        String[] strings = {"拍照","从相册选择"};
        new SuperDialog.Builder(this)
                .setTitle("选择图片", 0xff007aff)
                .setCanceledOnTouchOutside(false)
                .setItems(strings, new SuperDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Example: with three images already shown, maxsize becomes 9 - 3 = 6,
                        // which caps the Matisse selection.
                        maxsize = 9 - pickerView.getDataList().size();
                        if (position == 0) {
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo file sits in app-private storage, named by the current
                            // time in milliseconds; the FileProvider URI lets the camera app write
                            // to it.
                            photo = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(FarmworkActivity.this, "com.gallavik.wly.fileprovider", photo));
                            FarmworkActivity.this.startActivityForResult(intent,TAKE_PICTURE_FROM_CAMERA);
                        } else {
                            // Without read-storage permission the gallery is not opened; the
                            // permission is requested instead, and the user must choose the
                            // gallery again afterwards.
                            if (HiTools.checkPermission(FarmworkActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                Matisse.from(FarmworkActivity.this)
                                        .choose(MimeType.allOf())
                                        .countable(true)
                                        .maxSelectable(maxsize)
                                        .gridExpectedSize(300)
                                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                        .thumbnailScale(0.85f)
                                        .imageEngine(new GlideEngine())
                                        .forResult(REQUEST_CODE_CHOOSE);
                            } else {
                                ActivityCompat.requestPermissions(FarmworkActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setConfigDialog(new SuperDialog.ConfigDialog() {
                    @Override
                    public void onConfig(Dialog dialog, Window window, WindowManager.LayoutParams wlp, DisplayMetrics dm) {
                        // Moves the dialog window 100 pixels from its gravity position.
                        wlp.y = 100;
                    }
                })
                .setItemsBottomMargin(20)
                .setWindowAnimations(R.style.dialogWindowAnim)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相册回调
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<ImageBean> uriList = new ArrayList<>();
            // This local list hides the field of the same name; the selected URIs live only inside
            // this block.
            List<Uri> olduriList= Matisse.obtainResult(data);
            // An empty selection returns before the picker is touched.
            if(olduriList.size() == 0)return;
            for(Uri uri : olduriList){
                // Each picked URI becomes a file path, because the compression step later opens
                // images as File objects.
                uriList.add( new ImageBean(getRealFilePath(FarmworkActivity.this,uri)));
            }
            pickerView.addData(uriList);
            //相机回调
        }else if(requestCode == TAKE_PICTURE_FROM_CAMERA&&resultCode==Activity.RESULT_OK){
            List<ImageBean> uriList = new ArrayList<>();
            // A camera result that carries a URI is used as it is. Without one, the photo is the
            // file handed to the camera as its output.
            if (data!=null&&data.getData()!=null)
            {
                Uri cameuri = data.getData();
                uriList.add( new ImageBean(getRealFilePath(this,cameuri)));
                pickerView.addData(uriList);
            } else {
                uriList.add(new ImageBean(photo.getPath()));
                pickerView.addData(uriList);
            }
        }
    }

    /**
     * Compresses oldimglist[compressnum] on a new thread; on success the result is appended to
     * newuriList. Example with three images: index 0 sends 5, index 1 sends 5, and index 2 is the
     * last, so it sends 0 to start uploading. The Handler runs the next step on the main thread.
     */
    public void compressimg(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File oldfile= new File(oldimglist.get(compressnum).getImageShowPickerUrl());
                CompressTools.getInstance(FarmworkActivity.this).compressToFile(oldfile, new CompressTools.OnCompressListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(File file) {
                        newuriList.add(file);
                        // Message 5 advances compressnum and sends 4, which calls this method
                        // again for the next image.
                        if(compressnum != oldimglist.size()-1){
                            Message message = handler.obtainMessage();
                            message.what = 5;
                            handler.sendMessage (message);
                        }else{
                            Message message = handler.obtainMessage();
                            // Message 0 begins the upload at num 0; case 0 does not read obj.
                            message.obj=newuriList;
                            message.what = 0;
                            handler.sendMessage (message);
                        }
                    }
                    @Override
                    public void onFail(String error) {
                        // Failure is posted to the main thread because the dialog and toast must
                        // be touched there; no further message is sent, so the chain stops.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(FarmworkActivity.this, "发布失败请重试！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        }).start();
    }
    //将uri转换成真实的路径
    public String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Builds the form fields from the screen and the stored IDs, then posts them asynchronously.
     * Success, a failed reply and a transport failure all dismiss the progress dialog opened in
     * onClick.
     */
    private void postPublicMessage() {
        Map<String, String> rp = new HashMap<>();
        rp.put("bpid", bpid);
        rp.put("uid", uid);
        rp.put("farm", farm);
        rp.put("content", et_content.getText().toString());
        rp.put("baid", baid);
        // Upload keys are joined with commas onto urlkey, e.g. keys "wlyA" and "wlyB" give
        // "wlyA,wlyB". With no keys, "img" is empty.
        if (!listkey.isEmpty()) {
            for (int i = 0; i < listkey.size(); i++){
                String key ;
                if (i == 0){
                    key = (String) listkey.get(i);
                }else{
                    key = "," + (String)listkey.get(i);
                }
                urlkey += key;
            }
        }
        // When there are no images, listkey is empty and urlkey stays "" as reset in onClick.
        rp.put("img", urlkey);
        rp.put("time", dateNowStr);
        rp.put("place", address);
        // The input name and dose are sent even when their row is hidden, holding whatever text
        // the fields last had.
        rp.put("put", et_trpname.getText().toString());
        rp.put("dose", et_trpnum.getText().toString());
        try {
            // The "farmworks" action and the form map go to Constans.API; the callbacks update the
            // UI, since they dismiss the dialog and show messages.
            OkHttpManagers.getInstance().postAsync("farmworks", Constans.API, new OkHttpManagers.MyCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("@@@@@@@@@@@@@农事", result);
                    Gson gson = new Gson ();
                    Type listType = new TypeToken <Map<String, String>>(){}.getType();
                    // The reply is parsed as a flat string-to-string map, so errorcode is read as
                    // a string.
                    Map<String,String> map = gson.fromJson(result,listType);
                    // The screen is closed and a "refresh" broadcast is sent only when
                    // errorcode is "0". Any other reply leaves the screen open and says so.
                    if (!result.isEmpty() && "0".equals(map.get("errorcode"))) {
                        dialog.dismiss();
                        utils.showMsg(FarmworkActivity.this, "发表成功");
                        Intent ref = new Intent();
                        ref.setAction("refresh");
                        sendBroadcast(ref);
                        finish ();
                    } else {
                        dialog.dismiss();
                        utils.showMsg(FarmworkActivity.this, "发表失败请重试！");
                    }
                }

                @Override
                public void onFailture() {
                    dialog.dismiss();
                    utils.showMsg(FarmworkActivity.this, "发表失败请重试！");
                }
            }, rp);
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            utils.showMsg(FarmworkActivity.this, "发表失败请重试！");
        }
    }

    /**
     * Made on the main thread while the activity is built, so every step below runs there even
     * when the message comes from the compression thread or an upload callback. The codes are: 4
     * compress, 5 next compress, 0 upload, 3 next upload, 1 post the form, 2 restart the token
     * task.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Uploads newuriList[num].
                case 0:
                    uploadqiniu();
                    break;
                // Every image is uploaded, or there were none, so the form is posted.
                case 1:
                    postPublicMessage();
                    break;
                // Starts a new token task; its callback only logs the result.
                case 2:
                    AsyncToken asyncToken = new AsyncToken(FarmworkActivity.this, new AsyncToken.BackUI() {
                        @Override
                        public void back(String result) {
                            Log.d("@@@@@@@@@@@toekn!", result);
                        }
                    });
                    asyncToken.execute("n");
                    break;
                // Moves to the next file and goes back to the upload step.
                case 3:
                    num++;
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                    break;
                // Compresses oldimglist[compressnum].
                case 4:
                    compressimg();
                    break;
                // Moves to the next image and goes back to the compression step.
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
     * Uploads one file, newuriList[num], and sends the next message from its completion callback.
     * The manager is made on first use and reused for later files and attempts.
     */
    private void uploadqiniu(){
        if (uploadManager == null){
            uploadManager = new UploadManager();
        }
        // The object key is "wly" followed by the current time in milliseconds, with
        // SoftApplication.token used as the upload token.
        long key = System.currentTimeMillis();
        uploadManager.put(newuriList.get(num), "wly"+key, SoftApplication.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // The key stored is the one the completion callback reports, and
                    // postPublicMessage joins these in order.
                    listkey.add(key);
                    // Reaching the last index means every file is uploaded and the form can be
                    // posted with message 1. Otherwise message 3 advances num and uploads again.
                    // When an upload is not OK, the dialog is closed, a toast is shown and no
                    // further message is sent, so the chain stops there.
                    if(num == newuriList.size()-1){
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage (message);
                    } else{
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        handler.sendMessage (message);
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(FarmworkActivity.this, "发布失败请重试！", Toast.LENGTH_LONG).show();
                }
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_post) {
            // An empty content field stops the post before any dialog or upload starts.
            if (et_content.getText().toString().isEmpty()) {
                Toast.makeText(FarmworkActivity.this, "来了总要记点啥吧", Toast.LENGTH_LONG).show();
            }else {
                // The progress dialog is dismissed by each ending of the chain: a compression or
                // upload failure, or any result of the form post.
                dialog = new CustomProgressDialog(FarmworkActivity.this, "信息发布中......",
                        R.style.Dialog_Fullscreen, R.drawable.loadingframe);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                oldimglist = pickerView.getDataList();
                // Resets the upload keys, both indexes and the output list before the chain starts,
                // so a new attempt compresses and uploads from the first image again. With no
                // images, compression and upload are skipped and the form is posted at once.
                listkey.clear();
                urlkey = "";
                if (oldimglist.size() != 0) {
                    num = 0;
                    compressnum = 0;
                    newuriList.clear();
                    Message message = handler.obtainMessage();
                    message.what = 4;
                    handler.sendMessage (message);
                }else {
                    Message message = handler.obtainMessage();
                    message.obj=newuriList;
                    message.what = 1;
                    handler.sendMessage (message);
                }
            }
        } else if (id == R.id.iv_voice) {
            // Speech input starts only with record-audio permission; otherwise the permission is
            // requested and the button must be tapped again.
            if (HiTools.checkPermission(FarmworkActivity.this, Manifest.permission.RECORD_AUDIO)) {
                VoiceUtil.Listen(FarmworkActivity.this,v);
            } else {
                ActivityCompat.requestPermissions(FarmworkActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
        } else if (id == R.id.tv_nslx) {
            //农事类型
            choosenslx();
        } else if (id == R.id.it_picker_view) {
            //选择图片
            showSelectImageDialog();
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Opens the work-type wheel, configured from the style fields and fed farmwork_type, and
     * applies the choice to farm, the input row and the type label.
     */
    private void choosenslx() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden first so it does not cover the wheel; this uses the window
        // token of the view that has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        FarworkConfig farworkConfig = new FarworkConfig.Builder(this)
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
        FarworkPickerView cityPicker = new FarworkPickerView(farworkConfig, farmwork_type);
        cityPicker.show();
        cityPicker.setOnCityItemClickListener(new FarWorkOnCityItemClickListener() {
            @Override
            public void onSelected(FarWorkInputBean farWorkInputBean, FarWorkTypeBean farWorkTypeBean, FarWorkNameBean farWorkNameBean) {
                // Calls the listener's two-argument onSelected before the activity's own handling.
                super.onSelected(farWorkInputBean, farWorkTypeBean);
                farm = farWorkTypeBean.getFarmingname();
                String farmeworktype = String.valueOf(farWorkTypeBean.getFarmeworktype());
                // A type code of "0" hides the input row. Any other code shows it and fills the
                // input name from the chosen name bean; the dose field is left to the user.
                if (("0").equals(farmeworktype)){
                    ll_trp.setVisibility(View.GONE);
                }else{
                    ll_trp.setVisibility(View.VISIBLE);
                    et_trpname.setText(farWorkNameBean.getPutname());
                }
                // The label shows the toString of both chosen beans, separated by four spaces.
                tv_nslx.setText(farWorkInputBean.toString() +"    "+ farWorkTypeBean.toString());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key, so no draft is kept.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(voicereceiver);
    }

    /**
     * Inner class so it can write straight into et_content; the activity registers it for the
     * "voiceresult" action.
     */
    public class VoiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the text from the "voiceresult" extra in the shared result field before it is
            // appended.
            result = intent.getStringExtra("voiceresult");

            // Each voice result is appended to the field's current text, typed or spoken, and the
            // field is replaced with the whole text. The cursor is then moved to the end.
            stringBuilder = new StringBuilder(et_content.getText()).append(result);
            et_content.setText(stringBuilder);
            et_content.setSelection(et_content.length());
        }
    }
}
