package com.tencent.msdk.gamecheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter over the game list; each row shows one game's name.
 */
public class MainListAdapter extends BaseAdapter {

	// 上下文
	private Context context = null;

	// 基本数据
	private List<GameModel> datas = null;

	public MainListAdapter(Context context, List<GameModel> data) {
		super();
		this.datas = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name = (TextView) convertView;
		if (name == null) {
			name = (TextView) LayoutInflater.from(context).inflate(R.layout.main_list_item, parent, false);
		}
		name.setText(datas.get(position).getName());
		return name;
	}
}
