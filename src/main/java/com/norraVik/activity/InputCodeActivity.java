/*
 * Shows a code input view loaded with the InputCodeData passed in the "verify_opt" extra.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norraVik.objects.InputCode.InputCodeData;
import com.norraVik.view.InputCodeView;

public class InputCodeActivity extends BaseActivity {
	private InputCodeView codeView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(InputCodeActivity.class);
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// A missing extra yields null, which is passed to the view unchanged.
		InputCodeData data = (InputCodeData)intent.getSerializableExtra("verify_opt");
		
		this.codeView = InputCodeView.create(this);
		this.codeView.setCodeData(data);
		
		this.setCurrentView(this.codeView);
	}

	@Override
	public void backAndRelease() {
		// Base back handling runs first; only after it is release on switch-out enabled.
		super.backAndRelease();
		this.setReleaseOnSwitchOut(true);
	}

	@Override
	protected void initViews() {

	}

}
