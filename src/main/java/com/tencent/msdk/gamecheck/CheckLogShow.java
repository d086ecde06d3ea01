/*
 * Shows the details of one saved check. It takes the name and time passed in by CheckLogActivity,
 * loads the matching result row through DBHelper, and writes the alert into the title and a
 * conclusion plus a report into the text view. The conclusion is chosen from the network state,
 * maintenance flag, domain check and ping result in a fixed order. Derived values such as the
 * connection success rate and provider labels are then appended below it.
 */
package com.tencent.msdk.gamecheck;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

public class CheckLogShow extends Activity {

	private TextView mTitle;
	private TextView mTextView;
	
	/**
	 * These defaults stay in place when no row matches. Strings then print empty, time stays null,
	 * and the stored counts print as zero.
	 */
	private String name = "";
	private String time = null;
	private String alert = "";
	private String localip = "";
	private String country = "";
	private String province = "";
	private String city = "";
	private String provider = "";
	private String ldns = "";
	private String networkState = "";
	private String downloadDomain = "";
	private int IsStop = 0;
	private String checkDomain = "";
	private String checkDomainIp = "";
	private String pingMsdkIp = "";
	private int socketGameSucc = 0;
	private int socketGameCount = 0;
	private int pingServerSucc =0;
	private long successRate = 0;
	private long averageTime = 0;
	private long socketGameDelay = 0;
	private long pingServerDelay = 0;
	private String pingMsdk = "";
	private String msdkProvider = "";
	private String serverProvider = "";
	private String pingGameProvider = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.check_log_show);
		
		mTitle = findViewById(R.id.check_log_show_title);
		mTextView =  findViewById(R.id.check_log_show_text);
		
		Intent intent=this.getIntent();
		// The activity expects extras carrying both "name" and "time"; time is the key for the
		// result lookup.
		Bundle bundle=intent.getExtras();
		name=bundle.getString("name");
		time= bundle.getString("time");
		System.out.println("name = "+name + " time = "+time );
			
		Cursor cursor = null;
		
		final DBHelper helper = new DBHelper(this);
		
		try {
			cursor = helper.queryFromResult(time);
			if (cursor != null){
				if(cursor != null && cursor.getCount()>0){
					cursor.moveToFirst();
					// Each row overwrites every field, so when several rows share the time, the
					// last one read is shown.
					do{				
						alert = cursor.getString(cursor.getColumnIndex("alert"));
						localip =cursor.getString(cursor.getColumnIndex("localIP"));
						country=cursor.getString(cursor.getColumnIndex("country"));
						province = cursor.getString(cursor.getColumnIndex("province"));
						city=cursor.getString(cursor.getColumnIndex("city"));
						provider=cursor.getString(cursor.getColumnIndex("provider"));
						ldns = cursor.getString(cursor.getColumnIndex("ldns"));
						networkState = cursor.getString(cursor.getColumnIndex("networkState"));
						downloadDomain =cursor.getString(cursor.getColumnIndex("downloadDomain"));
						IsStop = cursor.getInt(cursor.getColumnIndex("IsStop"));
						checkDomain =cursor.getString(cursor.getColumnIndex("checkDomain"));
						pingMsdkIp = cursor.getString(cursor.getColumnIndex("pingMsdkIp"));
						serverProvider = cursor.getString(cursor.getColumnIndex("serverProvider"));
						
						checkDomainIp = cursor.getString(cursor.getColumnIndex("checkDomainIp"));
						pingMsdk = cursor.getString(cursor.getColumnIndex("pingMsdk"));
						socketGameSucc = cursor.getInt(cursor.getColumnIndex("socketGameSucc"));
						socketGameCount = cursor.getInt(cursor.getColumnIndex("socketGameCount"));
						socketGameDelay = cursor.getLong(cursor.getColumnIndex("socketGameDelay"));
						pingServerSucc = cursor.getInt(cursor.getColumnIndex("pingServerSucc"));			
						pingServerDelay = cursor.getLong(cursor.getColumnIndex("pingServerDelay"));
 
					}while(cursor.moveToNext())	;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cursor!=null){
			cursor.close();
		}
		if(helper!=null){
			helper.close();
		}
		
		// The conclusion branches below are tried in order, and only the first match sets the
		// text: all checks passed, then no or failed network, then maintenance, then a wrong
		// resolved IP, then a failed ping. If none match, the layout's own text is kept and the
		// report is appended to it.
		mTitle.setText(alert);
		
		//判断是否可以正常登陆
		if((networkState !=null && networkState.contains("success") && IsStop == 0 && checkDomain != null && checkDomain.equals("ok") && pingMsdk != null && pingMsdk.equals("ok"))){
			mTextView.setText("亲爱的玩家，检测游戏 【"+ name + "】服务正常，游戏可以正常登陆，请您再试试！");
			
		}else if(networkState == null || (networkState ==null || networkState.length() == 0) || (networkState != null && networkState.contains("fail"))){
			// This message is chosen when the network state is null or empty, or contains "fail".
			mTextView.setText("亲爱的玩家，您的设备连接不上可用网络！请您在设备能连上网络的条件下再尝试登录游戏！非常感谢！");
					
		}else if(IsStop == 1){
			mTextView.setText("亲爱的玩家，【gameDataArea】服务器正在维护中，请您稍后再试试！您可以去论坛查看详细维护公告，对此我们感到非常抱歉，由此给您带来的不便，敬请您谅解！");
			
		}else if(checkDomain != null &&checkDomain.equals("error")){
			mTextView.setText("亲爱的玩家，诊断发现您的设备连接的游戏服务器IP不是【gameDataArea】的服务器IP，可能是dns解析错误造成的，请之后重试！\n" + "检测域名为："+downloadDomain + "\n检测到IP为："+ checkDomainIp);
					
		}else if(pingMsdk != null &&pingMsdk.equals("error")){
			mTextView.setText("亲爱的玩家，您本机设备无法ping通run.qq.com域名，可能是DNS解析错误造成的，请您稍后再试试！");
		}
	
		//判断msdk运营商
		if(pingMsdkIp == null){
			// The ping target IP is matched against fixed address lists to pick a carrier label.
			// Null or an unlisted address, including the empty default, gives the unknown label.
			msdkProvider = "未知";
		}else if (pingMsdkIp.equals("103.7.30.44") || pingMsdkIp.equals("103.7.30.45")){
			msdkProvider = "香港";
		}else if (pingMsdkIp.equals("180.153.218.232") || pingMsdkIp.equals("101.226.129.171")){
			msdkProvider = "电信";
		}else if (pingMsdkIp.equals("115.25.209.44") || pingMsdkIp.equals("115.25.209.49")){
			msdkProvider = "教育网";
		}else if (pingMsdkIp.equals("117.135.171.231") || pingMsdkIp.equals("117.135.171.236")){
			msdkProvider = "移动";
		}else if (pingMsdkIp.equals("140.207.54.51") || pingMsdkIp.equals("140.206.160.226") || pingMsdkIp.equals("112.65.195.187")){
			msdkProvider = "联通";
		}else{
			msdkProvider = "未知";
		}
		
		//判断游戏运营商
		if(checkDomain != null && checkDomain.equals("ok")){
			// The game server's provider is reported only when the domain check is "ok"; otherwise
			// the unknown label is used.
			pingGameProvider = serverProvider ;
		}else{
			pingGameProvider = "未知";
		}
		
		// The zero check avoids dividing by zero; with no attempts, rate and average both stay 0.
		if(socketGameCount != 0){
			// Integer division truncates: 2 successes of 3 with 250 ms total give 66% and 83 ms.
			// The ping line of the report assumes a fixed 12 attempts, so 9 successes print 3
			// failures and 900/12 = 75%. The ping delay is printed as stored, not divided.
			successRate = (socketGameSucc * 100)/socketGameCount;
			averageTime =  socketGameDelay /socketGameCount;
		}
		
		//输出详细信息，接在结论之后
		mTextView.append("\n\n" + "诊断游戏：" + name +"\n诊断时间："+ time+"\n"+ "您的IP:" + localip + "\n"+"国  家："  + country + "\n"+"省  份："  + province + "\n"+"城  市："  + city + "\n"+"运营商："  + provider + "\n"+"LDNS ："  + ldns + "\n"+"域  名："  + "\n"+ downloadDomain + "\n"+ "msdk.qq.com" + "\n"+"域名解析信息：" + "\n"+ checkDomainIp + "  "+"运营商："  + pingGameProvider +"\n"+ pingMsdkIp + "  "+"运营商："  + msdkProvider +"\n"+"\n"+ "共发起服务器端口连接请求"+socketGameCount+ "次，成功："+socketGameSucc+"次，失败："+ (socketGameCount - socketGameSucc)+"次，成功率：" + successRate + "%，平均每次耗时："+ averageTime + "毫秒" +"\n"+"\n"+"共发起Ping"+12+"次，成功:"+pingServerSucc+"次，失败:"+ (12 - pingServerSucc)+"次，成功率"+pingServerSucc*100/12+"%，平均每次耗时："+ pingServerDelay +"毫秒" );


	}
}
