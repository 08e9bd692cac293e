/*
 * Builds a popup menu from the file_select_long_click_menu layout with three buttons, each tagged
 * with an Integer index, so that one caller-supplied listener can tell them apart. The static show
 * method builds the menu and displays it over the activity's current view. Each button click is
 * forwarded to the caller's listener and then dismisses the menu. Of the three buttons, only the
 * first stays visible, because setupDefaults hides the other two.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

/**
 * 文件管理主界面，长按文件项之后的弹出菜单
 *
 */
public class FileSelectLongClickMenu extends BasePopupMenu {
	private int height = 0;

	private Button transmitButton = null;
	private Button deleteButton = null;
	private Button saveToWebdiskButton = null;

	private View.OnClickListener itemClickListener = null;

	private FileSelectLongClickMenu(BaseActivity activity, View.OnClickListener listener){
		super(activity, R.layout.file_select_long_click_menu);

		// Wraps the caller's listener so that a click still closes the menu when the listener is
		// null. The wrapper is assigned before bindClickListeners runs, so the null check there
		// always passes.
		itemClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onClick(view);
				}
				dismiss();
			}
		};

		transmitButton = (Button)contentView.findViewById(R.id.btn_transmit);
		deleteButton = (Button)contentView.findViewById(R.id.btn_delete);
		saveToWebdiskButton = (Button)contentView.findViewById(R.id.btn_save_to_webdisk);

		this.bindClickListeners();

		this.setupDefaults();
	}

	/**
	 * The constructor has already run setupDefaults, so getHeight returns 60 by the time it is
	 * read here.
	 */
	public static FileSelectLongClickMenu show(BaseActivity activity, View.OnClickListener listener){
		FileSelectLongClickMenu menu = new FileSelectLongClickMenu(activity, listener);
		menu.showAtLocation(activity.getCurrentView().getView(), menu.getHeight());

		return menu;
	}

	private void bindClickListeners(){
		if(itemClickListener != null){
			// Each tag is the index the caller's listener reads back: 0 for transmit, 1 for
			// delete, 2 for save to webdisk.
			transmitButton.setTag(Integer.valueOf(0));
			deleteButton.setTag(Integer.valueOf(1));
			saveToWebdiskButton.setTag(Integer.valueOf(2));

			transmitButton.setOnClickListener(itemClickListener);
			deleteButton.setOnClickListener(itemClickListener);
			saveToWebdiskButton.setOnClickListener(itemClickListener);
		}
	}

	private void setupDefaults(){
		this.height = 60;
		this.deleteButton.setVisibility(View.GONE);
		this.saveToWebdiskButton.setVisibility(View.GONE);
	}

	private int getHeight(){
		return this.height;
	}
}
