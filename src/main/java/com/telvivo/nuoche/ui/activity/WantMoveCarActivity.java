/*
 * Collects a move request for a blocking car: the plate, a car type picked from
 * R.array.all_cartype, a message and an optional camera thumbnail. Without a session, submit hands
 * the plate and type code to LoginActivity with action from_movecar, and a later start with action
 * from_login restores them. With a session it posts ApplyMoveCar straight through AccessHttp
 * behind a progress dialog. An empty ErrMsg opens GotoResultActivity with the new Id and closes
 * this screen.
 */
package com.telvivo.nuoche.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessConfig;
import com.telvivo.nuoche.access.AccessHttp;
import com.telvivo.nuoche.core.BizMgr;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.ui.widget.CustomProgressDialog;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我要挪车：填写挡路车辆的车牌、车型、留言和照片，通知车主
 */
public class WantMoveCarActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_PHOTO = 1;
	private ImageButton backButton;
	private EditText chepaiedit, liuyan;
	private TextView type_tv;
	private View cartype_lay;
	private Button addPicButton, submit;
	private ImageView addpicture;
	private String[] cartypes;
	// The position in R.array.all_cartype; the code sent is position + 1 in two digits
	private int typeIndex = 1;
	/**
	 * The last thumbnail taken; it is sent as Base64 JPEG only when set.
	 */
	private Bitmap photo;
	private String Id, errMsg;
	private GlobalApp app = null;
	public CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applymovecar);
		app = BizMgr.getApp(this);
		backButton = (ImageButton) findViewById(R.id.backButton);
		chepaiedit = (EditText) findViewById(R.id.chepaiedit);
		cartype_lay = findViewById(R.id.cartype_lay);
		type_tv = (TextView) findViewById(R.id.type_tv);
		liuyan = (EditText) findViewById(R.id.liuyan);
		addPicButton = (Button) findViewById(R.id.addPicButton);
		addpicture = (ImageView) findViewById(R.id.addpicture);
		submit = (Button) findViewById(R.id.submit);
		backButton.setOnClickListener(this);
		cartype_lay.setOnClickListener(this);
		addPicButton.setOnClickListener(this);
		submit.setOnClickListener(this);
		cartypes = getResources().getStringArray(R.array.all_cartype);
		progressDialog = new CustomProgressDialog(this, getString(R.string.loading));
		// 登录后返回，恢复填写的内容
		if (getIntent().getAction() != null && getIntent().getAction().equals("from_login")
				&& getIntent().getStringExtra("chepaihao") != null) {
			chepaiedit.setText(getIntent().getStringExtra("chepaihao"));
			// Reverses carType: "03" parses to 3 and becomes index 2. parseInt throws on a missing
			// or non-numeric code, and the index must fall inside cartypes for the setText below.
			typeIndex = Integer.parseInt(getIntent().getStringExtra("cartype")) - 1;
		}
		// Without a restore, the default index 1 shows the array's second entry.
		type_tv.setText(cartypes[typeIndex]);
	}

	private String carType() {
		// Two digits with zero padding: index 0 gives "01" and index 11 gives "12".
		return String.format("%02d", typeIndex + 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			finish();
		} else if (v.getId() == cartype_lay.getId()) {
			new AlertDialog.Builder(this).setTitle("请选择车型")
					.setSingleChoiceItems(cartypes, typeIndex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							typeIndex = which;
							type_tv.setText(cartypes[which]);
							dialog.dismiss();
						}
					}).show();
		} else if (v.getId() == addPicButton.getId()) {
			// With no EXTRA_OUTPUT, the camera returns only a small Bitmap in the result's "data"
			// extra, which onActivityResult reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
		} else if (v.getId() == submit.getId()) {
			String chepaihao = chepaiedit.getText().toString().trim();
			if (chepaihao.equals("")) {
				Toast.makeText(this, "车牌号不能为空!", Toast.LENGTH_SHORT).show();
			} else if (app.getUsername().equals("")) {
				Intent i = new Intent(this, LoginActivity.class);
				i.setAction("from_movecar");
				i.putExtra("chepaihao", chepaihao);
				i.putExtra("cartype", carType());
				startActivity(i);
			} else {
				applyMoveCar(chepaihao);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a result without data keeps the previous photo.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
			photo = (Bitmap) data.getExtras().get("data");
			addpicture.setImageBitmap(photo);
		}
	}

	// 提交挪车申请
	private void applyMoveCar(final String chepaihao) {
		// The form is built on the calling thread before the background work starts, reading the
		// message field and encoding the photo here.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("ServiceName", "ApplyMoveCar");
		params.put("UserIID", app.getUserIID());
		params.put("CarNO", chepaihao);
		params.put("CarType", carType());
		params.put("MsgContent", liuyan.getText().toString().trim());
		if (photo != null) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// JPEG at quality 80; NO_WRAP keeps the Base64 free of line breaks.
			photo.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
			params.put("Image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
		}
		progressDialog.show();
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {
			@Override
			public void work() throws Exception {
				// Posts directly, not through INuoChe, so every failure throws out of work instead
				// of becoming error text. A reply without ErrMsg is one such failure.
				JSONObject obj = new JSONObject(AccessHttp.post(AccessConfig.ServiceUrl, params));
				errMsg = obj.getString("ErrMsg");
				Id = obj.optString("Id");
			}

			@Override
			public void onTaskComplete() {
				progressDialog.dismiss();
				// An empty ErrMsg means the request was accepted, and its Id goes on to
				// GotoResultActivity.
				if (errMsg.equals("")) {
					Intent i = new Intent(WantMoveCarActivity.this, GotoResultActivity.class);
					i.setAction("from_WantMoveCar");
					i.putExtra("Id", Id);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(WantMoveCarActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Exception ex) {
				// The dialog is dismissed on both outcomes.
				progressDialog.dismiss();
				MsgUtil.ToastNetErr(WantMoveCarActivity.this);
			}
		});
	}
}
