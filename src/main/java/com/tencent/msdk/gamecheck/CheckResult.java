/*
 * Shows the outcome of one network diagnosis run for a game. It reads the stored record for the
 * run's timestamp and picks one player-facing verdict from its check flags. It then fills two
 * detail panels with addresses, carrier labels and connection and ping statistics. onCreate takes
 * name, mTime and gameDataArea from the launching intent, and initViews must run before initData
 * because initData writes into the views. initData stores the chosen verdict back into the same
 * database row and then calls reportData, which posts a JSON summary on a new thread. All state
 * lives in instance fields that initData fills and reportData reads.
 */
package com.tencent.msdk.gamecheck;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CheckResult extends Activity {

    // 显示控件
  private TextView result_alert;

  /**
   * Location and carrier panel, filled once in initData and later read by reportData.
   */
  private TextView result_ipinfo;
  /**
   * Name-resolution and connection-statistics panel, filled once in initData and later read by
   * reportData.
   */
  private TextView result_dnsinfo;

  private String name = "";
  private String time = "";

  /**
   * Starts as the raw intent extra; initData replaces it with one of two display labels used
   * inside the messages.
   */
  private String gameDataArea = "";

  // 这里是从数据库读取的数据
  private String localip = "";
  private String country = "";
  private String province = "";
  private String city = "";
  private String provider = "";
  private String ldns = "";

  private String networkState = "";

  private String osVersion = "";

  private String checkServer = "";
  private String downloadDomain = "";

  private String checkDomainIp = "";
  private String pingMsdkIp = "";
  private String msdkProvider = "";
  private String pingMsdk = "";

  private String ccid = "";
  /**
   * Read from the stored record; the value 1 selects the maintenance message ahead of every
   * per-check error.
   */
  private int IsStop = 0;

  private String defaultIp = "";

  private String checkDomain = "";
  private String crossNet = "";

  private String mqqid = "";
  private String wxappid = "";

  private String serverProvider = "";
  private String pingGameProvider = "";

  /**
   * Attempt and success counts for the game-port connections; the dns panel derives failures and a
   * success rate from them.
   */
  private int socketGameSucc = 0;
  private int socketGameCount = 0;

  private int pingServerSucc = 0;
  /**
   * Total delay over all socket attempts, divided by socketGameCount for display, while
   * pingServerDelay is shown as stored.
   */
  private long socketGameDelay = 0;
  private long pingServerDelay = 0;

  private long availableMemory = 0;

  /**
   * Never displayed; it is only appended to the reported reason text.
   */
  private String connectResult = "";

  
  /**
   * Target of the POST made in reportData.
   */
  private String url = "http://diagnose.example:8080/uploadReport";
  
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_result);

        // 取得Bundle对象
      Bundle mBundle = getIntent().getExtras();

      name = mBundle.getString("name");
      // time is the key used both to look up the result row and to update it afterwards.
      time = mBundle.getString("mTime");
      gameDataArea = mBundle.getString("gameDataArea");
      
      initViews();
        initData();
    }
    
    private void initViews() {

      result_alert = findViewById(R.id.result_alert);
      result_ipinfo = findViewById(R.id.result_ipinfo);
      result_dnsinfo = findViewById(R.id.result_dnsinfo);
    }

    private void initData() {
        Cursor cursor = null;
        DBHelper mHelper = new DBHelper(CheckResult.this);
        // Normalises the area label: any value containing "aqq" becomes the QQ label, while any
        // other value or null becomes the WeChat label.
        if (gameDataArea != null) {
            if (gameDataArea.contains("aqq")) {
                gameDataArea = "QQ游戏";
            } else {
                gameDataArea = "微信游戏";
            }
        } else {
            gameDataArea = "微信游戏";
        }
        try {
            // The row is looked up by the run's timestamp, so the same key must be used for the
            // update further down.
            cursor = mHelper.queryFromResult(time);

            if (cursor != null && cursor.getCount() > 0) {
            // 将游标移至第一条记录
          cursor.moveToFirst();
          // Each matching row overwrites every field, so with several rows the last one wins. With
          // no rows the fields keep their "" and 0 defaults.
          do {
                // 通过字段名获取所需字段所在的位置
                int localipIdx = cursor.getColumnIndex("localIP");
                int countryIdx = cursor.getColumnIndex("country");
                int provinceIdx = cursor.getColumnIndex("province");
                int cityIdx = cursor.getColumnIndex("city");
                int ispIdx = cursor.getColumnIndex("provider");
                int ldnsIdx = cursor.getColumnIndex("ldns");
                int netStateIdx = cursor.getColumnIndex("networkState");
                int MemoryIdx = cursor.getColumnIndex("availableMemory");
                int osVersionIdx = cursor.getColumnIndex("osVersion");
                int checkServerIdx = cursor.getColumnIndex("checkServer");
                int downloadDomainIdx = cursor.getColumnIndex("downloadDomain");
                int pingMsdkIpIdx = cursor.getColumnIndex("pingMsdkIp");
                int ccidIdx = cursor.getColumnIndex("ccid");
                int IsStopIdx = cursor.getColumnIndex("IsStop");
                int checkDomainIdx = cursor.getColumnIndex("checkDomain");
                int crossNetIdx = cursor.getColumnIndex("crossNet");
                int defaultIpIdx = cursor.getColumnIndex("defaultIp");
                int mqqidIdx = cursor.getColumnIndex("mqqid");
                int wxappidIdx = cursor.getColumnIndex("wxappid");
                int serverProviderIdx = cursor.getColumnIndex("serverProvider");
                int checkDomainIpIdx = cursor.getColumnIndex("checkDomainIp");
                int pingMsdkIdx = cursor.getColumnIndex("pingMsdk");
                int socketGameSuccIdx = cursor.getColumnIndex("socketGameSucc");
                int socketGameCountIdx = cursor.getColumnIndex("socketGameCount");
                int socketGameDelayIdx = cursor.getColumnIndex("socketGameDelay");
                int pingServerSuccIdx = cursor.getColumnIndex("pingServerSucc");
                int pingServerDelayIdx = cursor.getColumnIndex("pingServerDelay");
                int connectResultIdx = cursor.getColumnIndex("connectResult");

                // 将各个字段的值赋给各个变量。
                localip = cursor.getString(localipIdx);
                country = cursor.getString(countryIdx);
                province = cursor.getString(provinceIdx);
                city = cursor.getString(cityIdx);
                provider = cursor.getString(ispIdx);
                ldns = cursor.getString(ldnsIdx);
                networkState = cursor.getString(netStateIdx);
                availableMemory = cursor.getLong(MemoryIdx);

                osVersion = cursor.getString(osVersionIdx);

                checkServer = cursor.getString(checkServerIdx);
                downloadDomain = cursor.getString(downloadDomainIdx);

                pingMsdkIp = cursor.getString(pingMsdkIpIdx);

                ccid = cursor.getString(ccidIdx);
                IsStop = cursor.getInt(IsStopIdx);

                checkDomain = cursor.getString(checkDomainIdx);
                crossNet = cursor.getString(crossNetIdx);
                defaultIp = cursor.getString(defaultIpIdx);

                mqqid = cursor.getString(mqqidIdx);
                wxappid = cursor.getString(wxappidIdx);

                serverProvider = cursor.getString(serverProviderIdx);
                checkDomainIp = cursor.getString(checkDomainIpIdx);
                pingMsdk = cursor.getString(pingMsdkIdx);

                socketGameSucc = cursor.getInt(socketGameSuccIdx);
                socketGameCount = cursor.getInt(socketGameCountIdx);
                socketGameDelay = cursor.getLong(socketGameDelayIdx);
                pingServerSucc = cursor.getInt(pingServerSuccIdx);
                pingServerDelay = cursor.getLong(pingServerDelayIdx);

                connectResult = cursor.getString(connectResultIdx);
          } while (cursor.moveToNext());
        }

            // Hotline number inserted into the DNS advice messages. The first matching carrier
            // wins, so "香港电信" yields 10000, not the Hong Kong number. The education network shares
            // the telecom number, and null, empty or unmatched providers keep the generic label.
            String netProvider = "运营商";

            if (provider != null) {
                if (provider.contains("电信")) {
                    netProvider = "10000";
                } else if (provider.contains("移动")) {
                    netProvider = "10086";
                } else if (provider.contains("联通")) {
                    netProvider = "10010";
                } else if (provider.contains("教育网")) {
                    netProvider = "10000";
                } else if (provider.contains("香港")) {
                    netProvider = "3166 3333";
                } else if (provider.length() == 0) {
                    netProvider = "运营商";
                } else {
                    netProvider = "运营商";
                }
            }

            // The healthy verdict needs networkState to contain "success", IsStop to be 0 and
            // provider to be non-null. It also needs crossNet, checkDomain, checkServer and
            // pingMsdk all equal to "ok"; anything else is diagnosed below.
            if (networkState == null
                    || !(networkState.contains("success") && IsStop == 0 && checkDomain != null && crossNet != null &&
                            provider != null &&
                            (crossNet.equals("ok") && checkDomain.equals("ok") && checkServer != null && checkServer
                                    .equals("ok") &&
                                    pingMsdk != null && pingMsdk.equals("ok")))) {
                // No-network is tested first, so a null, empty or "fail" state hides every other
                // check result.
                if (networkState == null || networkState.length() == 0 || networkState.contains("fail")) {
                    result_alert
                            .setText("亲爱的玩家，您的设备连接不上可用网络！请您在设备能连上网络的条件下再尝试登录游戏！非常感谢！");
                } else {
                    // With negative availableMemory no text is set here, and result_alert keeps
                    // its layout text, which is then stored and reported.
                    if (availableMemory < 0) {
                    } else {
                    if (IsStop == 1) {
                        result_alert
                                .setText("亲爱的玩家，【"
                                        + gameDataArea
                                        + "-"
                                        + name
                                                + "】服务器正在维护中，请您稍后再试试！您可以去论坛查看详细维护公告，对此我们感到非常抱歉，由此给您带来的不便，敬请您谅解！");
                    } else {
                        // With a known provider the checks are tried in a fixed order
                        // (checkDomain, crossNet, checkServer, pingMsdk), and the first "error"
                        // decides the message. Values that are neither "ok" nor "error" fall
                        // through to the no-problem message.
                        if (provider != null && provider.length() != 0) {
                            // 服务器IP错误
                            if (checkDomain != null && checkDomain.equals("error")) {
                                result_alert
                                        .setText("亲爱的玩家，诊断发现您的设备连接的游戏服务器IP不是【"
                                                + gameDataArea
                                                + "-"
                                                + name
                                                + "】的服务器IP，可能是dns解析错误造成的，正确的IP应该是:"
                                                + defaultIp
                                                + "。检测到您的网络出口IP归属【"
                                                        + provider
                                                        + "】，建议您致电【"
                                        + netProvider +
                                                "】报障。您也可以换个网络再试试！");
                            } else if (crossNet != null && crossNet.equals("error")) {
                                result_alert
                                        .setText("亲爱的玩家，您的设备网络连接【"
                                                + gameDataArea
                                                + "-"
                                                + name
                                                +
                                                        "】服务器出现◆跨网访问◆了，可能是dns解析错误造成的，正确的IP应该是"
                                                        + defaultIp
                                                        + "。检测到您的网络出口IP归属【"
                                                        + provider
                                                        + "】，建议您致电【"
                                                        + netProvider + "】报障。您也可以换个网络再试试！");
                            } else if (checkServer != null && checkServer.equals("error")) {
                                result_alert
                                        .setText("亲爱的玩家，非常抱歉，检测发现您的设备网络访问路由较长，可能导致您在此设备上无法登录游戏，此问题已提交给腾讯工作人员，我们会尽快推动优化网络路由。非常感谢您的理解与支持！");
                            } else if (pingMsdk != null && pingMsdk.equals("error")) {
                                // At least one successful ping means the server host is reachable,
                                // so the port is blamed; zero successes points at name resolution
                                // instead.
                                if (pingServerSucc > 0) {
                                    result_alert
                                            .setText("亲爱的玩家，诊断发现您的设备无法连接【"
                                                    + gameDataArea
                                                    + "-"
                                                    + name
                                                    + "】的端口，可能是网络不稳定造成的，请您稍后再试试！");
                                } else {
                                    result_alert
                                            .setText("亲爱的玩家，您本机设备无法ping通游戏域名，可能是DNS解析错误造成的，请您稍后再试试！");
                                }
                            } else {
                                result_alert
                                        .setText("亲爱的玩家，非常抱歉，本次诊断没有发现问题。如果您多次重试游戏『"
                                                + gameDataArea
                                                + "-"
                                                + name
                                                + "』依然无法登录，请您致电腾讯客服手机游戏专线：0000-00000000反馈您的问题，工作人员会细心帮您解决！由此给您带来的不便，敬请您谅解！");
                            }
                        } else {
                            // Reached when provider is null or empty, taken as a sign that the
                            // device could not reach the network at all.
                            result_alert.setText("亲爱的玩家，您本机设备无法访问网络，可能是网络不稳定造成的，请您稍后再试试！");
                        }
                    }
                    }
                }
            } else {
                // Reached only when every condition in the check above holds.
                result_alert
                        .setText("亲爱的玩家，检测【"
                                + gameDataArea
                                + "-"
                                + name
                                + "】服务正常，游戏可以正常登陆，请您再试试！");
            }

            // msdk 运营商
            if (pingMsdkIp == null) {
                msdkProvider = "未知";
            } else {
                if (pingMsdkIp.equals("203.0.113.1") || pingMsdkIp.equals("203.0.113.2")) {
                    msdkProvider = "香港";
                } else if (pingMsdkIp.equals("203.0.113.3") || pingMsdkIp.equals("203.0.113.4")) {
                    msdkProvider = "电信";
                } else if (pingMsdkIp.equals("203.0.113.5") || pingMsdkIp.equals("203.0.113.6")
                        || pingMsdkIp.equals("203.0.113.7")) {
                    msdkProvider = "联通";
                } else if (pingMsdkIp.equals("203.0.113.8") || pingMsdkIp.equals("203.0.113.9")) {
                    msdkProvider = "教育网";
                } else if (pingMsdkIp.equals("203.0.113.10") || pingMsdkIp.equals("203.0.113.11")) {
                    msdkProvider = "移动";
                } else {
                    msdkProvider = "未知";
                }
            }

            // The server's carrier is shown only when the domain check passed; otherwise the
            // unknown label is used.
            if (checkDomain != null && checkDomain.equals("ok")) {
                pingGameProvider = serverProvider;
            } else {
                pingGameProvider = "未知";
            }

            // Built by string concatenation, so a null field shows as the text "null" rather than
            // failing.
            result_ipinfo.setText("您的IP:" + localip + "\n国  家：" + country + "\n省  份：" + province
                    + "\n城  市：" + city
                    + "\n运营商：" + provider + "\nLDNS ：" + ldns +
                    "\n域  名：\n" + downloadDomain + "\nmsdk.example");
            // Integer arithmetic throughout: with socketGameCount 8 and socketGameSucc 6, failures
            // are 2 and the rate is 100*6/8 = 75. The ping total is fixed at 12, so pingServerSucc
            // 5 gives 7 failures and 100*5/12 = 41, truncated. A zero socket count shows 0 instead
            // of dividing.
            result_dnsinfo.setText("域名解析信息：\n" + checkDomainIp + "  运营商：" + pingGameProvider + "\n" +
                    pingMsdkIp + "  运营商：" + msdkProvider + "\n\n共发起服务器端口连接请求" + socketGameCount
                    + "次，成功：" + socketGameSucc + "次，失败：" + (socketGameCount - socketGameSucc)
                    + "次，成功率：" + (socketGameCount == 0 ? 0 : 100 * socketGameSucc / socketGameCount)
                    + "%，平均每次耗时：" + (socketGameCount == 0 ? 0 : socketGameDelay / socketGameCount) + "毫秒\n\n共发起Ping12次，成功:"
                    + pingServerSucc + "次，失败:" + (12 - pingServerSucc) + "次，成功率" + (100 * pingServerSucc / 12)
                    +
                    "%，平均每次耗时：" + pingServerDelay + "毫秒");

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try as well, so the cursor and helper are closed even when an exception
        // skipped the rest of the read.
        if (cursor != null) {
            cursor.close(); // 操作完毕之后关闭游标
        }
        if (mHelper != null) {
            mHelper.close();
        }

        // 将检测结果写入数据库
        DBHelper helper = new DBHelper(this);
        try {
            ContentValues values = new ContentValues();
            values.put("alert", result_alert.getText().toString());
            String[] whereArgs = new String[] {
                    String.valueOf(time)
            };
            helper.updateResult(values, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (helper != null) {
            helper.close();
        }

        // 上报给服务器
        reportData();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    /**
     * Sends the report on a new thread because Android rejects network calls on the main thread.
     * The activity does not wait for it, and no result comes back to the UI.
     */
    private void reportData() {
        System.out.println("诊断结果数据上报");
        
        new Thread(new Runnable() {  
            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost request = new HttpPost(url);
      
                // The three panel texts and connectResult are joined with no separator, so the
                // receiver gets them as one block.
                String reason_content = result_alert.getText().toString()
                        + result_ipinfo.getText().toString()
                        + result_dnsinfo.getText().toString()
                        + connectResult;
                
                try {
                    JSONObject json = new JSONObject();
                    // Seconds since the epoch, taken at send time; the log line below reads the
                    // clock again, so the two values can differ by a second.
                    json.put("test_time", Long.toString(System.currentTimeMillis() / 1000L));
                    json.put("uip", localip);
                    json.put("uisp", provider);
                    json.put("brand", Build.BRAND);
                    json.put("model", Build.MODEL);
                    json.put("os", osVersion);
                    json.put("gamename", name);
                    json.put("ccid", ccid);
                    json.put("mqqid", mqqid);
                    json.put("wxappid", wxappid);
                    json.put("domain", downloadDomain);
                    json.put("reason_content", reason_content);
                    
                    System.out.println("test_time = " + Long.toString(System.currentTimeMillis() / 1000L));
                    System.out.println("reason_content = " + reason_content);
                    
                    // The body is the JSON text encoded as UTF-8.
                    StringEntity params = new StringEntity(json.toString(), "UTF-8");
                    
                    request.addHeader("content-type", "application/x-www-form-urlencoded");
                    
                    request.setEntity(params);
                    // The response is only printed. Neither a failed status nor a thrown exception
                    // is passed back; the catch block only prints the stack trace.
                    HttpResponse response = httpclient.execute(request);
                    System.out.println("response = " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the client's connections are shut down whether the request
                // succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }  
        }).start();
      }
}
