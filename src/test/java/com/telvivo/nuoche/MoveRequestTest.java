package com.telvivo.nuoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import com.telvivo.nuoche.ui.activity.BindChePaiActivity;
import com.telvivo.nuoche.ui.activity.GotoResultActivity;
import com.telvivo.nuoche.ui.activity.LoginActivity;
import com.telvivo.nuoche.ui.activity.WantMoveCarActivity;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoveRequestTest extends AppTestBase {

	@Test
	public void loggedInUserSendsPlateTypeMessageAndPhotoThenWaits() throws Exception {
		String plate = newPlate();
		newUser(newPhone(), plate);
		String phone = newPhone();
		String iid = newUser(phone, null);
		signIn(phone, iid, null);

		WantMoveCarActivity want = launch(WantMoveCarActivity.class, new Intent());
		((EditText) want.findViewById(R.id.chepaiedit)).setText(plate);
		want.findViewById(R.id.cartype_lay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("大型车", text(want, R.id.type_tv));
		((EditText) want.findViewById(R.id.liuyan)).setText("请挪一下车");
		want.findViewById(R.id.addPicButton).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(want).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		want.findViewById(R.id.submit).performClick();

		Intent wait = nextStarted();
		assertEquals(GotoResultActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("from_WantMoveCar", wait.getAction());
		JSONObject record = record(iid, "1", wait.getStringExtra("Id"));
		assertEquals(plate, record.getString("CarNO"));
		assertEquals("01", record.getString("CarType"));
		assertEquals("请挪一下车", record.getString("MsgContent"));
		assertTrue(new URL(record.getString("ImageUrl")).openStream().readAllBytes().length > 0);
	}

	@Test
	public void loggedOutUserIsLedThroughLoginBackToTheFilledForm() throws Exception {
		String phone = newPhone(), plate = newPlate();
		newUser(phone, null);
		WantMoveCarActivity want = launch(WantMoveCarActivity.class, new Intent());
		((EditText) want.findViewById(R.id.chepaiedit)).setText(plate);
		want.findViewById(R.id.submit).performClick();
		Intent toLogin = nextStarted();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("from_movecar", toLogin.getAction());

		launch(LoginActivity.class, toLogin).findViewById(R.id.regist_button).performClick();
		Intent toRegister = nextStarted();
		assertEquals("from_movecar", toRegister.getAction());
		assertEquals(plate, toRegister.getStringExtra("chepai"));

		LoginActivity login = launch(LoginActivity.class, toLogin);
		type(login, R.id.logincg_user, phone);
		type(login, R.id.logincg_psw, "secret1");
		login.findViewById(R.id.logincg_in).performClick();
		Intent back = nextStarted();
		assertEquals("from_login", back.getAction());
		WantMoveCarActivity refilled = launch(WantMoveCarActivity.class, back);
		assertEquals(plate, text(refilled, R.id.chepaiedit));
		assertEquals("小型车", text(refilled, R.id.type_tv));
	}

	@Test
	public void bindingAPlateKeepsItOnTheServerAndInTheApp() throws Exception {
		String phone = newPhone(), plate = newPlate();
		signIn(phone, newUser(phone, null), null);
		BindChePaiActivity bind = launch(BindChePaiActivity.class, new Intent());
		((EditText) bind.findViewById(R.id.bindchepai)).setText(plate);
		bind.findViewById(R.id.bindsubmit).performClick();
		waitFor(bind::isFinishing);
		assertEquals(plate, server("", "ServiceName", "GetMoveCarNo", "name", phone).getString("Result"));
		assertEquals(plate, app().getMoveCar());
		assertEquals(plate, text(launch(BindChePaiActivity.class, new Intent()), R.id.bindchepai));
	}
}
