package com.telvivo.nuoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvivo.nuoche.service.NuoCheService;
import com.telvivo.nuoche.ui.activity.LoginActivity;
import com.telvivo.nuoche.ui.activity.MainActivity;
import com.telvivo.nuoche.ui.activity.RegisterActivity;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	@Test
	public void loginKeepsTheSessionStartsTheServiceAndOpensMain() throws Exception {
		String phone = newPhone(), plate = newPlate();
		String iid = newUser(phone, plate);
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.logincg_user, phone);
		type(login, R.id.logincg_psw, "wrong-password");
		login.findViewById(R.id.logincg_in).performClick();
		// The wrong password must bring the server's error text as a toast before the right one is
		// tried on the same screen.
		assertEquals("用户名或密码错误", waitForToast());

		type(login, R.id.logincg_psw, "secret1");
		login.findViewById(R.id.logincg_in).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(iid, app().getLoginUserIID());
		assertEquals(phone, app().getLoginUsername());
		assertEquals(plate, app().getMoveCar());
		// A successful login must start NuoCheService as well as MainActivity.
		assertEquals(NuoCheService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loginWithoutAccountAsksForIt() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.logincg_in).performClick();
		assertEquals(app().getString(R.string.login_hit_account), waitForToast());
		// Empty fields must not start any screen.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void registerWithTheTextedCodeLogsInAndOpensMain() throws Exception {
		final String phone = newPhone();
		RegisterActivity register = launch(RegisterActivity.class, new Intent());
		type(register, R.id.re_user, phone);
		register.findViewById(R.id.re_codeget).performClick();
		waitFor(() -> readSms(phone) != null);
		type(register, R.id.re_pswone, "secret1");
		type(register, R.id.re_pswtwo, "secret2");
		type(register, R.id.re_regcode, readSms(phone));
		register.findViewById(R.id.re_login).performClick();
		// Mismatched passwords are rejected with a toast even though the code is valid.
		assertEquals("您两次输入的密码不一致,请重新输入!", waitForToast());

		type(register, R.id.re_pswtwo, "secret1");
		register.findViewById(R.id.re_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(phone, app().getLoginUsername());
		assertFalse(app().getLoginUserIID().isEmpty());
	}
}
