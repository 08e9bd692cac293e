/*
 * Abstract base for the QR login screens, binding the info text and confirm button that each
 * subclass labels and wires after calling initView.
 */
package com.norraVik.objects.other.QRCode.QRCodeLogin;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.objects.other.BaseItem;

public abstract class QRCodeBaseItem extends BaseItem {
	transient TextView mTvInfo;
	transient Button mBtnConfirm;

	QRCodeBaseItem(int titleResId) {
		super(titleResId);
	}

	public void initView(View rootView) {
		mTvInfo = (TextView) rootView.findViewById(R.id.infoTv);
		mBtnConfirm = (Button) rootView.findViewById(R.id.confirmBtn);
	}
}
