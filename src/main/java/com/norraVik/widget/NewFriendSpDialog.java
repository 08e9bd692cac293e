/*
 * Builds a title-less, cancelable dialog with a name field and two buttons, and passes the entered
 * name to a registered listener when confirm is tapped. The constructor inflates the layout, wires
 * both buttons and installs a dismiss listener that sets m_dialog to null. Because show and both
 * click handlers check that reference first, a dismissed instance can never be shown again, and a
 * new one must be built each time. showDialog is the usual entry: it constructs the dialog, sets
 * the listener, then shows it.
 */
package com.norraVik.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CCInputFilter;

public class NewFriendSpDialog
{
	public NewFriendSpDialog(BaseActivity act)
	{
		m_dialog = new Dialog(act);
		RelativeLayout layout = (RelativeLayout)act.getLayoutInflater().inflate(RES_ID, null);
		m_etName = (EditText)layout.findViewById(R.id.et_name);
		m_btnCancel = (Button)layout.findViewById(R.id.btn_cancel);
		m_btnConfirm = (Button)layout.findViewById(R.id.btn_confirm);

		// Limits the name field to MAX_NAME_LENGTH (20) characters through the shared filter
		// helper.
		InputFilter inputFilter[] = CCInputFilter.getInputFilterByMaxLength(MAX_NAME_LENGTH);
		m_etName.setFilters(inputFilter);
		m_btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_dialog != null)
				{
					m_dialog.dismiss();
				}
			}
		});
		m_btnConfirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Dismissing first runs the dismiss listener, which clears m_dialog. The name is
				// still read afterwards from the edit field, which the instance keeps.
				if (m_dialog != null)
				{
					m_dialog.dismiss();
				}
				// No emptiness check is made, so an empty field reaches the listener as an empty
				// string.
				String name = m_etName.getText().toString();
				if (m_lser != null)
				{
					m_lser.onNewFriendSp(name);
				}
			}
		});
		// requestWindowFeature has to come before setContentView, or the platform throws.
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dialog.setContentView(layout);
		m_dialog.setCancelable(true);
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Once this reference is cleared, later show() calls do nothing.
				m_dialog = null;
			}
		});
	}

	public static void showDialog(BaseActivity act, OnAddFriendSpListener lser)
	{
		NewFriendSpDialog dialog = new NewFriendSpDialog(act);
		dialog.setOnAddFriendSpListener(lser);
		dialog.show();
	}

	public void show()
	{
		if (m_dialog != null)
		{
			m_dialog.show();
		}
	}


	public void setOnAddFriendSpListener(OnAddFriendSpListener lser)
	{
		m_lser = lser;
	}

	private Dialog m_dialog = null;

	private EditText m_etName = null;
	private Button m_btnCancel = null;
	private Button m_btnConfirm = null;
	private OnAddFriendSpListener m_lser = null;

	public interface OnAddFriendSpListener
	{
		void onNewFriendSp(String name);
	}


	private static final int MAX_NAME_LENGTH = 20;
	private static final int RES_ID = R.layout.new_friend_sp_dialog_layout;
}
