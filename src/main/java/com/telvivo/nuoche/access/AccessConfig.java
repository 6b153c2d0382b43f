/*
 * Holds the server URLs, built once at class load from the two system properties, and a check code
 * kept in a static field for the whole process.
 */
package com.telvivo.nuoche.access;

/**
 * Server addresses. The system properties nuoche.server and nuoche.push point a run at another
 * server, such as the stand-in on this machine.
 */
public class AccessConfig {
	public static final String ServerUrl = System.getProperty("nuoche.server", "http://www.carservice.example/");
	// 所有接口调用的地址
	public static final String ServiceUrl = ServerUrl + "Service.ashx";
	public static final String UpdateUrl = ServiceUrl;
	// "tel" is replaced with the phone number
	public static final String GetCheckDateURL = ServerUrl + "CheckCode.ashx?Mobile=tel";
	// 苹果设备推送地址
	public static final String PushUrl = System.getProperty("nuoche.push", "http://ios.push.example/Default.ashx");

	/**
	 * Starts empty and is shared by the whole process; each setCheckCode replaces it.
	 */
	private static String checkCode = "";

	public static String getCheckCode() {
		return checkCode;
	}

	public static void setCheckCode(String code) {
		checkCode = code;
	}
}
