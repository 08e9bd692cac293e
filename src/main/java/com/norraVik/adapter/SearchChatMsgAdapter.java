/*
 * Shows chat message search results held by ChatSearchManager, which supplies both the count and
 * each TimeLabelViewData. Each row shows the avatar, the name span, the time and a summary span. A
 * member identity label is drawn only when the search filter key equals the session key of the
 * ChatMsgManager. Items not yet loading or paused are marked loading and a refresh request is sent
 * through the activity.
 */
package com.norraVik.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.SearchChatMsgActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.ChatSearchManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.TimeLabelViewData;

public class SearchChatMsgAdapter extends BaseAdapter
{
	private SearchChatMsgActivity activity = null;
	private ChatSearchManager searchManager = null;

	public SearchChatMsgAdapter(SearchChatMsgActivity activity, ChatSearchManager searchManager)
	{
		this.activity = activity;
		this.searchManager = searchManager;
	}

	@Override
	public int getCount()
	{
		// Count and items are read from the manager on every call, so a new result set shows after
		// notifyDataSetChanged.
		return this.searchManager.getResultCount();
	}
	

	@Override
	public Object getItem(int position)
	{
		return this.searchManager.getResult(position);
	}
	

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SearchChatMsgViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = this.activity.getLayoutInflater().inflate(R.layout.search_chat_item, parent, false);
			viewHolder = new SearchChatMsgViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (SearchChatMsgViewHolder) convertView.getTag();
		}

		// Reads the result again by position from the manager instead of going through getItem.
		viewHolder.bind(this.searchManager.getResult(position));


		return convertView;
	}

	

	public void release()
	{
		// Drops both references; the adapter must not be drawn after this, since every read goes
		// through searchManager.
		this.activity = null;
		this.searchManager = null;
	}
	
	public class SearchChatMsgViewHolder
	{
		private ImageView headView;
		private TextView nameView;
		private TextView typeView;
		private TextView timeView;
		private TextView lastChatView;
		
		SearchChatMsgViewHolder(View view)
		{
			headView = (ImageView) view.findViewById(R.id.head);
			nameView = (TextView) view.findViewById(R.id.name);
			typeView = (TextView) view.findViewById(R.id.tvMemberType);
			timeView = (TextView) view.findViewById(R.id.last_time);
			lastChatView = (TextView) view.findViewById(R.id.last_chat);
		}
		
		void bind(TimeLabelViewData timeLabel)
		{			
			timeLabel.loadInto(activity, headView);
			
			nameView.setText(timeLabel.getContentSpan());
			
			ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgMgr();
			Logger2.wtf("debugTest", "SearchChatMsgViewHolder,setData, " + chatMsgManager.getSessionKey() + " , " + searchManager.getFilterKey());
			// The identity label is bound only when the filter key matches the current session
			// key; otherwise the label view is hidden.
			if (chatMsgManager.getSessionKey().equals(searchManager.getFilterKey()))
			{
				chatMsgManager.bindIdentityLabel(timeLabel.getIndex(), typeView);
			}
			else
			{
				typeView.setVisibility(View.GONE);
			}
			
			timeView.setText(timeLabel.getTimeText());
			lastChatView.setText(timeLabel.getSummarySpan());
			Logger2.verbose("MsgRecordSearchAdapter, isInit= " + timeLabel.isPaused() + ", isSendRequest= " + timeLabel.isLoading());
			
			// Paused or loading items send nothing; others are marked loading first, so rebinds
			// skip them.
			if (timeLabel.isPaused() || timeLabel.isLoading())
			{
				return;
			}
			timeLabel.startLoading();
			activity.sendMessage(ItemListMessage.createWithText(0, timeLabel.getKey()));
		}
	}
	
}
