/*
 * Binds colleague invitation routes to item_list_colleaguestork2 rows showing the date, the start
 * and arrival places, and the earliest and latest times. The rows have no delete, edit or status
 * controls. Tapping a row opens MyStorkEditActivity with the row id and the extra intentactivity
 * set to "ColleagueStorkAdapter". The list is kept by reference and only read here.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.ivds.MyStorkEditActivity;
import com.dravitec.ivds.R;

import java.util.ArrayList;

/**
 * 同事邀约
 */
public class ColleagueStorkAdapter extends BaseAdapter {
	Context context;
	ArrayList<ColleagueStorkBean> list;

	public ColleagueStorkAdapter(Context context,
			ArrayList<ColleagueStorkBean> list) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Handler handler;
		// A new row is inflated once and its views are cached in a Handler tag for reuse.
		if (convertView == null) {
			handler = new Handler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_colleaguestork2, null);
			handler.tv_collStorkDate = (TextView) convertView
					.findViewById(R.id.tv_collStorkDate);
			handler.tv_storkCollPosition = (TextView) convertView
					.findViewById(R.id.tv_storkCollPosition);
			handler.tv_collStorkTime = (TextView) convertView
					.findViewById(R.id.tv_collStorkTime);
			handler.tv_collStorkLatest = (TextView) convertView
					.findViewById(R.id.tv_collStorkLatest);
			handler.rl_collStorkDetail = (RelativeLayout) convertView
					.findViewById(R.id.rl_collStorkDetail);
			convertView.setTag(handler);
		} else {
			handler = (Handler) convertView.getTag();
		}
		// Takes characters 5 to 9 of early_start as the date label. A string under 10 characters
		// throws StringIndexOutOfBoundsException.
		String date = list.get(position).getEarly_start().substring(5, 10);
		handler.tv_collStorkDate.setText(date + "日");
		String Start_address;
		String arrive_address;
		// Falls back to s_address, and below to a_address, when the main address is null, empty or
		// the text "null". The null check comes first so equals never runs on null.
		if (list.get(position).getStart_address() == null
				|| list.get(position).getStart_address().equals("null")
				|| "".equals(list.get(position).getStart_address())) {
			Start_address = list.get(position).getS_address();
		} else {
			Start_address = list.get(position).getStart_address();
		}
		if (list.get(position).getArrive_address() == null
				|| list.get(position).getArrive_address().equals("null")
				|| "".equals(list.get(position).getArrive_address())) {
			arrive_address = list.get(position).getA_address();
		} else {
			arrive_address = list.get(position).getArrive_address();
		}
		handler.tv_storkCollPosition.setText(Start_address + "~"
				+ arrive_address);
		// Characters 10 to 18 of early_start and late_arrive follow the 最早: and 最晚: labels. Either
		// string shorter than 19 characters throws.
		handler.tv_collStorkTime.setText("最早:"
				+ list.get(position).getEarly_start().substring(10, 19));
		handler.tv_collStorkLatest.setText("最晚:"
				+ list.get(position).getLate_arrive().substring(10, 19));

		handler.rl_collStorkDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is read from the list at click time, using the position captured at bind.
				Intent intent = new Intent(context, MyStorkEditActivity.class);
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("intentactivity", "ColleagueStorkAdapter");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Handler {
		TextView tv_collStorkDate;
		TextView tv_storkCollPosition;
		TextView tv_collStorkTime;
		TextView tv_collStorkLatest;
		RelativeLayout rl_collStorkDetail;
	}
}
