/*
 * Registration screen: it takes a phone number, a password typed twice and an SMS verification
 * code. "Get code" calls a URL on a background task and locks that button for 30 seconds. A
 * receiver watches incoming SMS and fills in the first six-digit code it finds. "Register" checks
 * the fields in order and calls the register service. On success it logs in with the password
 * hashed as uppercase SHA-1. Two timers post to a handler on the main thread, which re-enables the
 * buttons.
 */
package com.telvivo.nuoche.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessConfig;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.entities.RegistInfo;
import com.telvivo.nuoche.access.entities.UserInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.service.NuoCheService;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;
import com.telvivo.nuoche.util.RandomNumGet;
import com.telvivo.nuoche.util.SHA1;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	public Button re_back, re_re, re_in, re_cancle, re_getcheck;
	/**
	 * Static, so the anonymous register task can read them as RegisterActivity.psw_one and the
	 * others; onClick fills them before the task starts, and they outlive this instance.
	 */
	public static String check_data, user_num, psw_one, psw_two;
	public EditText re_user, re_psw, re_pswtwo, re_check;
	public MyTask mytask;
	/**
	 * Regenerated on every onCreate and copied into AccessConfig; the register branch goes ahead
	 * only while the two values are still equal.
	 */
	private static String code = "";
	public static String TAG = "Register";
	private IntentFilter smsFilter;
	// 定义短信内容的捕获的正则表达式，此处为6位数数字的验证码。
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private String strContent;
	private String movecar_action;
	/**
	 * Service facade shared by the register call and invokeLogin.
	 */
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	GlobalApp globalApp = null;
	private String chepai;
	private String chetype;
	/**
	 * Puts the code captured by the SMS receiver into the code field; the message's what value is
	 * ignored.
	 */
	private Handler smsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			re_check.setText(strContent);
		}

	};
	private Handler handler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		findWidght();
		globalApp = BizMgr.getApp(this);

		code = RandomNumGet.ForSixNumber();
		AccessConfig.setCheckCode(code);

		// Only the "from_movecar" action keeps the plate and type extras, which are passed back to
		// LoginActivity on cancel; movecar_action also decides where invokeLogin goes after
		// logging in.
		if (getIntent().getAction() != null
				&& getIntent().getAction().equals("from_movecar")) {
			movecar_action = "from_movecar";
			chepai = getIntent().getStringExtra("chepai");
			chetype = getIntent().getStringExtra("chetype");

		}

		re_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// flags counts focus changes, so the very first one is skipped and checks start
				// from the second. Because hasFocus is not tested, later checks run both when the
				// field gains focus and when it loses it. For example "abc12" has 5 characters and
				// shows the length toast.
				if (flags!=0) {
					psw_one = re_psw.getText().toString().replace(" ", "");
					if (psw_one != null) {
						if ("".equals(psw_one)) {
							Toast.makeText(getApplicationContext(), "密码不能为空!",
									Toast.LENGTH_SHORT).show();
						} else if (psw_one.length() < 6 || psw_one.length() > 15) {
							Toast.makeText(getApplicationContext(),
									"密码长度需在6-15位之间！", Toast.LENGTH_SHORT)
									.show();
						} else if (hasChinese(psw_one)) {
							Toast.makeText(getApplicationContext(),
									"密码不能有中文哦。", Toast.LENGTH_SHORT).show();
						}
					}
				}
				flags++;
			}
		});

		re_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only a loss of focus with an empty field shows a toast; gaining focus does
				// nothing.
				if (hasFocus == true) {
				} else {
					if (re_user.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(),
								"手机号码不能为空!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		re_pswtwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
				} else {
					// Spaces are stripped before comparing, so "ab c123" and "abc123" count as
					// matching.
					psw_one = re_psw.getText().toString().replace(" ", "");
					psw_two = re_pswtwo.getText().toString().replace(" ", "");
					Log.i(TAG, "pswone-----------" + psw_one.length() + "pswtwo------"
							+ psw_two.length());
					if (!psw_one.equals(psw_two)) {
						Toast.makeText(getApplicationContext(),
								"您两次输入的密码不一致,请重新输入!", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		re_user.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit of the phone number unlocks "get code" at once, even while the
				// 30-second timer is still running.
				re_getcheck.setEnabled(true);
				re_getcheck.setText("获取验证码");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		init();
	}

	/**
	 * Reads the whole response body in 1024-byte chunks and decodes it with the platform default
	 * charset. It blocks, so it is called only from MyTask.doInBackground.
	 */
	public static String readParse(String urlPath) throws Exception {

		// 生成一个输出流对象out
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 初始化一个以byte为单位的缓冲区data，大小为1024
		byte[] data = new byte[1024];
		// 定义URL对象
		URL url = new URL(urlPath);
		// 和该地址建立链接
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 获取输入流
		InputStream inStream = conn.getInputStream();
		int len = -1;
		// 循环读取
		while ((len = inStream.read(data)) != -1) {
			// 把data缓冲区写到输出流out中
			out.write(data, 0, len);
		}
		inStream.close();
		// 将流数据转换成字符串，返回结果
		return new String(out.toByteArray());
	}

	/**
	 * Focus-change counter used only by the password listener above.
	 */
	int flags = 0;
	private BroadcastReceiver smsReceiver;

	private void init() {
		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority lets this receiver be among the first to get the SMS broadcast. It
		// is registered at the end of onCreate and unregistered in onDestroy.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				// One broadcast can carry several PDUs; each matching one overwrites strContent,
				// so the last match is the one shown.
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的发送号码
					String from = sms.getOriginatingAddress();
					// Messages without a sender address are skipped.
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							smsHandler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		this.registerReceiver(smsReceiver, smsFilter);
	}

	/***
	 * 匹配短信中间的6个数字（验证码等）
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		// Lookarounds keep the six digits from sitting inside a longer number. "code 482913."
		// yields "482913", but "1234567" yields null.
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	/**
	 * 获取Button和EditText控件并设置点击监听
	 */
	public void findWidght() {
		re_in = (Button) findViewById(R.id.re_login);
		re_cancle = (Button) findViewById(R.id.re_cancle);
		re_user = (EditText) findViewById(R.id.re_user);
		re_psw = (EditText) findViewById(R.id.re_pswone);
		re_pswtwo = (EditText) findViewById(R.id.re_pswtwo);
		re_check = (EditText) findViewById(R.id.re_regcode);
		re_getcheck = (Button) findViewById(R.id.re_codeget);
		re_in.setOnClickListener(this);
		re_cancle.setOnClickListener(this);
		re_getcheck.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(smsReceiver);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_login:
			// Spaces are removed everywhere, not just at the ends, so trim only drops other
			// whitespace.
			user_num = re_user.getText().toString().replace(" ", "").trim();
			psw_one = re_psw.getText().toString().replace(" ", "").trim();
			psw_two = re_pswtwo.getText().toString().replace(" ", "").trim();
			check_data = re_check.getText().toString().replace(" ", "").trim();
			Log.i(TAG, user_num);
			// Checks run in this order and stop at the first failure. The phone number is rejected
			// only if it is empty or shorter than 11 characters, and the password must be 6 to 15
			// characters with no Chinese.
			if (user_num.equals("")) {
				Toast.makeText(getApplicationContext(), "手机号码不能为空!", Toast.LENGTH_SHORT).show();
			} else if (user_num.length() < 11) {
				Toast.makeText(getApplicationContext(), "请输入正确手机号码!",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(psw_one)) {
				Toast.makeText(getApplicationContext(), "密码不能为空!",
						Toast.LENGTH_LONG).show();
			} else if (psw_one.length() < 6 || psw_one.length() > 15) {
				Toast.makeText(getApplicationContext(), "密码长度需在6-15位之间！",
						Toast.LENGTH_LONG).show();
			} else if (hasChinese(psw_one)) {
				Toast.makeText(getApplicationContext(), "密码不能有中文哦。",
						Toast.LENGTH_LONG).show();
			} else if (!psw_one.equals(psw_two)) {
				Toast.makeText(getApplicationContext(), "您两次输入的密码不一致,请重新输入!",
						Toast.LENGTH_LONG).show();
			} else if (check_data.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入验证码!",
						Toast.LENGTH_LONG).show();
			} else {
				// Disabled to block repeat submits; the 10-second timer below turns it back on
				// whatever the outcome.
				re_in.setEnabled(false);
				try {
					if (code.equals(AccessConfig.getCheckCode())) {
						AsyncUtil.invoke(new AsyncUtil.SyncTask() {
							String isRegister;

							@Override
							public void work() throws Exception {
								RegistInfo req = new RegistInfo(
										RegisterActivity.psw_one,
										RegisterActivity.user_num,
										RegisterActivity.check_data);
								// The password goes to register as typed; only the follow-up login
								// sends the SHA-1 form.
								isRegister = mINuoChe.register(
										req.getPhone(), req.getPassword(),
										req.getCode());

							}

							@Override
							public void onTaskComplete() {
								// Any reply other than "success" is shown to the user as the toast
								// text.
								if (isRegister.equals("success")) {
									Toast.makeText(getApplicationContext(),
											"注册成功!", Toast.LENGTH_LONG).show();
									String pwd = SHA1.Encrypt(
											RegisterActivity.psw_one, "SHA-1")
											.toUpperCase();
									invokeLogin(RegisterActivity.user_num, pwd);

								} else {
									Toast.makeText(getApplicationContext(),
											isRegister, Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onError(Exception ex) {
								Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(R.string.err_net),
										Toast.LENGTH_LONG).show();
							}
						});
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.checkcode_err), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// Errors thrown while starting the task are only printed, but the re-enable
					// timer below is still scheduled.
					e.printStackTrace();
				}

				// 10秒后重新启用注册按钮
				final Timer registerTimer = new Timer();
				// TimerTask runs on a timer thread, so it cannot touch views; it sends what=2 to
				// MyHandler, which enables the register button on the main thread.
				registerTimer.schedule(new TimerTask() {
					public void run() {
						registerTimer.cancel();
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					};
				}, 10*1000);
			}
			break;
		case R.id.re_cancle:
			Intent intent = new Intent();
			if (movecar_action != null) {
				intent.setAction("from_movecar");
				// Extras are forwarded only when both were received. They are renamed to
				// "chepaihao" and "cartype" for LoginActivity.
				if (chepai != null && chetype != null) {
					intent.putExtra("chepaihao", chepai);
					intent.putExtra("cartype", chetype);
				}
			}
			intent.setClass(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.re_codeget:
			user_num = re_user.getText().toString().replace(" ", "").trim();
			if (user_num.equals("")) {
				Toast.makeText(getApplicationContext(), "手机号码不能为空!", Toast.LENGTH_SHORT).show();
			} else if (user_num.length() < 11) {
				Toast.makeText(getApplicationContext(), "请输入正确手机号码!", Toast.LENGTH_LONG).show();
			} else {

				mytask = new MyTask();
				// Every occurrence of "tel" in the configured URL is replaced by the phone number
				// before the request runs.
				mytask.execute(AccessConfig.GetCheckDateURL
						.replace("tel", user_num));
				re_getcheck.setText("正在获取...");
				re_getcheck.setEnabled(false);

				// 30秒后恢复获取验证码按钮
				final Timer timer = new Timer();
				// After 30 seconds, what=1 restores the button's label and enables it.
				timer.schedule(new TimerTask() {
					public void run() {
						timer.cancel();
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					};
				}, 30 * 1000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Matches runs of CJK ideographs in U+4E00–U+9FA5; the possessive * lets find() also return
	 * empty matches, which are ignored. For example, "ab中c" returns true and "abc" returns false.
	 */
	public static boolean hasChinese(String sourse) {

		String typeRegex = "([\\u4E00-\\u9FA5]*+)";
		boolean hasChinese = false;
		Pattern p = Pattern.compile(typeRegex);
		Matcher m = p.matcher(sourse);
		// 表示找到了
		while (m.find()) {
			// 得到group 1 是()里面的
			String group1 = m.group(1);
			if (!"".equals(group1)) {
				hasChinese = true;
			}
		}
		return hasChinese;
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				re_getcheck.setText("获取验证码");
				re_getcheck.setEnabled(true);
			} else if (msg.what == 2) {
				re_in.setEnabled(true);
			}
		}

	}

	/**
	 * Fetches the verification-code URL off the main thread and reads the JSON reply on it.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "验证码异步执行开始");
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Log.i(TAG, params[0]);
			try {
				result = readParse(params[0]);
				Log.i(TAG, result);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the URL itself is returned; it is not JSON, so onPostExecute takes
				// the network-error path.
				result = params[0];
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.i(TAG, "验证码异步结束");
			try {
				JSONObject obj = new JSONObject(result);
				int status = obj.getInt("Status");
				// Status 0 shows the already-registered dialog, whose button re-enables "get
				// code". Any other status leaves the button locked until the 30-second timer ends.
				if (status == 0) {
					new AlertDialog.Builder(RegisterActivity.this)
							.setTitle("手机验证码")
							.setMessage("该手机已经被注册！请重新输入！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											re_getcheck.setEnabled(true);
											re_getcheck.setText("获取验证码");
										}
									}).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// No answer came, so the code can be asked for again at once.
				MsgUtil.ToastNetErr(RegisterActivity.this);
				re_getcheck.setEnabled(true);
				re_getcheck.setText("获取验证码");
			}
		}
	}

	/**
	 * Expects the password already SHA-1 hashed and uppercased.
	 */
	private void invokeLogin(final String userAccount, final String userPwd) {
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {

			UserInfo result = null;

			@Override
			public void work() throws Exception {
				result = mINuoChe.UserLogin(userAccount, userPwd);
			}

			@Override
			public void onTaskComplete() {
				if (result != null) {
					// On success the user data is saved to GlobalApp and NuoCheService is started.
					// A false GetIslogin shows nothing.
					if (result.GetIslogin()) {
						globalApp.saveUsername(result.GetUserName());
						globalApp.saveMobileNum(result.getMobileTelePhone());
						globalApp.saveUserIID(result.GetUserIID());
						globalApp.saveName(result.getName());
						globalApp.saveMoveCar(result.getMovecar());

						Intent myIntent = new Intent(RegisterActivity.this,
								NuoCheService.class);
						startService(myIntent);

						// Callers from the move-car flow get RESULT_OK and this screen closes.
						// Otherwise MainActivity opens with CLEAR_TOP, and this activity is not
						// finished here.
						if (movecar_action != null) {
							setResult(RESULT_OK);
							finish();
						} else {
							Intent intent = new Intent(RegisterActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} else {
					// A null login result is reported as a network error, the same as a thrown
					// exception in onError.
					MsgUtil.ToastShort(RegisterActivity.this, R.string.err_net);
				}
			}

			@Override
			public void onError(Exception ex) {
				MsgUtil.ToastShort(RegisterActivity.this, R.string.err_net);
			}
		});
	}
}
