/*
 * Lists ColleagueStorkBean trips, each showing the day of month, a "start~arrive" route and a
 * start-to-arrival time range. Times are cut from "yyyy-MM-dd HH:mm:ss" strings by fixed character
 * offsets, and the literal "null" is shown as it stands. Each address prefers the detailed field
 * and falls back to the short one. The edit icon opens MyStorkEditActivity with the row id and a
 * tag naming this adapter.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.ivds.MyStorkEditActivity;
import com.dravitec.ivds.R;

import java.util.ArrayList;

public class MyStorkAdapter extends BaseAdapter {
	Context context;
	ArrayList<ColleagueStorkBean> list;

	public MyStorkAdapter(Context context, ArrayList<ColleagueStorkBean> list) {
		super();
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
		// Every row reports id 0; this adapter never reads item ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Handler holder = null;
		// The Handler kept in the view tag lets recycled cells skip the lookups by id.
		if (convertView == null) {
			holder = new Handler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_homestork, null);
			holder.tv_strokData = (TextView) convertView
					.findViewById(R.id.tv_strokData);
			holder.tv_myRoute = (TextView) convertView
					.findViewById(R.id.tv_myRoute);
			holder.tv_strokTime = (TextView) convertView
					.findViewById(R.id.tv_strokTime);
			holder.img_storkEdit = (ImageView) convertView
					.findViewById(R.id.img_storkEdit);

			convertView.setTag(holder);
		} else {
			holder = (Handler) convertView.getTag();
		}

		// Characters 8 to 9 of a "yyyy-MM-dd HH:mm:ss" string are the day of month. The literal
		// "null" is shown unparsed, as the time below shows it.
		String date = list.get(position).getEarly_start().equals("null") ? list.get(position).getEarly_start()
				: list.get(position).getEarly_start().substring(8, 10);

		holder.tv_strokData.setText(date + "日");

		// start_address is used unless it is null, the string "null" or empty, in which case
		// s_address is shown instead; the arrive address below follows the same rule with
		// a_address.
		String Start_address;
		if (list.get(position).getStart_address() == null
				|| list.get(position).getStart_address().equals("null")||"".equals(list.get(position).getStart_address())) {
			Start_address = list.get(position).getS_address();
		} else {
			Start_address = list.get(position).getStart_address();
		}

		String arrive_address;
		if (list.get(position).getArrive_address() == null
				|| list.get(position).getArrive_address().equals("null")||"".equals(list.get(position).getArrive_address())) {
			arrive_address = list.get(position).getA_address();
		} else {
			arrive_address = list.get(position).getArrive_address();
		}

		// Both chosen addresses are joined with a tilde, e.g. "A~B".
		holder.tv_myRoute.setText(Start_address + "~" + arrive_address);

		// The early_start value alone decides the format for both times. Characters 10 to 18 are "
		// HH:mm:ss" with its leading space, so "yyyy-MM-dd 08:00:00" and "yyyy-MM-dd 09:30:00"
		// display as " 08:00:00~ 09:30:00".
		if (list.get(position).getEarly_start().equals("null")) {
			holder.tv_strokTime.setText(list.get(position).getEarly_start()
					+ "~" + list.get(position).getLate_arrive());
		} else {
			holder.tv_strokTime.setText(list.get(position).getEarly_start()
					.substring(10, 19)
					+ "~"
					+ list.get(position).getLate_arrive()
							.substring(10, 19));
		}

		// The listener is set again on each bind so that a recycled cell opens the row it
		// currently shows.
		holder.img_storkEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyStorkEditActivity.class);
				intent.putExtra("id", list.get(position).getId());
				// The tag value "MyStorkAdapter" tells MyStorkEditActivity which screen opened it.
				intent.putExtra("intentactivity", "MyStorkAdapter");// 标识从哪一个activity跳进去
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Handler {
		TextView tv_strokData;// 导航日期
		TextView tv_myRoute;// 我的路线
		TextView tv_strokTime;// 导航时间
		ImageView img_storkEdit;// 编辑
	}
}
