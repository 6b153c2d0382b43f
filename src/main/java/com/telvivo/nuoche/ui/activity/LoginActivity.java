/*
 * Signs a user in with an account and password, hashing the trimmed password with SHA-1 and
 * upper-casing the result before the background login call. On success, the user fields are saved
 * through GlobalApp and NuoCheService is started. The screen then goes to WantMoveCarActivity with
 * the plate and car type when it was launched with the from_movecar action, and to MainActivity
 * otherwise. A progress dialog covers the call, and failures show the server's message or a
 * network-error toast.
 */
package com.telvivo.nuoche.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.entities.UserInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.service.NuoCheService;
import com.telvivo.nuoche.ui.widget.GtProgressDialog;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;
import com.telvivo.nuoche.util.SHA1;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Preference key for the auto-login flag, which initView always sets to true.
	 */
	private static final String LOGIN_AUTO = "loginauto";
	private EditText txtUserAccount = null;
	private EditText txtUserPwd = null;
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	private Button btnLogin = null;
	private ImageButton backButton;
	private TextView forget;
	private Button regist;
	/**
	 * Built from the package name plus _preferences, the same name Android gives the default
	 * shared preferences file.
	 */
	private String preferencesName = "";
	private GtProgressDialog mDialog = null;
	private SharedPreferences sharedPreference;
	/**
	 * Non-null only when launched with from_movecar; it then selects the move-car routes for both
	 * registering and logging in.
	 */
	private String movecar_action;
	private String chepai;
	private String chetype;
	GlobalApp globalApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newlogin);
		preferencesName = this.getPackageName() + "_preferences";
		sharedPreference = this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		globalApp = BizMgr.getApp(this);
		if (getIntent().getAction() != null && getIntent().getAction().equals("from_movecar")) {
			movecar_action = "from_movecar";
			chepai = getIntent().getStringExtra("chepaihao");
			chetype = getIntent().getStringExtra("cartype");
		}
		initView();
	}

	private void initView() {
		mDialog = new GtProgressDialog(this);
		backButton = (ImageButton) findViewById(R.id.backButton);
		txtUserAccount = (EditText) findViewById(R.id.logincg_user);
		txtUserPwd = (EditText) findViewById(R.id.logincg_psw);
		forget = (TextView) findViewById(R.id.forgetpassword);
		regist = (Button) findViewById(R.id.regist_button);
		btnLogin = (Button) findViewById(R.id.logincg_in);
		SetLOGIN_AUTO(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(LoginActivity.this, "您可以登录www.carservice.example，在网页端进行密码修改操作，完成后再使用新密码登录！", Toast.LENGTH_LONG).show();
			}

		});
		regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!globalApp.getIsNeting()) {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.err_net), Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent();
					i.setClass(LoginActivity.this, RegisterActivity.class);
					// The plate and car type are forwarded under the keys chepai and chetype here,
					// unlike the chepaihao and cartype keys used after a successful login.
					if (movecar_action != null) {
						i.setAction(movecar_action);
						i.putExtra("chepai", chepai);
						i.putExtra("chetype", chetype);
					}
					startActivity(i);
					LoginActivity.this.finish();
				}
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}

		});

	}

	/* 登录 */
	@SuppressLint("DefaultLocale")
	private void login() {
		String userAccount = txtUserAccount.getEditableText().toString().trim();
		String userPwd = txtUserPwd.getEditableText().toString().trim();

		if (userAccount.equals("")) {
			MsgUtil.ToastShort(LoginActivity.this, R.string.login_hit_account);
		} else if (userPwd.equals("")) {
			MsgUtil.ToastShort(LoginActivity.this, R.string.login_hit_pwd);
		} else {
			// Only the hashed, upper-cased password is passed on; the plain text is not used
			// beyond this method.
			String pwd = SHA1.Encrypt(userPwd, "SHA-1").toUpperCase();
			invokeLogin(userAccount, pwd);
		}
	}

	private void invokeLogin(final String userAccount, final String userPwd) {
		// The keyboard is hidden and the dialog shown before the task starts; both the completion
		// path and the error path call hideLoad, so the dialog always closes.
		GlobalApp.hideInputMethod(LoginActivity.this.getCurrentFocus());
		showLoad(R.string.login_ing);
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {
			UserInfo result = null;

			@Override
			public void work() throws Exception {
				result = mINuoChe.UserLogin(userAccount, userPwd);
			}

			@Override
			public void onTaskComplete() {
				hideLoad();
				// A null result is treated as a network failure; a non-null result that is not
				// logged in carries the server's error text.
				if (result != null) {
					if (result.GetIslogin()) {
						globalApp.saveUsername(result.GetUserName());
						globalApp.saveUserIID(result.GetUserIID());
						globalApp.saveName(result.getName());
						globalApp.saveMobileNum(result.getMobileTelePhone());
						globalApp.saveMoveCar(result.getMovecar());// 是否能移车
						// The service is started only after the user fields have been saved.
						Intent myIntent = new Intent(LoginActivity.this, NuoCheService.class);
						startService(myIntent);
						if (movecar_action != null) {// 我要移车的登录
							Intent intent = new Intent(LoginActivity.this, WantMoveCarActivity.class);
							intent.setAction("from_login");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Plate and car type are passed on only when both were present in the
							// launching intent.
							if (chepai != null && chetype != null) {
								intent.putExtra("chepaihao", chepai);
								intent.putExtra("cartype", chetype);
							}
							startActivity(intent);
							LoginActivity.this.finish();
						} else {
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							MsgUtil.ToastShort(LoginActivity.this, "登录成功!");
							LoginActivity.this.finish();
						}

					} else {
						MsgUtil.ToastShort(LoginActivity.this, result.GetErrMsg());
					}

				} else {
					MsgUtil.ToastShort(LoginActivity.this, R.string.err_net);
				}
			}

			@Override
			public void onError(Exception ex) {
				hideLoad();
				MsgUtil.ToastShort(LoginActivity.this, R.string.err_net);
			}
		});
	}

	/* 进度框 */
	private void showLoad(int resId) {
		mDialog.setMessage(getString(resId));
		mDialog.show();
	}

	/**
	 * The null check guards the dialog, which is created only in initView.
	 */
	private void hideLoad() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void SetLOGIN_AUTO(Boolean isSave) {
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.putBoolean(LOGIN_AUTO, isSave);
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is ignored here.
		edit.commit();
	}

}
