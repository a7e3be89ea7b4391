/*
 * Process-wide mutable location settings: the coordinate type, millisecond timings and feature
 * flags, which BDLocationModule writes and stopUpdatingLocation resets.
 */
package com.example.uniplugin_bdlocal;

public class Constance {

 public static String coorType = "bd09ll";//百度坐标系


 /**
  * 定位间隔
  */
 public static int locationInterval = 10 * 1000;
 /**
  * 定位超时时间
  */
 public static int locationTimeout = 5 * 1000;
 /**
  * 逆地址超时时间
  */
 public static int reGeocodeTimeout = 5 * 1000;
 /**
  * 是否需要逆地址解析
  */
 public static boolean isNeedAddress = false;
 /**
  * 是否设置定位到卫星 定位
  */
 public static boolean openGps = false;

 /**
  * 启动gnss定位，包含卫星定位卫星个数、航向信息、海拔
  */
 public static boolean openGnss = false;

}
