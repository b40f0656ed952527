/*
 * Routes a URL clicked in a web page to native screens. A chain of substring tests picks the first
 * matching case, which starts an activity, sends a broadcast or shows a toast; a URL matching none
 * is loaded back into the web view. Parameters are cut out by splitting on "=" or "&" and taking
 * fixed positions, so each case depends on the page's exact parameter order. The editscene case
 * needs a server round trip, and its callback reaches the caller's context through the static
 * contexts field set at the start of executive.
 */
package com.gallavik.wly.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallavik.camera.thecamhi.activity.LiveViewActivity;
import com.gallavik.camera.thecamhi.bean.MyCamera;
import com.gallavik.okhttputils.Utils;
import com.gallavik.okhttputils.http.OkHttpManagers;
import com.gallavik.wly.activity.Activity_login;
import com.gallavik.wly.activity.CheckBigImgActivity;
import com.gallavik.wly.activity.CreateSceneEditActivity;
import com.gallavik.wly.activity.EditSceneInfoActivity;
import com.gallavik.wly.activity.FarmworkActivity;
import com.gallavik.wly.activity.X5WebViewActivity;
import com.gallavik.wly.activity.ZJWDActivity;
import com.gallavik.wly.entity.SceneInfo;
import com.gallavik.wly.printer.PrinterMainActivity;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * webview上面的js跳转本地activity
 */
public class WebViewWork {
    private static ProgressDialog pdlogin;
    /**
     * Kept statically so getsceneinfo's callback can start an activity; each executive call
     * overwrites it, so a late reply uses the most recent caller's context.
     */
    private static Context contexts;
    private static MyCamera mCamera;
    private static Utils util;
    private static String uid;

