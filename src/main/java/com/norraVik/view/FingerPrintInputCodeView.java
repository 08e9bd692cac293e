/*
 * Shows the layout for typing a fingerprint verification code; unlike the other views, it builds
 * its content during attachActivity, so the factory returns a view that is already built.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

/**
 * 指纹验证密码输入界面
 */
public class FingerPrintInputCodeView extends BaseView {
	public static FingerPrintInputCodeView createView(BaseActivity activity) {
		FingerPrintInputCodeView view = new FingerPrintInputCodeView();
		view.attachActivity(activity);
		return view;
	}

	public FingerPrintInputCodeView() {
		setLayoutResId(R.layout.dialog_finger_print_input_code);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		// Runs after the base attach, so the activity is known when the view is built.
		createView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
