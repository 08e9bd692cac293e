package com.norraVik.widget.menu.optionmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 实时通话option menu
 *
 */
public class RealTimeCallOptionMenu extends BaseOptionMenu {

	/**
	 * Item keys double as the row indexes passed to onItemSelected.
	 */
	private static final int ITEM_CHAT = 0;
	private static final int ITEM_REAL_TIME_CALL = 1;
	
	// param
	private int targetId = 0;
	private int extraFlag = 0;

	public static RealTimeCallOptionMenu show(BaseActivity activity,final SettingItem item, int extraFlag ) {
		return new RealTimeCallOptionMenu(activity,item.getTargetId(),extraFlag);
	}
	
	private RealTimeCallOptionMenu(final BaseActivity activity,final int targetId, int extraFlag ) {
		super(activity);
		
		this.targetId = targetId;
		this.extraFlag = extraFlag;
		buildItems();
		
		dialog = new CommonDialog.CommonDialogBuilder(activity)
				.setGravity(2)
				.setItemLabels(items)
				.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
					@Override
					public void onIndexChanged(int which) { onItemSelected(which);}
				})
				.show();
	}
	
	@Override
	protected void onItemSelected(int index) {
		switch (index) {
			case ITEM_CHAT : {
				// Opens the chat with the target, keyed by type 0 and targetId.
				String strHashKey = BaseChatObject.makeHashKey(0, targetId);
				activity.getMainApp().getSessionManager().openChat(activity, strHashKey, 0);
				break;
			}
			case ITEM_REAL_TIME_CALL : {
				// A network state of 0 shows the network-error toast; the call task below is
				// queued in both cases.
				if(activity.getMainApp().getNetworkState().getState() == 0) {
					activity.showToast(activity.getStringRes(R.string.net_error_please_check));
				}
				// Queues a FriendSpData task for targetId.
				FriendSpData taskData = FriendSpData.create(3);
				taskData.setTargetId(targetId);
				activity.sendMessage(taskData);
			}
		}
	}

	@Override
	protected void buildItems() {
		// Only key 0 is listed, with the real-time-call label, so a tap runs the chat case.
		items.append(ITEM_CHAT, activity.getStringRes(R.string.real_time_call));
	}

}
