/*
 * Shows one move-car request record passed in the launching Intent, in one of two modes chosen by
 * the Intent action. In "from_applyrecord" mode the record is read-only and the app's unread count
 * drops by one. In "from_askapplyrecord" mode the reply's read flag is set on the server and the
 * reply row lay is shown. While that record has no reply, tapping the row opens an arrival-time
 * dialog whose choice becomes a numeric code sent by sendReplyMessage, which may start
 * pushReplytoApple and on success returns to MainActivity. With any other action, onCreate sets no
 * layout and binds nothing.
 */
package com.telvivo.nuoche.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessConfig;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.AccessHttp;
import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.access.output.ApplyMoveCarOutput;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.ui.widget.CustomProgressDialog;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;
import com.telvivo.nuoche.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 申请记录页面的详情
 */
public class ApplyDetailActivity extends BaseActivity implements View.OnClickListener{
	//申请信息记录
	private ApplyRecordInfo ari;
	//界面控件
	DisplayImageOptions options;
	private TextView detail_chepai,detail_time,detail_liuyan,time_choice;
	private ImageView img,backButton;
	private LinearLayout lay;
	//回复选择时间数组
	private String[] times;
	//接口对象
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	//回复后的数据对象
	private ApplyMoveCarOutput reply;
	public CustomProgressDialog progressDialog;
	private GlobalApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		app=BizMgr.getApp(this);
		if(getIntent().getAction()!=null && getIntent().getAction().equals("from_applyrecord")){
			setContentView(R.layout.activity_detailapply);
			//取得intent传过来的数据对象
			ari=(ApplyRecordInfo)getIntent().getSerializableExtra("applyrecord");
			//设置本条记录为已读
			if(savedInstanceState==null&&ari.getApplyIsRead().equals("0")&&!ari.getReplyMsg().equals("null")){
			// Only an unread record that already has a reply counts toward the unread total, so
			// the badge drops by one only under those two checks, once, not again when the screen
			// is recreated. "null" is compared as a literal string here.
			app.setApplyunread(app.getApplyunread()-1);
			}
			init();
			bindata(1);
		}else if(getIntent().getAction()!=null && getIntent().getAction().equals("from_askapplyrecord")){
			setContentView(R.layout.activity_detailapply);
			ari=(ApplyRecordInfo)getIntent().getSerializableExtra("askapplyrecord");
			// The read flag is set on the server asynchronously and not awaited; the local ari
			// keeps its old flag, so the binding below is unaffected.
			setReplyReadStatus(ari);
			init();
			bindata(2);
		}
	}
	//设置回复消息为已读
	private void setReplyReadStatus(final ApplyRecordInfo ari){
		// Only a flag of exactly "0" triggers the call; completion and errors are both ignored, so
		// a failed call leaves the record unread on the server with no message shown.
		if(ari.getReplyIsRead().equals("0")){
			AsyncUtil.invoke(new AsyncUtil.SyncTask(){

				@Override
				public void work() throws Exception {
					mINuoChe.SetAskApplyReadstatus(ari.getId());
				}
				
				@Override
				public void onTaskComplete() {
				}
				@Override
				public void onError(Exception ex) {

				}
				
			});
		}
	}
	/**
	 * 动态绑定数据
	 * flag，来自于那个activity的数据，1：来自于APPlyRecord，2，来自于askedrecord
	 */
	private void bindata(int flag){
		if(flag==1){
				detail_chepai.setText("车牌号："+ari.getCarNO());
				detail_time.setText("时    间："+ari.getCreateTime());
				detail_liuyan.setText("留    言："+ari.getMsgContent());
				GlobalApp.imload.displayImage(ari.getImageUrl(), img, options);
		}else if(flag==2){
			detail_chepai.setText("车牌号："+ari.getCarNO());
			detail_time.setText("时    间："+ari.getCreateTime());
			detail_liuyan.setText("留    言："+ari.getMsgContent());
			GlobalApp.imload.displayImage(ari.getImageUrl(), img, options);
			lay.setVisibility(View.VISIBLE);
			// An empty or literal "null" reply means not yet answered, so the row stays tappable.
			// Otherwise it is locked and its text rebuilt from the code before the first ';', e.g.
			// "10;..." gives minute 10 and the text for 8 minutes.
			if(ari.getReplyMsg().equals("null")||ari.getReplyMsg().equals("")){
				lay.setEnabled(true);
			}else{
				lay.setEnabled(false);
				time_choice.setTextColor(getResources().getColor(R.color.font_username));
				String[] type=ari.getReplyMsg().split(";");
				int minute=Integer.parseInt(type[0]);
				// These are the seven codes that onClick sends; the minutes shown differ from the
				// code, and any other code keeps the layout's default text.
				if(minute==3){
					time_choice.setText("我将于1分钟内到达");
				}else if(minute==5){
					time_choice.setText("我将于3分钟内到达");
				}else if(minute==10){
					time_choice.setText("我将于8分钟内到达");
				}else if(minute==20){
					time_choice.setText("我将于18分钟内到达");
				}else if(minute==25){
					time_choice.setText("我将于23分钟内到达");
				}else if(minute==30){
					time_choice.setText("我将于28分钟内到达");
				}else if(minute==35){
					time_choice.setText("我将于30分钟以上到达");
				}
			}
		}
	}
	private void init() {
		detail_chepai=(TextView)findViewById(R.id.detail_chepai);
		detail_time=(TextView)findViewById(R.id.detail_time);
		detail_liuyan=(TextView)findViewById(R.id.detail_liuyan);
		img=(ImageView)findViewById(R.id.detail_img);
		time_choice=(TextView)findViewById(R.id.time_choice);
		
		lay=(LinearLayout)findViewById(R.id.lay);
		
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		lay.setOnClickListener(this);
		
		// The array order must match the switch in onClick: indexes 0 to 6 map to codes 3, 5, 10,
		// 20, 25, 30 and 35.
		times=getResources().getStringArray(R.array.time_choice);
		
		progressDialog=new CustomProgressDialog(this, getResources().getString(R.string.loading));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==lay.getId()){
			new AlertDialog.Builder(this)
			.setTitle("请选择到达挪车时间")
			.setSingleChoiceItems(times, 0,new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The label comes from times while the code sent comes from the switch, e.g.
					// which 2 shows times[2] and sends "10"; an index outside 0 to 6 sends an
					// empty msg.
					String type=times[which];
					time_choice.setText("我将于"+type+"到达");
					String msg = "";
					switch (which) {
					case 0:
						msg="3";
						break;
					case 1:
						msg="5";
						break;
					case 2:
						msg="10";
						break;
					case 3:
						msg="20";
						break;
					case 4:
						msg="25";
						break;
					case 5:
						msg="30";
						break;
					case 6:
						msg="35";
						break;
					}
					
					
					// The row is locked before the request goes out, so a second reply cannot be
					// chosen. A failed request unlocks it again.
					lay.setEnabled(false);
					time_choice.setTextColor(getResources().getColor(R.color.font_username));
					//调用回复接口	
					dialog.dismiss();
					progressDialog.show();
					sendReplyMessage(msg);

				}
				
				
				
			}
			).show();
		}else if (v.getId() == backButton.getId()) {
			finish();
		}
	}

	/**
	 * 回复申请信息
	 */
	protected void sendReplyMessage(final String msg) {
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {
			
			@Override
			public void work() throws Exception {
				// reply is written on the worker and read in onTaskComplete; the request carries
				// the record id, the chosen code and the user's mobile from the app object.
				reply=mINuoChe.ReplyApplyRecord(ari.getId(),msg,app.getMobile());
			}
			
			@Override
			public void onTaskComplete() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The push starts whenever the reply carries a token other than "" or "null",
				// before and regardless of the success check below.
				if(!reply.getDeviceToken().equals("")&&!reply.getDeviceToken().equals("null")){//如果回复用户是IOS系统，则另外推送给苹果设备
					pushReplytoApple(reply);}
				// Success is recognised only by this exact message text. CLEAR_TOP brings an
				// existing MainActivity forward and closes activities above it in the task, this
				// one included.
				if (reply.getErrMsg().equals("回复申请成功")) {
						Toast.makeText(ApplyDetailActivity.this, reply.getErrMsg(),Toast.LENGTH_SHORT).show();
						//申请信息回复成功后推向MainActivity
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.setClass(ApplyDetailActivity.this,MainActivity.class);
						startActivity(i);
						
						}else {
							Toast.makeText(ApplyDetailActivity.this, reply.getErrMsg(), Toast.LENGTH_SHORT).show();
							// On failure the row is unlocked so another time can be chosen, but
							// the chosen text and grey colour stay.
							lay.setEnabled(true);
						}	
			}
			
			@Override
			public void onError(Exception ex) {
				progressDialog.dismiss();
				lay.setEnabled(true);
				MsgUtil.ToastNetErr(ApplyDetailActivity.this);
			}
		});		
	}
	
	/**
	 * 通过推送接口来回复ios用户的挪车申请信息
	 */
	protected void pushReplytoApple(final ApplyMoveCarOutput reply) {
		AsyncUtil.invoke(new AsyncUtil.SyncTask(){

			@Override
			public void work() throws Exception {
				try {
					// The second ';' field of the reply message becomes the push text and the
					// reply id becomes its content. Any exception, such as a message with no
					// second field, is swallowed by the catch below, so onError never sees it.
					String[] msg = reply.getReplyMsg().split(";");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("statu", "2");
					params.put("msg", msg[1]);
					params.put("content", reply.getId());
					params.put("deviceToken", reply.getDeviceToken());  
					params.put("ServiceName", "MoveCarApplePush");
										
					// The JSON response is parsed only to be logged.
					String json = AccessHttp.post(AccessConfig.PushUrl, params);
					JSONObject obj = new JSONObject(json);
					LogUtil.i("weini", "AccessHttp.get Result" + obj.toString());

				}		
				catch (Exception e) {
				}
			}

			@Override
			public void onTaskComplete() {
				
			}

			@Override
			public void onError(Exception ex) {
				
			}});
		
	}
}
