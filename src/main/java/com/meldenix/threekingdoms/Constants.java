/*
 * Static strings shared across the app: coop, version and platform hold fixed values, while the
 * eight device fields start empty until something assigns them at runtime.
 */
package com.meldenix.threekingdoms;

//设备与版本信息，由initMobile读取，getMobileInfo发给游戏
public class Constants {
	public static String coop = "xiaomi";
	public static String version = "1.0";
	public static String platform = "android";

	public static String imei = "";
	public static String imsi = "";
	public static String mobilenum = "";
	public static String mac = "";
	public static String network = "";
	public static String device = "";
	public static String serialNo = "";
	public static String androidid = "";
}
