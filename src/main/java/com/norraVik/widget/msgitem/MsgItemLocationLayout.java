/*
 * Shows a shared-location message as a tappable card, with its background chosen by message
 * direction. bind reads the message's LocationSpanData and id into fields, sets a one-line place
 * name and a two-line full address, and keeps both values for the click listener. A tap does
 * nothing but toast when the network state is 0. Otherwise it copies the span fields into an
 * AddressData, wraps it with the current chat's session key, name and message id, and opens the
 * location detail screen.
 */
package com.norraVik.widget.msgitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.content.LocationSpanData;
import com.norraVik.objects.AddressData;
import com.norraVik.serialization.location.MsgDetailLocationItem;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.CCEllipszingTextView;

public class MsgItemLocationLayout extends MsgItemBase
{

	/**
	 * Direction passed by the caller. It is read once in initViews to pick the background: 0 gives
	 * the received style, 1 the sent style.
	 */
	private int msgDirection = -1;
	private RelativeLayout locationLayout = null;
	private ImageView logoView = null;
	private CCEllipszingTextView nameView = null;
	private CCEllipszingTextView addressView = null;
	/**
	 * Set by bind and read by the click listener. While it is null, a tap with a network
	 * connection opens nothing.
	 */
	private LocationSpanData locationData = null;
	private String msgFingerprint = "";

	/**
	 * The order matters: initViews must run before setListeners, because the listeners are
	 * attached to the view fields that initViews assigns.
	 */
	public MsgItemLocationLayout(BaseActivity activity, View itemView, int msgDirection)
	{
		super(activity, itemView, 5);
		this.msgDirection = msgDirection;
		initViews();
		setListeners();
	}

	private void setListeners()
	{
		this.locationLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// State 0 is handled as no connection and only shows a toast. Every other state
				// falls through to opening the location detail.
				switch (activity.getMainApp().getNetworkState().getState())
				{
					case 0:
					{
						activity.showToast(activity.getString(R.string.net_error_please_check));
						break;
					}
					default:
					{
						if (locationData != null)
						{
							ChatMsgManager chatMsgMgr = activity.getMainApp().getChatMsgMgr();
							AddressData addressData = new AddressData();
							addressData.setLatitude(locationData.getLongitude());
							addressData.setLongitude(locationData.getLatitude());
							addressData.setCountry(locationData.getName());
							addressData.setProvince(locationData.getAddress());
							addressData.setCity(locationData.getCity());
							addressData.setDistrict(locationData.getDistrict());
							addressData.setStreet(locationData.getStreet());
							addressData.setPlaceName(locationData.getPoi());

							MsgDetailLocationItem location = new MsgDetailLocationItem(addressData);
							location.setChatActivityHashKey(chatMsgMgr.getSessionKey());
							location.setChatActivityName(chatMsgMgr.getCurrentName());
							// The message id stored by bind goes with the item, so the detail
							// screen is tied to this exact message.
							location.setMsgFingerprint(msgFingerprint);
							location.setFromChat(true);
							ActivitySwitcher.openDetailLocation(activity, location);
						}
						break;
					}
				}

			}
		});

		this.locationLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return false;
			}
		});
	}

	private void initViews()
	{
		this.locationLayout = (RelativeLayout) this.itemView;
		this.logoView = (ImageView) this.itemView.findViewById(R.id.iv_locationlogo);
		this.nameView = (CCEllipszingTextView) this.itemView.findViewById(R.id.location_name);
		this.addressView = (CCEllipszingTextView) this.itemView.findViewById(R.id.location_address);

		// 不同角色显示不同的背景内容
		int bgResId = 0;
		// Any direction other than 0 or 1 leaves bgResId at 0. setBackgroundResource(0) then
		// removes the background.
		switch (msgDirection)
		{
			case 0:
			{
				bgResId = R.drawable.cc_msg_item_bg_rec;
				break;
			}
			case 1:
			{
				bgResId = R.drawable.cc_msg_item_bg_send;
				break;
			}
			default:
			{
				break;
			}
		}
		this.locationLayout.setBackgroundResource(bgResId);
	}

	@Override
	public void bind(ChatMsgViewData data)
	{
		this.locationData = data.findLocationSpanData();
		this.msgFingerprint = data.getMsgId();
		// Without a location span the text views keep whatever the previous bind set. The fields
		// are still overwritten, so clicks follow the new, empty state.
		if (this.locationData != null)
		{
			nameView.setMaxLines(1);
			addressView.setMaxLines(2);
			nameView.setText(locationData.getPoi());
			addressView.setText(locationData.getFullAddress());
		}
	}

	public void setLayoutVisible(boolean isV)
	{
		this.locationLayout.setVisibility(isV ? View.VISIBLE : View.GONE);
	}
}