    public static void executive(Context context, String url, WebView view) {
        contexts = context;
        util = new Utils(context);

        // An empty uid marks a guest; only the release case checks it.
        uid = util.getFromSp("uid", "");
        System.out.println("@@@@@@@@@@@@@url" + url);
        // Tested first, so a URL with target=_blank always opens in X5WebViewActivity whatever
        // else it contains.
        if (url.contains("target=_blank")) {// 判断web是否需要本地android实现wap跳转
            String s;
            // Removing "&target=_blank" first also drops its separator, e.g.
            // "p?id=1&target=_blank" becomes "p?id=1"; otherwise only the bare token is removed.
            if (url.contains("&target=_blank")) {// 判断web是否需要本地android实现wap跳转
                s = url.replaceAll("&target=_blank", "");
            } else {
                s = url.replaceAll("target=_blank", "");
            }
            Intent x5webview = new Intent();
            x5webview.setClass(context, X5WebViewActivity.class);
            x5webview.putExtra("URL", s);
            context.startActivity(x5webview);

        } else if (url.contains("release") && url.split("&").length > 1) {// 调转到专家问答页面，需要到原生界面处理
            if (!"".equals(uid) && uid != null) {
                String[] parts = url.split("&");
                ArrayList<String> selectedDataList = new ArrayList<String>();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", selectedDataList);
                bundle.putString("editContent", "");
                bundle.putString("title", "专家问答");

                Intent intent = new Intent();
                intent.setClass(context, ZJWDActivity.class);
                intent.putExtra("sort", parts[1].substring(parts[1].indexOf("=") + 1, parts[1].length()));
                intent.putExtras(bundle);
                context.startActivity(intent);

            } else {
                Toast.makeText(context, "游客模式无法发布问答，请登录！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setClass(context, Activity_login.class);
                context.startActivity(intent);

            }
        }else if(url.contains("fards")){// 农事记录，通知页面刷新
            Intent ref = new Intent();
            ref.setAction("refresh");
            ref.putExtra("url",url);
            context.sendBroadcast(ref);
        } else if (url.contains("addcamera")) {
            // parts[2] is the text after the second "=", e.g. "x?method=addcamera&bpid=12" splits
            // into three pieces and gives "12"; with fewer than two "=" nothing happens.
            String[] parts = url.split("=");
            if (parts.length > 2) {
                Intent intent = new Intent();
                intent.putExtra("bpid", parts[2]);
                intent.setClass(context, CreateSceneEditActivity.class);
                context.startActivity(intent);
            }
        } else if (url.contains("editscene")) {
            // Same position rule as addcamera; the scene is fetched before the edit screen opens.
            String[] parts = url.split("=");
            if (parts.length > 2) {
                getsceneinfo(parts[2]);
            }

        } else if (url.contains("farmwork")) {
            // Reached only if no earlier case matched; parts[2] becomes sceneid for
            // FarmworkActivity.
            String[] parts = url.split("=");
            if (parts.length > 2) {
                ArrayList<String> selectedDataList = new ArrayList<String>();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", selectedDataList);
                bundle.putString("editContent", "");
                Intent intent = new Intent();
                intent.putExtra("sceneid", parts[2]);
                intent.putExtras(bundle);
                intent.setClass(context, FarmworkActivity.class);
                context.startActivity(intent);
            }
        } else if (url.contains("showbigimg")) {//点击显示大图
            // Expects at least three "&" pieces: the second holds the images and the last holds
            // the starting page index.
            String[] parts = url.split("&");
            if (parts.length > 2) {
                String img = parts[1].substring(parts[1].indexOf("=") + 1, parts[1].length());
                ArrayList<String> pics = new ArrayList<String>();
                // An absolute address is kept whole as one image; anything else is a comma list of
                // names, each prefixed with DOWNLOAD_IMAGE, e.g. "a.jpg,b.jpg" gives two full
                // addresses.
                if (img.startsWith("http://") || img.startsWith("https://")) {
                    pics.add(img);
                } else {
                    String[] imgurl = img.split(",");
                    for (int i = 0; i < imgurl.length; i++) {
                        pics.add(Constans.DOWNLOAD_IMAGE + imgurl[i]);
                    }
                }
                Log.d("@@@@@@@@@@@", pics.toString());
                String page = parts[parts.length - 1].substring(parts[parts.length - 1].indexOf("=") + 1, parts[parts.length - 1].length());
                Intent intent = new Intent(context, CheckBigImgActivity.class);
                // The last value must be an integer; otherwise parseInt throws
                // NumberFormatException.
                intent.putExtra("currentPosition", Integer.parseInt(page));
                intent.putStringArrayListExtra("img", pics);
                context.startActivity(intent);
            }

        } else if (url.contains("ewmscene")) {// 打印二维码
            String[] parts = url.split("=");
            if (parts.length > 2) {
                Intent intent = new Intent();
                intent.putExtra("paid", parts[2]);
                intent.setClass(context, PrinterMainActivity.class);
                context.startActivity(intent);
            }
        } else if (url.contains("refresh")) {// 刷新
            Intent ref = new Intent();
            ref.setAction("refresh");
            context.sendBroadcast(ref);
        }else if (url.contains("method=login")) {// 登录
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ifback", "true");
            intent.putExtras(bundle);
            intent.setClass(context,Activity_login.class);
            context.startActivity(intent);

        }else if(url.contains("goshopping")){
            Toast.makeText(context,"功能开发中敬请期待！",Toast.LENGTH_SHORT).show();
        }else if(url.contains("demoacount")){
            // 演示账号链接不做处理
        }else if(url.contains("p2pid")){
            // Takes everything after the first "=" in the whole URL, so "x?p2pid=AB" gives "AB"
            // but "x?a=1&p2pid=AB" gives "1&p2pid=AB".
            String p2pid = url.substring(url.indexOf("=") + 1, url.length());
            Bundle extras = new Bundle();
            extras.putString("uid", p2pid);
            Intent intent = new Intent();
            intent.putExtras(extras);
            intent.setClass(context, LiveViewActivity.class);
            context.startActivity(intent);
        } else {// 如果不需要本地android实现wap跳转，就直接加载
            view.loadUrl(url);
        }
    }


    /**
     * Posts bpid to the scene-info endpoint and, on errorcode "0", opens EditSceneInfoActivity
     * with the scene's fields. A reply with any other errorcode does nothing visible, while a
     * network failure or IOException shows a retry toast.
     */
    private static void getsceneinfo(final String bpid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bpid", bpid);
        try {
            OkHttpManagers.getInstance().postAsync(Constans.GET_SCENE_INFO, new OkHttpManagers.MyCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("@@@@@@@@@@@@@result", result);
                    Gson gsonmsg = new Gson();
                    SceneInfo sceneInfos = gsonmsg.fromJson(result, SceneInfo.class);
                    if ("0".equals(sceneInfos.getErrorcode())) {
                        SceneInfo.data sceneinfo = sceneInfos.getData();
                        Intent intent = new Intent();
                        intent.putExtra("bp_info", sceneinfo.getBp_info());
                        intent.putExtra("bp_name", sceneinfo.getBp_name());
                        intent.putExtra("bp_pic", sceneinfo.getBp_pic());
                        intent.putExtra("bp_work", sceneinfo.getBp_work());
                        intent.putExtra("dic_info", sceneinfo.getDic_info());
                        // bpid is refilled from the reply's Bp_id rather than the requested value.
                        intent.putExtra("bpid", sceneinfo.getBp_id());
                        intent.putExtra("title", "场景编辑");
                        intent.setClass(contexts, EditSceneInfoActivity.class);
                        contexts.startActivity(intent);
                    }
                }

                @Override
                public void onFailture() {
                    Toast.makeText(contexts, "获取场景信息失败请重试！", Toast.LENGTH_LONG).show();
                }
            }, params);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(contexts, "获取场景信息失败请重试！", Toast.LENGTH_LONG).show();
        }
    }

}
