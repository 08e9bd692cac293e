/*
 * Confirm screen for a scanned login token. The button sends the token as third text in a type 4
 * result request. The type 46 handler acts only on sub-command 4 replies, opening the main screen
 * on success or toasting the reply's fifth text otherwise.
 */
package com.norraVik.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.QrCodeResultPM;

/**
 * 扫码登录企业管理
 */
public class QRCodeLoginEnterpriseItem extends QRCodeBaseItem {
	/**
	 * Token taken from the scanned code, sent unchanged on every tap.
	 */
	private String mToken;

	public QRCodeLoginEnterpriseItem(String token) {
		super(R.string.scan_qrcode_login);
		mToken = token;
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity) {
		activity.addMessageHandler(46, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				QrCodeResultPM pm = QrCodeResultPM.fromBundle(msg.getData());

				switch (pm.getSubCMD()) {
					case 4:// 扫码登录web端-企业管理后台
						if (pm.isSuccess()) {
							ActivitySwitcher.openMainDefault(mAct);
						} else {
							activity.showToast(pm.getFifthText());// 显示错误提示
						}
						break;
				}
			}
		});
	}

	@Override
	public void initView(View rootView) {
		super.initView(rootView);

		mTvInfo.setText(R.string.enterprise_manager_login_confirm);
		mBtnConfirm.setText(R.string.enterprise_manager_login);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sends a new request; nothing disables the button while one is pending.
				mAct.sendMessage(QrCodeResultPM.createType4WithThirdText(mToken));
			}
		});

	}
}
