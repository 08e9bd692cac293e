/*
 * Screen that lets the user end another logged-in session. A tap, only when the activity reports
 * back-setting enabled, opens a confirm dialog whose exit button sends a default login command.
 * Separately, a type 6 message with sub-command 34 closes the screen once isPcOnline is false.
 */
package com.norraVik.objects.other.QRCode.QRCodeLogin;

import android.os.Message;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.widget.newDialog.CommonDialog;

public class QRCodeCancelLoginItem extends QRCodeBaseItem {

	public QRCodeCancelLoginItem() {
		super(R.string.title_pc_already_login);
	}

	@Override
	public void initView(View rootView) {
		super.initView(rootView);

		mTvInfo.setText(R.string.pc_already_login);
		mBtnConfirm.setText(R.string.quit_pc_inc);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When isBackSettingEnabled is false, the tap does nothing and no dialog appears.
				if (mAct.isBackSettingEnabled()) {
					CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(mAct);
					builder.setMessageRes(R.string.sure_quit_pc_inc);
					builder.setConfirmButton(R.string.exit, new CommonDialog.OnButtonClickListener() {
						@Override
						public boolean onButtonClick(CommonDialog dialog) {
							mAct.sendMessage(LoginCmd.createDefault());
							return true;
						}
					});

					builder.setCancelTextRes(R.string.cancel);
					builder.show();
				}
			}
		});

	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity activity) {
		activity.addMessageHandler(6, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message message) {
				LoginCmd pm = LoginCmd.fromBundle(message.getData());
				switch (pm.getSubCMD()) {
					case 34:
						// The screen is left only on the offline report; an online report is
						// ignored.
						if (pm.isPcOnline() == false) {
							mAct.backAndRelease();
						}
						break;
				}
			}
		});

	}

}
