/*
 * Application subclass that holds the logged-in user's session in memory and mirrors it to the
 * preferences file named in Consts. onCreate first publishes the instance through getInstance,
 * then loads the stored values into their fields, so the in-memory copy starts from the last save.
 * Each save method updates the field first, then writes and commits the same key that the matching
 * getter reads. It also records the package version and sets up the shared ImageLoader.
 * getInstance returns null until onCreate has run.
 */
package com.telvivo.nuoche.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telvivo.nuoche.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GlobalApp extends Application{
	
	private String username="";
	private String userIID="";
	private String name="";
	private String mobile="";
	private String chepaihao="";
	private boolean ispush=true;
	/**
	 * Kept only in memory: no preference key backs it, so it goes back to 0 each time the process
	 * starts.
	 */
	private int applyunread=0;
	/**
	 * Set only in init from the package info; if that lookup fails, versionCode stays 0 and
	 * versionName stays null.
	 */
	private int versionCode;
	private String versionName;
	private static GlobalApp mInstance = null;
	/**
	 * Written by ConnectionChangeReceiver.checkNetState; getIsNeting refreshes it before returning
	 * it.
	 */
	public boolean isNeting=true;
	/**
	 * Refers to the ImageLoader singleton that init configures, so it is only usable once onCreate
	 * has run.
	 */
	public static ImageLoader imload=ImageLoader.getInstance();
	
	public static GlobalApp getInstance() {
		return mInstance;
	}
	public boolean isIspush() {
		return ispush;
	}
	public void setIspush(boolean ispush) {
		this.ispush = ispush;
	}
	public int getApplyunread() {
		return applyunread;
	}
	public void setApplyunread(int applyunread) {
		this.applyunread = applyunread;
	}
	
	public String getChepaihao() {
		return chepaihao;
	}
	public void setChepaihao(String chepaihao) {
		this.chepaihao = chepaihao;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserIID() {
		return userIID;
	}
	public void setUserIID(String userIID) {
		this.userIID = userIID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	/**
	 * Runs the Wi-Fi and mobile check synchronously on every call, so the result reflects the
	 * current state rather than the last broadcast.
	 */
	public boolean getIsNeting() {
		ConnectionChangeReceiver.checkNetState(this.getApplicationContext());
		return isNeting;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the preferences are loaded, so getInstance works from this point on.
		mInstance = this;
		setUserIID(getLoginUserIID());
		setUsername(getLoginUsername());
		setName(getFullName());
		setMobile(getMobileNum());
		setChepaihao(getMoveCar());
		// The stored flag replaces the field's initial true; if it was never saved, the value
		// comes from PreferencesUtil.getBoolean's default.
		setIspush(getIsPush());
        init();
	}
	
	private void init() {
        PackageManager pm = getPackageManager();
        try {
            // Flags of 0 ask for no extra package data; only the version fields are read.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
            /**
			 * 初始化图片加载.
			 */
        	// 初始化配置
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
	    	.writeDebugLogs()
	    	.build();
	    	
			// This sits inside the try, so if the package lookup throws, the loader is never
			// configured.
			ImageLoader.getInstance().init(config);	
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
	/**
	 * onCreate reads this USER_NAME key back through getLoginUsername.
	 */
	public  void saveUsername(String Username){
		setUsername(Username);
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		pre.save(Consts.PRE_KEY_USER_NAME, Username);
		pre.commit();
	}
	public  void saveIsPush(boolean ispush){
		setIspush(ispush);
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		pre.saveBoolean(Consts.PRE_KEY_ISPUSH, ispush);
		pre.commit();
	}
	/**
	 * Reads from preferences on every call rather than from the field; NuoCheService calls it on
	 * each check.
	 */
	public  boolean getIsPush(){
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		return pre.getBoolean(Consts.PRE_KEY_ISPUSH);
	}
	public  void saveMobileNum(String mobile){
		setMobile(mobile);
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		pre.save(Consts.PRE_KEY_USER_MOBILE, mobile);
		pre.commit();
	}
	public String getMobileNum(){
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		return pre.getValue(Consts.PRE_KEY_USER_MOBILE);
	}
	public  void saveMoveCar(String movecar){
		setChepaihao(movecar);
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		pre.save(Consts.PRE_KEY_CHEPAIHAO, movecar);
		pre.commit();
	}
	/**
	 * onCreate copies this CHE_PAI value into chepaihao.
	 */
	public String getMoveCar(){
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		return pre.getValue(Consts.PRE_KEY_CHEPAIHAO);
	}
	//取得登录用户名
	public String getLoginUsername() {
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		return pre.getValue(Consts.PRE_KEY_USER_NAME);
	}
	//取得登录用户Id
	public String getLoginUserIID() {
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		return pre.getValue(Consts.PRE_KEY_USER_IID);
	}
	//保存登录用户Id
	public  void saveUserIID(String userID){
		setUserIID(userID);
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		pre.save(Consts.PRE_KEY_USER_IID, userID);
		pre.commit();
	}
	public String getFullName(){
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		return pre.getValue(Consts.PRE_KEY_NAME);
	}
	public  void saveName(String name){
		setName(name);
		PreferencesUtil pre=new PreferencesUtil(this,Consts.PREFERNCES_FILE_NAME);
		pre.save(Consts.PRE_KEY_NAME, name);
		pre.commit();
	}
	 /**
	  * Needs the view's window token, so the view must be attached to a window; HIDE_NOT_ALWAYS
	  * leaves the keyboard showing if the user forced it open.
	  */
	 public static void hideInputMethod(View v) {
			InputMethodManager inputManager = (InputMethodManager) v
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
}
