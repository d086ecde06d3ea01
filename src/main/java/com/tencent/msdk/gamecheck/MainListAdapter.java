package com.tencent.msdk.gamecheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter over the game list; each row shows one game's name.
 */
public class MainListAdapter extends CheckListAdapter {

	public MainListAdapter(Context context, List<GameModel> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name = (TextView) convertView;
		if (name == null) {
			name = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_item, parent, false);
		}
		name.setText(getDatas().get(position).getName());
		return name;
	}
}
