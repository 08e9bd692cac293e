/*
 * Shows a rounded-button action menu for one link, with five items whose ids are their positions 0
 * to 4. Labels come from the parallel itemLabelIds array. isItemVisible decides per id which items
 * appear, and onItemClick sends each tap to one handler per item. isSender picks the set: when
 * true, copy link and open in browser show; when false, only copy content shows. The transmit and
 * memo items are never visible.
 */
package com.norraVik.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;

public class LinkActionMenu extends RoundCornerButtonsMenu {

	private final int copyLinkIndex = 0;
	private final int copyContentIndex = 1;
	private final int transmitIndex = 2;
	private final int addMemoIndex = 3;
	private final int openInBrowserIndex = 4;

	/**
	 * Index i of itemIds pairs with index i of itemLabelIds, so the two arrays must keep the same
	 * length and order.
	 */
	private final int[] itemIds = new int[]{
			 copyLinkIndex,
			 copyContentIndex,
			 transmitIndex,
			 addMemoIndex,
			 openInBrowserIndex
	};
	private final int[] itemLabelIds = new int[]{
			R.string.copy_link,
			R.string.copy_content,
			R.string.transmit,
			R.string.add_memo,
			R.string.open_link_by_web_browser,
	};

	private boolean isSender = false;
	private String linkUrl = null;

	/**
	 * linkUrl may be null or empty; every handler checks for that first and then does nothing.
	 */
	private LinkActionMenu(BaseActivity activity, String linkUrl, final boolean isSender){
		super(activity);

		this.linkUrl = linkUrl;
		this.isSender = isSender;

		setItems(itemIds, itemLabelIds);
	}

	/**
	 * Builds and shows the menu in one step, so the returned menu has already had show called on
	 * it.
	 */
	public static LinkActionMenu create(BaseActivity activity, String linkUrl, final boolean isSender) {
		LinkActionMenu menu = new LinkActionMenu(activity, linkUrl, isSender);
		menu.show();
		return menu;
	}

	@Override
	protected boolean isItemVisible(int itemId) {
		boolean visible = false;
		// Example: with isSender false, only copyContentIndex yields true, so a single item is
		// visible. Unknown ids fall to default and stay hidden.
		switch(itemId){
			case copyLinkIndex: {
				visible = this.isSender;
			} break;

			case copyContentIndex: {
				visible = !this.isSender;
			} break;

			case transmitIndex: {
				visible = false;
			} break;

			case addMemoIndex: {
				visible = false;
			} break;

			case openInBrowserIndex: {
				visible = this.isSender;
			} break;

			default: break;
		}
		return visible;
	}

	@Override
	protected void onItemClick(int itemId) {
		switch(itemId){
			case copyLinkIndex: {
				this.copyLink();
			} break;

			case copyContentIndex: {
				this.copyContent();
			} break;

			case transmitIndex: {
				this.transmitLink();
			} break;

			case addMemoIndex: {
				this.addMemo();
			} break;

			case openInBrowserIndex: {
				this.openInBrowser();
			} break;

			default: break;
		}
	}

	private void copyLink(){
		if(this.linkUrl == null || this.linkUrl.equals("")){
			return;
		}

		if(this.activity == null){
			return;
		}

		// Uses android.text.ClipboardManager, whose setText replaces the clipboard with plain
		// text; the toast confirms the copy.
		ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(this.linkUrl);
		activity.showToast(activity.getStringRes(R.string.link_has_been_copied_to_clipboard));
	}

	private void copyContent(){
		if(this.linkUrl == null || this.linkUrl.equals("")){
			return;
		}

		if(this.activity == null){
			return;
		}

		ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the same linkUrl as copyLink; only the toast message differs.
		cmb.setText(this.linkUrl);
		activity.showToast(activity.getStringRes(R.string.the_text_has_been_copied_to_clipboard));
	}

	private void transmitLink(){
		if(this.linkUrl == null || this.linkUrl.equals("")){
			return;
		}

		if(this.activity == null){

		}
	}

	private void addMemo(){
		if(this.linkUrl == null || this.linkUrl.equals("")){
			return;
		}

		if(this.activity == null){

		}
	}

	private void openInBrowser(){
		if(this.linkUrl == null || this.linkUrl.equals("")){
			return;
		}

		if(this.activity == null){
			return;
		}

		// Passes the application object from getMainApp, not the activity, together with the URL.
		ActivitySwitcher.openUrlExternal(this.activity.getMainApp(), this.linkUrl);
	}
}
