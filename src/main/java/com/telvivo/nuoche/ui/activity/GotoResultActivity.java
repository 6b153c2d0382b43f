/*
 * Shows the state of a move-car request in one of three modes chosen by the launching intent's
 * action. A new request gets a count-up of seconds waited, and a record opened from a notification
 * or the record list gets a countdown to the other party's promised arrival, read from its reply
 * message. Two TimerTasks post message codes 0 and 1 once per second to a main-thread Handler,
 * which updates the shared times counter and the labels; onDestroy cancels the timer. The arrived
 * buttons report completion in the background, then alertDialog() either asks the user to bind a
 * plate number or leaves the screen.
 */
package com.telvivo.nuoche.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.util.AsyncUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 移车倒计时类
 * 
 */
public class GotoResultActivity extends BaseActivity implements View.OnClickListener {

	private Button havedone;
	private Button havedone2;
	private Button noidea;
	private ImageView backButton;
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	/**
	 * Record id used by the completion call; it comes from the intent extra or from the
	 * ApplyRecordInfo, depending on the mode.
	 */
	private String Id = "";
	/**
	 * Seconds counter shared by both tasks: it counts up from 0 while waiting, or counts down from
	 * the promised minutes times 60.
	 */
	private int times = 0;
	private int minute = 0;
	private Timer timer;
	private TextView wait_tv, tv_msg;
	private ApplyRecordInfo ari;
	private GlobalApp app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gotoresult);
		app = BizMgr.getApp(this);
		init();
		bindData();
	}

	private void bindData() {
		if (getIntent().getAction().equals("from_WantMoveCar")) {// 我要移车返回
			Id = getIntent().getStringExtra("Id");
			// The timer runs as a daemon and its first tick is immediate, so the label shows 1
			// second at once.
			timer = new Timer(true);
			timer.schedule(waitTask, 0, 1000);
		} else if (getIntent().getAction().equals("from_notifation")) {// 个信返回
			ari = (ApplyRecordInfo) getIntent().getSerializableExtra("applyrecordinfo");
			setApplyReadStatus(ari);
			// The local unread count is lowered only for a record still flagged "0"; the server
			// flag is set by the async call above.
			if (ari.getApplyIsRead().equals("0"))
				app.setApplyunread(app.getApplyunread() - 1);
			Id = ari.getId();
			if (!ari.getReplyMsg().equals("")) {
				// The reply message is read as minutes;notice, so "10;on my way" gives minute 10
				// and times 600 seconds.
				String[] type = ari.getReplyMsg().split(";");
				minute = Integer.parseInt(type[0]);
				times = minute * 60;
				String notice = type[1];
				tv_msg.setText(notice);
				// Promises of more than 30 minutes get no countdown: the label is hidden and a
				// fixed apology is shown instead.
				if (minute <= 30) {
					timer = new Timer(true);
					timer.schedule(countdownTask, 0, 1000);
				} else {
					wait_tv.setVisibility(View.INVISIBLE);
					tv_msg.setText("没有什么比“拯救世界”更重要的事了，请原谅我" + 30 + "分钟之后赶到！你的包涵我铭记于心！");
				}
			}

		} else if (getIntent().getAction().equals("from_applyrecord2")) {// 申请记录2
			ari = (ApplyRecordInfo) getIntent().getSerializableExtra("applyrecordinfo2");
			long minutes = getIntent().getLongExtra("minutes", 0);
			Id = ari.getId();
			String[] type = ari.getReplyMsg().split(";");
			minute = Integer.parseInt(type[0]);
			// The minutes extra is subtracted to give the time left. For example, a promise of 20
			// with 5 passed gives 15 and times 900. A result of zero or less, or one above 30,
			// skips the countdown.
			int alertminutes = (int) (minute - minutes);
			times = alertminutes * 60;
			String notice = type[1];
			tv_msg.setText(notice);
			if (alertminutes <= 30 && alertminutes > 0) {
				timer = new Timer(true);
				timer.schedule(countdownTask, 0, 1000);
			} else {
				wait_tv.setVisibility(View.INVISIBLE);
				tv_msg.setText("没有什么比“拯救世界”更重要的事了，请原谅我" + 30 + "分钟之后赶到！你的包涵我铭记于心！");

			}

		}

	}

	@Override
	protected void onDestroy() {
		// timer stays null when neither task was started, so the check is needed before cancel.
		if (timer != null)
			timer.cancel();
		super.onDestroy();

	}

	private void init() {
		havedone = (Button) findViewById(R.id.button_havedone);
		wait_tv = (TextView) findViewById(R.id.wait_tv);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		havedone2 = (Button) findViewById(R.id.have_done);
		noidea = (Button) findViewById(R.id.noidea);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		havedone.setOnClickListener(this);
		havedone2.setOnClickListener(this);
		noidea.setOnClickListener(this);

	}

	/**
	 * Timer tasks run on the timer's thread, so they only post a message and leave every view
	 * update to the handler on the main thread.
	 */
	TimerTask waitTask = new TimerTask() {

		public void run() {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	};
	TimerTask countdownTask = new TimerTask() {

		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);

		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				times++;

				// 显示已等待时长 times
				String time = String.format(getResources().getString(R.string.wait_time), times);

				wait_tv.setText(time);

			} else if (msg.what == 1) {
				// The timeout state is entered only when times is exactly 0, and it swaps the
				// arrived button for the two follow-up buttons. The decrement below still runs, so
				// later ticks show values below zero and do not enter this branch again.
				if (times == 0) {// 超时
					wait_tv.setVisibility(View.INVISIBLE);
					havedone.setVisibility(View.GONE);
					havedone2.setVisibility(View.VISIBLE);
					noidea.setVisibility(View.VISIBLE);

					tv_msg.setText("说好的" + minute + "分钟内呢...人与人之间最基本的信任呢...还好有我陪你！再等一会儿吧~");

				}
				times--;

				// 显示剩余时长 times
				String time = String.format(getResources().getString(R.string.ontheway), times);
				wait_tv.setText(time);

			}

		};
	};

	// 返回
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back from the record list just closes, returning to that list; the other modes bring
			// MainActivity to the top of the task and close this screen.
			if (getIntent().getAction().equals("from_applyrecord2")) {
				this.finish();
			} else {
				Intent i = new Intent();
				i.setClass(GotoResultActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				GotoResultActivity.this.finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	// 把申请未读状态置为已读
	private void setApplyReadStatus(final ApplyRecordInfo ari) {
		if (ari.getApplyIsRead().equals("0")) {
			AsyncUtil.invoke(new AsyncUtil.SyncTask() {

				@Override
				public void work() throws Exception {
					mINuoChe.SetApplyReadstatus(ari.getId());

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

	@Override
	public void onClick(View v) {
		// Completion is sent in the background and its result is ignored; the dialog or navigation
		// runs at once, without waiting for it.
		if (v.getId() == havedone.getId() || v.getId() == havedone2.getId()) {
			// 对方已到达
			AsyncUtil.invoke(new AsyncUtil.SyncTask() {

				@Override
				public void work() throws Exception {
					mINuoChe.CompletedMoveCar(Id);

				}

				@Override
				public void onTaskComplete() {
				}

				@Override
				public void onError(Exception ex) {
				}

			});
			alertDialog();

		} else if (v.getId() == noidea.getId()) {
			alertDialog();
		} else if (v.getId() == backButton.getId()) {
			Intent i = new Intent();
			i.setClass(GotoResultActivity.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			GotoResultActivity.this.finish();
		}

	}

	/**
	 * 判断车牌号
	 */
	private void alertDialog() {
		// A plate number that is empty or the text "null" counts as unbound and leads to the
		// binding prompt.
		if (app.getChepaihao().equals("") || app.getChepaihao().equals("null")) {
			new AlertDialog.Builder(this).setTitle("提交成功").setMessage("为了您和他人的方便，也请绑定下您的车牌号吧！")
					.setPositiveButton("前往绑定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							{
								Intent i = new Intent();
								i.setClass(GotoResultActivity.this, BindChePaiActivity.class);
								startActivity(i);
								GotoResultActivity.this.finish();
							}

						}
					}).setNegativeButton("暂不绑定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent i = new Intent();
							i.setClass(GotoResultActivity.this, MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							GotoResultActivity.this.finish();
						}
					}).create().show();

		} else {
			if (getIntent().getAction().equals("from_applyrecord2")) {// 申请记录2
				this.finish();
			} else {
				Intent i = new Intent();
				i.setClass(GotoResultActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				GotoResultActivity.this.finish();
			}
		}
	}

}
