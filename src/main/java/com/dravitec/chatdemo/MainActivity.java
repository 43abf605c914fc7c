/*
 * Conversation list screen. refresh copies every conversation from EMChatManager into
 * conversationList, redraws the list and sets the total unread badge. It runs on every onResume
 * and whenever the conversation button is clicked. Tapping a row opens ChatActivity with that
 * conversation's user name as the "userId" extra. ChatHistoryAdapter fills each row from the
 * conversation's last message and its own unread count.
 */
package com.dravitec.chatdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.ivds.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description 聊天会话列表，每个会话显示对方、最后一条消息和未读数
 * */
public class MainActivity extends Activity {
	private Button btn_conversation;         // 底部会话按钮；
	private TextView unread_msg_number;     // 未读消息总数；
	private ListView list;
	/**
	 * Snapshot rebuilt by each refresh(). Row positions index this list, so clicks and rows stay
	 * aligned until the next refresh.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private ChatHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initRes();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initRes runs in onCreate before the first onResume, so the adapter already exists when
		// this first refresh runs.
		refresh();    // 从聊天页返回时刷新未读数；
	}

	/**
	 * @Description 初始化组件
	 * */
	private void initRes() {
		btn_conversation = (Button) findViewById(R.id.btn_conversation);
		unread_msg_number = (TextView) findViewById(R.id.unread_msg_number);
		list = (ListView) findViewById(R.id.list);
		// Shows the conversation button in its selected state, since this screen is the
		// conversation tab.
		btn_conversation.setSelected(true);
		btn_conversation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		adapter = new ChatHistoryAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, ChatActivity.class);
				// The click position indexes the same snapshot that the adapter draws from.
				intent.putExtra("userId", conversationList.get(position).getUserName());
				startActivity(intent);
			}
		});
	}

	private void refresh() {
		conversationList.clear();
		conversationList.addAll(EMChatManager.getInstance().getAllConversations());
		adapter.notifyDataSetChanged();
		// The total comes from a fresh getAllConversations() call, not from conversationList.
		int count = getUnreadMsgCountTotal();
		unread_msg_number.setText(String.valueOf(count));
		// INVISIBLE keeps the badge's space in the layout when there is nothing unread.
		unread_msg_number.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 所有会话的未读消息数之和
	 */
	public int getUnreadMsgCountTotal() {
		// Adds up every conversation's unread count; for example, counts of 2, 0 and 3 give 5.
		int count = 0;
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	private class ChatHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public Object getItem(int position) {
			return conversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.row_chat_history, parent, false);
			}
			EMConversation conversation = conversationList.get(position);
			// Each listed conversation is expected to have a last message, because both the text
			// and the time shown come from it. The time shows month, day, hour and minute, with no
			// year.
			EMMessage last = conversation.getLastMessage();
			int unread = conversation.getUnreadMsgCount();
			((TextView) convertView.findViewById(R.id.name)).setText(conversation.getUserName());
			((TextView) convertView.findViewById(R.id.message)).setText(last.getText());
			((TextView) convertView.findViewById(R.id.time)).setText(
					new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
			TextView tv_unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			tv_unread.setText(String.valueOf(unread));
			// Uses the same rule as the total badge: the badge is hidden when the count is zero.
			tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
