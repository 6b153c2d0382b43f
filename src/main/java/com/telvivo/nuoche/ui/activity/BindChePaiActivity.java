/*
 * Lets the user bind a plate number. The field starts with the plate kept in GlobalApp; submit
 * trims the entry and rejects it if empty, then BindChePai runs through AsyncUtil and
 * onTaskComplete handles the answer. An empty answer saves the plate in GlobalApp and closes the
 * screen, and any other answer is shown as a toast.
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

/**
 * 绑定车牌
 */
public class BindChePaiActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private EditText bindchepai;
	private Button bindsubmit;
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	private GlobalApp app = null;
	/**
	 * Written by work and read by onTaskComplete; it holds the network-error text when the call
	 * fails.
	 */
	private String errMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindchepai);
		app = BizMgr.getApp(this);
		backButton = (ImageButton) findViewById(R.id.backButton);
		bindchepai = (EditText) findViewById(R.id.bindchepai);
		bindsubmit = (Button) findViewById(R.id.bindsubmit);
		// 显示已绑定的车牌
		bindchepai.setText(app.getChepaihao());
		backButton.setOnClickListener(this);
		bindsubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			finish();
		} else if (v.getId() == bindsubmit.getId()) {
			final String chepaihao = bindchepai.getText().toString().trim();
			if (chepaihao.equals("")) {
				Toast.makeText(this, "车牌号不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			AsyncUtil.invoke(new AsyncUtil.SyncTask() {
				@Override
				public void work() throws Exception {
					// An empty device token is sent. NuoCheAccess answers failures with the
					// network-error text instead of throwing, so onTaskComplete always gets a
					// string.
					errMsg = mINuoChe.BindChePai(chepaihao, "");
				}

				@Override
				public void onTaskComplete() {
					// An empty answer means the plate is bound
					if (errMsg.equals("")) {
						app.saveMoveCar(chepaihao);
						Toast.makeText(BindChePaiActivity.this, "车牌绑定成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(BindChePaiActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(Exception ex) {
				}
			});
		}
	}
}
