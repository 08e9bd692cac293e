/*
 * Edits a work mail address in a single text field limited to 50 characters. setMail should run
 * before initData, which copies the stored address into the field, puts the cursor at its end and
 * requests focus. The confirm menu item checks the network, sends a ProcessMessageText of type 4
 * carrying the field's current text, and closes the activity right away without waiting for a
 * reply.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyWorkingMailActivity;
import com.norraVik.misc.InputFilters;
import com.norraVik.processPM.ProcessMessageText;

public class ModifyWorkingMailView extends BaseView
{
	ModifyWorkingMailActivity activity = null;
	EditText mailEdit = null;
	ImageView clearBtn = null;
	/**
	 * Starts as "" so initData can take its length even when setMail was never called; a null from
	 * setMail would make that call fail.
	 */
	private String mail = "";

	public ModifyWorkingMailView()
	{
		this.setLayoutResId(R.layout.modify_working_mail);
	}

	public static ModifyWorkingMailView create(ModifyWorkingMailActivity act)
	{
		ModifyWorkingMailView view = new ModifyWorkingMailView();
		view.attachActivity(act);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.mailEdit = (EditText) this.rootView.findViewById(R.id.et_mail);
		this.clearBtn = (ImageView) this.rootView.findViewById(R.id.iv_del);

		this.bindListeners();
		return this.rootView;
	}

	@Override
	public void initData()
	{
		this.mailEdit.setText(this.getMail());
		this.mailEdit.setHorizontallyScrolling(true);
		this.mailEdit.setSelection(this.getMail().length());
		this.mailEdit.requestFocus();
	}

	private void bindListeners()
	{
		this.mailEdit.setOnTouchListener(new MailEditTouchListener(this));
		this.mailEdit.addTextChangedListener(new MailEditTextWatcher(this));

		InputFilter[] filters = InputFilters.lengthFilter(50);
		this.mailEdit.setFilters(filters);

		this.clearBtn.setOnClickListener(new MailClearClickListener(this));
	}

	@Override
	public void attachActivity(BaseActivity act)
	{
		// Re-attaching the same activity does nothing; a different one is cast to
		// ModifyWorkingMailActivity.
		if (this.activity != act)
		{
			super.attachActivity(act);
			this.activity = (ModifyWorkingMailActivity) act;
		}
	}

	@Override
	protected void registerBackgroundHandlers()
	{}

	public void setMail(String mail)
	{
		this.mail = mail;
	}

	public String getMail()
	{
		return this.mail;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				activity.closeActivity();
				break;
			}

			case R.id.item_first:
			{
				// A network state of 0 shows a toast and keeps the screen open so the edit is not
				// lost.
				if (this.activity.getMainApp().getState().getNetworkState() == 0)
				{
					this.activity.showToast(this.activity.getStringRes(R.string.net_error_please_check));
					break;
				}
				ProcessMessageText pm = ProcessMessageText.create(4);
				// Sends the text of the field, not the mail field, so the user's edits are
				// included.
				pm.setMail(this.mailEdit.getText().toString());
				this.activity.sendMessageToBackground(pm);
				this.activity.closeActivity();
				break;
			}
		}
		return true;
	}
}
