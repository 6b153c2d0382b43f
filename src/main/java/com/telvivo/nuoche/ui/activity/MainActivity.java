/*
 * Home screen with three entries: the move request, the received requests (login first when no
 * user is kept) and settings. It stays bound to NuoCheService for its whole life. Once bound, each
 * resume asks the binder for new data in the background. While resumed it listens for the RECEIVER
 * broadcast and adds the hongdian drawable to the received-requests entry when a record is
 * addressed to the logged-in user; opening that entry clears the mark.
 */
package com.telvivo.nuoche.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.service.NuoCheService;
import com.telvivo.nuoche.util.AsyncUtil;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private View lay_apply, lay_beiapply, zhuxiao;
	private TextView beinuoche;
	private GlobalApp app = null;
	// Null until the service is connected
	private NuoCheService.NuocheBinder nuocheBinder;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			nuocheBinder = (NuoCheService.NuocheBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			nuocheBinder = null;
		}
	};

	// 收到发给本用户的挪车申请时，标记被请求挪车
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ApplyRecordInfo ari = (ApplyRecordInfo) intent.getSerializableExtra("from_broadcast");
			// The session's IID is compared with the record's ReplyUserId, so an empty or
			// different ReplyUserId leaves the entry unmarked.
			if (app.getUserIID().equals(ari.getReplyUserId())) {
				beinuoche.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hongdian, 0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = BizMgr.getApp(this);
		lay_apply = findViewById(R.id.lay_apply);
		lay_beiapply = findViewById(R.id.lay_beiapply);
		zhuxiao = findViewById(R.id.zhuxiao);
		beinuoche = (TextView) findViewById(R.id.beinuoche);
		lay_apply.setOnClickListener(this);
		lay_beiapply.setOnClickListener(this);
		zhuxiao.setOnClickListener(this);
		// BIND_AUTO_CREATE starts the service if needed. The binder arrives later through
		// connection, so an onResume that runs before then finds it null and skips the fetch.
		bindService(new Intent(this, NuoCheService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so broadcasts are handled only while this
		// screen is in front.
		registerReceiver(receiver, new IntentFilter("com.telvivo.nuoche.RECEIVER"));
		if (nuocheBinder != null) {
			// 主动请求一次新消息
			AsyncUtil.invoke(new AsyncUtil.SyncTask() {
				@Override
				public void work() throws Exception {
					nuocheBinder.GetNuocheData();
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
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		// Unbinding comes before super.onDestroy and matches the bind made in onCreate.
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		if (v.getId() == lay_apply.getId()) {
			i.setClass(this, WantMoveCarActivity.class);
		} else if (v.getId() == lay_beiapply.getId()) {
			// An empty username means no session, so the received list needs a login first.
			if (app.getUsername().equals("")) {
				i.setClass(this, LoginActivity.class);
			} else {
				beinuoche.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				i.setClass(this, AskedRecordActivity.class);
			}
		} else if (v.getId() == zhuxiao.getId()) {
			i.setClass(this, SettingActivity.class);
		}
		startActivity(i);
	}
}
