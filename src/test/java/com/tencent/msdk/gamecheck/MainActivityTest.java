package com.tencent.msdk.gamecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StartApp.idleUntil;
import static standin.StartApp.setWifi;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final List<String> WECHAT_GAMES = Arrays.asList("春风赛车", "金币大亨", "雷霆小队", "青云剑侠", "天天赛跑", "3D赛车");

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
	}

	static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((GameModel) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** Serves this game configuration from the config stand-in. */
	static void serve(String config) throws IOException {
		Path served = Files.createTempFile("config", ".json");
		Files.write(served, config.getBytes(StandardCharsets.UTF_8));
		StandIns.configFile = served.toString();
	}

	/** Drags the game list down far enough to refresh, then lets go. */
	static void pull(MainActivity activity) {
		RefreshView refresh = (RefreshView) activity.findViewById(R.id.refresh_view);
		long now = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 320, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 320, 0));
	}

	static ListView startAndList(MainActivity activity, List<String> expected) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.game_list);
		idleUntil(() -> list.getAdapter() != null && shown(list).equals(expected));
		return list;
	}

	@Test
	public void firstStartFetchesAndListsWeChatGamesInPinyinOrder() throws Exception {
		setWifi(true);
		startAndList(Robolectric.setupActivity(MainActivity.class), WECHAT_GAMES);
		// a later start reads the database, with no network
		setWifi(false);
		startAndList(Robolectric.setupActivity(MainActivity.class), WECHAT_GAMES);
	}

	@Test
	public void firstStartWithoutNetworkFetchesNothing() throws Exception {
		setWifi(false);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = startAndList(activity, new ArrayList<String>());
		assertEquals("亲爱的玩家，您的设备连接不上可用网络！请您在设备能连上网络的条件下再尝试登录游戏！非常感谢!",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DBHelper(activity).queryInfo().getCount());
		assertEquals(0, list.getCount());

		// once the device is online, pulling the list down fetches every game
		setWifi(true);
		pull(activity);
		startAndList(activity, WECHAT_GAMES);
	}

	@Test
	public void deletingThroughAHelperWhoseDatabaseWasClosedStillDeletes() throws Exception {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		helper.queryDomain().close();
		helper.close();
		ContentValues row = new ContentValues();
		row.put("name", "安心小镇");
		helper.insertDomain(row);
		helper.delFromDomain("安心小镇");
		assertEquals(0, helper.queryDomain("安心小镇").getCount());
	}

	@Test
	public void tabsSwapListsAndHighlight() throws Exception {
		setWifi(true);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		startAndList(activity, WECHAT_GAMES);
		TextView weChat = (TextView) activity.findViewById(R.id.we_chat);
		TextView qq = (TextView) activity.findViewById(R.id.qq);
		qq.performClick();
		startAndList(activity, Arrays.asList("欢乐棋牌", "天天赛跑"));
		assertEquals(0xFF228B22, qq.getCurrentTextColor());
		assertEquals(0xFF000000, weChat.getCurrentTextColor());
		weChat.performClick();
		startAndList(activity, WECHAT_GAMES);
		assertEquals(0xFF228B22, weChat.getCurrentTextColor());
		assertEquals(0xFF000000, qq.getCurrentTextColor());
	}

	@Test
	public void pullToRefreshFetchesTheConfigAgain() throws Exception {
		setWifi(true);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		startAndList(activity, WECHAT_GAMES);

		// the server now drops 雷霆小队 and serves two new games, 安心小镇 and 百花小镇
		JSONArray config = new JSONArray(new String(Files.readAllBytes(Paths.get(StandIns.CONFIG)),
				StandardCharsets.UTF_8));
		config.put(new JSONObject(config.getJSONObject(1).toString()).put("Name", "安心小镇").put("CCID", "cc9"));
		config.put(new JSONObject(config.getJSONObject(0).toString()).put("Name", "百花小镇").put("CCID", "cc10"));
		config.remove(3);
		serve(config.toString());
		try {
			RefreshView refresh = (RefreshView) activity.findViewById(R.id.refresh_view);
			View header = refresh.getChildAt(0);
			long now = SystemClock.uptimeMillis();
			// a short pull springs back without refreshing
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
			assertTrue(header.getLayoutParams().height > 0);
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 50, 0));
			assertEquals(0, header.getLayoutParams().height);

			pull(activity);
			assertTrue(header.getLayoutParams().height > 0);
			startAndList(activity, Arrays.asList("安心小镇", "百花小镇", "春风赛车", "金币大亨", "青云剑侠", "天天赛跑", "3D赛车"));
			idleUntil(() -> header.getLayoutParams().height == 0);
			// each new game's domain and IP rows carry its own ccid
			DBHelper helper = new DBHelper(activity);
			for (Cursor rows : Arrays.asList(helper.queryDomain("安心小镇"), helper.queryIp("安心小镇"))) {
				assertTrue(rows.moveToFirst());
				do {
					assertEquals("cc9", rows.getString(rows.getColumnIndex("ccid")));
				} while (rows.moveToNext());
			}
			// and the threads that fetched the config have ended
			idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
					.anyMatch(frame -> frame.getClassName().startsWith(MainActivity.class.getName() + "$"))));
		} finally {
			StandIns.configFile = StandIns.CONFIG;
		}
	}
}
