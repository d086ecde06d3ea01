/*
 * Shows the stored outcome of one diagnostic check. The starting intent supplies a game name, a
 * check time, a title and an area tag. onCreate picks a branch by which check label the title
 * contains. Each branch opens a DBHelper, loads the gameresult rows whose time equals the passed
 * time, builds a message from the first row's columns and puts it in the single TextView. A title
 * that matches no label leaves the view showing whatever the layout set.
 */
package com.tencent.msdk.gamecheck;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Reads its data only once, in onCreate, so the shown text does not follow later changes to the
 * result table.
 */
public class CheckSingleResult extends Activity {
	private TextView check_single_result;
	private String name = "";
	private String time = "";
	private String title = "";
	private String gameDataArea = "";
	/**
	 * Only the domain and cross-network branches fill this from the defaultIp column, and they
	 * quote it as the correct server IP.
	 */
	private String defaultIp = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		// Extras must be present when the activity starts; each getString gives null for an absent
		// key.
		name = extra.getString("name");
		time = extra.getString("time");
		title = extra.getString("title");
		gameDataArea = extra.getString("gameDataArea");
		setContentView(R.layout.check_single_result);
		Log.e("gamecheck", "OnClick name = " + name + " time = " + time + " title = " + title + " gameArea = " + gameDataArea);
		check_single_result = findViewById(R.id.check_single_result);

