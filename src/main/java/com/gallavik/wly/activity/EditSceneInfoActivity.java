/*
 * Edits an existing venue record by prefilling its name, type, intro and one picture from intent
 * extras, letting the user swap the picture via the camera or the Matisse gallery picker, and
 * submitting the result. Submission is a chain driven by Handler message codes: 4 compresses the
 * current local image on a worker thread, 5 advances to the next one, 0 uploads the current
 * compressed file to Qiniu, 3 advances the upload index, and 1 posts the form. The chain shares
 * compressnum, num, newuriList, listkey and imgbuf, which onClick resets before each submit. The
 * upload step reads SoftApplication.token, and an AsyncToken fetch for it is started in onCreate.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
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
import android.widget.RelativeLayout;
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
import com.gallavik.wly.entity.ParkInfo;
import com.gallavik.wly.entity.ScenetypeInfo;
import com.gallavik.wly.utils.AsyncToken;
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

public class EditSceneInfoActivity extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout  rl_type, rl_current_address;
    private EditText et_scenename, et_scenejj;
    private ImageShowPickerView pickerView;
    private RoundButton bt_post;

    private Utils utils;
    private String name, scenetype, scenejj, uid;
    private CustomProgressDialog dialog;
    private String title, bp_name, bp_info;
    private String result;
    private UploadManager uploadManager;
    /**
     * Request code that marks Matisse gallery results in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 233;
    private TextView et_scenetype;
    private String scene_name, scene_id, address, parking;
    private ParkInfo.data parkdata;
    List<Uri> olduriList = new ArrayList<>();
    List<File> newuriList = new ArrayList<>();
    private List<ImageShowPickerBean> oldimglist;
    List<ImageBean> list = new ArrayList<>();
    /**
     * Number of pictures still allowed; recomputed before each pick as 1 minus the picker's
     * current count.
     */
    private int maxsize = 1;
    /**
     * Index into newuriList of the file being uploaded; advanced only by message 3.
     */
    private int num = 0;
    /**
     * Qiniu keys of the files uploaded so far, in upload order, joined into the bppic parameter.
     */
    private ArrayList listkey = new ArrayList();
    /**
     * Comma-joined image names: onClick adds the names of remote images, and postPublicMessage
     * then appends the uploaded keys.
     */
    StringBuffer imgbuf;
    private static final int TAKE_PICTURE_FROM_CAMERA = 100;
    private String bpid;
    private String baid;
    private String dic_info;
    /**
     * Local images awaiting compression; compressnum indexes the one in progress.
     */
    List<ImageShowPickerBean> compressimglist;
    private int compressnum;
    /**
     * Output file handed to the camera app, kept so onActivityResult can read it when the result
     * carries no URI.
     */
    private File photo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editsceneinfo);
        list = new ArrayList<>();
        utils = new Utils(this);
        // User id read from shared preferences with an empty default; it is sent as the uid form
        // field.
        uid = utils.getFromSp("uid", "");
        initdata();
        initview();
        // Starts the token fetch with the argument "n"; the callback only logs the result, and
        // uploadqiniu later reads SoftApplication.token.
        AsyncToken asyncToken = new AsyncToken(EditSceneInfoActivity.this, new AsyncToken.BackUI() {
            @Override
            public void back(String result) {
                Log.d("@@@@@@@@@@@toekn!", result);
            }
        });
        asyncToken.execute("n");
    }

    private void initdata() {
        bp_info = getIntent().getStringExtra("bp_info");
        title = getIntent().getStringExtra("title");
        bp_name = getIntent().getStringExtra("bp_name");
        parking = getIntent().getStringExtra("bp_pic");
        // scene_id starts as the record's bp_work value and is sent as bptype unless showscene
        // replaces it.
        scene_id = getIntent().getStringExtra("bp_work");
        dic_info = getIntent().getStringExtra("dic_info");
        bpid = getIntent().getStringExtra("bpid");
        // A full URL is shown as is, while a bare name gets the download prefix, so "a.jpg"
        // becomes Constans.DOWNLOAD_IMAGE + "a.jpg". An empty value preloads no picture.
        if (!parking.isEmpty()) {
            if (parking.startsWith("http://") || parking.startsWith("https://")) {
                list.add(new ImageBean(parking));
            } else {
                list.add(new ImageBean(Constans.DOWNLOAD_IMAGE + parking));
            }
        }
    }

    private void initview() {
        et_scenename = findViewById(R.id.et_name); //名称
        et_scenetype = findViewById(R.id.et_phone); //场地类型
        et_scenejj = findViewById(R.id.et_qyjj); //场地简介

        et_scenename.setText(bp_name);
        et_scenetype.setText(dic_info);
        et_scenejj.setText(bp_info);

        rl_type = findViewById(R.id.rl_type);
        rl_type.setOnClickListener(this);
        pickerView = findViewById(R.id.it_picker_view); //图片上传
        pickerView.setOnClickListener(this);
        bt_post = findViewById(R.id.bt_post);
        bt_post.setOnClickListener(this);

        pickerView.setImageLoaderInterface(new Loader());
        pickerView.setNewData(list);
        pickerView.setShowAnim(true);
        // With a limit of one, the add tile only matters while the picker holds no image.
        pickerView.setMaxNum(1);
        // Tapping the add tile opens the source dialog; tapping or deleting an existing image
        // needs no extra handling here.
        pickerView.setPickerListener(new ImageShowPickerListener() {
            @Override
            public void addOnClickListener(int remainNum) {
                showSelectImageDialog();
            }

            @Override
            public void picOnClickListener(List<ImageShowPickerBean> data, int pos, int remainNum) {

            }

            @Override
            public void delOnClickListener(List<ImageShowPickerBean> data, int pos, int remainNum) {

            }
        });
        pickerView.show();
    }

    //显示添加图片弹窗
    private void showSelectImageDialog(){
        String[] strings = {"拍照","从相册选择"};
        SuperDialog.Builder builderBodyMultiple = new SuperDialog.Builder(this)
                .setTitle("选择图片",Color.rgb(0, 122, 255)).setCanceledOnTouchOutside(false)
                .setItems(strings, new SuperDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Equals 0 when a picture is already present and 1 when none is; the value
                        // becomes Matisse's selection limit.
                        maxsize = 1 - pickerView.getDataList().size();
                        if (position == 0){
                            Intent cameraIntent = new Intent();
                            cameraIntent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            // The timestamp-named file lives in the app's internal files
                            // directory, so the FileProvider URI is what lets the camera app write
                            // into it.
                            photo = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
                            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(EditSceneInfoActivity.this, "com.gallavik.wly.fileprovider", photo));
                            startActivityForResult(cameraIntent, TAKE_PICTURE_FROM_CAMERA);
                        }else {
                            if (HiTools.checkPermission(EditSceneInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                                Matisse.from(EditSceneInfoActivity.this)
                                        .choose(MimeType.allOf())
                                        .countable(true)
                                        .maxSelectable(maxsize)
                                        .gridExpectedSize(300)
                                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                        .thumbnailScale(0.85f)
                                        .imageEngine(new GlideEngine())
                                        .forResult(REQUEST_CODE_CHOOSE);
                            }else {
                                // When the permission is missing, this tap only requests it with
                                // code 0 and does not open the picker.
                                ActivityCompat.requestPermissions(EditSceneInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setConfigDialog(new SuperDialog.ConfigDialog() {
                    @Override
                    public void onConfig(Dialog dialog, Window window, WindowManager.LayoutParams wlp, DisplayMetrics dm) {
                        // Moves the dialog window 100 pixels on the y axis.
                        wlp.y = 100;
                    }
                })
                .setItemsBottomMargin(20);
        builderBodyMultiple
                .setWindowAnimations(R.style.dialogWindowAnim)// 动画
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each gallery URI is resolved to a file path by getRealFilePath before it is appended to
        // the picker. The local list shadows the field of the same name.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<ImageBean> list = new ArrayList<>();
            List<Uri> uriList = Matisse.obtainResult(data);
            if (uriList.size() != 0){
                for (Uri uri : uriList){
                    list.add(new ImageBean(getRealFilePath(this,uri)));
                }
                pickerView.addData(list);
            }
        }else if (requestCode == TAKE_PICTURE_FROM_CAMERA && resultCode == RESULT_OK) {
            List<ImageBean> list = new ArrayList<>();
            // A camera result that carries no URI is the photo written to the output file.
            if (data != null && data.getData() != null) {
                Uri cameuri = data.getData();
                list.add(new ImageBean(getRealFilePath(this,cameuri)));
                pickerView.addData(list);
            } else {
                list.add(new ImageBean(photo.getPath()));
                pickerView.addData(list);
            }
        }
    }

    /**
     * Compresses compressimglist[compressnum] on a new thread and appends the output to
     * newuriList. Example with two local images: index 0 succeeds and posts 5; the handler makes
     * it 1 and posts 4; index 1 succeeds and posts 0, which starts uploading at num 0.
     */
    public void compressimg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File oldfile = new File(compressimglist.get(compressnum).getImageShowPickerUrl());
                CompressTools.getInstance(EditSceneInfoActivity.this).compressToFile(oldfile, new CompressTools.OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        newuriList.add(file);
                        // The last index hands off to upload (0); any other index posts 5 to
                        // advance. message.obj is set, but the handler does not read it.
                        if (compressnum != compressimglist.size() - 1) {
                            Message message = handler.obtainMessage();
                            message.what = 5;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.obj = newuriList;
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        // The failure callback may arrive off the main thread, so the dialog and
                        // toast are posted through the handler. Posting no message ends the chain.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(EditSceneInfoActivity.this, "发布失败请重试！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     根据返回data和context  获取到图片的绝对路径
     */
    public String getRealFilePath(final Context context, final Uri uri ) {
        // A null scheme (a plain path such as "/sdcard/a.jpg") or a file scheme yields the URI's
        // path. A content URI is resolved through the DATA column of the first row. Any other
        // scheme, an empty cursor or a missing column returns null.
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null ) data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    //提交场地信息
    private void postPublicMessage() {
        Map<String, String> rp = new HashMap<>();

        // Uploaded keys follow the remote names that onClick already added. For example, remote
        // "x.jpg" and new key "wly123" give "x.jpg,wly123" once the trailing comma is cut.
        if (!listkey.isEmpty()) {
            for (int i = 0; i < listkey.size(); i++) {
                imgbuf.append(listkey.get(i)).append(",");
            }
        }
        // With no images at all, imgbuf is empty and bppic is sent as an empty string.
        String img = imgbuf.toString();
        if (img.endsWith(",")) {
            img = img.substring(0, img.length() - 1);
        }
        // Form fields for Constans.ADD_SCENE: picture list, name, type id from scene_id, intro,
        // record id and user id.
        rp.put("bppic", img);
        rp.put("bpname", name);
        rp.put("bptype", scene_id);
        rp.put("bpinfo", scenejj);
        rp.put("bpid", bpid);
        rp.put("uid", uid);

        try {
            OkHttpManagers.getInstance().postAsync(Constans.ADD_SCENE, new OkHttpManagers.MyCallback() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<Map<String, String>>(){}.getType();
                    Map<String,String> map = gson.fromJson(result, listType);
                    dialog.dismiss();
                    // Success requires errorcode "0". The activity then broadcasts the "refresh"
                    // action, so other screens can reload, and finishes.
                    if (!result.isEmpty() && "0".equals(map.get("errorcode"))) {
                        Toast.makeText(EditSceneInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        Intent ref = new Intent();
                        ref.setAction("refresh");
                        sendBroadcast(ref);
                        finish();
                    } else {
                        Toast.makeText(EditSceneInfoActivity.this, "修改失败请重试", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailture() {
                    dialog.dismiss();
                    utils.showMsg(EditSceneInfoActivity.this, "更新失败请重试！");
                }
            }, rp);
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            utils.showMsg(this, "更新失败请重试！");
        }
    }

    //上传七牛
    private void uploadqiniu() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        // Each object key is "wly" plus the current time in milliseconds. The key passed back to
        // complete is the stored key, and that key goes into listkey.
        long key = System.currentTimeMillis();
        uploadManager.put(newuriList.get(num), "wly" + key, SoftApplication.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    listkey.add(key);
                    // The last file moves on to posting the form (1). Otherwise message 3
                    // increments num and posts 0 to upload the next file.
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
                    // On a failed upload no further message is posted, so the chain stops here
                    // and the progress dialog is closed.
                    dialog.dismiss();
                    Toast.makeText(EditSceneInfoActivity.this, "发布失败请重试！", Toast.LENGTH_LONG).show();
                }
            }
        }, null);
    }

    /**
     * The handler is created with the activity on the main thread, so every step below, including
     * the index increments, runs there one message at a time.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //上传七牛
                    uploadqiniu();
                    break;
                case 1:  //添加场地
                    postPublicMessage();
                    break;
                case 2:  //获取七牛token
                    AsyncToken asyncToken = new AsyncToken(EditSceneInfoActivity.this, new AsyncToken.BackUI() {
                        @Override
                        public void back(String result) {
                            Log.d("@@@@@@@@@@@toekn!", result);
                        }
                    });
                    asyncToken.execute("n");
                    break;
                // Advances to the next compressed file and re-enters the upload step.
                case 3:
                    num++;
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                    break;
                case 4:
                    compressimg();
                    break;
                // Advances to the next local image and re-enters the compress step.
                case 5:
                    compressnum++;
                    Message message1 = handler.obtainMessage();
                    message1.what = 4;
                    handler.sendMessage(message1);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.bt_post == i) {
            name = et_scenename.getText().toString();
            scenetype = et_scenetype.getText().toString();
            scenejj = et_scenejj.getText().toString();

            // All three fields are required. The type text comes from dic_info or from a choice
            // made in showscene.
            if (!name.isEmpty() && !scenetype.isEmpty() && !scenejj.isEmpty()) {
                // Resets the buffers and key list so that a repeat submit does not carry over
                // names from an earlier attempt.
                imgbuf = new StringBuffer();
                listkey.clear();
                dialog = new CustomProgressDialog(this, "信息更新中......", R.style.Dialog_Fullscreen, R.drawable.loadingframe);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                oldimglist = pickerView.getDataList();
                if (oldimglist.size() != 0) {
                    num = 0;
                    compressnum = 0;
                    newuriList.clear();
                    compressimglist = new ArrayList<>();
                    for (int i1 = 0; i1 < oldimglist.size(); i1++) {
                        String oldimg = oldimglist.get(i1).getImageShowPickerUrl();
                        if (oldimg.startsWith("http:") || oldimg.startsWith("https:")){
                            String[] parts = oldimg.split("/");
                            imgbuf.append(parts[parts.length - 1]).append(",");
                        }else {
                            // Local entries are parsed as URIs. A plain path has no scheme, so
                            // getRealFilePath returns it unchanged.
                            compressimglist.add(new ImageBean(getRealFilePath(this, Uri.parse(oldimg))));
                        }
                    }
                    // Any local image starts the compress-then-upload chain. If every image is
                    // remote, the form is posted straight away.
                    if (compressimglist.size() != 0) {
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } else {
                    // With no picture selected, the form is posted directly with an empty picture
                    // list.
                    Message message = handler.obtainMessage();
                    message.obj = newuriList;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } else {
                Toast.makeText(this,"带*的为必填选项",Toast.LENGTH_LONG ).show();
            }
        } else if (R.id.it_picker_view == i) {
                showSelectImageDialog();
        }
        else if (R.id.iv_back == i) {
            finish();
        }
        else if (R.id.rl_type == i) {
            showscene();
        }
    }

    //显示场地类型列表
    private void showscene() {
        // The type list is read from JSON cached in the "scenetype" preferences. The dialog shows
        // each dic_info, and picking one stores its dic_id in scene_id for the bptype field.
        SharedPreferences sharedPreferences = getSharedPreferences("scenetype", Context.MODE_PRIVATE);
        String result = sharedPreferences.getString("scenetype", "");
        final List list = new ArrayList();
        Gson gson = new Gson();
        ScenetypeInfo sceneDatas = gson.fromJson(result, ScenetypeInfo.class);
        final List<ScenetypeInfo.SceneData> sceneData = sceneDatas.getData();
        for (int i = 0; i < sceneData.size(); i++) {
            list.add(sceneData.get(i).dic_info);
        }
        SuperDialog.Builder builderBodyMultiple = new SuperDialog.Builder(this)
                .setCanceledOnTouchOutside(false)
                .setItems(list, new SuperDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        scene_id = sceneData.get(position).dic_id;
                        scene_name = sceneData.get(position).dic_info;
                        et_scenetype.setText(scene_name);
                    }
                })
                .setNegativeButton("取消", null);
        builderBodyMultiple.build();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. Returning true for every key code also consumes all other
        // key presses.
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
