/*
 * Lists saved check records by name and time. The rows come from the DBHelper result query and are
 * bound from maps keyed "name" and "time" into a two-text row layout. Tapping a row rebuilds the
 * same list, takes the entry at that position and opens CheckLogShow with its name and time as
 * extras.
 */
package com.tencent.msdk.gamecheck;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckLogActivity extends ListActivity{
	
	private final DBHelper helper = new DBHelper(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
 		SimpleAdapter adapter = new SimpleAdapter(this,
					getGameData(),
 					R.layout.check_log_item,
					new String[]{"name","time"},
					new int [] {R.id.check_log_item_name,R.id.check_log_item_time});
		
		setListAdapter(adapter);	
	}
		
	private List<Map<String, Object>> getGameData(){
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Cursor c = null;
		try {
 			c = helper.queryResult();
			if (c != null){
				// Starting at the last row and stepping back count times builds the list in
				// reverse cursor order. For 3 rows the list holds rows 3, 2, 1, and an empty
				// cursor leaves it empty.
				c.moveToLast();
				int line = c.getCount();
				while (line >0){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", c.getString(c.getColumnIndex("name")));
 					map.put("time",c.getString(c.getColumnIndex("time")));
 					list.add(map);
					c.moveToPrevious();
					line = line - 1;	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleanup runs after the try, so the cursor and helper are closed even when reading threw.
		// Any rows read before the error are still returned.
		if(c!=null){
			c.close();
		}
		if(helper!=null){
			helper.close();
		}
		return list;
	}
	
	@Override
	protected void onListItemClick(ListView l ,final View v,final int position, long id) {
		
		System.out.println("name = "+getGameData().get(position).get("name"));
		System.out.println("time = "+getGameData().get(position).get("time"));
		
		Intent intent = new Intent(CheckLogActivity.this,CheckLogShow.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", (String) getGameData().get(position).get("name"));
		bundle.putString("time",(String) getGameData().get(position).get("time"));
		intent.putExtras(bundle);//添加数据;
		startActivity(intent);
		
	}
	
	

}
