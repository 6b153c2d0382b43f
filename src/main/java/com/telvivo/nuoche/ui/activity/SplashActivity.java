package com.telvivo.nuoche.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.service.NuoCheService;
import com.telvivo.nuoche.util.MsgUtil;
import com.telvivo.nuoche.util.UpdateUtil;

/**欢迎界面
 */
public class SplashActivity extends BaseActivity {

	private final int SPLASH_DISPLAY_LENGHT = 1500; // 延迟1.5秒

	private GlobalApp app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		app = BizMgr.getApp(this);

		// Waits SPLASH_DISPLAY_LENGHT, 1500 ms, before the update check, unless back closed the
		// splash meanwhile.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
					checkUpdate();
			}

		}, SPLASH_DISPLAY_LENGHT);
	}

	private void checkUpdate() {
		// The update check runs only when online. No update, an error and a cancel all continue to
		// checkUserData, so startup always moves past the check.
		if (app.getIsNeting()) {
			UpdateUtil updater = new UpdateUtil(this);
			updater.setOnUpdateCallback(new UpdateUtil.IUpdateCallback() {

				@Override
				public void onNoUpdate() {
					checkUserData();
				}

				@Override
				public void onNetErr() {
					MsgUtil.ToastShort(SplashActivity.this, "获取更新出错");
					checkUserData();
				}

				@Override
				public void onCancelUpdate() {
					checkUserData();
				}

			});
			updater.submit();
		} else {
			checkUserData();
		}
	}

	private void checkUserData() {
		Intent myIntent = new Intent(this, NuoCheService.class);
		// The service starts before the network test, so it runs even when offline.
		startService(myIntent);

		if (!app.getIsNeting()) {
			// Offline, either answer closes the splash. "是" first opens the wireless settings.
			new AlertDialog.Builder(this)
					.setTitle("没有可用的网络")
					.setMessage("是否对网络进行设置?")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
									finish();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							}).show();
		} else {
			gotoMain();
		}
	}

	private void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP drops any screens already above MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}
