/*
 * Adapts a list of GameModel check items for a list view, inflating a row per item that shows its
 * title and a status icon picked from the item's image code. getView reuses a passed-in row when
 * one exists, fills it, and tags it with a ViewHolder holding its views. The list is shared by
 * reference with the caller through getDatas.
 */
package com.tencent.msdk.gamecheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CheckListAdapter extends BaseAdapter {
	
	public static class ViewHolder {
		public TextView check_title = null;
		public ImageView check_list_image = null;
		public Object data = null;
	}
 
	// 上下文  
	private Context context = null;
	
	// 基本数据 
	private List<GameModel> datas = null;
 
	public CheckListAdapter(Context context, List<GameModel> data) {
		super();
		this.datas = data;
		this.context = context; 
	} 
	
	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup layout = null;
		
		if (convertView == null) {
			layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.check_list_item, parent, false);

		} else {
			layout = (ViewGroup) convertView;
		}
		
		GameModel mGameModel = datas.get(position);
		
		//赋值
		TextView check_list_title = layout.findViewById(R.id.check_list_item_title);
		check_list_title.setText(mGameModel.getCheckListTitle());
		
		//赋图片 获取VIew对象并赋值
		ImageView check_list_image = layout.findViewById(R.id.check_list_item_image);
		// Image code 1 shows the ok icon and 0 the error icon; any other value, such as -1 or 2,
		// shows the fail icon.
		if (mGameModel.getCheckImageID() == 1) {
			check_list_image.setBackgroundResource(R.drawable.ic_check_ok);

		}else if(mGameModel.getCheckImageID() == 0){
			check_list_image.setBackgroundResource(R.drawable.ic_check_error);

		}else{
			check_list_image.setBackgroundResource(R.drawable.ic_check_fail);
		}
		
		//返回并缓存结果对象
		ViewHolder holder = new ViewHolder();
		holder.check_title = check_list_title;
		holder.check_list_image = check_list_image;
		// The holder is rebuilt and set on every call, so a recycled row's tag always matches its
		// current views.
		layout.setTag(holder);
		
		return layout;
	}
	
	public List<GameModel> getDatas() {
		return datas;
	}
}
