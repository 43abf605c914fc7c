/*
 * Adapter that shows PoiBackBean suggestions in a popup list, one row per item. Each row shows the
 * item's key as the name and its city and district as the address. The two TextViews of each row
 * are cached in a tag holder so that recycled rows skip findViewById.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitec.bean.PoiBackBean;
import com.dravitec.ivds.R;

import java.util.ArrayList;

/**
 * 地址联想的弹出列表：名称，城市和区县
 */
public class CommutPoiPopupAdapter extends BaseAdapter {
	Context context;
	/**
	 * The caller's list is stored by reference, so the adapter shows the caller's later changes
	 * after notifyDataSetChanged.
	 */
	ArrayList<PoiBackBean> list;

	public CommutPoiPopupAdapter(Context context, ArrayList<PoiBackBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Handler handler;
		// Only a brand-new row is inflated and has its views looked up; a recycled row gets its
		// cached holder back from the tag.
		if (convertView == null) {
			handler = new Handler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_popup_poiinfo, null);
			handler.tv_poiname = (TextView) convertView
					.findViewById(R.id.tv_poiname);
			handler.tv_poiaddress = (TextView) convertView
					.findViewById(R.id.tv_poiaddress);
			convertView.setTag(handler);
		} else {
			handler = (Handler) convertView.getTag();
		}
		handler.tv_poiname.setText(list.get(position).getKey());
		// City and district are joined with no separator; for example, "A" and "B" show as "AB".
		handler.tv_poiaddress.setText(list.get(position).getCity()
				+ list.get(position).getDistrict());
		return convertView;
	}

	/**
	 * Holds a row's two TextViews and is stored as that row's tag.
	 */
	class Handler {
		TextView tv_poiname, tv_poiaddress;
	}
}
