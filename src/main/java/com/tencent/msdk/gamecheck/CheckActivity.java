/*
 * Runs a fixed chain of diagnostic checks for one game and shows each outcome as a row in a list.
 * checkNetwork inserts a result row keyed by the run's timestamp mTime, and every later step
 * updates that row through DBHelper. The order is network, hardware, game state, local IP lookup,
 * domain check, cross-network, server config and connectivity. The first three run on the UI
 * thread; from the IP lookup on, each step runs on a worker thread and starts the next one itself.
 * Each step posts an OK or FAIL message to handler, which appends the row on the main thread. A
 * FAIL from network, hardware, game state or domain ends the chain by queuing CHECK_FINISHED,
 * which opens CheckResult; the last three steps never stop it.
 */
package com.tencent.msdk.gamecheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Worker threads write downloadDomain, downloadPort, defaultPort, qqid and weixinid during the
 * domain check, and later steps read them, so those later steps must run after it.
 */
public class CheckActivity extends Activity {
	/**
	 * GET_LOCAL_IP_FINISHED and CHECK_FINISHED control the screen; the other codes come in OK/FAIL
	 * pairs where FAIL is OK plus one.
	 */
	private static final int GET_LOCAL_IP_FINISHED = 0;
	private static final int CHECK_FINISHED = 3;

	private static final int CHECK_NETWORK_OK = 100;
	private static final int CHECK_NETWORK_FAIL = 101;
	private static final int CHECK_HARDWARE_OK = 110;
	private static final int CHECK_HARDWARE_FAIL = 111;
	private static final int CHECK_GAME_STATE_OK = 120;
	private static final int CHECK_GAME_STATE_FAIL = 121;
	private static final int CHECK_GAME_DOMAIN_OK = 130;
	private static final int CHECK_GAME_DOMAIN_FAIL = 131;
	private static final int CHECK_CROSS_NETWORK_OK = 140;
	private static final int CHECK_CROSS_NETWORK_FAIL = 141;
	private static final int CHECK_SERVER_OK = 150;
	private static final int CHECK_SERVER_FAIL = 151;
	private static final int CHECK_CONNECTIVITY_OK = 160;
	private static final int CHECK_CONNECTIVITY_FAIL = 161;

	/**
	 * Game name from the launching intent; it selects rows in the info and ip tables and is passed
	 * to the result screens.
	 */
	private String name = "";
	/**
	 * Start time at second resolution; it is the key of the single result row that every step
	 * updates.
	 */
	private String mTime = "";
	/**
	 * Stays 0 unless an ip row of the chosen area is marked as default.
	 */
	private int defaultPort = 0;
	private String qqid = "";
	private String weixinid = "";
	/**
	 * Parallel lists built by checkGameDomain: downloadPort.get(i) is the port of
	 * downloadDomain.get(i), and the connectivity step indexes both with the same i.
	 */
	private List<String> downloadDomain = null;
	private List<String> downloadPort = null;
	/**
	 * Alone decides whether the hardware step passes.
	 */
	private boolean startCheck = false;
	/**
	 * Matched as a substring of each ip row's area column to choose which servers apply.
	 */
	private String gameDataArea = "";

	private TextView check_title;
	private TextView check_state;
	private ImageView check_previous;
	private ImageView check_next;

