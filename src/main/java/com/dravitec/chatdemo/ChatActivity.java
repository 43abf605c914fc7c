/*
 * One-to-one chat screen for the user named in the "userId" extra. initRes binds the views, gets
 * that user's conversation from EMChatManager and sets up the adapter. refresh copies every
 * message of the conversation into messageList and scrolls to the end. Sending non-blank text
 * calls sendTextMessage, clears the input and refreshes. MessageAdapter chooses between a received
 * and a sent row layout by checking whether the sender equals the chat partner.
 */
package com.dravitec.chatdemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.ivds.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 与"userId"的单聊页面，打开即置为已读
 * */
public class ChatActivity extends Activity {
	private TextView name;                 // 对方；
	private ListView list;
	private EditText et_sendmessage;
	private Button btn_send;
	private String toChatUsername;
	private EMConversation conversation;
	/**
	 * Snapshot of the conversation rebuilt by each refresh(); the adapter reads only this list.
	 */
	private List<EMMessage> messageList = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initRes();
	}

	/**
	 * @Description 初始化组件
	 * */
	private void initRes() {
		name = (TextView) findViewById(R.id.name);
		list = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		// This is null if the extra is missing. The same value picks the conversation and decides
		// which messages count as received.
		toChatUsername = getIntent().getStringExtra("userId");
		name.setText(toChatUsername);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();   // 打开即已读；
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		// This must run after the adapter is created, because refresh() calls notifyDataSetChanged
		// on it.
		refresh();
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_sendmessage.getText().toString();
				// Blank input such as "   " is ignored; any other input is sent untrimmed, exactly
				// as typed.
				if (TextUtils.isEmpty(content.trim())) {
					return;
				}
				EMChatManager.getInstance().sendTextMessage(toChatUsername, content);
				et_sendmessage.setText("");
				// Reads the conversation again after the send call, so the list reflects what the
				// conversation now holds.
				refresh();
			}
		});
	}

	private void refresh() {
		messageList.clear();
		messageList.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Keeps the newest message in view after each reload.
		list.setSelection(messageList.size() - 1);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types mean that a recycled received row is never reused for a sent message,
			// and the reverse.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return TextUtils.equals(toChatUsername, messageList.get(position).getFrom()) ? 1 : 0;   // 1 收到，0 发出；
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A layout is inflated only when no recycled row is passed in. Recycled rows arrive
			// with the same view type, so the received/sent layout choice stays correct.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(getItemViewType(position) == 1
						? R.layout.row_received_message : R.layout.row_sent_message, parent, false);
			}
			EMMessage message = messageList.get(position);
			((TextView) convertView.findViewById(R.id.tv_userid)).setText(message.getFrom());
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getText());
			return convertView;
		}
	}
}
