package com.telvivo.nuoche.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;

public class VersionActivity extends BaseActivity {

	private ImageButton backButton;
	private TextView now_version;

	private GlobalApp app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_version);

		app = BizMgr.getApp(this);

		init();
	}

	private void init() {
		now_version = (TextView) findViewById(R.id.now_version);

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The label is the now_version string resource followed directly by the version name, with
		// no separator added.
		now_version.setText(getResources().getString(R.string.now_version)
				+ app.getVersionName());
   
	}

}
