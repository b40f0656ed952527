/*
 * Holds the server endpoint addresses and local page paths that the app's requests and web views
 * use, as public static strings.
 */
package com.gallavik.wly.utils;

/**
 * 参数变量类
 *
 */
public class Constans {
	// 版本信息
	public static String UPLOAD_VERSION = "http://m3.agri-cloud.example:81/andriod/wly_newversion.txt";
	/**
	 * Same address as UPLOAD_VERSION.
	 */
	public static String UPLOAD_XG_VERSION = "http://m3.agri-cloud.example:81/andriod/wly_newversion.txt";
	// 备用图片地址
	public static String NAVIGATION_IMG = "http://m2.agri-cloud.example/json/img/splash.jpg";
	/**
	 * Token endpoint that AsyncToken posts to; the trailing "?" is part of the stored value.
	 */
	public static String API = "http://api.agri-cloud.example/park/index.php/Cloud_app/api?";
	/**
	 * Same path as GET_PARKINFO but with a trailing "?"; Async_parkinfo uses GET_PARKINFO.
	 */
	public static String GETPARKINFO  ="http://api.agri-cloud.example/park/index.php/Cloud_app/edit_park_info?";
	/**
	 * Same address as EDITPARK.
	 */
	public static String POSTPARKINFO="http://api.agri-cloud.example/park/index.php/Cloud_app/edit_park";
	public static String ADD_SCENE="http://api.agri-cloud.example/park/index.php/Cloud_app/add_scene";
	/**
	 * Scene-type endpoint that RosterTask_scenetype posts to with no parameters.
	 */
	public static String GET_SCENE_TYPE="http://api.agri-cloud.example/park/index.php/Cloud_app/add_scene_type";
	/**
	 * WebViewWork posts bpid to this as a form parameter rather than appending it after the
	 * trailing "?".
	 */
	public static String GET_SCENE_INFO="http://api.agri-cloud.example/park/index.php/Cloud_app/edit_scene_info?";
	public static String ADD_PERSONNELACOUNT="http://api.agri-cloud.example/park/index.php/Cloud_app/add_user_staff";
	public static String GETCAMERAS = "http://api.agri-cloud.example/park/index.php/Cloud_app/videolist";

	// 主页
	public static String MAIN_URL = "http://api.agri-cloud.example/park/index.php/cloud_app/newindex";
	// 环境监测
	public static String HUANJINGJIANCE = "http://api.agri-cloud.example/park/index.php/Cloud_app/scene";
	// 农事记录
	public static String NONGSHIJILU = "http://api.agri-cloud.example/park/index.php/Cloud_app/fards";
	// 专家问答
	public static String ZJWD = "http://api.agri-cloud.example/park/index.php/sort/conments?sort=13";

	/**
	 * Points into the app's bundled assets, not the server, so it loads without network access.
	 */
	public static String FW = "file:///android_asset/fw/index.html";

	// 添加设备
	public static String ADDDEVICE = "http://api.agri-cloud.example/park/index.php/Cloud_app/addset";
	//录入农事记录
	public static String POSTNSJL = "http://api.agri-cloud.example/park/index.php/Cloud_app/nsadd";
	//获取农事
	public static String GETFARMWORK = "http://api.agri-cloud.example/park/index.php/cloud_app/getfarm";
	//生成二维码（需要拼场景ID）
	public static String BUILDQRCODE = "http://api.agri-cloud.example/park/index.php/cloud_app/zhuisu?bpid=";
	//下载图片
	public static String DOWNLOAD_IMAGE = "http://img.agri-cloud.example/";
	//编辑园区
	public static String EDITPARK = "http://api.agri-cloud.example/park/index.php/Cloud_app/edit_park";
	//获取园区
	public static String GET_PARKINFO = "http://api.agri-cloud.example/park/index.php/Cloud_app/edit_park_info";
	//下载图标
	public static String WLY_LOGO="http://img.agri-cloud.example/wlylogo.jpg";
	//下载APP
	public static String WLY_DOWNHTML="http://www.agri-cloud.example/zs/wly/index.html";
}
