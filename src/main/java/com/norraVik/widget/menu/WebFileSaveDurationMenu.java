/*
 * Shows a three-item menu for how long a web file is kept: forever, 14 days or 30 days. The
 * constructor stores settingIndex, lays out the items and puts a check icon beside the item that
 * matches selectedIndex. A tap maps the chosen item to a pair of values. It sends that pair, with
 * the stored settingIndex, to the web file list's requestSetShareTime.
 */
package com.norraVik.widget.menu;

import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class WebFileSaveDurationMenu extends RoundCornerButtonsMenu {

	private final int forever_index = 0;
	private final int fourteen_days_index = 1;
	private final int thirty_days_index = 2;

	private final int[] itemIds = new int[]{ forever_index, fourteen_days_index, thirty_days_index };
	private final int[] itemLabelIds = new int[]{ R.string.web_file_save_forever, R.string.web_file_save_14_days, R.string.web_file_save_30_days };
	/**
	 * Holds settingIndex from the constructor; it is passed unchanged to requestSetShareTime on
	 * every tap.
	 */
	private int currentSetting = -1;

	private WebFileSaveDurationMenu(BaseActivity activity, int settingIndex, int selectedIndex){
		super(activity);

		currentSetting = settingIndex;
		updateBackgrounds();
		setItems(itemIds, itemLabelIds);
		updateCheckedItem(selectedIndex);
	}

	public static WebFileSaveDurationMenu create(BaseActivity activity, int settingIndex, int selectedIndex){
		WebFileSaveDurationMenu menu = new WebFileSaveDurationMenu(activity, settingIndex, selectedIndex);
		menu.show();
		return menu;
	}

	private void updateBackgrounds(){
		if(activity.getMainApp().getWebFileListFG().findFileItem(currentSetting) == null){

		}
	}

	private void updateCheckedItem(int selectedIndex){
		// 根据所选时间确定checked是显示在哪个条目上
		int shouldShowCheckedPosition = -1;
		// -1 clears every check, and any other value outside 0 to 2 falls back to the forever
		// item. Example: selectedIndex 5 checks item 0, while -1 checks none.
		switch (selectedIndex) {
			case -1:
				shouldShowCheckedPosition = -1;
				break;
			case forever_index:
				shouldShowCheckedPosition = forever_index;
				break;
			case fourteen_days_index:
				shouldShowCheckedPosition = fourteen_days_index;
				break;
			case thirty_days_index:
				shouldShowCheckedPosition = thirty_days_index;
				break;
			default:
				shouldShowCheckedPosition = forever_index;
				break;
		}
		// Shows the check icon on at most one item and hides it on all the others.
		for(int index = 0; index < itemIds.length; index++){
			boolean shouldShowChecked = (index == shouldShowCheckedPosition);
			this.getItem(itemIds[index]).chooseIcon.setVisibility(shouldShowChecked ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onItemClick(int itemId) {
		// Example: the 14 days item sends 10 and 14, and forever sends 1 and 0. An unknown id
		// leaves both at 0 and still sends the request.
		int saveDurationSetting = 0;
		int saveDuration = 0;
		switch(itemId){
			case forever_index: {
				saveDurationSetting = 1;
				saveDuration = 0;
			} break;

			case fourteen_days_index: {
				saveDurationSetting = 10;
				saveDuration = 14;
			} break;

			case thirty_days_index: {
				saveDurationSetting = 10;
				saveDuration = 30;
			} break;

			default: break;
		}
		activity.getMainApp().getWebFileListFG().requestSetShareTime(activity, currentSetting, saveDurationSetting, saveDuration);
	}
}
