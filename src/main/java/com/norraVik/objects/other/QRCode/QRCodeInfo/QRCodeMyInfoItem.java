/*
 * Fills the QR card once in initView from the user data returned by getEnterpriseData, encoding
 * the index as a string in the QR image. If that data is null, the views keep whatever the layout
 * shows.
 */
package com.norraVik.objects.other.QRCode.QRCodeInfo;

import android.graphics.Bitmap;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.norraVik.viewData.UserViewData;

import zxing.util.QrCodeCreator;

public class QRCodeMyInfoItem extends QRCodeInfoBaseItem {

	public QRCodeMyInfoItem() {
		super(R.string.my_qr_code);
	}

	@Override
	public void initView(View rootView) {
		super.initView(rootView);

		UserViewData selfUserViewData = mAct.getMainApp().getEnterpriseData();

		if (selfUserViewData != null) {
			mTvName.setText(selfUserViewData.getDisplayName());

			mTvId.setText(String.format(mAct.getStringRes(R.string.id_str), selfUserViewData.getIndex()));

			selfUserViewData.loadInto(mAct, mIvHead);

			Bitmap qrBitmap = QrCodeCreator.createQrCodeWithLogo(QRCodeData.buildSingleUrl(String.valueOf(selfUserViewData.getIndex())), null, 80, QRCodeInfoBaseItem.QROCE_WIDTH_AND_HEIGHT, -1, 1);
			mIvQRCode.setImageBitmap(qrBitmap);

		}

	}

}
