/*
 * Background service that polls for new move-car messages and alerts the user. onCreate starts one
 * worker thread that runs until quit is set: on each pass it calls CheckData if the network is up
 * and a user id is stored, then sleeps ten seconds. Bound clients can start the same check through
 * NuocheBinder.GetNuocheData. CheckData fetches one ApplyRecordInfo, and if one arrives and push
 * is on, it posts a notification and broadcasts the record. onDestroy sets quit, and the loop
 * tests it before its next pass.
 */
package com.telvivo.nuoche.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.ui.activity.ApplyDetailActivity;
import com.telvivo.nuoche.ui.activity.GotoResultActivity;

/**
 * 挪车服务
 * 
 */
public class NuoCheService extends Service {

	/**
	 * Obtained once, when the service instance is created.
	 */
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	/**
	 * A fixed id, so each new notification replaces the previous one instead of adding another.
	 */
	final static int NOTIFY_ID = 4400;
	GlobalApp app = null;
	Context context;
	/**
	 * Volatile so the worker thread sees the write made by onDestroy.
	 */
	private volatile boolean quit = false;
	/**
	 * Makes sure this instance starts at most one polling thread.
	 */
	private boolean isStart=false;
	private NuocheBinder  nuocheBinder = new NuocheBinder();

	

	@Override
	public void onCreate() {
		if (app == null)
			app = BizMgr.getApp(this);
		if(isStart==false){  
		isStart=true;
		context = getApplicationContext();

		new Thread() {
			public void run() {
				try {
					while (!quit) {
						try {
							// 先检查网络
							String userIID = app.getUserIID();
							// getIsNeting runs a fresh connectivity check; with a null or empty
							// user id the request is skipped, but the thread still sleeps.
							if (app.getIsNeting()
									&& userIID != null && !userIID.equals(""))
								CheckData();
							// 睡眠10秒
							Thread.sleep(10 * 1000);

						} catch (Exception e) {
							 // Catching inside the loop means one failed poll, including an
							 // interrupted sleep, does not end the thread.
							 System.out.println(e.getMessage());
						}
					}
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}
			}
		}.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return nuocheBinder;
	}
	
	public class NuocheBinder extends Binder {
		
		public NuoCheService getInfoService(){
			return NuoCheService.this;
			
		}
		//主动调用请求消息列表更新
		public void GetNuocheData(){
			// 先检查网络
			if (app.getIsNeting()){
				// Runs on the caller's thread, and unlike the poll loop it does not check for a
				// stored user id.
				CheckData();
			}
			
			
		}
		
		
	}

	public void CheckData() {
		ApplyRecordInfo ari = mINuoChe.GetNewMessage(app.getUserIID());
		// A null result means nothing new; when push is off, the record is dropped and neither
		// notified nor broadcast.
		if (ari != null && app.getIsPush()) {
			CreatNotify(ari);
			sendBroadcast(ari);
		}
	}

	private void sendBroadcast(ApplyRecordInfo ari) {
		// Receivers registered for this action get the record under the from_broadcast key.
		Intent noticeIntent = new Intent("com.telvivo.nuoche.RECEIVER");
		Bundle b = new Bundle();
		b.putSerializable("from_broadcast", ari);
		noticeIntent.putExtras(b);
		sendBroadcast(noticeIntent);
	}

	public void CreatNotify(ApplyRecordInfo ari) {

		try {
			// If the current user is the record's reply user, a tap opens ApplyDetailActivity;
			// otherwise it opens GotoResultActivity. Each gets the record in its extras and its
			// own action.
			Intent myIntent;
			// 开始createIntent
			if(app.getUserIID().equals(ari.getReplyUserId())){
				// 点击notify显示的页面
		        myIntent= new Intent(context,ApplyDetailActivity.class);
		        Bundle b = new Bundle();
				b.putSerializable("askapplyrecord",ari);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.putExtras(b);
				myIntent.setAction("from_askapplyrecord");
			}
			else{
				// 点击notify显示的页面
			     myIntent = new Intent(context,GotoResultActivity.class);
				 Bundle b = new Bundle();
				 b.putSerializable("applyrecordinfo", ari);
				 myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 myIntent.putExtras(b);
				 myIntent.setAction("from_notifation");
			}
			 
			 // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for the same
			 // target and action is reused, and its extras are replaced with the latest record.
			 PendingIntent pi = PendingIntent.getActivity(context, 0, myIntent,
			 PendingIntent.FLAG_UPDATE_CURRENT);
			 // 结束createIntent
			 // ----------------------------------------------
			 Notification notify = new Notification();
			 notify.icon = R.drawable.ic_launcher;
			 notify.tickerText = "芜湖挪车最新通知";
			 notify.when = System.currentTimeMillis();
			 notify.defaults = Notification.DEFAULT_ALL; // 系统默认声音,闪光和震动.
			 notify.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动去除在通知栏的显示
			 notify.contentIntent = pi;
			 notify.extras.putString(Notification.EXTRA_TITLE, "芜湖挪车最新通知");
			 notify.extras.putString(Notification.EXTRA_TEXT, "有新的通知到达，点击查看");
			 
			 NotificationManager notificationManager = (NotificationManager)
			 getSystemService(NOTIFICATION_SERVICE);
			
			 notificationManager.notify(NOTIFY_ID, notify); // 通过通知管理器来发起通知。
			 // ----------------------------------------------
			 } catch (Exception e) {
			 System.err.println(e.getMessage());
			 }
			
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		quit = true;
	}

}
