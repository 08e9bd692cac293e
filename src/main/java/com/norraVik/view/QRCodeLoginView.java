/*
 * Shows a QR code login screen by passing its activity and root view to a QRCodeBaseItem, which
 * does the work. create sets the item before attachActivity, because attaching registers the
 * activity with that item, and onCreateView then lets the item populate the inflated layout.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.QRCodeLoginActivity;
import com.norraVik.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;

public class QRCodeLoginView extends BaseView {

	private QRCodeLoginActivity loginActivity;
	private QRCodeBaseItem loginItem;

	public QRCodeLoginView() {
		this.setLayoutResId(R.layout.activity_qrcode_login);
	}

	@Override
	public void attachActivity(BaseActivity act) {
		super.attachActivity(act);
		this.loginActivity = (QRCodeLoginActivity) act;
		loginItem.registerActivity(act);
	}

	public static QRCodeLoginView create(BaseActivity activity, QRCodeBaseItem info) {
		QRCodeLoginView view = new QRCodeLoginView();
		// Must precede attachActivity, which dereferences loginItem.
		view.loginItem = info;
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		loginItem.initView(rootView);
		return this.rootView;
	}
}
