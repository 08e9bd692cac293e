/*
 * Renders conference participants in a GridView from a HashList of TagViewData keyed by
 * participant key, with the entry under MiscConstants.defaultKey drawn as an add button. A
 * main-looper Handler lets any thread ask, through sendHandlerMessage, for one row to be redrawn
 * or for its speaking indicator to be flipped. Both requests find the row by key and touch only
 * its on-screen child view. Regular participants with byte tag 0 are recorded in holderCache by
 * key, and notifyDataSetChanged drops entries whose keys have left memberList. release drops
 * pending messages and the activity reference.
 */
package com.norraVik.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.MiscConstants;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.serialization.selectMember.RTVConferenceAddMemberItem;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.TagViewData;
import com.norraVik.widget.EllipsisLoadingView;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConferenceMemberAdapter extends BaseAdapter
{
	private BaseActivity activity;
	
	private Handler handler;
	
	private HashList<String, TagViewData> memberList;
	
	private GridView gridView;
	/**
	 * Holders keyed by participant key; only holders bound in the participant branch with byte tag
	 * 0 and a hash type other than 99 are kept here.
	 */
	private HashList<String, MemberViewHolder> holderCache; 
	
	public ConferenceMemberAdapter(BaseActivity activity, GridView gridView, HashList<String, TagViewData> memberList)
	{
		this.activity = activity;
		this.memberList = memberList;
		this.gridView = gridView;
		holderCache = new HashList<String, ConferenceMemberAdapter.MemberViewHolder>();
		
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted
		// the message.
		handler = new Handler(this.activity.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// what 1 redraws the row whose key is in obj; null or empty keys and keys not
					// in the list are ignored.
					case 1:
						String key = (String) msg.obj;
						if (key != null && !"".equals(key) && ConferenceMemberAdapter.this.memberList != null)
						{
							int mPosition = ConferenceMemberAdapter.this.memberList.indexOfKey(key);
							if (mPosition >= 0 && mPosition < ConferenceMemberAdapter.this.memberList.size())
							{
								updateItemView(mPosition);
							}
						}
						break;
					// what 2 flips the speaking indicator of the row for the key, after the same
					// position lookup as case 1.
					case 2:
						key = (String) msg.obj;
						if (ConferenceMemberAdapter.this.memberList != null)
						{
							int mPosition = ConferenceMemberAdapter.this.memberList.indexOfKey(key);
							if (mPosition >= 0 && mPosition < ConferenceMemberAdapter.this.memberList.size())
							{
								toggleLoadingAt(mPosition);
							}
						}
						break;
					default:
						break;
				}
			}
		};
	}
	
	@Override
	public int getCount()
	{
		return this.memberList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return this.memberList.getAt(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MemberViewHolder memberViewHolder = null;
		
		if (convertView == null)
		{
			// New rows get a MemberViewHolder stored as the view tag, which updateItemView and
			// toggleLoadingAt later read back from visible children.
			convertView = this.activity.getLayoutInflater().inflate(R.layout.rtv_conference_member_item, null);
			memberViewHolder = new MemberViewHolder(convertView);
			convertView.setTag(memberViewHolder);
		}
		else
		{
			memberViewHolder = (MemberViewHolder) convertView.getTag();
		}
		
		memberViewHolder.bind(this.memberList.getAt(position));
		
		return convertView;
	}
	
	public void sendHandlerMessage(String key, int what)
	{
		// The key travels as msg.obj; arg1 and arg2 are set to 0, and handleMessage reads only
		// what and obj.
		Message message = Message.obtain(null, what, 0, 0, key);
		this.handler.sendMessage(message);
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		
		// Prunes holders for participants removed from memberList, after the base class has
		// notified observers.
		for (String key : holderCache.keys())
		{
			if (!memberList.containsKey(key))
			{
				holderCache.remove(key);
			}
		}
	}
	
	private void updateItemView(int index)
	{
		if (this.gridView != null)
		{
			// Converts the adapter position to a child index of the visible grid; for example,
			// position 7 with first visible position 4 gives child 3, and rows scrolled off screen
			// yield no child and are skipped.
			int visibleRowCount = index - this.gridView.getFirstVisiblePosition();
			View itemView = this.gridView.getChildAt(visibleRowCount);
			if (itemView != null)
			{
				TagViewData tagViewData = (TagViewData) getItem(index);
				MemberViewHolder memberViewHolder = (MemberViewHolder) itemView.getTag();
				if (tagViewData != null && memberViewHolder != null)
				{
					memberViewHolder.bind(tagViewData);
				}
			}
		}
	}
	
	private void toggleLoadingAt(int index)
	{
		if (this.gridView != null)
		{
			// Same position-to-child mapping as updateItemView, but only the speaking indicator
			// changes and the row's data is not rebound.
			int visibleRowCount = index - this.gridView.getFirstVisiblePosition();
			View itemView = this.gridView.getChildAt(visibleRowCount);
			if (itemView != null)
			{
				TagViewData tagViewData = (TagViewData) getItem(index);
				MemberViewHolder memberViewHolder = (MemberViewHolder) itemView.getTag();
				if (tagViewData != null && memberViewHolder != null)
				{
					memberViewHolder.toggleSpeaking();
				}
			}
		}
	}
	
	public void release()
	{
		this.activity = null;
		// Pending messages are removed before the handler is dropped, so none reach handleMessage
		// after the activity reference is cleared.
		if (this.handler != null) this.handler.removeCallbacksAndMessages(null);
		this.handler = null;
		this.holderCache.clear();		
	}
	
	class MemberViewHolder
	{
		private ImageView headView;
		private TextView nameView;
		private ImageView deleteView;
		private ImageView coverView;
		private EllipsisLoadingView loadingView;
		private ImageView speakingView;		
		
		MemberViewHolder(View view)
		{
			this.loadingView = (EllipsisLoadingView) view.findViewById(R.id.lvLoading);
			this.coverView = (ImageView) view.findViewById(R.id.iv_rtv_item_cover);
			this.deleteView = (ImageView) view.findViewById(R.id.delete);
			this.headView = (ImageView) view.findViewById(R.id.head);
			this.nameView = (TextView) view.findViewById(R.id.tv_name);
			this.speakingView = (ImageView) view.findViewById(R.id.iv_speaking_state);
		}
		
		void bind(final TagViewData tagData)
		{
			boolean isLoading = false;
			boolean isCover = false;			
			
			// The add entry, hash type 99 entries and entries with a non-zero byte tag are removed
			// from the cache; all other participants are recorded under their key.
			if (BaseChatObject.parseHashType(tagData.getKey()) == 99 ||
				tagData.getKey().equals(MiscConstants.defaultKey) || tagData.getByteTag() != 0)
			{
				holderCache.remove(tagData.getKey());
			}
			else
			{
				holderCache.append(tagData.getKey(), this);				
			}
			
			// Each branch sets the loading, cover and delete views and the head click listener
			// itself, because the holder may come from a row drawn in another branch.
			if (tagData.getKey().equals(MiscConstants.defaultKey))
			{
				this.headView.setImageDrawable(activity.getResources().getDrawable(R.drawable.rtv_add_member));
				this.headView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Collects the key of every entry in memberList, including the add entry
						// itself, and passes them to the member picker.
						List<String> hashList = new LinkedList<String>();
						for (AvatarViewData avatarViewData : memberList.values())
						{
                            hashList.add(avatarViewData.getKey());
                        }

                        ActivitySwitcher.openSelectMember(activity, new RTVConferenceAddMemberItem(hashList));
					}
				});				
				this.headView.setAlpha(1.0f);
				this.loadingView.setVisibility(View.GONE);				
				this.deleteView.setVisibility(View.INVISIBLE);

				this.nameView.setText(R.string.add);
				this.nameView.setTextColor(activity.getColorRes(R.color.text_light_gray));
				
				this.coverView.setVisibility(View.GONE);
				this.speakingView.setVisibility(View.GONE);
				
			}
			else if (BaseChatObject.parseHashType(tagData.getKey()) == 99)
			{
				this.nameView.setText(tagData.getTitle());
				this.nameView.setTextColor(activity.getColorRes(R.color.text_black));
				
				tagData.loadInto(activity, this.headView);
				this.deleteView.setVisibility(View.INVISIBLE);
				this.headView.setAlpha(1.0f);
				this.headView.setOnClickListener(null);
				this.loadingView.setVisibility(View.GONE);
				
				// Byte tag 3 shows the cover; any other tag hides it without collapsing its space.
				isCover = tagData.getByteTag() == 3;
				this.coverView.setVisibility(isCover ? View.VISIBLE : View.INVISIBLE);
			}
			else
			{
				this.deleteView.setVisibility(View.VISIBLE);

				this.nameView.setText(tagData.getDisplayTitle());
				this.nameView.setTextColor(activity.getColorRes(R.color.text_black));
				
				tagData.loadInto(activity, this.headView);
				
				// Byte tag 0 shows the loading indicator, 3 shows the cover with a
				// half-transparent head, and 1 and 2 show neither; any other value leaves both
				// flags false.
				switch (tagData.getByteTag())
				{
					case 0:
						isLoading = true;
						isCover = false;
						break;
					case 1:
					case 2:
						isLoading = false;
						isCover = false;
						break;
					case 3:
						isLoading = false;
						isCover = true;
						break;
				}
				
				this.coverView.setVisibility(isCover ? View.VISIBLE : View.INVISIBLE);
				this.headView.setAlpha(isCover ? 0.5f : 1.0f);
				// Clears a click listener that a recycled add-button row may have left on the
				// head.
				this.headView.setOnClickListener(null);
				this.loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
				
				this.deleteView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Network state 0 blocks removal with a toast before any dialog is shown.
						if (activity.getMainApp().getNetworkState().getState() == 0)
				        {
				            activity.showToast(activity.getStringRes(R.string.net_error_can_not_del_mem));
				            return;
				        }
						new CommonDialog.CommonDialogBuilder(activity).setGravity(1).
							setMessageRes(R.string.remove_out_rtv_conference_conform).
							setCancelTextRes(R.string.cancel).
							setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener()
							{
								@Override
								public boolean onButtonClick(CommonDialog dialog)
								{
									// The removal request carries a list holding only this
									// participant's key, sent as sub-command 6 with byte 15 set to
									// 1.
									ArrayList<String> participantList = new ArrayList<String>();
									participantList.add(tagData.getKey());
									
									RealTimeVoicePM realTimeVoicePM = RealTimeVoicePM.createForSubCmd(6);
									realTimeVoicePM.setStringList(participantList);
									realTimeVoicePM.setByte15((byte) 1);
									activity.sendMessage(realTimeVoicePM);
									
									return true;
								}
							}).show();
					}
				});
			}
			
			// A participant already loading or paused is not requested again; otherwise it is
			// marked loading before the request, so rebinding does not send duplicates.
			if (tagData.isPaused() || tagData.isLoading())
			{
				return;
			}
			tagData.startLoading();
			activity.sendMessage(ItemListMessage.createWithText(5, tagData.getKey()));
		}
		
		void toggleSpeaking()
		{
			// Toggles from the current visibility, so two what-2 messages for the same key restore
			// the original state.
			boolean isSpeaking = (this.speakingView.getVisibility() == View.VISIBLE);
			this.speakingView.setVisibility(isSpeaking? View.GONE : View.VISIBLE);
		}
	}
}
