/*
 * Same flow as the enterprise login screen but on sub-command 2. The button sends the token in a
 * type 2 request, and a type 46 reply with sub-command 2 either opens the main screen or toasts
 * its fifth text.
 */
package com.norraVik.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.QrCodeResultPM;

public class QRCodeLoginItem extends QRCodeBaseItem {

	/**
	 * Token taken from the scanned code and sent unchanged on every tap.
	 */
	private String mToken;

	public QRCodeLoginItem(String token) {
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
					case 2:// 扫描二维码登录PC版
						if (pm.isSuccess()) {
							ActivitySwitcher.openMainDefault(mAct);
						} else {
							// Replies are not compared with the token, so any sub-command 2 result
							// is acted on.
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

		mTvInfo.setText(R.string.pc_confirm_login);
		mBtnConfirm.setText(R.string.login_pc_inc);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mAct.sendMessage(QrCodeResultPM.createType2WithThirdText(mToken));
			}
		});

	}
}
