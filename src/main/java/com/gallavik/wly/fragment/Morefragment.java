/*
 * Builds a screen from the activity_more layout, fills a name line and a version line, and routes
 * taps on its rows and its logout button through a single onClick switch. onCreateView reads uid,
 * tokens, userpic, uname and baname from stored preferences once through Utils. onClick uses that
 * cached uid to choose between opening a target screen and sending the user to Activity_login.
 * Logout asks for confirmation, then CleanInf blanks stored values and deletes the local database
 * before the login screen starts. isQQClientAvailable checks the installed packages before the
 * support row opens its chat link.
 */
package com.gallavik.wly.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.superdialog.SuperDialog;
import com.gallavik.okhttputils.Utils;
import com.gallavik.update_app.UpdateAppManager;
import com.gallavik.update_app.utils.UpdateAppHttpUtil;
import com.gallavik.wly.R;
import com.gallavik.wly.activity.Activity_addnslx;
import com.gallavik.wly.activity.Activity_login;
import com.gallavik.wly.activity.AddPersonnelAccountActivity;
import com.gallavik.wly.activity.FeedbackActivity;
import com.gallavik.wly.activity.PerfectBaseActivity;
import com.gallavik.wly.activity.WLYMainActivity;
import com.gallavik.wly.utils.Constans;
import com.gallavik.wly.utils.ShareBottomDialog;

import ezy.ui.view.RoundButton;

import java.io.File;
import java.util.List;

public class Morefragment extends Fragment implements View.OnClickListener {
    /**
     * Each row is registered with this fragment as its click listener in onCreateView, and onClick
     * matches it by view id.
     */
    private LinearLayout ll_perfect, ll_fpzh, ll_yjfk, ll_fxyy, ll_jcgx, ll_gywm, ll_jszc, ll_add_nslx;
    private TextView tv_version;
    /**
     * The host activity is captured in onCreateView and used for intents, toasts, the support
     * fragment manager and finish() on logout, so onClick relies on onCreateView having run first.
     */
    private FragmentActivity context;
    private TextView tv_name;
    private String baname;
    private String name;
    private RoundButton bt_logout;
    /**
     * uid is assigned only in onCreateView. A login that completes later is not seen by onClick
     * until the view is created again.
     */
    private String uid;
    private String tokens;
    private String userpic;
    private LinearLayout ll_login;
    /**
     * The preference helper is created in onCreateView and passed to CleanInf during logout.
     */
    private Utils util;


