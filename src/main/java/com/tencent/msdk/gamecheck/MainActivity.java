/*
 * Loads a game configuration from a remote JSON endpoint into a local SQLite store, then shows the
 * stored game names as a list split into two tabs keyed "awx" and "aqq", sorted by pinyin. On
 * first launch, meaning the info table is empty, a worker thread fetches the configuration and
 * inserts info, domain and IP rows; on later launches the list is built from the database alone.
 * Pull-to-refresh fetches again and merges in only games the database does not yet hold, and it
 * deletes domain rows for games the server no longer lists. Worker threads never build the list
 * themselves: they post REFRESH_WECHAT_DATA or REFRESH_QQ_DATA to mhandler, which queries SQLite,
 * sorts and rebinds the adapter. Tapping a game opens CheckActivity with the game name and the
 * current tab key.
 */
package com.tencent.msdk.gamecheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MainActivity extends Activity {
	/**
	 * Pull-to-refresh container; its listener starts a background fetch and must be told through
	 * finishRefreshing when that fetch has been handled.
	 */
	private RefreshView mRefreshView;
	private TextView qqGame;
	private TextView weChatGame;
	private ListView sortListView;
	private ImageView check_log;
	/**
	 * Replaced with a new instance every time a tab is shown, so item positions passed to the
	 * click listener index into the most recently sorted list.
	 */
	private MainListAdapter adapter;

	/** 按拼音排序的比较器 */
	private PinyinComparator pinyinComparator;

	/**
	 * Sorted models for the tab on screen; stays unchanged when a query returns no names, because
	 * filledData then returns null and the handler skips rebinding.
	 */
	private List<GameModel> SourceDataList;

	/**
	 * Message codes read by mhandler; tab clicks, first-launch loading and refresh all route their
	 * redraws through these two values.
	 */
	private static final int REFRESH_WECHAT_DATA = 0;
	private static final int REFRESH_QQ_DATA = 1;
	private static final String getGameUrl = "http://checkserver.example:8080/getConfig";
	/**
	 * Last raw server response; written by whichever worker thread ran most recently.
	 */
	String data = null;
	/**
	 * Current tab key, starting at "awx" to match the tab highlighted in initViews; it is matched
	 * as a substring of the stored area column, passed to CheckActivity and used by refresh to
	 * redraw the same tab.
	 */
	private String gameDataFrom = "awx";
	/**
	 * Shared by every database method here; each one closes it when done, so each query is a fresh
	 * open followed by a close.
	 */
	private final DBHelper helper = new DBHelper(this);

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_WECHAT_DATA:
				// 显示微信游戏列表
				gameDataFrom = "awx";
				// Collects distinct names whose area contains "awx", for example rows with area
				// "awx" or "awx_aqq", then turns them into models with sort letters.
				SourceDataList = filledData(getGameFromSQLite(gameDataFrom));
				if (SourceDataList != null) {
					// 排序
					Collections.sort(SourceDataList, pinyinComparator);
					adapter = new MainListAdapter(MainActivity.this,
							SourceDataList);
					sortListView.setAdapter(adapter);
				}

				break;
			case REFRESH_QQ_DATA:
				// 显示QQ游戏列表
				gameDataFrom = "aqq";
				SourceDataList = filledData(getGameFromSQLite(gameDataFrom));
				if (SourceDataList != null) {
					// 排序
					Collections.sort(SourceDataList, pinyinComparator);
					adapter = new MainListAdapter(MainActivity.this,
							SourceDataList);
					sortListView.setAdapter(adapter);
				}
				break;
			default:
				// do nothing
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		check_log = findViewById(R.id.check_log);
		weChatGame = findViewById(R.id.we_chat);
		qqGame = findViewById(R.id.qq);
		// 实例化拼音比较器
		pinyinComparator = new PinyinComparator();
		mRefreshView = findViewById(R.id.refresh_view);
		sortListView = findViewById(R.id.game_list);
		weChatGame.setTextColor(0xFF228B22);
		qqGame.setTextColor(0xFF000000);
		// An empty info table decides between fetching from the server and showing what is already
		// stored.
		if (firstStartApp()) {
			// 首次启动运行
			new Thread(new Runnable() {
				public void run() {
					// Gives this worker thread a Looper, which the Toast in getNetworkType needs
					// when no network is available.
					Looper.prepare();
					data = getServerGameInfo(getGameUrl);
					Log.e("GameCheck", "MainActivity getServerGameInfo = " + data);
					// A null response, returned when there is no network, stores nothing; the list
					// is still redrawn from whatever the database holds.
					saveDataToSQLite(data);
					sendMessage(REFRESH_WECHAT_DATA);
					// Calling quitSafely before loop makes loop deliver only messages already due
					// and then return, so the thread ends instead of blocking forever.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();
		} else {
			// 再次启动运行
			// 显示微信游戏列表
			sendMessage(REFRESH_WECHAT_DATA);
		}

		mRefreshView.setOnRefreshListener(new RefreshView.RefreshListener() {

			@Override
			public void onRefresh() {
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						data = getServerGameInfo(getGameUrl);
						Log.e("GameCheck", "Refresh getServerGameInfo = " + data);
						// Only games missing from the info table are added, and stale names are
						// pruned from the domain rows; existing games keep their stored values.
						updateDataToSQLite(data);
						// Redraws whichever tab was showing when the pull started, so a refresh on
						// the "aqq" tab does not jump back to "awx".
						sendMessage(gameDataFrom.equals("aqq") ? REFRESH_QQ_DATA
								: REFRESH_WECHAT_DATA);
						mRefreshView.finishRefreshing();
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}).start();
			}
		});

		weChatGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected tab gets the 0xFF228B22 color and the other opaque black; the two
				// click handlers swap these colors.
				weChatGame.setTextColor(0xFF228B22);
				qqGame.setTextColor(0xFF000000);
				sendMessage(REFRESH_WECHAT_DATA);
			}
		});
		qqGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weChatGame.setTextColor(0xFF000000);
				qqGame.setTextColor(0xFF228B22);
				sendMessage(REFRESH_QQ_DATA);
			}
		});
		// Opens the check screen for the tapped game, sending its name, the current tab key and a
		// startCheck flag set to true.
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						CheckActivity.class);
				Bundle bundle = new Bundle();
				// Reads from the adapter rather than SourceDataList; both hold the same sorted
				// list because the handler builds the adapter from it.
				String gameName = ((GameModel) adapter.getItem(position))
						.getName();
				bundle.putString("game", gameName);
				bundle.putString("gameDataFrom", gameDataFrom);
				bundle.putBoolean("startCheck", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		check_log.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						CheckLogActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the code to mhandler, so the list is rebuilt on the main thread whichever thread calls
	 * this.
	 */
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		mhandler.sendMessage(msg);
	}

	/**
	 * Builds one model per non-empty name with a single sort letter. A null or empty array yields
	 * null rather than an empty list, and the handler relies on that to keep the previous adapter.
	 */
	private List<GameModel> filledData(String[] data) {
		List<GameModel> mSortList = new ArrayList<GameModel>();
		if (data != null && data.length != 0) {
			for (int i = 0; i < data.length; i++) {
				GameModel gameModel = new GameModel();
				// Null or empty entries are skipped. For example, an array holding one null entry
				// yields an empty list, not null.
				if (data[i] == null || data[i].length() == 0)
					continue;
				gameModel.setName(data[i]);
				// 汉字转换成拼音
				if (gameModel.getName() != null) {
					String pinyin = getPingYin(data[i]);
					// A name that is only whitespace trims to an empty pinyin string, so no sort
					// letter is set for it.
					if (pinyin.length() != 0) {
						String sortString = pinyin.substring(0, 1).toUpperCase();
						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							gameModel.setSortLetters(sortString.toUpperCase());
						} else {
							gameModel.setSortLetters("#");
						}
					}

				}
				mSortList.add(gameModel);
			}
		} else {
			mSortList = null;
		}

		return mSortList;

	}

	/** 汉字转换成拼音 */
	private String getPingYin(String chinese) {
		// Lowercase pinyin without tone marks, with the u-umlaut vowel written as v, so the first
		// character of the output is always a plain ASCII letter for Chinese input.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 小写
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 不带声调
		format.setVCharType(HanyuPinyinVCharType.WITH_V); // ü 用 v 表示
		char[] input = chinese.trim().toCharArray();
		String output = "";
		try {
			for (int i = 0; i < input.length; i++) {
				// 判断字符是否为中文
				if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							input[i], format);
					// Where a character has several readings, only the first one the library
					// returns is used for sorting.
					output += temp[0];
				} else
					output += Character.toString(input[i]);
			}

		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		return output;
	}

	@SuppressLint("DefaultLocale")
	public String getNetworkType(Context context) {
		String netWork = "";
		// 获取手机的连接服务管理器，这里是连接管理器类
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				if (info.getTypeName().toLowerCase().equalsIgnoreCase("wifi")) {
					// WIFI网络
					netWork = "wifi";
				} else {
					// 如果不是WIFI网络，那就是手机网络
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Sorts the radio technology reported by TelephonyManager into generations;
					// the cases map each listed constant to one label.
					int mobileType = tm.getNetworkType();
					switch (mobileType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netWork = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						netWork = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netWork = "4G";
						break;
					// Any mobile type not listed, including unknown, is reported as "fail", so
					// getServerGameInfo will not attempt a request on it.
					default:
						netWork = "fail";
						break;
					}
				}
			} else {
				// No active or available network also shows a Toast; on a worker thread this needs
				// the Looper prepared by the caller.
				netWork = "fail";
				Toast.makeText(
						getApplicationContext(),
						"亲爱的玩家，您的设备连接不上可用网络！请您在设备能连上网络的条件下再尝试登录游戏！非常感谢!",
						Toast.LENGTH_SHORT).show();
			}
		}
		return netWork;
	}

	/**
	 * 从服务器获取游戏大区信息
	 */
	private String getServerGameInfo(String url) {
		// Three outcomes: null when offline, the response body on success, and "" when the request
		// throws. For "", new JSONArray throws a JSONException that the save and update methods
		// catch, so nothing is written.
		String content = "";
		if (!getNetworkType(MainActivity.this).equals("fail")
				&& !getNetworkType(MainActivity.this).equals("")) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet hg = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				content = httpclient.execute(hg, responseHandler);
			} catch (Exception e) {
				// 出错时 content 仍为空串，连接在下面一并关闭
			}
			// Shuts the client down on both the success and exception paths, since the catch block
			// does not return.
			httpclient.getConnectionManager().shutdown();
		} else {
			content = null;
		}
		return content;
	}

	/**
	 * 解析服务器返回的JSON数据并存储到SQLite数据库
	 */
	private void saveDataToSQLite(String data) {
		// Parses the top-level JSON array three times: the first pass writes one info row per
		// game, the second one domain row per kept domain, and the third one IP row per IP entry
		// under each kept domain.
		if (data != null) {
			Cursor cursor = null;
			String pre_id = "";
			ContentValues values = new ContentValues();
			try {
				// Walks the whole info table only to leave pre_id holding the last row's _id; it
				// stays "" when the table is empty.
				cursor = helper.queryInfo();
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						pre_id = cursor.getString(cursor.getColumnIndex("_id"));
						cursor.moveToNext();
					}
				}
				// Expects a JSON array of game objects with Name, IsStop, QQAPPID, WEIXINAPPID,
				// CCID and DomainList; a missing key throws JSONException and stops all later
				// passes.
				JSONArray gameList = new JSONArray(data);
				for (int i = 0; i < gameList.length(); ++i) {
					String gameName = gameList.getJSONObject(i).getString(
							"Name");
					int IsStop = gameList.getJSONObject(i).getInt("IsStop");
					String qqID = gameList.getJSONObject(i)
							.getString("QQAPPID");
					String weChatID = gameList.getJSONObject(i).getString(
							"WEIXINAPPID");
					String ccid = gameList.getJSONObject(i).getString("CCID");

					if (gameName.length() != 0) {

						// The same ContentValues is reused across every pass, so each put replaces
						// the value left by the previous row, and keys set in earlier passes stay
						// present in later inserts.
						values.put("name", gameName);
						values.put("IsStop", IsStop);
						values.put("qqid", qqID);
						values.put("weixinid", weChatID);
						values.put("ccid", ccid);
						// An empty table means plain inserts; otherwise each existing row is
						// updated, with the game name as the selection argument.
						if (pre_id.length() == 0) {
							// 数据库中无记录，插入数据
							helper.insertInfo(values);
						} else {
							// 非首次启动，只更新数据
							helper.updateInfo(values,
									new String[] { gameName });
						}

					}
				}

				// 存储各游戏的域名信息
				for (int i = 0; i < gameList.length(); ++i) {
					// Second pass: stores one domain row per DomainList entry, keeping the game's
					// top-level fields beside each domain.
					String gameName = gameList.getJSONObject(i).getString(
							"Name");
					int IsStop = gameList.getJSONObject(i).getInt("IsStop");
					String qqID = gameList.getJSONObject(i)
							.getString("QQAPPID");
					String weChatID = gameList.getJSONObject(i).getString(
							"WEIXINAPPID");
					String ccid = gameList.getJSONObject(i).getString("CCID");

					if (gameName.length() != 0) {
						JSONObject singleGameJson = new JSONObject(
								gameList.getString(i));
						JSONArray domainList = singleGameJson
								.getJSONArray("DomainList");
						for (int j = 0; j < domainList.length(); ++j) {
							String gameDomain = domainList.getJSONObject(j)
									.getString("Domain");
							String area = domainList.getJSONObject(j)
									.getString("Area");
							// 跳过仅含iwx/iqq的大区，其余归为awx、aqq或awx_aqq
							if (!area.equals("iwx") && !area.equals("iqq")
									&& !area.equals("iwx|iqq")
									&& !area.equals("iqq|iwx")) {
								// Reduces the area to a tab key: "awx|iqq" becomes "awx",
								// "aqq|iwx" becomes "aqq", and "awx|aqq" becomes "awx_aqq", which
								// later matches both tabs. An area containing neither key, such as
								// "other", is stored unchanged.
								if (area.contains("awx") && !area.contains("aqq")) {
									area = "awx";
								} else if (!area.contains("awx")
										&& area.contains("aqq")) {
									area = "aqq";
								} else if (area.contains("awx")
										&& area.contains("aqq")) {
									area = "awx_aqq";
								}
								values.put("name", gameName);
								values.put("domain", gameDomain);
								values.put("area", area);
								values.put("qqid", qqID);
								values.put("weixinid", weChatID);
								values.put("ccid", ccid);
								values.put("IsStop", IsStop);
								helper.insertDomain(values);
							}
						}
					}
				}

				// 存储各域名下的IP信息
				for (int i = 0; i < gameList.length(); ++i) {
					String gameName = gameList.getJSONObject(i).getString(
							"Name");
					int IsStop = gameList.getJSONObject(i).getInt("IsStop");
					String qqID = gameList.getJSONObject(i)
							.getString("QQAPPID");
					String weChatID = gameList.getJSONObject(i).getString(
							"WEIXINAPPID");
					String ccid = gameList.getJSONObject(i).getString("CCID");

					if (gameName.length() != 0) {
						JSONObject singleGameJson = new JSONObject(
								gameList.getString(i));
						JSONArray domainList = singleGameJson
								.getJSONArray("DomainList");
						for (int j = 0; j < domainList.length(); ++j) {
							String gameDomain = domainList.getJSONObject(j)
									.getString("Domain");
							String area = domainList.getJSONObject(j)
									.getString("Area");
							if (!area.equals("iwx") && !area.equals("iqq")
									&& !area.equals("iwx|iqq")
									&& !area.equals("iqq|iwx")) {
								if (area.contains("awx") && !area.contains("aqq")) {
									area = "awx";
								} else if (!area.contains("awx")
										&& area.contains("aqq")) {
									area = "aqq";
								} else if (area.contains("awx")
										&& area.contains("aqq")) {
									area = "awx_aqq";
								}
								JSONObject singleGameIpJson = new JSONObject(
										domainList.getString(j));
								JSONArray ipInfoList = singleGameIpJson
										.getJSONArray("IpInfoList");
								// Third pass: one IP row per IpInfoList entry. Its integer fields
								// use getInt, so a value that cannot be read as a number aborts
								// the remaining rows.
								for (int k = 0; k < ipInfoList.length(); ++k) {
									String ip = ipInfoList.getJSONObject(k)
											.getString("Ip");
									String port = ipInfoList.getJSONObject(k)
											.getString("Port");
									String serverIsp = ipInfoList
											.getJSONObject(k).getString(
													"ServerIsp");
									String isp = ipInfoList.getJSONObject(k)
											.getString("Isp");
									String yys = ipInfoList.getJSONObject(k)
											.getString("yys");
									int telnetimeout = ipInfoList
											.getJSONObject(k).getInt(
													"telnetimeout");
									int retrytelnet = ipInfoList
											.getJSONObject(k).getInt(
													"retrytelnet");
									int Andretryping = ipInfoList
											.getJSONObject(k).getInt(
													"Andretryping");
									int lossrate = ipInfoList.getJSONObject(k)
											.getInt("lossrate");
									int pingtimeout = ipInfoList
											.getJSONObject(k).getInt(
													"pingtimeout");
									String Default = ipInfoList
											.getJSONObject(k).getString(
													"Default");
									values.put("name", gameName);
									values.put("IsStop", IsStop);
									values.put("qqid", qqID);
									values.put("weixinid", weChatID);
									values.put("domain", gameDomain);
									values.put("area", area);
									values.put("ccid", ccid);
									values.put("ip", ip);
									values.put("port", port);
									values.put("serverIsp", serverIsp);
									values.put("isp", isp);
									values.put("yys", yys);
									values.put("telnetimeout", telnetimeout);
									values.put("retrytelnet", retrytelnet);
									values.put("andretryping", Andretryping);
									values.put("lossrate", lossrate);
									values.put("pingtimeout", pingtimeout);
									values.put("mdefault", Default);
									helper.insertIp(values);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				// A parse error keeps every row already inserted before it; there is no rollback.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Closes the shared helper even after a JSON failure; the cursor was already closed in
			// the finally block.
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * 解析服务器返回的JSON数据并更新数据到SQLite数据库
	 */
	private void updateDataToSQLite(String data) {
		// Merges a fresh response into existing data. Games already in the info table are left as
		// they are, new names are inserted into all three tables, and domain rows for names the
		// server no longer sends are deleted.
		if (data != null) {
			Cursor cursor = null, domainCursor = null;
			ContentValues values = new ContentValues();

			List<String> nameList = new ArrayList<String>();
			List<String> downloadName = new ArrayList<String>();
			try {
				cursor = helper.queryInfo();
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Snapshot of names stored before this refresh; it decides which server
						// games count as new.
						nameList.add(cursor.getString(cursor
								.getColumnIndex("name")));
						cursor.moveToNext();
					}
				}
				JSONArray gameList = new JSONArray(data);
				for (int i = 0; i < gameList.length(); ++i) {
					String gameName = gameList.getJSONObject(i).getString(
							"Name");
					// Records every name the server sent, empty ones included, in order to find
					// stale rows later.
					downloadName.add(gameName);
					int IsStop = gameList.getJSONObject(i).getInt("IsStop");
					String qqID = gameList.getJSONObject(i)
							.getString("QQAPPID");
					String weChatID = gameList.getJSONObject(i).getString(
							"WEIXINAPPID");
					String ccid = gameList.getJSONObject(i).getString("CCID");
					// 匹配更新远程数据中新增的游戏名
					if (gameName.length() != 0 && !nameList.contains(gameName)) {
						// Only new, non-empty names are inserted; a name sent twice in one
						// response is not in nameList, so each copy is inserted.
						values.put("name", gameName);
						values.put("IsStop", IsStop);
						values.put("qqid", qqID);
						values.put("weixinid", weChatID);
						values.put("ccid", ccid);

						helper.insertInfo(values);
					}
				}

				// 存储新增游戏的域名信息
				for (int i = 0; i < gameList.length(); ++i) {
					String gameName = gameList.getJSONObject(i).getString(
							"Name");
					int IsStop = gameList.getJSONObject(i).getInt("IsStop");
					String qqID = gameList.getJSONObject(i)
							.getString("QQAPPID");
					String weChatID = gameList.getJSONObject(i).getString(
							"WEIXINAPPID");
					String ccid = gameList.getJSONObject(i).getString("CCID");
					// The domain and IP passes repeat the same new-name test as the info pass, so
					// existing games get no duplicate domain or IP rows.
					if (gameName.length() != 0 && !nameList.contains(gameName)) {
						JSONObject singleGameJson = new JSONObject(
								gameList.getString(i));
						JSONArray domainList = singleGameJson
								.getJSONArray("DomainList");
						for (int j = 0; j < domainList.length(); ++j) {
							String gameDomain = domainList.getJSONObject(j)
									.getString("Domain");
							String area = domainList.getJSONObject(j)
									.getString("Area");
							// 跳过仅含iwx/iqq的大区，其余归为awx、aqq或awx_aqq
							if (!area.equals("iwx") && !area.equals("iqq")
									&& !area.equals("iwx|iqq")
									&& !area.equals("iqq|iwx")) {
								if (area.contains("awx") && !area.contains("aqq")) {
									area = "awx";
								} else if (!area.contains("awx")
										&& area.contains("aqq")) {
									area = "aqq";
								} else if (area.contains("awx")
										&& area.contains("aqq")) {
									area = "awx_aqq";
								}
								values.put("name", gameName);
								values.put("domain", gameDomain);
								values.put("area", area);
								values.put("qqid", qqID);
								values.put("weixinid", weChatID);
								values.put("ccid", ccid);
								values.put("IsStop", IsStop);
								helper.insertDomain(values);
							}
						}
					}
				}

				// 存储新增游戏各域名下的IP信息
				for (int i = 0; i < gameList.length(); ++i) {
					String gameName = gameList.getJSONObject(i).getString(
							"Name");
					int IsStop = gameList.getJSONObject(i).getInt("IsStop");
					String qqID = gameList.getJSONObject(i)
							.getString("QQAPPID");
					String weChatID = gameList.getJSONObject(i).getString(
							"WEIXINAPPID");
					String ccid = gameList.getJSONObject(i).getString("CCID");
					if (gameName.length() != 0 && !nameList.contains(gameName)) {
						JSONObject singleGameJson = new JSONObject(
								gameList.getString(i));
						JSONArray domainList = singleGameJson
								.getJSONArray("DomainList");
						for (int j = 0; j < domainList.length(); ++j) {
							String gameDomain = domainList.getJSONObject(j)
									.getString("Domain");
							String area = domainList.getJSONObject(j)
									.getString("Area");
							if (!area.equals("iwx") && !area.equals("iqq")
									&& !area.equals("iwx|iqq")
									&& !area.equals("iqq|iwx")) {
								if (area.contains("awx") && !area.contains("aqq")) {
									area = "awx";
								} else if (!area.contains("awx")
										&& area.contains("aqq")) {
									area = "aqq";
								} else if (area.contains("awx")
										&& area.contains("aqq")) {
									area = "awx_aqq";
								}
								JSONObject singleGameIpJson = new JSONObject(
										domainList.getString(j));
								JSONArray ipInfoList = singleGameIpJson
										.getJSONArray("IpInfoList");
								for (int k = 0; k < ipInfoList.length(); ++k) {
									String ip = ipInfoList.getJSONObject(k)
											.getString("Ip");
									String port = ipInfoList.getJSONObject(k)
											.getString("Port");
									String serverIsp = ipInfoList
											.getJSONObject(k).getString(
													"ServerIsp");
									String isp = ipInfoList.getJSONObject(k)
											.getString("Isp");
									String yys = ipInfoList.getJSONObject(k)
											.getString("yys");
									int telnetimeout = ipInfoList
											.getJSONObject(k).getInt(
													"telnetimeout");
									int retrytelnet = ipInfoList
											.getJSONObject(k).getInt(
													"retrytelnet");
									int Andretryping = ipInfoList
											.getJSONObject(k).getInt(
													"Andretryping");
									int lossrate = ipInfoList.getJSONObject(k)
											.getInt("lossrate");
									int pingtimeout = ipInfoList
											.getJSONObject(k).getInt(
													"pingtimeout");
									String Default = ipInfoList
											.getJSONObject(k).getString(
													"Default");
									values.put("name", gameName);
									values.put("IsStop", IsStop);
									values.put("qqid", qqID);
									values.put("weixinid", weChatID);
									values.put("domain", gameDomain);
									values.put("area", area);
									values.put("ccid", ccid);
									values.put("ip", ip);
									values.put("port", port);
									values.put("serverIsp", serverIsp);
									values.put("isp", isp);
									values.put("yys", yys);
									values.put("telnetimeout", telnetimeout);
									values.put("retrytelnet", retrytelnet);
									values.put("andretryping", Andretryping);
									values.put("lossrate", lossrate);
									values.put("pingtimeout", pingtimeout);
									values.put("mdefault", Default);
									helper.insertIp(values);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// 匹配更新远程数据中失效的游戏名
			try {
				// Runs after the merge, even when parsing failed; downloadName then holds only the
				// names read before the failure.
				domainCursor = helper.queryDomain();
				if (domainCursor != null) {
					domainCursor.moveToFirst();
					for (int i = 0; i < domainCursor.getCount(); ++i) {
						String dname = domainCursor.getString(domainCursor
								.getColumnIndex("name"));
						// An empty downloadName deletes nothing. Otherwise each stored domain row
						// whose name the server omitted is removed by name through delFromDomain.
						if (downloadName != null && downloadName.size() != 0
								&& !downloadName.contains(dname)) {
							helper.delFromDomain(dname);
						}
						domainCursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (domainCursor != null) {
				domainCursor.close();
			}

			if (helper != null)
				helper.close();
		}
	}

	/**
	 * 从SQLite数据库查询游戏名
	 */
	private String[] getGameFromSQLite(String data) {
		// Returns the distinct game names whose stored area contains the tab key, in cursor order.
		// For rows (A,"awx"), (A,"awx_aqq") and (B,"aqq"), key "awx" gives {A} and key "aqq" gives
		// {A,B}; any exception leaves the result null.
		String[] outdata = null;
		Cursor cursor = null;
		try {
			cursor = helper.queryDomain();
			// Both arrays are sized from the row count, so an exception here, such as from a null
			// cursor, is caught below and yields null.
			String[] dataArea = new String[cursor.getCount()];
			String[] inputdata = new String[cursor.getCount()];
			if (cursor != null) {
				cursor.moveToFirst();
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < cursor.getCount(); ++i) {
					dataArea[i] = cursor.getString(cursor
							.getColumnIndex("area"));
					inputdata[i] = cursor.getString(cursor
							.getColumnIndex("name"));
					// A substring test rather than equality, so a row with area "awx_aqq" is
					// listed under both tabs.
					if (dataArea[i].indexOf(data) != -1
							&& !list.contains(inputdata[i].toString())) {
						list.add(inputdata[i].toString());
					}
					cursor.moveToNext();
				}
				// With no match, toArray fills the single passed slot with null and returns that
				// one-element array, which filledData turns into an empty list.
				outdata = list.toArray(new String[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (helper != null)
			helper.close();

		return outdata;
	}

	/**
	 * 查询数据库若无数据为首次启动
	 */
	private boolean firstStartApp() {
		// First start means no info rows; a query failure is caught, leaves false and so treats
		// the launch as a later one.
		boolean isFirstStartApp = false;
		Cursor cursor = null;
		try {
			cursor = helper.queryInfo();
			// A null cursor is treated like an empty table.
			if (cursor == null || cursor.getCount() == 0) {
				isFirstStartApp = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (helper != null)
			helper.close();

		return isFirstStartApp;
	}
}
