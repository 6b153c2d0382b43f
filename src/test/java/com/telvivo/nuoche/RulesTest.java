package com.telvivo.nuoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.entities.UpdateInfo;
import com.telvivo.nuoche.ui.activity.ApplyDetailActivity;
import com.telvivo.nuoche.ui.activity.RegisterActivity;
import com.telvivo.nuoche.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class RulesTest extends AppTestBase {

	static ApplyRecordInfo record(String json) throws Exception {
		return new ApplyRecordInfo(new JSONObject(json));
	}

	@Test
	public void minutesBetweenCountsWholeMinutesAcrossDays() {
		assertEquals(5, TimeUtil.MinutesBetween("2026-03-01 10:05:59", "2026-03-01 10:00:00"));
		assertEquals(2, TimeUtil.MinutesBetween("2026-03-02 00:01:00", "2026-03-01 23:59:00"));
	}

	@Test
	public void recordsSortNewestFirst() throws Exception {
		List<ApplyRecordInfo> list = new ArrayList<ApplyRecordInfo>(Arrays.asList(
				record("{Id:'a',CreateTime:'2026-03-01 09:00:00'}"), record("{Id:'b',CreateTime:'2026-03-02 08:00:00'}"),
				record("{Id:'c',CreateTime:'2026-03-01 10:00:00'}")));
		Collections.sort(list);
		assertEquals("b", list.get(0).getId());
		assertEquals("c", list.get(1).getId());
		assertEquals("a", list.get(2).getId());
	}

	@Test
	public void updateStatusGivesTheFlags() throws Exception {
		UpdateInfo none = new UpdateInfo(new JSONObject("{Status:0}"));
		UpdateInfo suggested = new UpdateInfo(new JSONObject("{Status:1,VersionName:'1.2'}"));
		UpdateInfo forced = new UpdateInfo(new JSONObject("{Status:2}"));
		assertTrue(none.isNoUpdate());
		assertFalse(suggested.isNoUpdate() || suggested.isForceUpdate());
		assertEquals("1.2", suggested.newVersionName);
		assertTrue(forced.isForceUpdate());
	}

	@Test
	public void passwordsMayNotHoldChineseAndMustBeSixToFifteenLong() throws Exception {
		assertFalse(RegisterActivity.hasChinese("abc123"));
		assertTrue(RegisterActivity.hasChinese("abc密码"));
		RegisterActivity register = launch(RegisterActivity.class, new Intent());
		type(register, R.id.re_user, newPhone());
		type(register, R.id.re_pswone, "12345");
		register.findViewById(R.id.re_login).performClick();
		assertEquals("密码长度需在6-15位之间！", waitForToast());
	}

	@Test
	public void answeredRequestShowsTheLabelOfItsReplyCodeAndIsLocked() throws Exception {
		Intent open = new Intent("from_askapplyrecord").putExtra("askapplyrecord",
				record("{Id:'a',CarNO:'皖B1',CreateTime:'2026-03-01 10:00:00',ReplyIsRead:'1',ReplyMsg:'20;车主将于18分钟内到达'}"));
		ApplyDetailActivity detail = launch(ApplyDetailActivity.class, open);
		assertEquals("我将于18分钟内到达", text(detail, R.id.time_choice));
		assertFalse(detail.findViewById(R.id.lay).isEnabled());
	}
}
