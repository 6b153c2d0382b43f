/*
 * Holds the preferences file name and the keys under which GlobalApp saves the login id, user
 * name, full name, mobile number, plate and push flag.
 */
package com.telvivo.nuoche.core;

public class Consts {
	// 偏好设置文件名
	public static final String PREFERNCES_FILE_NAME = "im";
    public static final String PRE_KEY_NAME = "NAME";
    public static final String PRE_KEY_USER_IID = "USER_IID";
    public static final String PRE_KEY_CHEPAIHAO = "CHE_PAI";
    public static final String PRE_KEY_CLICKTIME= "CLICK_TIME";
    public static final String PRE_KEY_USER_MOBILE = "MOBILE";
    public static final String PRE_KEY_USER_NAME ="USER_NAME";
    public static final String PRE_KEY_ISPUSH ="IS_PUSH";
}
