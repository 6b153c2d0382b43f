/*
 * Lists the move-car requests the current user has sent, reloading them from the server with query
 * type "1" every time the screen resumes. A tap outside delete mode first marks an unread,
 * answered record as read. It then opens GotoResultActivity while the promised arrival time has
 * not yet passed, and ApplyDetailActivity otherwise. The edit button toggles delete mode by
 * rebuilding the adapter with isDelete, and row taps do nothing in that mode. applyList, qmo and
 * isDelete are shared between the network callbacks, the tap handler and the edit button.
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
import com.telvivo.nuoche.ui.adapter.ApplyListAdapter;
import com.telvivo.nuoche.ui.widget.CustomProgressDialog;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;
import com.telvivo.nuoche.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请记录页
 */

public class ApplyRecordActivity extends BaseActivity implements
		View.OnClickListener {

	// 通知的ID
	static final int NOTIFY_ID = 4400;
	// 界面控件
	private TextView edit_delete;
	private ListView lv;
	private ImageView backButton;

	// 删除的判断
	private boolean isDelete;
	// 接口对象
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	private ApplyListAdapter ala;
	// 申请记录表
	private List<ApplyRecordInfo> applyList = new ArrayList<ApplyRecordInfo>();

	private QueryMoveCarOutput qmo;

	private GlobalApp app;

	public CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyrecord);
		app = BizMgr.getApp(this);
		init();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					final int position, long id) {

				if (!isDelete) {// 如果不是在删除状态

					// A record counts as unread only once it has a reply, the same test
					// ApplyDetailActivity uses for the unread count. Notification 4400 is
					// cancelled, the same id AskedRecordActivity cancels, and the server call's
					// result and errors are ignored.
					if (applyList.get(position).getApplyIsRead().equals("0")
							&& !applyList.get(position).getReplyMsg()
									.equals("null")) {
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancel(NOTIFY_ID);
						AsyncUtil.invoke(new AsyncUtil.SyncTask() {
							@Override
							public void work() throws Exception {
								mINuoChe.SetApplyReadstatus(applyList.get(
										position).getId());
							}

							@Override
							public void onTaskComplete() {
							}

							@Override
							public void onError(Exception ex) {

							}
						});
					}

					// Both reply fields must hold something other than the literal "null" before
					// the timed check runs.
					if (!applyList.get(position).getReplyMsg()
							.equals("null")
							&& !applyList.get(position).getReplyTime()
									.equals("null")) {
						// 从ReplyMsg中取出回复的分钟数，与回复时间到现在的分钟差比较，
						// 未超过则进入GotoResultActivity，否则进入详情页
						String[] min = applyList.get(position).getReplyMsg()
								.split(";");
						int mins;
						// A leading zero in the code is stripped before parsing, e.g. "05" becomes
						// 5.
						if (min[0].subSequence(0, 1).equals("0")) {
							mins = Integer.parseInt(min[0].substring(1));
						} else {
							mins = Integer.parseInt(min[0]);
						}

						// Example: a reply code of 10 with 4 minutes elapsed since the reply time
						// opens GotoResultActivity with minutes 4; at 10 or more minutes elapsed
						// it opens the detail page.
						long minutes = TimeUtil.MinutesBetween(
								TimeUtil.TimetoDate(System
										.currentTimeMillis()), applyList.get(
										position).getReplyTime());

						if (minutes < mins) {
							Intent i = new Intent();
							i.setClass(ApplyRecordActivity.this,
									GotoResultActivity.class);
							Bundle b = new Bundle();
							// The key "applyrecordinfo2", the action "from_applyrecord2" and the
							// long extra "minutes" are what GotoResultActivity receives.
							b.putSerializable("applyrecordinfo2",
									applyList.get(position));
							i.putExtra("minutes", minutes);
							i.putExtras(b);
							i.setAction("from_applyrecord2");
							startActivity(i);

						} else {
							// ApplyDetailActivity binds only for the exact action
							// "from_applyrecord" with the record under "applyrecord".
							Intent i = new Intent();
							i.setClass(ApplyRecordActivity.this,
									ApplyDetailActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("applyrecord",
									applyList.get(position));
							i.putExtras(b);
							i.setAction("from_applyrecord");
							startActivity(i);
						}
					} else {
						Intent i = new Intent();
						i.setClass(ApplyRecordActivity.this,
								ApplyDetailActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("applyrecord",
								applyList.get(position));
						i.putExtras(b);
						i.setAction("from_applyrecord");
						startActivity(i);
					}
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without network only a toast appears, and the list keeps its earlier rows.
		if (!app.getIsNeting()) {
			Toast.makeText(this, getResources().getString(R.string.err_net),
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.show();
			requestNetwork();
		}
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {

		// An empty result leaves the edit button as it was; the list always shows applyList, so a
		// tapped position indexes what is shown.
		if (applyList != null && applyList.size() > 0) {
			edit_delete.setEnabled(true);
		}	
		// Passing the current isDelete keeps delete mode across a reload.
		ala = new ApplyListAdapter(this, applyList, isDelete);
		lv.setAdapter(ala);
	}

	private void init() {

		edit_delete = (TextView) findViewById(R.id.edit_delete);
		lv = (ListView) findViewById(R.id.list_applyrecord);
		edit_delete.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		progressDialog = new CustomProgressDialog(this, getResources()
				.getString(R.string.loading2));
	}

	// 从网络服务取数据
	private void requestNetwork() {
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {
			@Override
			public void work() throws Exception {
				qmo = mINuoChe.QueryMoveCarRecord(app.getUserIID(), "1");

			}

			@Override
			public void onTaskComplete() {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// A null result leaves applyList and the adapter as they were, so rows from an
				// earlier load stay visible while edit is disabled.
				if (qmo == null || qmo.getApi() == null) {
					edit_delete.setEnabled(false);
					Toast.makeText(ApplyRecordActivity.this, "无挪车申请记录。", Toast.LENGTH_LONG).show();

					

				} else {
					applyList = qmo.getApi();
					bindData();
				}
			}

			@Override
			public void onError(Exception ex) {
				progressDialog.dismiss();
				MsgUtil.ToastNetErr(ApplyRecordActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == edit_delete.getId()) {
			// Each toggle replaces the adapter over the same applyList with the new flag, and the
			// label switches between "完成" and "编辑".
			if (!isDelete) {
				Toast.makeText(this, "点击红色删除按钮，删除本条记录。", Toast.LENGTH_LONG)
						.show();
				edit_delete.setText("完成");
				isDelete = true;
				ala = new ApplyListAdapter(this, applyList, isDelete);
				lv.setAdapter(ala);
			} else {
				isDelete = false;
				ala = new ApplyListAdapter(this, applyList, isDelete);
				lv.setAdapter(ala);
				edit_delete.setText("编辑");
			}
		} else if (v.getId() == backButton.getId()) {
			finish();
		}
	}
}
