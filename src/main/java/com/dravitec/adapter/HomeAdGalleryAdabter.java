/*
 * Feeds a gallery of images whose list entries are drawable resource ids. Each entry is shown as
 * the background of an item_gallery_ad image view, whose maximum height is capped at the screen
 * width.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravitec.ivds.R;

import java.util.List;

public class HomeAdGalleryAdabter extends BaseAdapter {
	List<Integer> list;
	Context context;

	public HomeAdGalleryAdabter(List<Integer> list, Context context) {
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
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Handle handle;
		// A new item is inflated once and its ImageView is cached in a Handle tag.
		if (convertView == null) {
			handle = new Handle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gallery_ad, null);
			handle.img_home_ad = (ImageView) convertView
					.findViewById(R.id.img_home_ad);
			convertView.setTag(handle);
		} else {
			handle = (Handle) convertView.getTag();
		}
		// The screen width in pixels is read on every bind and used as the image's maximum height.
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth();
		handle.img_home_ad.setMaxHeight(width);
		// Each entry is used directly as a resource id. A value of 0 clears the background instead
		// of showing an image.
		handle.img_home_ad.setBackgroundResource(list.get(position));
		return convertView;
	}

	class Handle {
		ImageView img_home_ad;
	}
}
