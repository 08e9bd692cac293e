/*
 * Shows a group's QR card with its name, id line, avatar and a QR image built from the group
 * index. The group's view data is looked up by hash key in initView. On a miss, a request is sent
 * and the card stays unfilled until a type 2 message with sub-command 3 and the same key arrives.
 * That reply creates or updates the data and redraws through refreshUI, which is the only path
 * that fills the views.
 */
package com.norraVik.objects.other.QRCode.QRCodeInfo;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.ListItemData2;

import zxing.util.QrCodeCreator;

public class QRCodeGroupInfoItem extends QRCodeInfoBaseItem {
	/**
	 * Null until it is found in the cache or created from a reply, so refreshUI checks it first.
	 */
	private transient ImageViewData mGroupViewData;

	private String mHashKey;

	public QRCodeGroupInfoItem(String hashKey) {
		super(R.string.group_qr_code);
		mHashKey = hashKey;
	}

	@Override
	public void initView(View rootView) {
		super.initView(rootView);

		mGroupViewData = mAct.getMainApp().getViewDataMgr().getObject(mHashKey);

		// The request carries the hash key as its first text, which is what the reply handler
		// below compares against.
		if (mGroupViewData == null) {
			ItemListMessage pm = ItemListMessage.createWithText(0, mHashKey);
			mAct.sendMessage(pm);
		}
		refreshUI();
	}

	private void refreshUI() {
		if (mGroupViewData != null) {
			mTvName.setText(mGroupViewData.getTitle());

			mTvId.setText(String.format(mAct.getStringRes(R.string.id_str), mGroupViewData.getIndex()));

			mGroupViewData.loadInto(mAct, mIvHead);

			Bitmap qrBitmap = QrCodeCreator.createQrCodeWithLogo(QRCodeData.buildGroupUrl(mGroupViewData.getIndex()), null, 80, QRCodeInfoBaseItem.QROCE_WIDTH_AND_HEIGHT, -1, 1);
			mIvQRCode.setImageBitmap(qrBitmap);
		}
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity) {
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message message) {
				ItemListMessage pm = ItemListMessage.fromBundle(message.getData());
				switch (pm.getSubCMD()) {
					case 3:
						// Replies for other groups are ignored, and only one whose first text
						// equals this key is applied.
						if (mHashKey.equals(pm.getText(0))) {

							if (mGroupViewData == null) {
								mGroupViewData = new ListItemData2(mHashKey);
							}

							mGroupViewData.setTitle(pm.getTitle(0));
							refreshUI();
						}
						break;
				}
			}
		});
	}
}