	private ProgressDialog progressDialog;
	private CheckListAdapter clAdapter = null;
	private ListView mListView;
	private List<GameModel> models = null;
	/**
	 * Primary and fallback pages for the public IP, location and provider lookup in getLocalInfo.
	 */
	private String localURLcn = "http://ip.url.cn";
	private String localURLqq = "http://ip.qq.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Three extras pick the game, its data area and whether the hardware step passes.
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("game");
		gameDataArea = bundle.getString("gameDataFrom");
		startCheck = bundle.getBoolean("startCheck");
		Log.e("gamecheck", "CheckActivity gameDataArea = " + gameDataArea);
		setContentView(R.layout.activity_check);
		// Views must be bound first, because initCheckData fills the title and the adapter and
		// then starts the check chain at once on the UI thread.
		initCheckViews();
		initCheckData();
	}

	private void initCheckViews() {
		check_title = findViewById(R.id.check_title);
		check_state = findViewById(R.id.check_state);
		// Hidden until GET_LOCAL_IP_FINISHED fills it with the stored IP and provider.
		check_state.setVisibility(View.GONE);
		check_previous = findViewById(R.id.check_previous);
		check_next = findViewById(R.id.check_next);
		mListView = findViewById(R.id.check_list);
		// Starts MainActivity without finishing this activity, so background checks keep running.
		check_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckActivity.this,
						MainActivity.class);
				CheckActivity.this.startActivity(intent);
			}
		});

		check_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("gamecheck", "goto check result");
				Intent intent = new Intent(CheckActivity.this,
						CheckResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("mTime", mTime);
				bundle.putString("gameDataArea", gameDataArea);
				// The first download domain is passed only once the domain check has set the list.
				if (downloadDomain != null && downloadDomain.size() != 0) {
					bundle.putString("downloaddomain", downloadDomain.get(0)
							.toString());
				}
				intent.putExtras(bundle);
				CheckActivity.this.startActivity(intent);
			}
		});
		// The tapped row's title tells the single-result screen which check to show for this run's
		// mTime.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> mView, View view,
					int position, long id) {
				GameModel model = (GameModel) clAdapter.getItem(position);
				String list_item_title = model.getCheckListTitle();
				Intent intent = new Intent(CheckActivity.this,
						CheckSingleResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("time", mTime);
				bundle.putString("title", list_item_title);
				bundle.putString("gameDataArea", gameDataArea);
				intent.putExtras(bundle);
				CheckActivity.this.startActivity(intent);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void initCheckData() {
		check_title.setText(name);
		// Backing list of the adapter; only handleMessage appends to it, always on the main
		// thread.
		models = new ArrayList<GameModel>();
		clAdapter = new CheckListAdapter(CheckActivity.this, models);
		mListView.setAdapter(clAdapter);

		// mTime is formatted once here, before any step runs. Two runs started in the same second
		// would get the same key.
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		mTime = format.format(date);
		checkNetwork();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads localIP and provider from the row that getLocalInfo's first thread updated
			// before sending this message. A failed lookup shows empty values.
			case GET_LOCAL_IP_FINISHED:
				DBHelper dbHelper = null;
				Cursor c = null;
				try {
					dbHelper = new DBHelper(CheckActivity.this);
					c = dbHelper.queryFromResult(mTime);
					if (c != null) {
						c.moveToFirst();
						String local_ip = c.getString(c
								.getColumnIndex("localIP"));
						String provider = c.getString(c
								.getColumnIndex("provider"));
						check_state.setText("本机IP  :  " + local_ip+"\n运营商："+provider);
						c.moveToNext();
						c.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (c != null) {
					c.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
				check_state.setVisibility(View.VISIBLE);
				break;
			// Ends the run: it closes the progress dialog and opens CheckResult with the name,
			// time and area.
			case CHECK_FINISHED:
				Log.e("gamecheck", "finished received");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Intent intent = new Intent(CheckActivity.this,
						CheckResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("mTime", mTime);
				bundle.putString("gameDataArea", gameDataArea);
				intent.putExtras(bundle);
				CheckActivity.this.startActivity(intent);
				break;

			// The second GameModel argument is the status: 1 pass, 0 fail. Connectivity and
			// cross-network failures use 2 and do not end the chain.
			case CHECK_NETWORK_OK:
				models.add(new GameModel(" 手机网络状态检测", 1));
				break;
			case CHECK_NETWORK_FAIL:
				models.add(new GameModel(" 手机网络状态检测", 0));
				// The finish message is queued behind this one, so the failed row is in the list
				// before the result screen opens.
				Message netFail = handler.obtainMessage();
				netFail.what = CHECK_FINISHED;
				handler.sendMessage(netFail);
				break;
			case CHECK_HARDWARE_OK:
				models.add(new GameModel(" 手机硬件配置检测", 1));
				break;
			case CHECK_HARDWARE_FAIL:
				models.add(new GameModel(" 手机硬件配置检测", 0));
				Message hdwFail = handler.obtainMessage();
				hdwFail.what = CHECK_FINISHED;
				handler.sendMessage(hdwFail);
				break;
			case CHECK_GAME_STATE_OK:
				models.add(new GameModel(" 游戏维护信息检测", 1));
				break;
			case CHECK_GAME_STATE_FAIL:
				models.add(new GameModel(" 游戏维护信息检测", 0));
				Message stateFail = handler.obtainMessage();
				stateFail.what = CHECK_FINISHED;
				handler.sendMessage(stateFail);
				break;
			case CHECK_GAME_DOMAIN_OK:
				// notifyDataSetChanged follows add, so the new row shows at once. The cases without
				// a notify call rely on a later one.
				models.add(new GameModel(" 域名劫持检测", 1));
				clAdapter.notifyDataSetChanged();
				break;
			case CHECK_GAME_DOMAIN_FAIL:
				models.add(new GameModel(" 域名劫持检测", 0));
				clAdapter.notifyDataSetChanged();
				Message domainFail = handler.obtainMessage();
				domainFail.what = CHECK_FINISHED;
				handler.sendMessage(domainFail);
				break;

			case CHECK_CONNECTIVITY_OK:
				models.add(new GameModel(" 网络连通性检测", 1));
				clAdapter.notifyDataSetChanged();
				break;
			case CHECK_CONNECTIVITY_FAIL:
				// Status 2 with no CHECK_FINISHED: the chain goes on to the final connectivity
				// report.
				models.add(new GameModel(" 网络连通性检测", 2));
				clAdapter.notifyDataSetChanged();
				break;
			case CHECK_SERVER_OK:
				models.add(new GameModel(" 服务器配置检测", 1));
				break;
			case CHECK_SERVER_FAIL:
				models.add(new GameModel(" 服务器配置检测", 0));
				break;
			case CHECK_CROSS_NETWORK_OK:
				models.add(new GameModel(" 跨网访问检测", 1));
				clAdapter.notifyDataSetChanged();
				break;
			case CHECK_CROSS_NETWORK_FAIL:
				models.add(new GameModel(" 跨网访问检测", 2));
				clAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the UI thread. Its insertResult creates the row that every later updateResult
	 * targets by mTime, so it must come first.
	 */
	private void checkNetwork() {
		String networkState = "";
		Message mNetwork = handler.obtainMessage();
		if (checkNetwork(CheckActivity.this)) {
			networkState = "success";
			mNetwork.what = CHECK_NETWORK_OK;
		} else {
			networkState = "fail";
			mNetwork.what = CHECK_NETWORK_FAIL;
		}
		// 判断netState有没有网络，并存储到数据库
		DBHelper mhelper = new DBHelper(CheckActivity.this);
		try {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("time", mTime);
			values.put("networkState", networkState);
			mhelper.insertResult(values);
			mhelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mhelper != null) {
			mhelper.close();
		}
		// The outcome is posted before the next step starts, so rows appear in chain order.
		// Hardware runs only on success.
		handler.sendMessage(mNetwork);
		if (networkState.contains("success")) {
			checkHardware();
		}
	}

	private void checkHardware() {
		// Pass or fail depends only on the startCheck extra; OS and memory values are stored only
		// on the pass path.
		if (startCheck) {
			// 获取系统版本、可用内存和总内存，并存储到数据库
			String osVersion = getAndroidVersion();
			// Both memory figures are in MiB; see the two helpers.
			long availableMemory = getAvailableRamMemory();
			long totalMemory = getTotalMemory(CheckActivity.this);
			DBHelper mhelper = new DBHelper(CheckActivity.this);
			try {
				ContentValues values = new ContentValues();
				values.put("osVersion", osVersion);
				values.put("availableMemory", availableMemory);
				values.put("totalMemory", totalMemory);
				String[] whereValue = { mTime };
				mhelper.updateResult(values, whereValue);
				mhelper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mhelper != null) {
				mhelper.close();
			}
			Message mHardware = handler.obtainMessage();
			mHardware.what = CHECK_HARDWARE_OK;
			handler.sendMessage(mHardware);
			// Still on the UI thread: the game-state step runs right away.
			checkGameState();
		} else {
			Message mHardware = handler.obtainMessage();
			mHardware.what = CHECK_HARDWARE_FAIL;
			handler.sendMessage(mHardware);
		}
	}

	/**
	 * Reads ccid and IsStop for the game from the info table. If there is no row or the read
	 * throws, IsStop stays 0 and the game counts as running.
	 */
	private void checkGameState() {
		DBHelper mhelper = new DBHelper(CheckActivity.this);
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		String ccid = "";
		int IsStop = 0;
		try {
			cursor = mhelper.getSingleFromInfo(name);
			if (cursor != null) {
				cursor.moveToFirst();
				ccid = cursor.getString(cursor.getColumnIndex("ccid"));
				IsStop = cursor.getInt(cursor.getColumnIndex("IsStop"));
			}
			values.put("ccid", ccid);
			values.put("IsStop", IsStop);
			String[] whereValue = { mTime };
			mhelper.updateResult(values, whereValue);
			mhelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (mhelper != null) {
			mhelper.close();
		}
		if (IsStop == 0) {
			Message mState = handler.obtainMessage();
			mState.what = CHECK_GAME_STATE_OK;
			handler.sendMessage(mState);
			// A modal, non-cancelable dialog covers the threaded steps. CHECK_FINISHED, onPause or
			// onStop dismisses it.
			progressDialog = ProgressDialog.show(CheckActivity.this, "故障定位",
					"诊断正在进行中，请耐心等待...", true, false);
			// From here on, every step runs off the UI thread.
			getLocalInfo(CheckActivity.this);
		} else {
			Message mState = handler.obtainMessage();
			mState.what = CHECK_GAME_STATE_FAIL;
			handler.sendMessage(mState);
		}
	}

	/**
	 * Starts two threads in parallel. t looks up the public IP, location and provider, then
	 * continues the chain with checkGameDomain. t2 only probes the resolver and stores ldns. Both
	 * write the ldns column of the same row, so the value that remains comes from whichever update
	 * runs last.
	 */
	private void getLocalInfo(Context context) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DBHelper mhelper = new DBHelper(CheckActivity.this);
				// Each field starts empty, so a failed lookup on both pages stores empty strings
				// rather than skipping the update.
				String localIP = "";
				String country = "";
				String province = "";
				String city = "";
				String provider = "";
				String ldns = "";
				try {
					Document doc = Jsoup.connect(localURLcn).get();
					String body = doc.body().text();
					// An empty page counts as a failed lookup, so the fallback page is asked.
					if (body == null || body.length() == 0) {
						throw new IOException("empty page");
					}
					Log.e("gamecheck", "getLocalInfo ip.url.cn body = " + body);
					// Each field is the text between two labels, with fixed offsets skipping the
					// label and separator. If a label is missing, indexOf returns -1, substring
					// throws and the fallback page is asked.
					localIP = body.substring(body.indexOf("你的IP") + 5,
							body.indexOf("国家") - 1);
					country = body.substring(body.indexOf("国家") + 3,
							body.indexOf("省") - 1);
					province = body.substring(body.indexOf("省") + 2,
							body.indexOf("城市") - 1);
					city = body.substring(body.indexOf("城市") + 3,
							body.indexOf("运营商") - 1);
					provider = body.substring(body.indexOf("运营商") + 4,
							body.indexOf("source") - 1);
					// The LDNS label, colon included, is five characters long, so the rest of the
					// page text becomes ldns.
					ldns = body.substring(body.indexOf("LDNS：") + 5,
							body.length());
				} catch (Exception e1) {
					e1.printStackTrace();
					try {
						Document doc = Jsoup.connect(localURLqq).get();
						String sbody = doc.body().text();
						// The fallback takes a fixed 55 to 110 character window of the page text
						// before searching for labels. A shorter page, or a missing label, throws,
						// and the run goes on without these fields.
						sbody = sbody.substring(55, 110);
						String body = sbody.substring(
								sbody.indexOf("IP为") + 4,
								sbody.indexOf("如果") - 1);
						if (body == null || body.length() == 0) {
							throw new IOException("empty page");
						}
						Log.e("gamecheck", "getLocalInfo ip.qq.com body = "
								+ body);
						// On this path, localIP ends one before the "该IP" label. Country runs from
						// after "所在地为" plus a separator up to the first non-breaking space, and
						// provider is the rest. Province, city and ldns stay empty.
						localIP = body.substring(0, body.indexOf("该IP") - 1);
						String countryBody = body.substring(
								body.indexOf("所在地为") + 5, body.length());
						country = countryBody.substring(0,
								countryBody.indexOf("\u00a0"));
						provider = countryBody
								.substring(countryBody.indexOf("\u00a0") + 1,
										countryBody.length());
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// The update runs whether or not either page parsed.
				try {
					ContentValues values = new ContentValues();
					values.put("localIP", localIP);
					values.put("country", country);
					values.put("province", province);
					values.put("city", city);
					values.put("provider", provider);
					values.put("ldns", ldns);
					String[] whereValue = { mTime };
					mhelper.updateResult(values, whereValue);
					mhelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mhelper != null) {
					mhelper.close();
				}
				// The message goes out after the update, so the handler reads the stored values.
				// checkGameDomain then runs on this same thread.
				Message msg = handler.obtainMessage();
				msg.what = GET_LOCAL_IP_FINISHED;
				handler.sendMessage(msg);
				checkGameDomain();
			}
		});
		t.start();

		// Builds a hostname no one has asked for before, from the current millis and a random
		// number from 0 to 9999, so the resolver cannot answer it from cache. Fetching it makes
		// the device resolve it. The second page, queried with the same name, supplies the text
		// stored as ldns.
		Thread t2 = new Thread(new Runnable() {
			@Override
			public void run() {
				String ldns = "";
				DBHelper mhelper = new DBHelper(CheckActivity.this);
				try {
					long date = System.currentTimeMillis();
					// For example, millis 123456789 and random 42 give "123456789.42".
					String dns_domain = date + "."
							+ (int) (Math.random() * 10000);
					String urlFirst = "http://" + dns_domain
							+ ".sngdia.imtmp.net/s";
					String urlSecond = "http://utp.qq.com/getldns.php?d="
							+ dns_domain + ".sngdia.imtmp.net";
					Log.e("gamecheck", "urlFirst = " + urlFirst + "  urlSecond = "
							+ urlSecond);
					HttpGet httpRequst = new HttpGet(urlFirst);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpRequst);
					// ldns is fetched only if the first request returns 200; otherwise an empty
					// ldns is still written to the row.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						Document doc = Jsoup.connect(urlSecond).get();
						ldns = doc.body().text();
						Log.e("gamecheck", "ldns = " + ldns);
					}
					httpclient.getConnectionManager().shutdown();
					ContentValues values = new ContentValues();
					values.put("ldns", ldns);
					String[] whereValue = { mTime };
					mhelper.updateResult(values, whereValue);
					mhelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mhelper != null) {
					mhelper.close();
				}
			}
		});
		t2.start();
	}

	// 每个域名解析出的IP都必须在配置的IP列表中，否则视为被劫持
	private void checkGameDomain() {
		// Runs on getLocalInfo's first thread. It reads every ip row for the game and keeps only
		// those whose area contains gameDataArea.
		DBHelper mhelper = new DBHelper(CheckActivity.this);
		Cursor cIp = null;
		try {
			cIp = mhelper.queryIp(name);
			if (cIp != null) {
				cIp.moveToFirst();
				List<String> list = new ArrayList<String>();
				List<String> listDomain = new ArrayList<String>();
				downloadPort = new ArrayList<String>();
				for (int i = 0; i < cIp.getCount(); i++) {
					String area = cIp.getString(cIp.getColumnIndex("area"));
					if (area != null && area.contains(gameDataArea)) {
						String ip = cIp.getString(cIp.getColumnIndex("ip"));
						String port = cIp.getString(cIp.getColumnIndex("port"));
						String domain = cIp.getString(cIp
								.getColumnIndex("domain"));
						list.add(ip);
						if (!listDomain.contains(domain)) {
							listDomain.add(domain);
							downloadPort.add(port);
						}
						String mdefault = cIp.getString(cIp
								.getColumnIndex("mdefault"));
						// A row marked "yes" supplies the default port and both app ids. If
						// several rows are marked, the last one read wins.
						if (mdefault != null && mdefault.equals("yes")) {
							defaultPort = cIp.getInt(cIp.getColumnIndex("port"));
							qqid = cIp.getString(cIp.getColumnIndex("qqid"));
							weixinid = cIp.getString(cIp
									.getColumnIndex("weixinid"));
						}
					}
					cIp.moveToNext();
				}
				Log.e("gamecheck", "myCheckGameDomain listDomain = " + listDomain);
				// Set before the thread starts, because the thread and the later steps read the
				// field rather than the local list.
				downloadDomain = listDomain;
				// This thread keeps using mhelper and closes it when it is done.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						if (downloadDomain != null && downloadDomain.size() != 0) {
							String domain = "";
							String pingGameIp = "";
							List<String> listPingIp = new ArrayList<String>();
							List<String> checkDomainIp = new ArrayList<String>();
							// Each domain is resolved once to its first address. It passes only if
							// that address is among the configured IPs. A domain that does not
							// resolve yields an empty address.
							for (int i = 0; i < downloadDomain.size(); i++) {
								domain = downloadDomain.get(i);
								pingGameIp = getPingIP(domain);
								if (list.contains(pingGameIp)) {
									Log.e("gamecheck", "check ok pingGameip = "
											+ pingGameIp);
									listPingIp.add("ok");
								} else {
									listPingIp.add("error");
								}
								checkDomainIp.add(pingGameIp);
							}
							Log.e("gamecheck", "check domain = "
									+ listPingIp.toString());
							// A single unmatched domain fails the whole check.
							String checkDomain = "";
							if (listPingIp != null
									&& listPingIp.contains("error")) {
								checkDomain = "error";
							} else {
								checkDomain = "ok";
							}
							ContentValues values = new ContentValues();
							Cursor cursorIsp = null;
							Cursor cursorDip = null;
							String defaultIp = "";
							String serverProvider = "";
							try {
								if (downloadDomain != null
										&& checkDomainIp != null) {
									// Lists are stored as comma-joined text: [a, b] becomes "a,
									// b".
									values.put("downloadDomain", downloadDomain
											.toString().replace("[", "")
											.replace("]", ""));
									values.put("checkDomainIp", checkDomainIp
											.toString().replace("[", "")
											.replace("]", ""));
								}
								values.put("checkDomain", checkDomain);
								// The resolved address of the first domain, together with that
								// domain, selects the ip row whose serverIsp becomes
								// serverProvider. If this throws, the catch sets defaultIp to the
								// configured IP of the area's default row, and serverProvider
								// stays empty.
								defaultIp = checkDomainIp.get(0);
								if (defaultIp != null) {
									cursorIsp = mhelper.getSingleFromIp(name,
											downloadDomain.get(0), defaultIp);
									if (cursorIsp != null) {
										cursorIsp.moveToFirst();
										serverProvider = cursorIsp
												.getString(cursorIsp
														.getColumnIndex("serverIsp"));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								try {
									cursorDip = mhelper.getNameFromIp(name);
									if (cursorDip != null) {
										cursorDip.moveToFirst();
										for (int i = 0; i < cursorDip
												.getCount(); i++) {
											String area = cursorDip
													.getString(cursorDip
															.getColumnIndex("area"));
											if (area != null
													&& area.contains(gameDataArea)) {
												String mdefault = cursorDip
														.getString(cursorDip
																.getColumnIndex("mdefault"));
												if (mdefault != null
														&& mdefault
																.equals("yes")) {
													defaultIp = cursorDip
															.getString(cursorDip
																	.getColumnIndex("ip"));
												}
											}
											cursorDip.moveToNext();
										}
									}
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								if (cursorDip != null) {
									cursorDip.close();
								}
							}
							try {
								if (checkDomainIp != null
										&& checkDomainIp.size() != 0) {
									values.put("defaultIp", defaultIp);
								}
								// checkCrossNetwork later reads serverProvider back from this row.
								values.put("serverProvider", serverProvider);
								values.put("defaultPort", defaultPort);
								values.put("mqqid", qqid);
								values.put("wxappid", weixinid);
								String[] whereValue = { mTime };
								mhelper.updateResult(values, whereValue);
								mhelper.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (cursorIsp != null) {
								cursorIsp.close();
							}
							// Cross-network runs only after a passing domain check, and on this
							// same thread.
							if (checkDomain.equals("ok")) {
								msg.what = CHECK_GAME_DOMAIN_OK;
								handler.sendMessage(msg);
								checkCrossNetwork();
							} else {
								msg.what = CHECK_GAME_DOMAIN_FAIL;
								handler.sendMessage(msg);
							}
						} else {
							msg.what = CHECK_GAME_DOMAIN_FAIL;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cIp != null) {
			cIp.close();
		}
	}

	private void checkCrossNetwork() {
		// Compares the user's provider, stored by the local lookup, with the server's provider
		// stored by the domain check. It reads both back from the result row by mTime.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				String crossNet = "";
				DBHelper mhelper = new DBHelper(CheckActivity.this);
				Cursor cursorR = null;
				String serverProvider = "";
				String provider = "";
				try {
					cursorR = mhelper.queryFromResult(mTime);
					if (cursorR != null) {
						cursorR.moveToFirst();
						serverProvider = cursorR.getString(cursorR
								.getColumnIndex("serverProvider"));
						provider = cursorR.getString(cursorR
								.getColumnIndex("provider"));
						System.out.println("serverProvider = "
								+ serverProvider + " provider = " + provider);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cursorR != null) {
					cursorR.close();
				}
				try {
					if (provider != null && provider.length() != 0) {
						// A provider that contains none of the five known keywords is replaced by
						// the fourth keyword before the comparison.
						if (!(provider.contains("电信")
								|| provider.contains("移动")
								|| provider.contains("联通")
								|| provider.contains("香港") || provider
									.contains("教育网"))) {
							provider = "香港";
						}
						if (serverProvider != null && serverProvider.length() != 0) {
							// A match in either direction counts as a pass: provider "AB cable"
							// against serverProvider "AB" is ok.
							if (provider.contains(serverProvider)
									|| serverProvider.contains(provider)) {
								crossNet = "ok";
								msg.what = CHECK_CROSS_NETWORK_OK;
							} else {
								crossNet = "error";
								msg.what = CHECK_CROSS_NETWORK_FAIL;
							}
						} else {
							// 识别不了，给ok
							crossNet = "ok";
							msg.what = CHECK_CROSS_NETWORK_OK;
						}
					} else {
						// 识别不了，默认位于专线
						crossNet = "ok";
						msg.what = CHECK_CROSS_NETWORK_OK;
					}
					// The result is posted before it is stored. checkServer runs afterwards on
					// this thread, whatever happened here.
					handler.sendMessage(msg);
					ContentValues values = new ContentValues();
					values.put("crossNet", crossNet);
					String[] whereValue = { mTime };
					mhelper.updateResult(values, whereValue);
					mhelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mhelper != null) {
					mhelper.close();
				}
				checkServer();
			}
		}).start();
	}

	/**
	 * For each ip row in the area, compares the serverIsp column with the isp column; any mismatch
	 * fails. If the area has no rows, the list is empty and the check passes. If the query returns
	 * null, no message is sent and an empty checkServer is stored.
	 */
	private void checkServer() {
		Cursor c = null;
		String checkServer = "";
		DBHelper mhelper = new DBHelper(CheckActivity.this);
		try {
			c = mhelper.queryIp(name);
			if (c != null) {
				c.moveToFirst();
				List<String> listServerIsp = new ArrayList<String>();
				for (int i = 0; i < c.getCount(); i++) {
					String dataArea = c.getString(c.getColumnIndex("area"));
					if (dataArea.contains(gameDataArea)) {
						String serverIsp = c.getString(c
								.getColumnIndex("serverIsp"));
						String isp = c.getString(c.getColumnIndex("isp"));
						if (serverIsp.equals(isp)) {
							listServerIsp.add("1");
						} else {
							listServerIsp.add("0");
						}
					}
					c.moveToNext();
				}
				if (listServerIsp != null && listServerIsp.contains("0")) {
					Message msgServer = handler.obtainMessage();
					msgServer.what = CHECK_SERVER_FAIL;
					handler.sendMessage(msgServer);
					checkServer = "error";
				} else {
					checkServer = "ok";
					Message msgServer = handler.obtainMessage();
					msgServer.what = CHECK_SERVER_OK;
					handler.sendMessage(msgServer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null) {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put("checkServer", checkServer);
		String[] whereValue = { mTime };
		mhelper.updateResult(values, whereValue);
		mhelper.close();
		if (mhelper != null) {
			mhelper.close();
		}
		// Still on the cross-network worker thread.
		checkNetworkConnectivity();
	}

	/**
	 * Measures connectivity in two parts. First it resolves four fixed hosts three times each
	 * through getPingIP, which is DNS resolution, not ICMP. Then it opens three TCP connections,
	 * with a 10 s timeout, to each game domain and port.
	 */
	private void checkNetworkConnectivity() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int pingServerCount = 3;
				String pingMsdkHost = "msdk.qq.com";
				String pingQQHost = "3g.qq.com";
				String pingBDHost = "3g.baidu.com";
				String ping163Host = "3g.163.com";
				// begin ping
				String pingMsdkIp = "";
				String pingQQIp = "";
				String pingBDIp = "";
				String ping163Ip = "";
				String connectResult = "";
				List<String> pingMSDK = new ArrayList<String>();
				List<String> pingQQ = new ArrayList<String>();
				List<String> pingBD = new ArrayList<String>();
				List<String> ping163 = new ArrayList<String>();

				Message msg = handler.obtainMessage();
				long beginMSDK = System.currentTimeMillis();
				// Only non-empty resolutions count, so pingServerSucc ranges from 0 to 12.
				for (int i = 0; i < pingServerCount; i++) {
					pingMsdkIp = getPingIP(pingMsdkHost);
					if (pingMsdkIp != null && pingMsdkIp.length() != 0) {
						pingMSDK.add(pingMsdkIp);
					}
				}
				long beginQQ = System.currentTimeMillis();
				for (int j = 0; j < pingServerCount; j++) {
					pingQQIp = getPingIP(pingQQHost);
					if (pingQQIp != null && pingQQIp.length() != 0) {
						pingQQ.add(pingQQIp);
					}
				}
				long beginBD = System.currentTimeMillis();
				for (int k = 0; k < pingServerCount; k++) {
					pingBDIp = getPingIP(pingBDHost);
					if (pingBDIp != null && pingBDIp.length() != 0) {
						pingBD.add(pingBDIp);
					}
				}
				long begin163 = System.currentTimeMillis();
				for (int l = 0; l < pingServerCount; l++) {
					ping163Ip = getPingIP(ping163Host);
					if (ping163Ip != null && ping163Ip.length() != 0) {
						ping163.add(ping163Ip);
					}
				}
				long endPing = System.currentTimeMillis();

				// The overall delay spans all four resolution loops; each host's own time is taken
				// from the next loop's start stamp.
				long pingServerDelay = endPing - beginMSDK;
				int pingServerSucc = pingMSDK.size() + pingQQ.size()
						+ pingBD.size() + ping163.size();

				// begin socket
				List<Integer> list = new ArrayList<Integer>();
				List<String> listSocket = new ArrayList<String>();
				int socketGameCount = 0;
				int socketGameSucc = 0;
				String domain = "";
				int port = 0;
				long socketGameA = 0;
				long socketGameB = 0;
				// Non-empty here, because this step is reached only after a passing domain check.
				int socketCount = downloadDomain.size();
				long socketGameBegin = System.currentTimeMillis();
				String alert = "";
				for (int i = 0; i < socketCount; i++) {
					Socket socket = null;
					domain = downloadDomain.get(i);
					port = Integer.parseInt(downloadPort.get(i));
					socketGameA = System.currentTimeMillis();
					// The attempt index is added to list for each connection that succeeds, so
					// list.size() counts successes across all domains.
					for (int j = 0; j < pingServerCount; j++) {
						socket = new Socket();
						try {
							socket.connect(new InetSocketAddress(domain, port),
									10000);
							if ((!socket.isClosed()) && socket.isConnected()) {
								list.add(j);
							}
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					socketGameB = System.currentTimeMillis();
					// The average per attempt uses integer division: three attempts taking 301 ms
					// show 100 ms.
					alert = "Socket " + domain + "：" + port + "   "
							+ pingServerCount + "次， 平均耗时："
							+ ((socketGameB - socketGameA) / pingServerCount)
							+ "ms";
					listSocket.add(alert);
				}

				long socketGameEnd = System.currentTimeMillis();
				socketGameSucc = list.size();
				// For example, two domains give six attempts.
				socketGameCount = socketCount * pingServerCount;

				String pingMsdk = "";

				// The check passes if at least one name resolved and at least one socket
				// connected.
				if (pingServerSucc > 0 && socketGameSucc > 0) {
					msg.what = CHECK_CONNECTIVITY_OK;
					pingMsdk = "ok";
				} else {
					msg.what = CHECK_CONNECTIVITY_FAIL;
					pingMsdk = "error";
				}
				handler.sendMessage(msg);
				// CHECK_FINISHED is sent only inside this block, and it is what ends a run that
				// got this far.
				if (downloadDomain != null && downloadDomain.size() != 0) {
					long socketGameDelay = socketGameEnd - socketGameBegin;
					// Builds one report line per host with success and failure counts and elapsed
					// time, then the per-domain socket lines and the socket totals. Each host's IP
					// is the result of its last attempt.
					connectResult = "Ping " + pingMsdkHost + "  " + pingMsdkIp
							+ "  " + pingServerCount + "次，成功："
							+ pingMSDK.size() + "次，失败："
							+ (pingServerCount - pingMSDK.size()) + "次，总计耗时："
							+ (beginQQ - beginMSDK) + "ms" + "\n"
							+ "Ping " + pingQQHost + "  " + pingQQIp + "  "
							+ pingServerCount + "次，成功：" + pingQQ.size()
							+ "次，失败：" + (pingServerCount - pingQQ.size()) + "次，总计耗时："
							+ (beginBD - beginQQ) + "ms" + "\n"
							+ "Ping " + pingBDHost + "  " + pingBDIp + "  "
							+ pingServerCount + "次，成功：" + pingBD.size()
							+ "次，失败：" + (pingServerCount - pingBD.size()) + "次，总计耗时："
							+ (begin163 - beginBD) + "ms" + "\n"
							+ "Ping " + ping163Host + "  " + ping163Ip + "  "
							+ pingServerCount + "次，成功：" + ping163.size()
							+ "次，失败：" + (pingServerCount - ping163.size()) + "次，总计耗时："
							+ (endPing - begin163) + "ms" + "\n" + "\n"
							+ listSocket.toString().replace("[", "")
									.replace("]", "")
							+ "\n" + "Socket 成功：" + socketGameSucc + "次，失败："
							+ (socketGameCount - socketGameSucc) + "次，总计耗时："
							+ socketGameDelay + "ms";
					Log.e("gamecheck", "socketGameBegin = " + socketGameBegin
							+ " socketGameEnd = " + socketGameEnd
							+ " socketGameDelay = " + socketGameDelay);
					DBHelper mhelper = new DBHelper(CheckActivity.this);
					try {
						ContentValues values = new ContentValues();
						values.put("pingMsdk", pingMsdk);
						values.put("pingMsdkIp", pingMsdkIp);
						values.put("socketGameSucc", socketGameSucc);
						values.put("socketGameCount", socketGameCount);
						values.put("socketGameDelay", socketGameDelay);
						values.put("pingServerSucc", pingServerSucc);
						values.put("pingServerDelay", pingServerDelay);
						values.put("connectResult", connectResult);
						String[] whereValue = { mTime };
						mhelper.updateResult(values, whereValue);
						mhelper.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mhelper != null) {
						mhelper.close();
					}
					Message msgCheckFinished = handler.obtainMessage();
					msgCheckFinished.what = CHECK_FINISHED;
					handler.sendMessage(msgCheckFinished);
				}
			}
		}).start();

	}

	/**
	 * 检测是否有可用网络
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkNetwork(Context context) {
		boolean netWork = false;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				netWork = true;
			}
		}
		return netWork;
	}

	/**
	 * 
	 * 获取可用运存大小
	 * 
	 */
	private long getAvailableRamMemory() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mInfo);
		// Converts bytes to MiB with integer division: 1,610,612,736 bytes gives 1536.
		return mInfo.availMem / (1024 * 1024);
	}

	/**
	 * 运存大小
	 * 
	 * @param context
	 *            Context.
	 * @return the total memory.
	 */
	private long getTotalMemory(Context context) {
		String file = "/proc/meminfo";
		String firstLine = "";
		long total_memory = 0;
		String[] arrayOfString;
		try {
			FileReader localFileReader = new FileReader(file);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			firstLine = localBufferedReader.readLine();
			arrayOfString = firstLine.split("\\s+");
			for (String str : arrayOfString) {
				Log.i(firstLine, str + "\t");
			}
			// The first line of /proc/meminfo looks like "MemTotal: 2048000 kB". Field 1 is in kB,
			// so ×1024 gives bytes, and the return divides back to MiB: 2000. An IOException
			// leaves 0.
			total_memory = Integer.parseInt(arrayOfString[1]) * 1024L;// bytes
			localBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total_memory / (1024 * 1024);
	}

	// 解析域名，返回其IP地址
	private String getPingIP(String domain) {
		String IPaddress = "";
		InetAddress ip = null;
		try {
			// Blocking DNS lookup that takes the first address; in this class it is called only
			// from worker threads. An unknown host returns the empty string.
			ip = InetAddress.getByName(domain);
			IPaddress = ip.getHostAddress();
			System.out.println("ip = " + IPaddress + " a = "
					+ ip.getCanonicalHostName() + " b = " + ip.getHostName());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		return IPaddress;
	}

	/**
	 * Get the Android version.
	 * 
	 * @return String
	 */
	private String getAndroidVersion() {
		// Stored as osVersion with its label prefix already attached.
		String androidVersion = "Android系统版本：" + Build.VERSION.RELEASE;
		return androidVersion;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the dialog is dismissed; running check threads continue and still send messages to
		// the handler.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
