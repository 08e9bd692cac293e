/*
 * Base for selection screens that forward content to the picked targets after a confirmation
 * dialog. Subclasses set the dialog text, image and success toast in initDialog and do the sending
 * in transmit. Both confirm paths here are final: they set up the dialog and pass the targets to
 * TransmitConfirmListener and TransmitCancelListener. Restricted or unavailable groups are
 * refused, and notifyBGSendTextMsg sends capped plain text to every target.
 */
package com.norraVik.objects.selectMember.transponder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.zallarix.iminc.R;
import com.norraVik.misc.DisplayUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objects.selectMember.SelectMemberItemBase;
import com.norraVik.processPM.PacketBuilder;
import com.norraVik.viewData.DisGroupViewData;
import com.norraVik.viewData.MemberItem;
import com.norraVik.viewData.NormalGroupViewData;
import com.norraVik.widget.newDialog.ActionDialogBuilder;

public abstract class TransponderItemBase extends SelectMemberItemBase {
	private static final int MAX_SHARE_TEXT_COUNT = 4000;

	protected String mDialogStr = "";
	protected String mDialogImageUrl;
	protected String mDialogImagePath;

	protected String mSuccessToastStr = "";

	public TransponderItemBase() {
		super();

		mTitleRes = R.string.select_transponder;
		isNeedCheckNetWork = false;
	}

	/**
	 * 转发
	 * 
	 * @param map
	 *            转发目标
	 */
	protected abstract boolean transmit(HashList<String, MemberItem> map);

	/**
	 * single版的转发处理
	 */
	protected boolean transmitSingle(MemberItem item) {
		return true;
	}

	@Override
	public final boolean realConfirm(HashList<String, MemberItem> map) {
		initDialog();
		displayTransDialog(map);
		// Both confirm paths return false; what happens next depends on the dialog's listeners.
		return false;
	}

	@Override
	public final boolean realConfirmSingle(MemberItem item) {
		initDialog();
		// A single pick is wrapped in a one-entry map keyed by its hash key, so it shares the
		// multi-pick dialog.
		HashList<String, MemberItem> map = new HashList<String, MemberItem>();
		map.put(item.getHashKey(), item);
		displayTransDialog(map);
		return false;
	}

	protected void initDialog() {
		mSuccessToastStr = mAct.getStringRes(R.string.transmit_success);
	}

	@Override
	public boolean checkDataValid(MemberItem item) {
		int type = item.getType();
		// Only types 1 and 3 are checked: such a group is refused when restricted or unavailable,
		// and any other type passes.
		switch (type) {
		case 1:
			NormalGroupViewData norGroup = (NormalGroupViewData) item;
			if (norGroup.isRestricted(mAct) || norGroup.isUnavailable(mAct)) {
				return false;
			}
			break;
		case 3:
			DisGroupViewData disGroup = (DisGroupViewData) item;
			if (disGroup.isRestricted(mAct) || disGroup.isUnavailable(mAct)) {
				return false;
			}
			break;
		}
		return true;
	}

	private void displayTransDialog(HashList<String, MemberItem> map) {

		Bitmap iamgePath = null;

		// A local image is loaded at screen width only when no image URL is set and a path is.
		if (TextUtils.isEmpty(mDialogImageUrl) && !TextUtils.isEmpty(mDialogImagePath)) {
			iamgePath = mAct.getMainApp().loadBitmap(mDialogImagePath, DisplayUtil.getScreenWidth());
		}
		int titleStr = R.string.send_to_2;
		// The title takes the one-target form only when exactly one item is chosen.
		if (map.size() == 1) {
			titleStr = R.string.send_to_1;
		}

		ActionDialogBuilder builder = new ActionDialogBuilder(mAct);
		builder.setType(1)
				.setTitle(titleStr)
				.setMemberList(map.getValueList())
				.setContent(mDialogStr, R.color.text_background_gray, 2)
				.setImage(iamgePath).setImageUrl(mDialogImageUrl)
				.setEditHint(R.string.add_brief, (TextWatcher) null)
				.setPositiveListener(new TransmitConfirmListener(this, map))
				.setNegativeListener(new TransmitCancelListener(this))
				.show();
	}

	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();

		mRecentFilter = SearchFilter.getFilterRecentForTransponder();
		mSearchFilter = SearchFilter.getSearchFilterTransponder();
	}

	protected void notifyBGSendTextMsg(HashList<String, MemberItem> shareMap, String text) {
		PacketBuilder p = PacketBuilder.create(55);

		// Text over 4000 characters is cut with a toast: 4500 characters become the first 4000.
		if (text.length() > MAX_SHARE_TEXT_COUNT) {
			mAct.showToast(String.format(mAct.getStringRes(R.string.max_share_words), MAX_SHARE_TEXT_COUNT));
			text = text.substring(0, MAX_SHARE_TEXT_COUNT);
		}

		p.setText(text);

		p.setReceiverCount(shareMap.size());
		// Receivers are addressed by hash key in map order, after the count is set.
		for (int i = 0; i < shareMap.size(); i++) {
			MemberItem item = shareMap.getByIndex(i);
			p.setReceiverHashKey(i, item.getHashKey());
		}
		mAct.sendToBackground(p);
	}

	/**
	 * These package-private setters let same-package code fill the dialog content before
	 * confirmation.
	 */
	void setDialogStr(String strRes) {
		this.mDialogStr = strRes;
	}

	void setDialogImagePath(String imagePath) {
		this.mDialogImagePath = imagePath;
	}

	void setDialogImageUrl(String imageUrl) {
		this.mDialogImageUrl = imageUrl;
	}
}
