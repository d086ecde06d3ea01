package com.tencent.msdk.gamecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StartApp.setWifi;
import static standin.StartApp.tapWord;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckLogTest {

	private static void storeRun(MainActivity activity, String name, String time, String alert) {
		ContentValues run = new ContentValues();
		run.put("name", name);
		run.put("time", time);
		run.put("alert", alert);
		run.put("localIP", "127.0.0.1");
		run.put("networkState", "success");
		run.put("checkDomain", "ok");
		run.put("pingMsdk", "ok");
		run.put("socketGameCount", 3);
		run.put("socketGameSucc", 2);
		run.put("socketGameDelay", 30);
		new DBHelper(activity).insertResult(run);
	}

	/** Stores two runs, then opens the history from the main screen's check_log icon. */
	private static CheckLogActivity openHistory() {
		setWifi(false);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		storeRun(main, "天天赛跑", "2026-12-01 10:00:00", "first verdict");
		storeRun(main, "欢乐棋牌", "2026-12-02 11:30:00", "second verdict");
		tapWord(main, R.id.check_log);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckLogActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(CheckLogActivity.class, open).setup().get();
	}

	@Test
	public void historyListsRunsNewestFirst() {
		ListAdapter rows = openHistory().getListView().getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("欢乐棋牌", ((Map<?, ?>) rows.getItem(0)).get("name"));
		assertEquals("2026-12-02 11:30:00", ((Map<?, ?>) rows.getItem(0)).get("time"));
		assertEquals("天天赛跑", ((Map<?, ?>) rows.getItem(1)).get("name"));
	}

	@Test
	public void tappingAPastRunShowsItsDetails() {
		CheckLogActivity log = openHistory();
		log.getListView().performItemClick(null, 1, 1);
		Intent show = shadowOf(log).getNextStartedActivity();
		assertEquals(CheckLogShow.class.getName(), show.getComponent().getClassName());
		CheckLogShow past = Robolectric.buildActivity(CheckLogShow.class, show).setup().get();
		assertEquals("first verdict", ((TextView) past.findViewById(R.id.check_log_show_title)).getText().toString());
		String details = ((TextView) past.findViewById(R.id.check_log_show_text)).getText().toString();
		assertTrue(details, details.startsWith("亲爱的玩家，检测游戏 【天天赛跑】服务正常，游戏可以正常登陆，请您再试试！\n\n"
				+ "诊断游戏：天天赛跑\n诊断时间：2026-12-01 10:00:00\n您的IP:127.0.0.1\n"));
		assertTrue(details, details.contains("共发起服务器端口连接请求3次，成功：2次，失败：1次，成功率：66%，平均每次耗时：10毫秒"));
	}
}
