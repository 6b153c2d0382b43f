package com.telvivo.nuoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.ui.activity.ApplyDetailActivity;
import com.telvivo.nuoche.ui.activity.ApplyRecordActivity;
import com.telvivo.nuoche.ui.activity.AskedRecordActivity;
import com.telvivo.nuoche.ui.activity.GotoResultActivity;
import com.telvivo.nuoche.ui.activity.MainActivity;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReplyTest extends AppTestBase {
	static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreClock() {
		TimeZone.setDefault(ZONE);
	}

	/** Moves the device's wall clock ahead of the server's by whole minutes. */
	static void clockAhead(int minutes) {
		long now = System.currentTimeMillis();
		TimeZone.setDefault(new SimpleTimeZone(ZONE.getOffset(now) + minutes * 60000, "ahead"));
	}

	static ListView loadedList(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.list_applyrecord);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void ownerOpensARequestAndRepliesWithATime() throws Exception {
		owner = newUser(ownerPhone, plate);
		String id = request(newUser(askerPhone, null), plate);
		signIn(ownerPhone, owner, plate);
		// A request the server no longer has: the reply is refused and a time can be chosen again
		ApplyRecordInfo gone = new ApplyRecordInfo(record(owner, "2", id).put("Id", "0"));
		ApplyDetailActivity refused = launch(ApplyDetailActivity.class,
				new Intent("from_askapplyrecord").putExtra("askapplyrecord", gone));
		refused.findViewById(R.id.lay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("申请记录不存在", waitForToast());
		assertTrue(refused.findViewById(R.id.lay).isEnabled());

		shadowOf(loadedList(launch(AskedRecordActivity.class, new Intent()))).performItemClick(0);
		Intent open = nextStarted();
		assertEquals("from_askapplyrecord", open.getAction());

		ApplyDetailActivity detail = launch(ApplyDetailActivity.class, open);
		detail.findViewById(R.id.lay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		String reply = record(owner, "2", id).getString("ReplyMsg");
		assertTrue(reply, reply.startsWith("10;") && reply.contains("8分钟内"));
	}

	@Test
	public void askerOpensAFreshReplyAsCountdownAndAnOlderOneAsDetail() throws Exception {
		repliedRequest();
		ListView list = loadedList(launch(ApplyRecordActivity.class, new Intent()));
		shadowOf(list).performItemClick(0);
		assertEquals("from_applyrecord2", nextStarted().getAction());

		clockAhead(5);
		shadowOf(list).performItemClick(0);
		Intent older = nextStarted();
		assertEquals(ApplyDetailActivity.class.getName(), older.getComponent().getClassName());
		assertEquals("from_applyrecord", older.getAction());
	}

	@Test
	public void countdownTimesOutThenArrivalIsReportedAndBindingSuggested() throws Exception {
		String id = repliedRequest();
		clockAhead(2);
		shadowOf(loadedList(launch(ApplyRecordActivity.class, new Intent()))).performItemClick(0);
		GotoResultActivity wait = launch(GotoResultActivity.class, nextStarted());
		waitFor(() -> text(wait, R.id.wait_tv).startsWith("车主正在赶来，还剩 "));

		View haveDone = wait.findViewById(R.id.have_done);
		waitFor(75, () -> haveDone.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, wait.findViewById(R.id.noidea).getVisibility());
		assertEquals(View.GONE, wait.findViewById(R.id.button_havedone).getVisibility());
		haveDone.performClick();
		waitFor(() -> record(app().getUserIID(), "1", id).getBoolean("Completed"));
		assertEquals("提交成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** Double-taps the first row's delete in edit mode and lets both deletions end; returns the list. */
	static ListView deleteFirstRowTwice(Activity a) throws Exception {
		ListView list = loadedList(a);
		a.findViewById(R.id.edit_delete).performClick();
		View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.delete);
		delete.performClick();
		delete.performClick();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return list;
	}

	@Test
	public void deletingARowDropsItFromThatSideOnly() throws Exception {
		String id = repliedRequest();
		String other = request(app().getUserIID(), plate);
		ListView list = deleteFirstRowTwice(launch(ApplyRecordActivity.class, new Intent()));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(other, ((ApplyRecordInfo) list.getAdapter().getItem(0)).getId());
		assertNull(record(app().getUserIID(), "1", id));
		assertNotNull(record(owner, "2", id));

		signIn(ownerPhone, owner, plate);
		list = deleteFirstRowTwice(launch(AskedRecordActivity.class, new Intent()));
		assertEquals(1, list.getAdapter().getCount());
		String kept = ((ApplyRecordInfo) list.getAdapter().getItem(0)).getId();
		assertNotNull(record(owner, "2", kept));
		assertNull(record(owner, "2", kept.equals(id) ? other : id));
	}
}
