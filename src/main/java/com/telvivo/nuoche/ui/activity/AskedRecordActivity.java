/*
 * Lists the move-car requests other users sent to the current user, loaded with query type "2" on
 * every resume. It uses the same layout as ApplyRecordActivity, with its own title. A tap outside
 * delete mode marks an unread reply flag as read and always opens ApplyDetailActivity in reply
 * mode, which decides whether a reply can still be chosen. The list is sorted by ApplyRecordInfo's
 * own ordering when bound and when delete mode ends. The edit button toggles delete mode by
 * rebuilding the adapter.
 */
package com.telvivo.nuoche.ui.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.access.output.QueryMoveCarOutput;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.ui.adapter.AskedApplyListAdapter;
import com.telvivo.nuoche.ui.widget.CustomProgressDialog;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AskedRecordActivity extends BaseActivity implements View.OnClickListener{
	//通知的ID
	static final int NOTIFY_ID=4400;
	//界面控件
	private TextView edit_delete,title_activity;
	private ImageView backButton ;
	//被申请记录的列表控件
	private ListView lv;
	//删除勾的状态判断
	private boolean isDelete;
	//接口对象
	private INuoChe mINuoChe= AccessFactory.getINuoChe();
	private AskedApplyListAdapter ala;
	//被挪车申请记录表集合
	private List<ApplyRecordInfo> applyList=new ArrayList<ApplyRecordInfo>();
	//查看后台信息，即被申请挪车信息
	private QueryMoveCarOutput qmo;
	
	private GlobalApp app;
	public CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyrecord);
		app=BizMgr.getApp(this);
		init();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					final int position, long id) {
				
				// In delete mode, taps are ignored.
				if(!isDelete){//如果不是在删除状态

					// The entry in applyList is not updated, so the detail screen gets the record
					// still flagged "0" and issues the same read call again; both calls ignore
					// results and errors.
					if(applyList.get(position).getReplyIsRead().equals("0")){
						NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancel(NOTIFY_ID);
						AsyncUtil.invoke(new AsyncUtil.SyncTask() {
							
							
							@Override
							public void work() throws Exception {
								mINuoChe.SetAskApplyReadstatus(applyList.get(position).getId());
							}
							
							@Override
							public void onTaskComplete() {}

							@Override
							public void onError(Exception ex) {
								
							}
						});
					}
					
						// The action "from_askapplyrecord" and the key "askapplyrecord" must match
						// what ApplyDetailActivity checks, or it binds nothing.
						Intent i=new Intent();
						i.setClass(AskedRecordActivity.this, ApplyDetailActivity.class);
						Bundle b=new Bundle();
						b.putSerializable("askapplyrecord",applyList.get(position));
						i.putExtras(b);
						i.setAction("from_askapplyrecord");
						startActivity(i);
						
					
				}
			}
			
		});
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData() {
		if(applyList!=null&&applyList.size()>0){
			edit_delete.setEnabled(true);
			// Sorting happens in place on the list taken from qmo, and only when it has entries.
			Collections.sort(applyList);
		}
		// Set even for an empty list, so that the rows shown are always those of applyList.
		ala=new AskedApplyListAdapter(this,applyList, isDelete);
		lv.setAdapter(ala);
		
	}
	private void init() {
		title_activity=(TextView)findViewById(R.id.title_activity);
		edit_delete=(TextView)findViewById(R.id.edit_delete);
		progressDialog=new CustomProgressDialog(this, getResources().getString(R.string.loading2));
		lv=(ListView)findViewById(R.id.list_applyrecord);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		
		// The shared layout's title is replaced here.
		title_activity.setText("被请求挪车消息");
		edit_delete.setOnClickListener(this);
	}

@Override
protected void onResume() {
	super.onResume();
	// Without network only a toast is shown and no request is made.
	if(!app.getIsNeting()){
		Toast.makeText(this, getResources().getString(R.string.err_net),
				Toast.LENGTH_SHORT).show();
	}else{
		progressDialog.show();
		requestNetwork();
	}
}
	//从网络服务取数据
	private void requestNetwork() {
		// Type "2" selects requests addressed to this user; ApplyRecordActivity asks for "1".
		AsyncUtil.invoke(
				new AsyncUtil.SyncTask() {
					@Override
					public void work() throws Exception {
						//取得远程数据
						qmo=mINuoChe.QueryMoveCarRecord(app.getUserIID(),"2");
						
					}

					@Override
					public void onTaskComplete() {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						// On a null result the old list and adapter stay as they were, and edit is
						// disabled.
						if(qmo==null||qmo.getApi()==null){//如果返回的对象为null
							edit_delete.setEnabled(false);
							Toast.makeText(AskedRecordActivity.this, "无被挪车申请记录。", Toast.LENGTH_LONG).show();
						}else{
							applyList=qmo.getApi();
							//绑定数据
							bindData();
						}
					}

					@Override
					public void onError(Exception ex) {
						progressDialog.dismiss();
						MsgUtil.ToastNetErr(AskedRecordActivity.this);
					}
				});
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==edit_delete.getId()){
			if(!isDelete){
				Toast.makeText(this, "点击红色删除按钮，删除本条记录。", Toast.LENGTH_LONG).show();
				edit_delete.setText("完成");
				isDelete=true;
				ala=new AskedApplyListAdapter(this, applyList, isDelete);
				lv.setAdapter(ala);
			}else {
				isDelete=false;
				// Only leaving delete mode re-sorts before the adapter is rebuilt; entering delete
				// mode keeps the current order.
				Collections.sort(applyList);
				ala=new AskedApplyListAdapter(this, applyList, isDelete);
				lv.setAdapter(ala);
				edit_delete.setText("编辑");
			}
		}else if (v.getId() == backButton.getId()) {
			finish();
		}
	}
}
