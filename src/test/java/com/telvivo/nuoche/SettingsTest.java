package com.telvivo.nuoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telvivo.nuoche.ui.activity.FeedbackActivity;
import com.telvivo.nuoche.ui.activity.MainActivity;
import com.telvivo.nuoche.ui.activity.SettingActivity;
import com.telvivo.nuoche.ui.activity.VersionActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

	static AlertDialog nextDialog(Dialog before) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void redDotCountsRepliesPushSwitchIsKeptAndLogoutClearsTheSession() throws Exception {
		repliedRequest();
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = screen.get();
		View reddot = settings.findViewById(R.id.reddot);
		waitFor(() -> reddot.getVisibility() == View.VISIBLE);
		assertEquals(1, app().getApplyunread());
		// Paused and resumed without a stop, the same reply is counted once
		reddot.setVisibility(View.GONE);
		screen.pause().resume();
		waitFor(() -> reddot.getVisibility() == View.VISIBLE);
		assertEquals(1, app().getApplyunread());

		settings.findViewById(R.id.toggleButton).performClick();
		assertFalse(app().getIsPush());

		settings.findViewById(R.id.login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", app().getLoginUsername());
		assertEquals("", app().getLoginUserIID());
		assertTrue(app().getIsPush());
	}

	@Test
	public void feedbackMustNotBeEmptyAndIsSentToTheServer() throws Exception {
		FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
		feedback.findViewById(R.id.sendbutton).performClick();
		assertEquals("反馈内容不能为空哦~", waitForToast());

		String words = "希望增加夜间模式 " + newPhone();
		((EditText) feedback.findViewById(R.id.et_feedback)).setText(words);
		feedback.findViewById(R.id.sendbutton).performClick();
		waitFor(feedback::isFinishing);
		assertTrue(Files.readString(LOG.toPath(), StandardCharsets.UTF_8).contains(words));
	}

	@Test
	public void versionScreenShowsTheVersionName() {
		VersionActivity version = launch(VersionActivity.class, new Intent());
		assertEquals(app().getString(R.string.now_version) + "1.1", text(version, R.id.now_version));
	}

	@Test
	public void updateCheckSaysLatestOrSuggestsOrForcesAnUpdate() throws Exception {
		SettingActivity settings = launch(SettingActivity.class, new Intent());
		settings.findViewById(R.id.check_update).performClick();
		AlertDialog latest = nextDialog(ShadowDialog.getLatestDialog());
		assertEquals("当前已经是最新版本！", shadowOf(latest).getMessage().toString());

		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 1;
		settings.findViewById(R.id.check_update).performClick();
		AlertDialog suggest = nextDialog(latest);
		assertEquals("发现新版本 1.1", shadowOf(suggest).getTitle().toString());
		assertEquals(app().getString(R.string.c_update_after), suggest.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
		settings.findViewById(R.id.check_update).performClick();
		AlertDialog force = nextDialog(suggest);
		assertEquals(app().getString(R.string.c_update_quit), force.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		// The server has lost the update file: the download's progress closes and the failure is told
		Path apk = Paths.get("target/nuoche.ap_"), away = Paths.get("target/nuoche.ap_.away");
		Files.move(apk, away);
		try {
			force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			assertEquals("获取更新出错", waitForToast());
			assertFalse(progress.isShowing());
		} finally {
			Files.move(away, apk);
		}
	}
}
