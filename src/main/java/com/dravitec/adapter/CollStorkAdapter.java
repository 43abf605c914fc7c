/*
 * Binds ColleagueStorkBean routes to item_list_collstork rows showing the date, start and arrival
 * places, time span, car status and seat count. storkpos chooses the row mode: 1 reveals cancel
 * and edit actions, and 3 reveals a status label from the row's del value. Tapping the row body
 * opens RouteDetailActivity and edit opens EditRouteActivity, each with the row id. Cancel runs
 * deleteRoute, which asks toolModel to delete the route with the stored token. The row is removed
 * from the shared list only when the server answers with code true.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.EditRouteActivity;
import com.dravitec.meetingfragment.fragment.RouteDetailActivity;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CollStorkAdapter extends BaseAdapter {
	Context context;
	ArrayList<ColleagueStorkBean> list;
	/**
	 * Row mode, fixed at construction. Values 1 and 3 each reveal a different set of controls in
	 * getView.
	 */
	int storkpos;
	ToolModel toolModel;
	String token;

	public CollStorkAdapter(Context context,
			ArrayList<ColleagueStorkBean> list, int storkpos,
			ToolModel toolModel, String token) {
		this.context = context;
		this.list = list;
		this.storkpos = storkpos;
		this.toolModel = toolModel;
		this.token = token;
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
		// A new row is inflated once and its views are cached in a Handler tag. Recycled rows
		// reuse those cached views.
		if (convertView == null) {
			handler = new Handler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_collstork, null);
			handler.tv_collStorkDate = (TextView) convertView
					.findViewById(R.id.tv_collStorkDate);
			handler.tv_storkCollPosition = (TextView) convertView
					.findViewById(R.id.tv_storkCollPosition);
			handler.tv_collStorkTime = (TextView) convertView
					.findViewById(R.id.tv_collStorkTime);
			handler.tv_colliscat = (TextView) convertView
					.findViewById(R.id.tv_colliscat);
			handler.rl_collStorkDetail = (RelativeLayout) convertView
					.findViewById(R.id.rl_collStorkDetail);
			handler.tv_addPeopleNum = (TextView) convertView
					.findViewById(R.id.tv_addPeopleNum);
			handler.tv_quxiao = (TextView) convertView
					.findViewById(R.id.tv_quxiao);
			handler.tv_bianji = (TextView) convertView
					.findViewById(R.id.tv_bianji);
			handler.tv_storkDel = (TextView) convertView
					.findViewById(R.id.tv_storkDel);
			convertView.setTag(handler);
		} else {
			handler = (Handler) convertView.getTag();
		}
		// Characters 5 to 9 of early_start, followed by 日, become the date label. A string shorter
		// than 10 characters throws StringIndexOutOfBoundsException.
		String date = list.get(position).getEarly_start().substring(5, 10);
		handler.tv_collStorkDate.setText(date + "日");
		String Start_address;
		String arrive_address;
		// Start falls back to s_address when start_address is null, empty or the literal text
		// "null". The null test runs first so equals is never called on null. For example,
		// start_address "null" with s_address "X" shows X.
		if (list.get(position).getStart_address() == null
				|| list.get(position).getStart_address().equals("null")
				|| "".equals(list.get(position).getStart_address())) {
			Start_address = list.get(position).getS_address();
		} else {
			Start_address = list.get(position).getStart_address();
		}
		// The same rule picks a_address when arrive_address is missing.
		if (list.get(position).getArrive_address() == null
				|| list.get(position).getArrive_address().equals("null")
				|| "".equals(list.get(position).getArrive_address())) {
			arrive_address = list.get(position).getA_address();
		} else {
			arrive_address = list.get(position).getArrive_address();
		}
		handler.tv_storkCollPosition.setText(Start_address + "-"
				+ arrive_address);
		// Characters 10 to 15 of early_start and of late_arrive are joined by ~. Either string
		// shorter than 16 characters throws.
		handler.tv_collStorkTime.setText(list.get(position).getEarly_start()
				.substring(10, 16)
				+ "~"
				+ list.get(position).getLate_arrive().substring(10, 16));
		// Only the exact "0" means no car, and a null iscar throws here.
		if (list.get(position).getIscar().equals("0")) {
			Drawable drawableL = context.getResources().getDrawable(
					R.drawable.img_stork_nocat);
			// Bounds are required because setCompoundDrawables does not size the drawable itself.
			drawableL.setBounds(0, 0, drawableL.getMinimumWidth(),
					drawableL.getMinimumHeight());
			handler.tv_colliscat.setCompoundDrawables(drawableL, null, null,
					null);
			handler.tv_colliscat.setText("无车");
		} else {
			Drawable drawableL = context.getResources().getDrawable(
					R.drawable.img_stork_havecat);
			drawableL.setBounds(0, 0, drawableL.getMinimumWidth(),
					drawableL.getMinimumHeight());
			handler.tv_colliscat.setCompoundDrawables(drawableL, null, null,
					null);
			handler.tv_colliscat.setText("有车");
		}
		// Shows the label, a tab, then amount/sum. For example, amount 1 and sum 3 give 1/3 after
		// the tab.
		handler.tv_addPeopleNum.setText("人数\t"
				+ list.get(position).getAmount() + "/"
				+ list.get(position).getSum());

		if (storkpos == 1) {
			handler.tv_quxiao.setVisibility(View.VISIBLE);
			handler.tv_bianji.setVisibility(View.VISIBLE);
		} else if (storkpos == 3) {
			// Set visible on each bind since a recycled row may have been hidden by status "0".
			handler.tv_storkDel.setVisibility(View.VISIBLE);
			// "0" hides the label, "2" sets icon, colour and text, and "1" and "3" set the text with
			// no icon in the layout's colour.
			String del = list.get(position).getDel();// del ：0,1,2上下班状态：0：正在进行；1：已取消；2：已完成；'3’:已过期
			if (del.equals("2")) {// 已完成
				Drawable drawableL = context.getResources().getDrawable(
						R.drawable.img_wancheng);
				drawableL.setBounds(0, 0, drawableL.getMinimumWidth(),
						drawableL.getMinimumHeight());
				handler.tv_storkDel.setCompoundDrawables(drawableL, null, null,
						null);
				handler.tv_storkDel.setTextColor(context.getResources().getColor(
						R.color.selectiscat));
				handler.tv_storkDel.setText("行程已完成");
			} else if (del.equals("0")) {// 正在进行状态
				handler.tv_storkDel.setVisibility(View.GONE);
			} else {
				// A recycled row of a completed route loses its icon and colour.
				handler.tv_storkDel.setCompoundDrawables(null, null, null, null);
				handler.tv_storkDel.setTextColor(context.getResources().getColor(R.color.guoqi));
				if (del.equals("1")) {// 已取消
					handler.tv_storkDel.setText("行程已取消");
				}
				if (del.equals("3")) {// 已过期
					handler.tv_storkDel.setText("行程已过期");
				}
			}
		}

		// Listeners are set on every bind regardless of storkpos, each holding this bind's
		// position.
		handler.tv_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRoute(position);
			}
		});
		handler.tv_bianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditRouteActivity.class);
				intent.putExtra("id", list.get(position).getId());
				context.startActivity(intent);
			}
		});

		// Tapping anywhere in the row body opens the details for this row's id, read at click
		// time.
		handler.rl_collStorkDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RouteDetailActivity.class);
				intent.putExtra("id", list.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holder caching one row's views in its tag.
	 */
	class Handler {
		TextView tv_collStorkDate;
		TextView tv_storkCollPosition;
		TextView tv_collStorkTime;
		TextView tv_colliscat;
		RelativeLayout rl_collStorkDetail;
		TextView tv_addPeopleNum;
		TextView tv_quxiao;
		TextView tv_bianji;
		TextView tv_storkDel;
	}

	private void deleteRoute(final int index) {
		final ColleagueStorkBean stork = list.get(index);
		// Only onSuccess is overridden, so a failed request shows no toast and leaves the list
		// unchanged.
		toolModel.deleteRoute(token, stork.getId(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A missing code or msg throws JSONException, which is only printed.
							// No toast appears and the route stays.
							boolean code = response.getBoolean("code");
							String msg = response.getString("msg");
							if (code) {
								MyToast.toast(context, msg);
								// The tapped route itself is removed (earlier answers may have
								// shifted its index), and notifyDataSetChanged rebinds the rows
								// with their new positions.
								list.remove(stork);
								notifyDataSetChanged();
							} else {
								MyToast.toast(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
