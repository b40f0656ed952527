/*
 * Holds shared constants: a five-element weight array and three map coordinate-type identifier
 * strings.
 */
package com.gallavik.wly.service;

public class Utils {
	public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};
	  // 百度经纬度坐标系
    public final static String CoorType_BD09LL = "bd09ll";
  
    // 百度墨卡托坐标系
    public final static String CoorType_BD09MC = "bd09";
  
    //（谷歌、高德坐标系）
    public final static String CoorType_GCJ02 = "gcj02";

}
