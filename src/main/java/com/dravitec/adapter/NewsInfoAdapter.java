/*
 * Lists NewsInfoBean notices, each showing an icon for read or unread state, a title, the
 * applicant name and phone, a date, and a dashed delete frame. The frame is visible only when the
 * bean's isselete value is 1. A delete click records its position in index and sends myNewsDelete
 * through a new ToolModel. The JsonMyNewsDelete handler captures the bean at that index when it is
 * built, then removes that bean and refreshes the list when the server replies with code true.
 * setisSecelt stores a position and a flag, but getView reads neither.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.bean.NewsInfoBean;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoAdapter extends BaseAdapter {
	Context context;
	ArrayList<NewsInfoBean> list;
	/**
	 * Defaults to -1 and changes only through setisSecelt; the rendering code never consults it or
	 * isTow.
	 */
	int isSecelt = -1;
	boolean isTow = false;
	int index = 0;

	public NewsInfoAdapter(Context context, ArrayList<NewsInfoBean> list) {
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Handle holder = null;
		if (convertView == null) {
			holder = new Handle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_newsnotice, null);
			holder.img_newsfile = (ImageView) convertView
					.findViewById(R.id.img_newsfile);
			holder.tv_newsTitle = (TextView) convertView
					.findViewById(R.id.tv_newsTitle);
			holder.tv_infoContent = (TextView) convertView
					.findViewById(R.id.tv_infoContent);
			holder.tv_infoData = (TextView) convertView
					.findViewById(R.id.tv_infoData);
			holder.img_infoDetele = (ImageView) convertView
					.findViewById(R.id.img_infoDetele);
			holder.rl_newsNoticeInfo = (RelativeLayout) convertView
					.findViewById(R.id.rl_newsNoticeInfo);
			convertView.setTag(holder);
		} else {
			holder = (Handle) convertView.getTag();
		}

		// An isread value of "0" selects img_benewsnotice, and any other value selects
		// img_newsnotice.
		holder.img_newsfile
				.setImageResource(list.get(position).getIsread().equals("0") ? R.drawable.img_benewsnotice
						: R.drawable.img_newsnotice);
		holder.tv_newsTitle.setText(list.get(position).getTitle());

		// Only the int 1 shows the delete frame; both branches are needed so that a recycled cell
		// does not keep the previous row's visibility.
		if (list.get(position).getIsselete()==1) {
			holder.rl_newsNoticeInfo.setVisibility(View.VISIBLE);
		} else {
			holder.rl_newsNoticeInfo.setVisibility(View.GONE);
		}

		// Two lines are produced: the applicant label with the name, then a line break and the
		// phone label with the number.
		holder.tv_infoContent.setText("申请人：" + list.get(position).getUname()
				+ "\n电话：" + list.get(position).getPhone());

		holder.tv_infoData.setText("日期：" + list.get(position).getTime());

		// 消息删除
		holder.img_infoDetele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each JsonMyNewsDelete keeps the row at index when it is made and removes that
				// row when its reply succeeds; the token falls back to "" when absent.
				index = position;// 获取点击到的position
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("spLogin", Context.MODE_PRIVATE);
				String token = sharedPreferences.getString("token", "");
				// A fresh ToolModel is built for each click from this adapter's context.
				ToolModel toolModel = new ToolModel(context);
				toolModel.myNewsDelete(list.get(position).getId(), token,
						new JsonMyNewsDelete());
			}
		});
		return convertView;
	}

	public void setisSecelt(int position, Boolean isTow) {
		this.isSecelt = position;
		this.isTow = isTow;
	}

	class Handle {
		ImageView img_newsfile; // 消息文件
		TextView tv_newsTitle;// 消息标题
		TextView tv_infoContent;// 消息内容
		TextView tv_infoData;// 消息时间
		ImageView img_infoDetele;// 消息删除
		RelativeLayout rl_newsNoticeInfo;//显示删除虚线框
	}

	// 我的删除
	public class JsonMyNewsDelete extends JsonHttpResponseHandler {
		/**
		 * Initialized when the click handler constructs this object, which happens after index has
		 * been set to the clicked position.
		 */
		NewsInfoBean news = list.get(index); // 点击删除的消息
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				if (code) {
					MyToast.toast(context, msg);
					// The bean is removed by object, so a reply arriving after other deletions
					// still removes the row that was clicked.
					list.remove(news);
					notifyDataSetChanged();
				} else {
					MyToast.toast(context, msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
