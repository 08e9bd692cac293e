package com.norraVik.widget.menu.optionmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.BaseChatObject;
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
	private static final int ITEM_CHAT = 1;
	private static final int ITEM_REAL_TIME_CALL = 0;
	
	// param
	private int targetId = 0;
	private String targetName = null;
	private int extraFlag = 0;

	public static RealTimeCallOptionMenu show(BaseActivity activity,final SettingItem item, int extraFlag ) {
		// The item is the contact's view data: its index is the user id.
		RealTimeCallOptionMenu menu = new RealTimeCallOptionMenu(activity, item.getIndex(), extraFlag);
		menu.targetName = item.getTitle();
		return menu;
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
				ActivitySwitcher.switchToChat(activity, strHashKey, targetName);
				break;
			}
			case ITEM_REAL_TIME_CALL : {
				// Starts (or re-enters) a single voice call with the contact, like RecentlyMenu;
				// createOrEnterRtvChannel shows the network-error toast when offline.
				activity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(activity,
						BaseChatObject.makeHashKey(0, targetId), 0);
			}
		}
	}

	@Override
	protected void buildItems() {
		// Only key 0 is listed, with the real-time-call label, so a tap runs the call case.
		items.append(ITEM_REAL_TIME_CALL, activity.getStringRes(R.string.real_time_call));
	}

}
