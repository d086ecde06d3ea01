package com.tencent.msdk.gamecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StartApp.idleUntil;
import static standin.StartApp.setWifi;
import static standin.StartApp.tapWord;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {
	static final String NETWORK = " 手机网络状态检测", HARDWARE = " 手机硬件配置检测", STATE = " 游戏维护信息检测",
			DOMAIN = " 域名劫持检测", CROSS = " 跨网访问检测", SERVER = " 服务器配置检测", CONNECTIVITY = " 网络连通性检测";

	private CheckActivity check;

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
		setWifi(true);
	}

	/** Taps the game in the WeChat list, as a player would, and runs the check it opens. */
	private void diagnose(String game) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = MainActivityTest.startAndList(main, MainActivityTest.WECHAT_GAMES);
		diagnose(main, list, MainActivityTest.WECHAT_GAMES.indexOf(game));
	}

	private void diagnose(MainActivity main, ListView list, int position) throws Exception {
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckActivity.class.getName(), intent.getComponent().getClassName());
		check = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
		idleUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
	}

	/** Each check row's title and the icon it shows. */
	private List<String> rows() {
		ListView list = (ListView) check.findViewById(R.id.check_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			int icon = shadowOf(((ImageView) row.findViewById(R.id.check_list_item_image)).getBackground())
					.getCreatedFromResId();
			rows.add(((TextView) row.findViewById(R.id.check_list_item_title)).getText() + "="
					+ (icon == R.drawable.ic_check_ok ? "ok" : icon == R.drawable.ic_check_error ? "error" : "fail"));
		}
		return rows;
	}

	/** Opens the result screen that the check started, and returns its verdict. */
	private CheckResult result() {
		Intent intent = shadowOf(check).getNextStartedActivity();
		assertEquals(CheckResult.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CheckResult.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void healthyGamePassesEveryCheck() throws Exception {
		diagnose("天天赛跑");
		assertEquals(Arrays.asList(NETWORK + "=ok", HARDWARE + "=ok", STATE + "=ok", DOMAIN + "=ok",
				CROSS + "=ok", SERVER + "=ok", CONNECTIVITY + "=ok"), rows());
		assertEquals("本机IP  :  127.0.0.1\n运营商：电信", text(check, R.id.check_state));
		Intent result = shadowOf(check).getNextStartedActivity();
		assertEquals(CheckResult.class.getName(), result.getComponent().getClassName());

		tapWord(check, R.id.check_previous);
		assertEquals(MainActivity.class.getName(),
				shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		tapWord(check, R.id.check_next);
		assertEquals(CheckResult.class.getName(),
				shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resultShowsVerdictStoresItAndReports() throws Exception {
		diagnose("天天赛跑");
		int reports = StandIns.reports.size();
		CheckResult result = result();
		String alert = "亲爱的玩家，检测【微信游戏-天天赛跑】服务正常，游戏可以正常登陆，请您再试试！";
		assertEquals(alert, text(result, R.id.result_alert));
		assertEquals("您的IP:127.0.0.1\n国  家：中国\n省  份：广东\n城  市：深圳\n运营商：电信\nLDNS ：127.0.0.53"
				+ "\n域  名：\ntt.game.example, tt2.game.example\nmsdk.example", text(result, R.id.result_ipinfo));
		assertTrue(text(result, R.id.result_dnsinfo).startsWith("域名解析信息：\n127.0.0.11, 127.0.0.12  运营商：电信\n"
				+ "127.0.0.6  运营商：未知\n\n共发起服务器端口连接请求6次，成功：6次，失败：0次，成功率：100%"));

		Cursor row = new DBHelper(result).queryFromResult(result.getIntent().getStringExtra("mTime"));
		row.moveToFirst();
		assertEquals(alert, row.getString(row.getColumnIndex("alert")));

		idleUntil(() -> StandIns.reports.size() > reports);
		JSONObject report = new JSONObject(StandIns.reports.get(reports));
		assertEquals("天天赛跑", report.getString("gamename"));
		assertEquals("127.0.0.1", report.getString("uip"));
		assertEquals("电信", report.getString("uisp"));
		assertEquals("tt.game.example, tt2.game.example", report.getString("domain"));
		assertTrue(report.getString("reason_content").startsWith(alert + "您的IP:127.0.0.1"));
	}

	@Test
	public void tappingACheckRowShowsItsDetail() throws Exception {
		diagnose("天天赛跑");
		ListView list = (ListView) check.findViewById(R.id.check_list);
		shadowOf(check).getNextStartedActivity();
		list.performItemClick(null, 3, 3);
		Intent intent = shadowOf(check).getNextStartedActivity();
		assertEquals(CheckSingleResult.class.getName(), intent.getComponent().getClassName());
		CheckSingleResult detail = Robolectric.buildActivity(CheckSingleResult.class, intent).setup().get();
		assertEquals("未发生域名劫持\n检测的域名为：tt.game.example, tt2.game.example\n检测到的IP为：127.0.0.11, 127.0.0.12",
				text(detail, R.id.check_single_result));
	}

	@Test
	public void withoutNetworkTheChainStopsAtTheFirstRow() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = MainActivityTest.startAndList(main, MainActivityTest.WECHAT_GAMES);
		setWifi(false);
		diagnose(main, list, 0);
		assertEquals(Arrays.asList(NETWORK + "=error"), rows());
		CheckResult result = result();
		assertEquals("亲爱的玩家，您的设备连接不上可用网络！请您在设备能连上网络的条件下再尝试登录游戏！非常感谢！",
				text(result, R.id.result_alert));
		assertTrue(text(result, R.id.result_dnsinfo).contains("共发起服务器端口连接请求0次，成功：0次，失败：0次，成功率：0%，平均每次耗时：0毫秒"));
	}

	@Test
	public void unreadableIpPagesLeaveTheIpBlankAndTheRunGoesOn() throws Exception {
		// an empty page, then one without the labels, from both lookup pages
		for (String page : new String[] { "", "<p>你的IP：127.0.0.1</p>" }) {
			StandIns.ipPageText = page;
			try {
				diagnose("天天赛跑");
			} finally {
				StandIns.ipPageText = null;
			}
			assertEquals(Arrays.asList(NETWORK + "=ok", HARDWARE + "=ok", STATE + "=ok", DOMAIN + "=ok",
					CROSS + "=ok", SERVER + "=ok", CONNECTIVITY + "=ok"), rows());
			assertEquals("本机IP  :  \n运营商：", text(check, R.id.check_state));
		}
	}

	@Test
	public void gameUnderMaintenanceStopsAtTheStateCheck() throws Exception {
		diagnose("青云剑侠");
		assertEquals(Arrays.asList(NETWORK + "=ok", HARDWARE + "=ok", STATE + "=error"), rows());
		assertTrue(text(result(), R.id.result_alert).startsWith("亲爱的玩家，【微信游戏-青云剑侠】服务器正在维护中"));
	}

	@Test
	public void domainResolvingOutsideItsIpsIsHijacked() throws Exception {
		diagnose("雷霆小队");
		assertEquals(Arrays.asList(NETWORK + "=ok", HARDWARE + "=ok", STATE + "=ok", DOMAIN + "=error"), rows());
		assertEquals("亲爱的玩家，诊断发现您的设备连接的游戏服务器IP不是【微信游戏-雷霆小队】的服务器IP，可能是dns解析错误造成的，"
				+ "正确的IP应该是:127.0.0.14。检测到您的网络出口IP归属【电信】，建议您致电【10000】报障。您也可以换个网络再试试！",
				text(result(), R.id.result_alert));
	}

	@Test
	public void domainThatResolvesNowhereIsHijacked() throws Exception {
		MainActivityTest.serve(new String(Files.readAllBytes(Paths.get(StandIns.CONFIG)), StandardCharsets.UTF_8)
				.replace("hijack.game.example", "nowhere.game.example"));
		try {
			diagnose("雷霆小队");
		} finally {
			StandIns.configFile = StandIns.CONFIG;
		}
		assertEquals(Arrays.asList(NETWORK + "=ok", HARDWARE + "=ok", STATE + "=ok", DOMAIN + "=error"), rows());
	}

	@Test
	public void serverOfAnotherCarrierIsCrossNetwork() throws Exception {
		diagnose("春风赛车");
		assertEquals(Arrays.asList(NETWORK + "=ok", HARDWARE + "=ok", STATE + "=ok", DOMAIN + "=ok",
				CROSS + "=fail", SERVER + "=ok", CONNECTIVITY + "=ok"), rows());
		assertTrue(text(result(), R.id.result_alert).startsWith("亲爱的玩家，您的设备网络连接【微信游戏-春风赛车】服务器出现◆跨网访问◆了"));
	}

	@Test
	public void serverIspOtherThanItsIspIsALongRoute() throws Exception {
		diagnose("金币大亨");
		assertEquals(Arrays.asList(NETWORK + "=ok", HARDWARE + "=ok", STATE + "=ok", DOMAIN + "=ok",
				CROSS + "=ok", SERVER + "=error", CONNECTIVITY + "=ok"), rows());
		assertTrue(text(result(), R.id.result_alert).startsWith("亲爱的玩家，非常抱歉，检测发现您的设备网络访问路由较长"));
	}
}
