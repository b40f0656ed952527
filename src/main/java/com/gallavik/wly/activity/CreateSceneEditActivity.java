/*
 * Adds a camera to a scene: the user enters a nickname, UID, username and password and picks a
 * scene type. The server registers the camera before it is stored locally. The UID can be typed,
 * scanned through CaptureActivity or picked in SearchCameraActivity, with results coming back
 * through onActivityResult. Scene types come from cached JSON shown in a SuperDialog. chickDone
 * checks every field and only then calls addcamera, which posts to Constans.ADDDEVICE. On
 * errorcode "0" it saves a MyCamera, broadcasts "camera_init_end" and returns the UID to the
 * caller.
 */
package com.gallavik.wly.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrevia.sdk.VelreViaSDK;
import com.mylhyl.superdialog.SuperDialog;
import com.gallavik.camera.velrevia.widget.NotCopyAndPaste;
import com.gallavik.camera.thecamhi.activity.SearchCameraActivity;
import com.gallavik.camera.thecamhi.base.A2bigA;
import com.gallavik.camera.thecamhi.base.HiToast;
import com.gallavik.camera.thecamhi.base.HiTools;
import com.gallavik.camera.thecamhi.bean.HiDataValue;
import com.gallavik.camera.thecamhi.bean.MyCamera;
import com.gallavik.camera.thecamhi.main.HiActivity;
import com.gallavik.camera.thecamhi.utils.EmojiFilter;
import com.gallavik.camera.thecamhi.utils.SpcialCharFilter;
import com.gallavik.camera.thecamhi.zxing.CaptureActivity;
import com.gallavik.okhttputils.MD5;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.R;
import com.gallavik.wly.entity.ScenetypeInfo;
import com.gallavik.wly.utils.Constans;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateSceneEditActivity extends HiActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; in this
     * class REQUEST_WIFI_CODE appears only on the result side.
     */
    private static final int REQUEST_WIFI_CODE = 2;
    private static final int REQUEST_SEARCH_CAMERA_IN_WIFI = 3;
    private static final int REQUEST_SCANNIN_GREQUEST_CODE = 1;

    private ImageView iv_back, iv_post;
    /**
     * Empty until a type is picked in showscene; chickDone refuses to submit while it is still
     * empty.
     */
    private String scene_id = "";
    private TextView tv_scenename;
    private String scene_name;
    private Utils utils;
    private EditText add_camera_name_et, add_camera_uid_edt, add_camera_psw_et, add_camera_username_et;
    private String str_nike, str_uid, str_password, str_username, token;
    private MyCamera camera;
    /**
     * Set when a WIFI_CODE result opens the search screen, and cleared when the loading progress
     * is dismissed.
     */
    private boolean isSearch;
    /**
     * Loaded in onCreate and sent unchanged with the add-device request; park_id comes from the
     * "baid" preference key.
     */
    private String park_id, uid, city;
    private String bpid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createscence);
        initView();
        utils = new Utils(this);
        park_id = utils.getFromSp("baid", "");
        uid = utils.getFromSp("uid", "");
        // bpid comes from the launching Intent rather than preferences, so it is null when the
        // caller supplied none.
        bpid = getIntent().getStringExtra("bpid");
        token = utils.getFromSp("tokens", "");
        city = utils.getFromSp("city", "");
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_post = findViewById(R.id.iv_post);
        iv_back.setOnClickListener(this);
        iv_post.setOnClickListener(this);
        tv_scenename = findViewById(R.id.tv_scenename);
        LinearLayout scanner_QRcode_ll = findViewById(R.id.scanner_QRcode_ll);
        scanner_QRcode_ll.setOnClickListener(this);
        LinearLayout search_in_lan_ll = findViewById(R.id.search_in_lan_ll);
        search_in_lan_ll.setOnClickListener(this);
        LinearLayout one_key_setting_wifi_ll = findViewById(R.id.one_key_setting_wifi_ll);
        one_key_setting_wifi_ll.setOnClickListener(this);
        LinearLayout ll_scan_it_addsharecamer = findViewById(R.id.ll_scan_it_addsharecamer);
        if (HiDataValue.shareIsOpen) {
            ll_scan_it_addsharecamer.setVisibility(View.VISIBLE);
        } else {
            ll_scan_it_addsharecamer.setVisibility(View.GONE);
        }

        ll_scan_it_addsharecamer.setOnClickListener(this);

        add_camera_name_et = findViewById(R.id.add_camera_name_et);
        // NotCopyAndPaste replaces the text-selection action mode on the name, username and
        // password fields.
        add_camera_name_et.setCustomSelectionActionModeCallback(new NotCopyAndPaste());

        add_camera_username_et = findViewById(R.id.add_camera_username_et);
        add_camera_username_et.setCustomSelectionActionModeCallback(new NotCopyAndPaste());
        // Username and password accept at most 31 characters and pass through SpcialCharFilter and
        // EmojiFilter; chickDone still applies its own 64-byte limit.
        add_camera_username_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31), new SpcialCharFilter(this), new EmojiFilter()});
        add_camera_uid_edt = findViewById(R.id.add_camera_uid_edt);
        // A2bigA only changes how the UID is displayed; chickDone upper-cases the stored text
        // itself before checking it.
        add_camera_uid_edt.setTransformationMethod(new A2bigA());
        add_camera_psw_et = findViewById(R.id.add_camera_psw_et);
        add_camera_psw_et.setCustomSelectionActionModeCallback(new NotCopyAndPaste());
        add_camera_psw_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31), new SpcialCharFilter(this), new EmojiFilter()});
        setOnLoadingProgressDismissListener(new HiActivity.MyDismiss() {

            @Override
            public void OnDismiss() {
                isSearch = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCANNIN_GREQUEST_CODE:
                    String text = data.getExtras().getString("uid").trim();
                    if (!TextUtils.isEmpty(text)) {
                        // Scanned strings of 8 characters or fewer are dropped without a message.
                        if (text.length() > 8) {
                            String sub = getString(R.string.app_name) + "_AC";
                            // A case-insensitive match of the app name plus "_AC" at the start
                            // marks an encrypted payload: VelreViaSDK.Aes_Decrypt decrypts its
                            // bytes in place, then the result is trimmed and upper-cased; any
                            // other text is upper-cased and used directly.
                            if (text.regionMatches(true, 0, sub, 0, sub.length())) {
                                byte[] datas = text.getBytes();
                                int len = datas.length;
                                VelreViaSDK.Aes_Decrypt(datas, len);
                                add_camera_uid_edt.setText(new String(datas).trim().toUpperCase());
                            } else {
                                add_camera_uid_edt.setText(text.toUpperCase());
                            }
                        }
                    }
                    break;

                case REQUEST_WIFI_CODE:
                    // A WIFI_CODE result chains straight into the LAN search screen, whose own
                    // result arrives in the next case.
                    isSearch = true;
                    Intent intent = new Intent();
                    intent.setClass(this, SearchCameraActivity.class);
                    startActivityForResult(intent, REQUEST_SEARCH_CAMERA_IN_WIFI);
                    break;
                case REQUEST_SEARCH_CAMERA_IN_WIFI:
                    String uid = data.getExtras().getString("uid").trim();
                    add_camera_uid_edt.setText(uid.toUpperCase());
                    break;

            }


        }
    }

    /**
     * Only reports whether the permission is already granted; nothing here requests it, so a
     * missing camera permission ends in a toast.
     */
    private boolean checkPermission(String permission) {

        int permissionState = ContextCompat.checkSelfPermission(
                this, permission);
        if (permissionState != PackageManager.PERMISSION_GRANTED){
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_post:
                chickDone();

                break;
            // This row opens the scene-type picker on this screen.
            case R.id.one_key_setting_wifi_ll:
                showscene();
                break;
            case R.id.scanner_QRcode_ll:
                // The camera permission is checked only when HiDataValue.ANDROID_VERSION is 6 or
                // more; the break inside the check leaves the switch before the scanner starts.
                if(HiDataValue.ANDROID_VERSION >= 6) {
                    if(checkPermission(Manifest.permission.CAMERA) == false) {
                        Toast.makeText(this, getString(R.string.tips_no_permission), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQUEST_SCANNIN_GREQUEST_CODE);
                break;

            case R.id.search_in_lan_ll:
                Intent intent2 = new Intent();
                intent2.setClass(this, SearchCameraActivity.class);
                startActivityForResult(intent2, REQUEST_SEARCH_CAMERA_IN_WIFI);
                break;
            // This row is visible only when HiDataValue.shareIsOpen is set, and it starts the same
            // scanner flow as the QR row.
            case R.id.ll_scan_it_addsharecamer:
                if(HiDataValue.ANDROID_VERSION >= 6) {
                    if(checkPermission(Manifest.permission.CAMERA) == false) {
                        Toast.makeText(this, getString(R.string.tips_no_permission), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                Intent intent1 = new Intent();
                intent1.setClass(this, CaptureActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent1, REQUEST_SCANNIN_GREQUEST_CODE);
                break;

        }
    }

    private void showscene() {

        // Expects the scene-type JSON to be cached already under the "scenetype" key of the
        // "scenetype" preferences file.
        SharedPreferences sp = getSharedPreferences("scenetype", Context.MODE_PRIVATE);
        String result = sp.getString("scenetype", "");
        final List<String> list = new ArrayList<>();
        Gson gson = new Gson();
        final ScenetypeInfo sceneDatas = gson.fromJson(result, ScenetypeInfo.class);
        final List<ScenetypeInfo.SceneData> sceneData = sceneDatas.getData();
        for (int i = 0; i < sceneData.size(); i++) {
            // Labels are added in list order, so a dialog position indexes the same entry in
            // sceneData.
            list.add(sceneData.get(i).dic_info);
        }


        SuperDialog.Builder builderBodyMultiple = new SuperDialog.Builder(this)
                .setCanceledOnTouchOutside(false)

                .setItems(list, new SuperDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        // dic_id becomes the worktype sent to the server; dic_info is only
                        // displayed.
                        scene_id = sceneData.get(position).dic_id;
                        scene_name = sceneData.get(position).dic_info;
                        tv_scenename.setText(scene_name);
                    }
                })
                .setNegativeButton("取消", null);
        builderBodyMultiple.build();
    }


    private void chickDone() {
        // Nickname and username are not trimmed, so whitespace-only values pass the empty checks;
        // the UID is trimmed and upper-cased before any check.
        str_nike = add_camera_name_et.getText().toString();
        str_uid = add_camera_uid_edt.getText().toString().trim().toUpperCase();
        str_password = add_camera_psw_et.getText().toString().trim();
        str_username = add_camera_username_et.getText().toString();
        if (str_nike.length() == 0) {
            showAlert(getText(R.string.tips_null_nike));
            return;
        } else if (str_username.length() == 0) {
            showAlert(getText(R.string.tips_null_username));
            return;
        }

        // Containing any string from HiDataValue.zifu rejects the UID.
        for (int i = 0; i < HiDataValue.zifu.length; i++) {
            if (str_uid.contains(HiDataValue.zifu[i])) {
                Toast.makeText(this, getText(R.string.tips_invalid_uid).toString(), Toast.LENGTH_SHORT).show();
                return;
            }

        }

        if (HiDataValue.CameraList != null) {
            // At most 64 cameras: once the shared CameraList holds 64, nothing is sent.
            if (HiDataValue.CameraList.size() >= 64) {
                HiToast.showToast(this, getString(R.string.tips_limit_add_camera));
                return;
            }
        }

        //Handle with uid
        if (TextUtils.isEmpty(str_uid)) {
            showAlert(getText(R.string.tips_null_uid));
            return;
        } else {
            // str_uid is replaced by whatever HiTools.handUid returns, and that value is what is
            // sent and saved; a null result rejects the UID.
            str_uid = HiTools.handUid(str_uid);
            if (str_uid == null) {
                HiToast.showToast(this, getString(R.string.tips_invalid_uid));
                return;
            }
        }

        // Both limits count bytes in the platform default charset, not characters. On Android's
        // UTF-8 default, 31 three-byte characters make 93 bytes and fail here even though the
        // input filter allowed them. An empty password passes.
        if (str_username.getBytes().length > 64) {
            HiToast.showToast(this, getString(R.string.tips_username_tolong));
            return;
        } else if (str_password.getBytes().length > 64) {
            HiToast.showToast(this, getString(R.string.tips_password_tolong));
            return;
        } else if ("".equals(scene_id) || scene_id == null) {
            HiToast.showToast(this, "基地类型不能为空");
            return;
        }
        addcamera();
    }


    private void addcamera() {
        final Map<String, String> rp = new HashMap<String, String>();
        rp.put("dev_uid", str_uid);
        rp.put("park_id", park_id);
        rp.put("worktype", scene_id);
        rp.put("scene_name", str_nike);
        rp.put("uid", uid);
        rp.put("bpid", bpid);
        rp.put("city", city);
        // The fields are joined with "|" plus the fixed final segment before hashing. For example,
        // UID "ABC123", park_id "7", uid "42" and scene_id "3" hash the string
        // "ABC123|7|42|3|nxtcheckcode".
        rp.put("checkcode", MD5.makeMD5(str_uid + "|" + park_id + "|" + uid + "|" + scene_id + "|nxtcheckcode"));
        Log.d("@@@@@@@@@@@@addcamera", rp.toString());
        try {
            OkHttpManagers.getInstance().postAsync(Constans.ADDDEVICE,
                    new OkHttpManagers.MyCallback() {
                        @Override
                        public void onSuccess(String result) {

                            Gson gson = new Gson();
                            Type listType = new TypeToken<Map<String, String>>() {
                            }.getType();
                            Map<String, String> map = gson.fromJson(result, listType);
                            // A null parse result shows a generic failure message; a non-"0"
                            // errorcode shows the server's msg field instead.
                            if (map == null || !"0".equals(map.get("errorcode"))) {
                                HiToast.showToast(CreateSceneEditActivity.this, map == null ? "添加失败请重试！" : map.get("msg"));
                            } else {
                                HiToast.showToast(CreateSceneEditActivity.this, "添加成功");
                                // Only after the server accepts the device is the camera created
                                // and stored locally, first in the database and then in the
                                // in-memory camera list.
                                camera = new MyCamera(getApplicationContext(), str_nike, str_uid, str_username, str_password);
                                camera.saveInDatabase(CreateSceneEditActivity.this);
                                camera.saveInCameraList();
                                // The broadcast notifies receivers registered for
                                // "camera_init_end"; the UID then goes back to the caller in the
                                // result Intent with RESULT_OK.
                                Intent broadcast = new Intent();
                                broadcast.setAction("camera_init_end");
                                sendBroadcast(broadcast);
                                Bundle data = new Bundle();
                                data.putString("uid", str_uid);
                                Intent intent = new Intent();
                                intent.putExtras(data);
                                setResult(RESULT_OK, intent);
                                finish();

                            }
                            Log.d("@@@@@@@@@@@@@@@@@addcamera", result);

                        }

                        @Override
                        public void onFailture() {
                            HiToast.showToast(CreateSceneEditActivity.this, "添加失败请重试！");
                        }
                    }, rp);
        } catch (IOException e) {
            e.printStackTrace();
            HiToast.showToast(this, "添加失败请重试！");
        }
    }


}
