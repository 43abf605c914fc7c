/*
 * Adapter that shows a list of strings, with each string set directly on a row whose root view is
 * a TextView.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitec.ivds.R;

import java.util.ArrayList;

/**
 * 主页搜索类型的弹出列表（拼车/上下班），每行本身就是 tv_searchType
 */
public class HomeSreachTypePpAdapter extends BaseAdapter {
	ArrayList<String> list;
	Context context;

	/**
	 * The list comes first and the context second, which is the reverse of this package's other
	 * adapters.
	 */
	public HomeSreachTypePpAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflated layout's root must be a TextView, because getView casts the row itself; any
		// other root throws ClassCastException.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_popup_sreachtype, null);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
