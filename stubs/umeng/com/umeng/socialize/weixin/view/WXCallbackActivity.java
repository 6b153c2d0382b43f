// Stand-in for Umeng's social SDK (not served): the base of WeChat's callback screen, which here just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once without reading the incoming WeChat intent, unlike Umeng's class, which
		// hands it to its handler first.
		finish();
	}
}
