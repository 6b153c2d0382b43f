/*
 * Collects a feedback text, rejects it when it is blank after trimming, and submits it on a
 * background task through the INuoChe access object, passing the stored user IID, or null when
 * none is saved. An empty returned message counts as success and closes the screen. Any other
 * message is shown as a toast, and a thrown exception shows the shared network-error toast while
 * the screen stays open.
 */
package com.telvivo.nuoche.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;

/**
 * 反馈意见
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private Button sendbutton;
	private Button cancelButton;
	private GlobalApp app = null;
	private EditText et;
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	/**
	 * Server reply written by the background work() and read in onTaskComplete(); an empty string
	 * means the submission succeeded.
	 */
	private String errMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		app = BizMgr.getApp(this);
		init();
	}

	private void init() {
		backButton = (ImageButton) findViewById(R.id.backButton);
		sendbutton = (Button) findViewById(R.id.sendbutton);
		cancelButton = (Button) findViewById(R.id.cancle_feed);
		et = (EditText) findViewById(R.id.et_feedback);

		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		sendbutton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cancelButton.getId() || v.getId() == backButton.getId()) {
			finish();
		} else if (v.getId() == sendbutton.getId()) {
			// Trimming is used only for this blank check; the untrimmed text is what gets sent.
			if (!et.getText().toString().trim().equals("")) {
				sendFeedback(et.getText().toString());
			} else {
				Toast.makeText(this, "反馈内容不能为空哦~", Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 发送反馈意见
	private void sendFeedback(final String feedback) {
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {

			@Override
			public void work() throws Exception {
				// An empty user IID is sent as null, so the suggestion is submitted without a
				// user.
				if (app.getUserIID().equals("")) {
					errMsg = mINuoChe.FeedbackTheSuggestion(null, feedback);
				} else {
					errMsg = mINuoChe.FeedbackTheSuggestion(app.getUserIID(), feedback);
				}

			}

			@Override
			public void onTaskComplete() {
				if (errMsg.equals("")) {
					Toast.makeText(FeedbackActivity.this, "意见反馈成功！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(FeedbackActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Exception ex) {
				MsgUtil.ToastNetErr(FeedbackActivity.this);
			}

		});

	}

}