		// Collapses the area tag to one of two display labels. Any value containing "aqq" gives
		// the first label, and anything else, null included, gives the second; for example "aqq_1"
		// gives the first.
		if(gameDataArea != null && gameDataArea.contains("aqq")){
			gameDataArea = "QQ游戏";
		}else{
			gameDataArea = "微信游戏";
		}
		// Labels are tested in this order, and the first one the title contains wins. Every branch
		// reads only the first row returned for the time, so further rows with the same time are
		// ignored.
		if (title.contains("手机网络状态检测")) {
			Cursor c = null;
			DBHelper dbHelper = new DBHelper(this);
			try {
				// When no row matches, moveToFirst returns false and the next column read throws.
				// The catch below swallows that, so the view keeps its existing text.
				c = dbHelper.queryFromResult(time);
				if (c != null) {
					c.moveToFirst();
					String networkState = c.getString(c.getColumnIndex("networkState"));
					// Any networkState containing "success" counts as connected; null or any other
					// value shows the no-network message.
					if (null != networkState && networkState.contains("success")) {
						title = "网络已联通";
					} else {
						title = "亲爱的玩家，您的设备连接不上可用网络！请您在设备能连上网络的条件下再尝试登录游戏！非常感谢！";
					}
					check_single_result.setText(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cursor is closed before the helper, because the helper's close also closes the
			// database the cursor reads from. Both closes run even after a caught exception.
			if (c != null)
				c.close();
			if (dbHelper != null)
				dbHelper.close();
		} else if (title.contains("手机硬件配置检测")) {
			Cursor c = null;
			DBHelper dbHelper = new DBHelper(this);
			try {
				c = dbHelper.queryFromResult(time);
				if (c != null) {
					c.moveToFirst();
					String osVersion = c.getString(c.getColumnIndex("osVersion"));
					long availableMemory = c.getLong(c.getColumnIndex("availableMemory"));
					long totalMemory = c.getLong(c.getColumnIndex("totalMemory"));
					// Both memory columns are shown as stored with an MB suffix; for example,
					// availableMemory 1024 and totalMemory 3800 give lines ending "1024MB" and
					// "3800MB".
					title = osVersion + "\n" + "可用内存为：" + availableMemory + "MB" + "\n" + "系统总内存为："
							+ totalMemory + "MB";
					check_single_result.setText(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (c != null)
				c.close();
			if (dbHelper != null)
				dbHelper.close();
		} else if (title.contains("游戏维护信息检测")) {
			Cursor c = null;
			DBHelper dbHelper = new DBHelper(this);
			try {
				c = dbHelper.queryFromResult(time);
				if (c != null) {
					c.moveToFirst();
					int IsStop = c.getInt(c.getColumnIndex("IsStop"));
					// IsStop 0 means the game is running. Any other value shows the maintenance
					// notice, which names the server as area label, a dash, then the game name.
					if (0 == IsStop) {
						title = "游戏正常运行";
					} else {
						title = "亲爱的玩家，【" +gameDataArea +"-"+ name + "】服务器正在维护中，请您稍后再试试！您可以去论坛查看详细维护公告，对此我们感到非常抱歉，由此给您带来的不便，敬请您谅解！";
					}
					check_single_result.setText(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (c != null)
				c.close();
			if (dbHelper != null)
				dbHelper.close();
		} else if (title.contains("域名劫持检测")) {
			Cursor c = null;
			DBHelper dbHelper = new DBHelper(this);
			try {
				c = dbHelper.queryFromResult(time);
				if (c != null) {
					c.moveToFirst();
					String checkDomain = c.getString(c.getColumnIndex("checkDomain"));
					String downloadDomain = c.getString(c.getColumnIndex("downloadDomain"));
					String checkDomainIp = c.getString(c.getColumnIndex("checkDomainIp"));
					defaultIp = c.getString(c.getColumnIndex("defaultIp"));
					String provider = c.getString(c.getColumnIndex("provider"));
					
					String tel = "";
					// ok is tested before error, so a value containing both counts as ok. A null
					// value, or one containing neither, gets the not-checked text.
					if (null != checkDomain && checkDomain.contains("ok")) {
						title = "未发生域名劫持" + "\n" + "检测的域名为：" + downloadDomain + "\n" + "检测到的IP为："
								+ checkDomainIp;
					} else if (null != checkDomain && checkDomain.contains("error")) {
						// pick the carrier's service hotline from the exit IP's provider
						if(null != provider){
							if(provider.contains("电信")){
								tel = "10000";
							}else if(provider.contains("移动")){
								tel = "10086";
							}else if(provider.contains("联通")){
								tel = "10010";
							}else if(provider.contains("教育网")){
								tel = "10000";
							}else if(provider.contains("香港")){
								tel = "3166 3333";
							}else if(provider.length() == 0){
								provider = "未知";
								tel = "运营商";
							}else{
								tel = "运营商";
							}
						}else {
							provider = "未知";
							tel = "运营商";
						}
						title = "亲爱的玩家，诊断发现您的设备连接的游戏服务器IP不是【" + gameDataArea +"-"+ name
								+ "】的服务器IP，可能是dns解析错误造成的，正确的IP应该是:"
								+ defaultIp + "。检测到您的网络出口IP归属【" + provider + "】，建议您致电【"
								+ tel + "】报障。" + "您也可以换个网络再试试！";
					} else {
						title = "未做检测";
					}
					check_single_result.setText(title);
				}
				
				} catch (Exception e) {
				e.printStackTrace();
			}
			if (c != null)
				c.close();
			if (dbHelper != null)
				dbHelper.close();
		} else if (title.contains("跨网访问检测")) {
			Cursor c = null;
			DBHelper dbHelper = new DBHelper(this);
			try {
				c = dbHelper.queryFromResult(time);
				if (c != null) {
					c.moveToFirst();
					defaultIp = c.getString(c.getColumnIndex("defaultIp"));
					String provider = c.getString(c.getColumnIndex("provider"));
					String crossNet = c.getString(c.getColumnIndex("crossNet"));
					String checkDomainIp = c.getString(c.getColumnIndex("checkDomainIp"));
					
					String tel = "";
					
					// A null crossNet ends in the catch below and leaves the text unset. Otherwise
					// ok is tested before error, as in the domain branch.
					if (crossNet.contains("ok")) {
						// A null or empty resolved IP is shown as the literal text null.
						if(null == checkDomainIp || 0 == checkDomainIp.length()){
							title = "服务器IP有效，是正确的配置" + "\n" + "ip:" + "null";
						}else{
							title = "服务器IP有效，是正确的配置" + "\n" + "ip:" + checkDomainIp;
						}
					} else if (crossNet.contains("error")) {
						// pick the carrier's service hotline from the exit IP's provider
						if(null != provider){
							if(provider.contains("电信")){
								tel = "10000";
							}else if(provider.contains("移动")){
								tel = "10086";
							}else if(provider.contains("联通")){
								tel = "10010";
							}else if(provider.contains("教育网")){
								tel = "10000";
							}else if(provider.contains("香港")){
								tel = "3166 3333";
							}else if(provider.length() == 0){
								provider = "未知";
								tel = "运营商";
							}else{
								tel = "运营商";
							}
						}else {
							provider = "未知";
							tel = "运营商";
						}
						title = "亲爱的玩家，您的设备网络连接【" + gameDataArea +"-"+ name
								+ "】服务器出现◆跨网访问◆了，可能是dns解析错误造成的，正确的IP应该是"
								+ defaultIp + "。检测到您的网络出口IP归属【" + provider + "】，建议您致电【"
								+ tel + "】报障。" + "您也可以换个网络再试试！";
					} else {
						title = "未做检测";
					}
					check_single_result.setText(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (c != null)
				c.close();
			if (dbHelper != null)
				dbHelper.close();
		} else if (title.contains("服务器配置检测")) {
			Cursor c = null;
			DBHelper dbHelper = new DBHelper(this);
			try {
				c = dbHelper.queryFromResult(time);
				if (c != null) {
					c.moveToFirst();
					String checkServer = c.getString(c.getColumnIndex("checkServer"));
					// Only a value containing ok counts as working; every other value shows the
					// long-route apology.
					if (checkServer.contains("ok")) {
						title = "服务器配置工作正常";
					} else {
						title = "亲爱的玩家，非常抱歉，检测发现您的设备网络访问路由较长，可能导致您在此设备上无法登录游戏，此问题已提交给腾讯工作人员，我们会尽快推动优化网络路由。非常感谢您的理解与支持！";
					}
					check_single_result.setText(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (c != null)
				c.close();
			if (dbHelper != null)
				dbHelper.close();
		} else if (title.contains("网络连通性检测")) {
			Cursor c = null;
			DBHelper dbHelper = new DBHelper(this);
			try {
				c = dbHelper.queryFromResult(time);
				if (c != null) {
					c.moveToFirst();
					String connectResult = c.getString(c.getColumnIndex("connectResult"));
					// This check's message is stored ready-made, so it is shown without any
					// branching.
					check_single_result.setText(connectResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (c != null)
				c.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}
}
