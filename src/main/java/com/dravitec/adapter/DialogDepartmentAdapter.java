/*
 * Adapter that lists RegDepartmentBean items by name in a dialog, one inflated row per department.
 * The row's TextView is found again on every call, whether or not the row was recycled.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitec.bean.RegDepartmentBean;
import com.dravitec.ivds.R;

import java.util.ArrayList;

/**
 * 部门下拉框：每行显示部门名称
 */
public class DialogDepartmentAdapter extends BaseAdapter {
	Context context;
	ArrayList<RegDepartmentBean> list;

	public DialogDepartmentAdapter(Context context,
			ArrayList<RegDepartmentBean> list) {
		this.context = context;
		this.list = list;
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dialog_reg, null);
		}
		// This lookup runs on every call because no holder is kept in the row's tag.
		TextView tv_dailogReg = (TextView) convertView
				.findViewById(R.id.tv_dailogReg);
		tv_dailogReg.setText(list.get(position).getName());
		return convertView;
	}
}
