package com.telvivo.nuoche.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.access.output.QueryMoveCarOutput;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;
import com.telvivo.nuoche.util.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen. One click listener serves every row and picks the action by view id. The
 * plate-binding and request-list rows send users with no username to LoginActivity.
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener {

	private GlobalApp app = null;
	private ImageButton backButton;
	private RelativeLayout login, check_update, version, feedback, bind_chepai,
			ask_list, pingfen;
	private ToggleButton allow_notice;
	private TextView logout_tv, tv;
	private ImageView reddot;

	private QueryMoveCarOutput wmo;
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	private List<ApplyRecordInfo> applymovecarList = new ArrayList<ApplyRecordInfo>();
	private int applyunread = 0;

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			finish();
		} else if (v.getId() == login.getId()) {
			// An empty username means nobody is logged in. In that case this row opens
			// LoginActivity instead of the logout dialog.
			if (!app.getUsername().equals("")) {
				new AlertDialog.Builder(this)
						.setTitle("您将要注销当前账号")
						.setMessage("您确定要注销吗?")
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Logout blanks every stored user field and turns push
										// back on. It then returns to MainActivity with CLEAR_TOP,
										// so the screens above it are dropped.
										app.saveUsername("");
										app.saveUserIID("");
										app.saveName("");
										app.saveMoveCar("");
										app.saveMobileNum("");
										app.saveIsPush(true);
										Intent intent = new Intent(
												SettingActivity.this,
												MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										SettingActivity.this.finish();
									}
								}).show();
			} else {
				Intent i = new Intent();
				i.setClass(this, LoginActivity.class);
				startActivity(i);
			}
		} else if (v.getId() == bind_chepai.getId()) {
			if (app.getUsername().equals("")) {
				Intent i = new Intent();
				i.setClass(this, LoginActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent();
				i.setClass(this, BindChePaiActivity.class);
				startActivity(i);
			}
		} else if (v.getId() == ask_list.getId()) {
			if (app.getUsername().equals("")) {
				Intent i = new Intent();
				i.setClass(this, LoginActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent();
				i.setClass(this, ApplyRecordActivity.class);
				startActivity(i);
			}
		} else if (v.getId() == check_update.getId()) {
			checkUpdate();
		} else if (v.getId() == feedback.getId()) {
			Intent i = new Intent();
			i.setClass(this, FeedbackActivity.class);
			startActivity(i);
		} else if (v.getId() == version.getId()) {
			Intent i = new Intent();
			i.setClass(this, VersionActivity.class);
			startActivity(i);
		} else if (v.getId() == pingfen.getId()) {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		app = BizMgr.getApp(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

        // This runs on every resume, so the red dot picks up replies that arrived while the screen
        // was hidden.
        this.requestNetWork();
	}

	private void requestNetWork() {
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {

			@Override
			public void work() throws Exception {
				wmo = mINuoChe.QueryMoveCarRecord(
						app.getUserIID(),"1");
			}

			@Override
			public void onTaskComplete() {
				// With no result or no list, the red dot and the stored count stay as they were.
				if (wmo == null)
					return;
				if (wmo.getApi() == null)
					return;
				applymovecarList = wmo.getApi();
				// A record counts only when ApplyIsRead is "0" and ReplyMsg is not the literal
				// text "null". For example, three unread records, one with ReplyMsg "null", give
				// 2. Each query counts from zero.
				applyunread = 0;
				for (int i = 0; i < applymovecarList.size(); i++) {
					if (applymovecarList.get(i).getApplyIsRead().equals("0")) {
						if (!applymovecarList.get(i).getReplyMsg()
								.equals("null"))
							applyunread++;
					}
				}
				// The count is stored in the app object so init can show the dot before the next
				// query finishes.
				app.setApplyunread(applyunread);
				if (app.getApplyunread() > 0) {
					reddot.setVisibility(View.VISIBLE);
				} else {
			
					reddot.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Exception ex) {

			}

		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		applyunread=0;
	}
	private void init() {
		backButton = (ImageButton) findViewById(R.id.backButton);
		login = (RelativeLayout) findViewById(R.id.login);
		ask_list = (RelativeLayout) findViewById(R.id.ask_list);
		bind_chepai = (RelativeLayout) findViewById(R.id.bind_chepai);
		check_update = (RelativeLayout) findViewById(R.id.check_update);
		version = (RelativeLayout) findViewById(R.id.version);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		pingfen = (RelativeLayout) findViewById(R.id.pingfen);
		allow_notice = (ToggleButton) findViewById(R.id.toggleButton);
		logout_tv = (TextView) findViewById(R.id.logout_tv);
		tv = (TextView) findViewById(R.id.tv_username);
		reddot = (ImageView) findViewById(R.id.reddot);

		this.backButton.setOnClickListener(this);
		this.login.setOnClickListener(this);
		this.ask_list.setOnClickListener(this);
		this.bind_chepai.setOnClickListener(this);
		this.check_update.setOnClickListener(this);
		this.version.setOnClickListener(this);
		this.feedback.setOnClickListener(this);
		pingfen.setOnClickListener(this);
		// Shows the last stored count at once. The query in onResume refreshes it later.
		if (app.getApplyunread() > 0) {
			reddot.setVisibility(View.VISIBLE);
		} else {
		
			reddot.setVisibility(View.GONE);
		}
		
		// A null or "null" username shows the login label. An empty one keeps the layout's own
		// texts.
		if (app.getUsername() == null || app.getUsername().equals("null")) {
			logout_tv.setText("用户登录");
		} else {
			if (!app.getUsername().equals("")) {
				tv.setText(app.getUsername());
				logout_tv.setText("注销帐号");
			}
		}
		allow_notice.setChecked(app.getIsPush());
		allow_notice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The switch is saved as soon as it changes. Logout sets it back to true.
				app.saveIsPush(isChecked);
			}
		});
		// Built once here and reused for every "no update" result.
		alertDialog = new AlertDialog.Builder(this).setMessage("当前已经是最新版本！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	Dialog alertDialog;

	private void checkUpdate() {
		UpdateUtil updater = new UpdateUtil(this);
		updater.setOnUpdateCallback(new UpdateUtil.IUpdateCallback() {

			@Override
			public void onNoUpdate() {
				// Closing the dialog first means a repeated result shows it again from a fresh
				// state.
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog.show();
			}

			@Override
			public void onNetErr() {
				MsgUtil.ToastShort(SettingActivity.this, "获取更新出错");
			}

			@Override
			public void onCancelUpdate() {

			}
		});
		updater.submit();
	}
}
