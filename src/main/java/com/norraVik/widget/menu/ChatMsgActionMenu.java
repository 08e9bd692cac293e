/*
 * Builds a three-button menu for a chat message and hides buttons according to the message type
 * and whether it is local. create attaches the caller's ButtonSelectListener, so taps go to it
 * instead of onItemClick.
 */
package com.norraVik.widget.menu;

import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class ChatMsgActionMenu extends RoundCornerButtonsMenu {
	private static final int[] actionIds = new int[] { 0, 1, 2 };
	private static final int[] labelIds = new int[] { R.string.transmit, R.string.delete, R.string.save_to_wangpan };

	private int type = 0;
	private boolean isLocal = false;

	private ChatMsgActionMenu(BaseActivity activity, int type, boolean isLocal) {
		super(activity);

		this.type = type;
		this.isLocal = isLocal;

		setItems(actionIds, labelIds);
		// Visibility must be settled before show, because the base show styles the corners from
		// the buttons that are visible at that moment.
		updateBackgrounds();
	}

	public static ChatMsgActionMenu create(BaseActivity activity, int type, boolean isLocal, ButtonSelectListener listener) {
		ChatMsgActionMenu menu = new ChatMsgActionMenu(activity, type, isLocal);
		menu.setListener(listener);
		menu.show();

		return menu;
	}

	/**
	 * Type 2 hides the third button, and also the first when local. Any other type hides the
	 * second button unless local.
	 */
	private void updateBackgrounds() {
		if (type == 2) {
			if (isLocal) {
				getItem(actionIds[0]).rootLayout.setVisibility(View.GONE);
			}

			getItem(actionIds[2]).rootLayout.setVisibility(View.GONE);
		} else if (!isLocal) {
			getItem(actionIds[1]).rootLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onItemClick(int action) {}
}
