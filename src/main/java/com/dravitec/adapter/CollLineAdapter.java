/*
 * Binds a list of ColleagueStorkBean rows to item_list_collline views, showing content, start and
 * arrival windows, seat counts, car status and arrival address. The linepos given at construction
 * picks the row mode: 1 reveals cancel and edit actions, and 3 reveals a status label driven by
 * the row's del value. Cancel runs deleteLine, which asks toolModel to delete the row on the
 * server with the stored token. Edit opens EditLineActivity with the row id. The list is kept as
 * passed in, not copied, so a removal made here changes the caller's list too.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.communtfragment.EditLineActivity;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CollLineAdapter extends BaseAdapter {
	ArrayList<ColleagueStorkBean> list;
	Context context;
	/**
	 * Row mode, fixed for the adapter's life. 1 shows cancel and edit, 3 shows the status label,
	 * and any other value changes neither view's visibility.
	 */
	int linepos;
	ToolModel toolModel;
	/**
	 * Passed unchanged to toolModel.deleteLine with every delete request.
	 */
	String token;

	public CollLineAdapter(ArrayList<ColleagueStorkBean> list, Context context,
			int linepos, ToolModel toolModel, String token) {
		this.list = list;
		this.context = context;
		this.linepos = linepos;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHandle vHandle = null;
		// A new row is inflated and its views are looked up once, then cached in a ViewHandle tag.
		// A recycled row skips straight to binding.
		if (convertView == null) {
			vHandle = new ViewHandle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_collline, null);
			vHandle.tv_colllineContent = (TextView) convertView
					.findViewById(R.id.tv_colllineContent);
			vHandle.tv_colllineToTime = (TextView) convertView
					.findViewById(R.id.tv_colllineToTime);
			vHandle.tv_colllinePeopleNum = (TextView) convertView
					.findViewById(R.id.tv_colllinePeopleNum);
			vHandle.tv_colllineBackTime = (TextView) convertView
					.findViewById(R.id.tv_colllineBackTime);
			vHandle.tv_colllineIscat = (TextView) convertView
					.findViewById(R.id.tv_colllineIscat);
			vHandle.tv_collineHomeAddress = (TextView) convertView
					.findViewById(R.id.tv_collineHomeAddress);
			vHandle.tv_lineDel = (TextView) convertView
					.findViewById(R.id.tv_lineDel);
			vHandle.tv_linequxiao = (TextView) convertView
					.findViewById(R.id.tv_linequxiao);
			vHandle.tv_linebianji = (TextView) convertView
					.findViewById(R.id.tv_linebianji);
			convertView.setTag(vHandle);
		} else {
			vHandle = (ViewHandle) convertView.getTag();
		}
		vHandle.tv_colllineContent.setText(list.get(position).getContent());
		// Start values join with a hyphen and seats join with a slash, so amount 2 and sum 4 show
		// as 2/4.
		vHandle.tv_colllineToTime.setText(list.get(position).getEarly_start()
				+ "-" + list.get(position).getLate_start());
		vHandle.tv_colllinePeopleNum.setText(list.get(position).getAmount()
				+ "/" + list.get(position).getSum());
		vHandle.tv_colllineBackTime.setText(list.get(position)
				.getEarly_arrive()
				+ "-" + list.get(position).getLate_arrive());
		// Only the exact string "0" counts as no car. Any other value, including empty, gets the
		// has-car icon and text, and a null iscar throws NullPointerException here.
		if (list.get(position).getIscar().equals("0")) {
			Drawable drawableL = context.getResources().getDrawable(
					R.drawable.img_collline_nocat);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to its minimum size first.
			drawableL.setBounds(0, 0, drawableL.getMinimumWidth(),
					drawableL.getMinimumHeight());
			vHandle.tv_colllineIscat.setCompoundDrawables(drawableL, null,
					null, null);
			vHandle.tv_colllineIscat.setText("无车");
		} else {
			Drawable drawableL = context.getResources().getDrawable(
					R.drawable.img_collline_havecat);
			drawableL.setBounds(0, 0, drawableL.getMinimumWidth(),
					drawableL.getMinimumHeight());
			vHandle.tv_colllineIscat.setCompoundDrawables(drawableL, null,
					null, null);
			vHandle.tv_colllineIscat.setText("有车");
		}
		vHandle.tv_collineHomeAddress.setText(list.get(position)
				.getArrive_address());
		// linepos is the same for every row, so a recycled view only ever carries this adapter's
		// own mode.
		if (linepos == 1) {
			vHandle.tv_linequxiao.setVisibility(View.VISIBLE);
			vHandle.tv_linebianji.setVisibility(View.VISIBLE);
		} else if (linepos == 3) {
			// Set visible on every bind because a recycled row may have been hidden earlier by a
			// "0" status.
			vHandle.tv_lineDel.setVisibility(View.VISIBLE);
			String del = list.get(position).getDel();// del
														// ：0,1,2上下班状态：0：正在进行；1：已取消；2：已完成；'3’:已过期
			if (del.equals("2")) {// 已完成
				Drawable drawableL = context.getResources().getDrawable(
						R.drawable.img_wancheng);
				drawableL.setBounds(0, 0, drawableL.getMinimumWidth(),
						drawableL.getMinimumHeight());
				vHandle.tv_lineDel.setCompoundDrawables(drawableL, null, null,
						null);
				vHandle.tv_lineDel.setTextColor(context.getResources().getColor(
						R.color.selectiscat));
				vHandle.tv_lineDel.setText("上下班已完成");
			} else if (del.equals("0")) {// 正在进行状态
				vHandle.tv_lineDel.setVisibility(View.GONE);
			} else {
				// A recycled row may still carry the completed icon and colour.
				vHandle.tv_lineDel.setCompoundDrawables(null, null, null, null);
				vHandle.tv_lineDel.setTextColor(context.getResources().getColor(R.color.guoqi));
				if (del.equals("1")) {// 已取消
					vHandle.tv_lineDel.setText("上下班已取消");
				}
				if (del.equals("3")) {// 已过期
					vHandle.tv_lineDel.setText("上下班已过期");
				}
			}
		}
		// Listeners are attached on every bind whatever linepos is, each capturing this bind's
		// position. A rebind after notifyDataSetChanged replaces them with the new positions.
		vHandle.tv_linequxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteLine(position);
			}
		});
		vHandle.tv_linebianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row id is read when the button is tapped and passed as the "id" extra.
				Intent intent = new Intent(context, EditLineActivity.class);
				intent.putExtra("id", list.get(position).getId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holder for one row's views, kept in the row's tag so the findViewById lookups run only once
	 * per inflated view.
	 */
	private class ViewHandle {
		TextView tv_colllineContent;
		TextView tv_colllineToTime;
		TextView tv_colllinePeopleNum;
		TextView tv_colllineBackTime;
		TextView tv_colllineIscat;
		TextView tv_collineHomeAddress;
		TextView tv_lineDel;
		TextView tv_linequxiao;
		TextView tv_linebianji;
	}

	/**
	 * Deletes on the server first. The row is removed locally only when the response has code
	 * true, and otherwise the server's msg is toasted. index is the position at click time; the
	 * row there is kept, so a reply still removes it after an earlier removal shifted it up.
	 */
	private void deleteLine(final int index) {
		final ColleagueStorkBean row = list.get(index);
		toolModel.deleteLine(token, list.get(index).getId(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A missing or unreadable code or msg throws JSONException, which is
							// only printed. In that case no toast appears and the row stays.
							boolean code = response.getBoolean("code");
							String msg = response.getString("msg");
							if (code) {
								MyToast.toast(context, msg);
								list.remove(row);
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