    public static Morefragment newInstance(String updateurl, String versionplist) {
        Morefragment fragment = new Morefragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.activity_more, container, false);
        util = new Utils(context);
        // Each key is read with an empty-string second argument. onClick treats an empty or null
        // uid as guest mode.
        uid = util.getFromSp("uid", "");
        tokens = util.getFromSp("tokens", "");
        userpic = util.getFromSp("userpic", "");
        name = util.getFromSp("uname", "");
        baname = util.getFromSp("baname", "");
        // When no baname is stored, the name line shows a fixed prompt instead, and while uid is
        // empty a tap on ll_login opens the login screen.
        if (baname.isEmpty()) {
            baname = "物联云无所不联（点击登录）";
        }
        ll_perfect = view.findViewById(R.id.ll_perfect);
        ll_add_nslx = view.findViewById(R.id.ll_add_nslx);
        ll_fpzh = view.findViewById(R.id.ll_fpzh);
        ll_yjfk = view.findViewById(R.id.ll_yjfk);
        ll_fxyy = view.findViewById(R.id.ll_fxyy);
        ll_jcgx = view.findViewById(R.id.ll_jcgx);
        ll_gywm = view.findViewById(R.id.ll_gywm);
        tv_version = view.findViewById(R.id.version);
        tv_name = view.findViewById(R.id.tv_name);
        ll_login = view.findViewById(R.id.ll_login);
        ll_jszc = view.findViewById(R.id.ll_jszc);
        ll_login.setOnClickListener(this);
        bt_logout = view.findViewById(R.id.bt_logout);
        bt_logout.setOnClickListener(this);
        //设置点击监听器
        ll_perfect.setOnClickListener(this);
        ll_add_nslx.setOnClickListener(this);
        ll_fpzh.setOnClickListener(this);
        ll_yjfk.setOnClickListener(this);
        ll_fxyy.setOnClickListener(this);
        ll_jcgx.setOnClickListener(this);
        ll_gywm.setOnClickListener(this);
        ll_jszc.setOnClickListener(this);
        tv_name.setText(baname);
        try {
            // The label is "Version", then the installed versionName with no space, then " @" and
            // the app_name string. If the lookup throws NameNotFoundException, the version line
            // keeps its layout text and the view is still returned.
            String curVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String version = "Version" + curVersion + " @" + getResources().getString(R.string.app_name);
            tv_version.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Guest checks compare uid with the empty string and with null. The perfect, add_nslx and
        // fpzh rows share one pattern: a logged-in tap opens that row's screen, and a guest tap
        // shows a toast and opens Activity_login.
        switch (v.getId()) {
            case R.id.ll_perfect:
                if (!"".equals(uid) && uid != null) {
                    Intent intent = new Intent(context, PerfectBaseActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "游客模式无法编辑，请登录！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(context, Activity_login.class);
                    context.startActivity(intent);
                }
                break;
            // This case only acts for guests; a logged-in tap on the login row does nothing.
            case R.id.ll_login:
                if ("".equals(uid) || uid == null) {
                    Intent intent = new Intent();
                    intent.setClass(context, Activity_login.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_add_nslx:
                if (!"".equals(uid) && uid != null) {
                    Intent intent = new Intent(context, Activity_addnslx.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "游客模式无法编辑，请登录！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(context, Activity_login.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_fpzh:
                if (!"".equals(uid) && uid != null) {
                    Intent intent = new Intent(context, AddPersonnelAccountActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "游客模式无法操作，请登录！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(context, Activity_login.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_fxyy://分享给朋友
                // The share dialog gets a fixed title and text plus the download page and logo
                // values from Constans, and is shown through the activity's support fragment
                // manager.
                ShareBottomDialog dialog = new ShareBottomDialog("物联云", "物联云-换个视角看农业！", Constans.WLY_DOWNHTML, Constans.WLY_LOGO);
                dialog.show(context.getSupportFragmentManager());
                break;
            case R.id.ll_jcgx://检查更新
                // The builder is given the activity, Constans.UPLOAD_VERSION as the update address
                // and an UpdateAppHttpUtil HTTP manager before build().update() runs.
                new UpdateAppManager.Builder().setActivity(context).setUpdateUrl(Constans.UPLOAD_VERSION).setHttpManager(new UpdateAppHttpUtil()).build().update();
                break;
            case R.id.ll_yjfk://意见反馈
                Intent intent0 = new Intent(context, FeedbackActivity.class);
                startActivity(intent0);
                break;
            case R.id.ll_jszc://技术支持
                // The chat intent is started only after isQQClientAvailable finds the target
                // package installed; otherwise only a toast is shown.
                if (isQQClientAvailable(context)) {
                    String qq = "123456789";
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Toast.makeText(context, "检测到您未安装QQ，请先安装QQ再进行咨询!", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_gywm://关于我们
                Toast.makeText(context, "信息完善中，敬请期待！", Toast.LENGTH_LONG).show();
                break;
            case R.id.bt_logout:
                // A logged-in user gets a confirmation dialog, while a guest goes straight to the
                // login screen with no dialog.
                if (!"".equals(uid) && uid != null) {
                    new SuperDialog.Builder(context)
                            .setRadius(10)
                            .setAlpha(1.0f)
                            .setMessage("确定退出么？")
                            .setNegativeButton("取消", new SuperDialog.OnClickNegativeListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .setPositiveButton("确定", new SuperDialog.OnClickPositiveListener() {
                                @Override
                                public void onClick(View v) {
                                    // Stored values are cleared before Activity_login starts. The
                                    // Bundle carries ifback set to false, and finish() then closes
                                    // the host activity.
                                    CleanInf(util, context);
                                    Intent intent = new Intent(context, Activity_login.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("ifback", false);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    context.finish();
                                }
                            })
                            .build();
                } else {//游客模式
                    Intent intent = new Intent();
                    intent.setClass(context, Activity_login.class);
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * It is static and takes its Utils and Context as arguments, so it needs no fragment instance.
     * It overwrites eight preference keys and deletes the database file named by
     * WLYMainActivity.DB_FILE.
     */
    public static void CleanInf(Utils util, Context context) {
        // Keys are overwritten with values rather than removed.
        util.saveToSp("uid", "");
        util.saveToSp("password", "");
        util.saveToSp("phone", "");
        util.saveToSp("area", "");
        util.saveToSp("tokens", "");
        util.saveToSp("uname", "");//退出登入后放空身份
        util.saveToSp("longitude", "");
        util.saveToSp("latitude", "false");
        // File.delete returns false instead of throwing when the file is missing, and the result
        // is ignored, so logout continues either way.
        File f = context.getDatabasePath(WLYMainActivity.DB_FILE);
        f.delete();
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        // Walks each installed package returned for flag 0 and returns true on the first exact
        // package-name match. A null list, or a list with no match, gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
