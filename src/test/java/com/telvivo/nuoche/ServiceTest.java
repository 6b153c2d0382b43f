package com.telvivo.nuoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telvivo.nuoche.service.NuoCheService;
import com.telvivo.nuoche.ui.activity.ApplyDetailActivity;
import com.telvivo.nuoche.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class ServiceTest extends AppTestBase {
	ServiceController<NuoCheService> service;
	NuoCheService.NuocheBinder binder;
	NotificationManager notifications;

	@Before
	public void bindableService() {
		// Created before anyone logs in, so its own ten-second poll stays out of the way
		service = Robolectric.buildService(NuoCheService.class).create();
		binder = (NuoCheService.NuocheBinder) service.get().onBind(new Intent());
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), NuoCheService.class), binder);
		notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void stopService() {
		service.destroy();
	}

	@Test
	public void newRequestIsNotifiedAndMarkedOnTheMainScreen() throws Exception {
		owner = newUser(ownerPhone, plate);
		request(newUser(askerPhone, null), plate);
		signIn(ownerPhone, owner, plate);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.pause().resume();
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ApplyDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("from_askapplyrecord", open.getAction());
		TextView label = (TextView) main.get().findViewById(R.id.beinuoche);
		waitFor(() -> label.getCompoundDrawables()[2] != null);
		main.get().findViewById(R.id.lay_beiapply).performClick();
		assertNull(label.getCompoundDrawables()[2]);
	}

	@Test
	public void withPushOffNothingIsShownOrBroadcast() throws Exception {
		owner = newUser(ownerPhone, plate);
		String id = request(newUser(askerPhone, null), plate);
		signIn(ownerPhone, owner, plate);
		app().saveIsPush(false);
		binder.GetNuocheData();
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
		assertNotNull(record(owner, "2", id));
	}
}
