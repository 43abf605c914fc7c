/*
 * Shows one grid cell per LineDetailBean member of a line or route, with name, phone, an optional
 * cat icon, and call and remove buttons. The call and remove buttons appear only when owner is
 * true. A remove click stores the row position in index and calls removeline, which reads the
 * login token and id from the "spLogin" preferences. removeline then sends either a line or a
 * route removal through toolModel, depending on contextType, with a new JsonRemoveline. That
 * handler captures its row when it is built, so index must be set before removeline runs, and the
 * row leaves the list only on a successful reply.
 */
package com.dravitec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.bean.LineDetailBean;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.CallPhone;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LineDetailjionAdapter extends BaseAdapter {
	Context context;
	ArrayList<LineDetailBean> list;
	boolean owner;// 判断是否是li创建人
	ToolModel toolModel;
	String lineid;//线路id
	int contextType;//0路线1合线
	public LineDetailjionAdapter(Context context, ArrayList<LineDetailBean> list,
			boolean owner, String lineid,ToolModel toolModel,int contextType) {
		super();
		this.context = context;
		this.list = list;
		this.owner = owner;
		this.lineid = lineid;
		this.toolModel=toolModel;
		this.contextType=contextType;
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
		// Every row reports id 0; nothing in this adapter reads item ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHandle holder = null;
		// Recycled cells reuse the ViewHandle stored in their tag, so the lookups by id run only
		// when a cell is first inflated.
		if (convertView == null) {
			holder = new ViewHandle();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_addlinepeople, null);
			holder.tv_addlinepeopleNmae = (TextView) convertView
					.findViewById(R.id.tv_addlinepeopleNmae);
			holder.tv_addlinepeoplePhone = (TextView) convertView
					.findViewById(R.id.tv_addlinepeoplePhone);
			holder.img_addlineIsCat = (ImageView) convertView
					.findViewById(R.id.img_addlineIsCat);
			holder.img_linecallphone = (ImageView) convertView
					.findViewById(R.id.img_linecallphone);
			holder.img_lineremove = (ImageView) convertView
					.findViewById(R.id.img_lineremove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHandle) convertView.getTag();
		}
		holder.tv_addlinepeopleNmae.setText(list.get(position).getName());
		// When netphone is the literal string "null" only the phone is shown; otherwise the net
		// phone is appended in brackets, so phone "555" and netphone "12" give "555(12)".
		holder.tv_addlinepeoplePhone
				.setText(list.get(position).getNetphone().equals("null") ? 
						list.get(position).getPhone() : list.get(position).getPhone()+"("+list.get(position).getNetphone()+")");
		// A cat value of "0" hides the icon and any other value shows it; both branches are needed
		// because a recycled cell keeps the previous row's visibility.
		if (list.get(position).getCat().equals("0")) {
			holder.img_addlineIsCat.setVisibility(View.GONE);
		} else {
			holder.img_addlineIsCat.setVisibility(View.VISIBLE);
		}
		// Non-owners get both buttons hidden, but the listeners below are still attached.
		if (owner) {
			holder.img_linecallphone.setVisibility(View.VISIBLE);
			holder.img_lineremove.setVisibility(View.VISIBLE);
			
		} else {
			holder.img_linecallphone.setVisibility(View.GONE);
			holder.img_lineremove.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind so that a recycled cell acts on its current
		// position rather than the one it was first built for.
		holder.img_linecallphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//导航电话
				CallPhone.phone(context, list.get(position).getPhone());
			}
		});
		
		holder.img_lineremove.setOnClickListener(new View.OnClickListener() {//移除当前用户

					@Override
					public void onClick(View v) {
						// index names the row for the handler that removeline makes: the row is
						// removed only after the server confirms, and each reply removes the row
						// of its own click.
						index=position;
						removeline( list.get(position).getId());
						notifyDataSetChanged();
					}

					
				});
		
		return convertView;
	}

	private class ViewHandle {
		TextView tv_addlinepeopleNmae;
		TextView tv_addlinepeoplePhone;
		ImageView img_addlineIsCat;
		ImageView img_linecallphone;
		ImageView img_lineremove;
	}

	
	
	
	/**
	 * Position of the most recent remove click, read once by each JsonRemoveline as it is
	 * constructed.
	 */
	int index;
	private void removeline(String userid){//移除合线
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"spLogin", Context.MODE_PRIVATE);

		String token = sharedPreferences.getString("token", "");
		String  id = sharedPreferences.getString("id", "");
		// Comparing the stored login id with the row's id stops users removing themselves; in that
		// case only a toast is shown and no request is sent.
		if (id.equals(userid)) {
			MyToast.toast(context, "不能将自己移除");	
		} else {	
			// contextType 1 removes the member from a merged line; every other value goes to route
			// removal.
			if(contextType==1){
				 toolModel.removeLine(token, lineid, userid, new JsonRemoveline());//移除合线
			}else{
				 toolModel.removeRoute(token, lineid, userid, new JsonRemoveline());//移除导航
			}
			
		}		
	}

	private class JsonRemoveline extends JsonHttpResponseHandler{
		/**
		 * The field initializer runs when removeline creates the handler, so it holds the clicked
		 * bean even if later clicks change index before the reply arrives.
		 */
		LineDetailBean row = list.get(index);//点击的那一行
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// A reply missing "code" or "msg" throws JSONException, which is printed; no toast
				// is shown and the list stays unchanged.
				boolean code=response.getBoolean("code");
				String msg=response.getString("msg");
				if(code){
					MyToast.toast(context, msg);
					// Removing by object rather than by position keeps the right row even if
					// earlier removals have shifted the positions.
					list.remove(row);
					notifyDataSetChanged();
				}else{
					MyToast.toast(context, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
	}

}
