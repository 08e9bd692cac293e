/*
 * Shows an alert dialog holding one text field, with cancel and confirm buttons labelled from
 * string resources. Confirm trims the input. Blank input shows a toast; otherwise the text is
 * stored, passed to the listener, cleared from the field, and the dialog is dismissed. Cancel sets
 * the stored answer to null, and getInputText returns whatever was stored last. The inner view
 * class owns the inflated layout and its edit field.
 */
package com.norraVik.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class TextInputDialog
{	
	public TextInputDialog(BaseActivity _act, String title, String hint, OnTextInputListener lser)
	{
		m_act = _act;
		m_contentView = new TextInputDialogView(m_act);
		m_contentView.setHintString(hint);
		m_lser = lser;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_act).setTitle(title).setCancelable(true).setNegativeButton(_act.getStringRes(R.string.cancel), new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which)
			{
				// Clearing the answer means getInputText returns null after a cancel.
				m_answerStr = null;
				if(m_dialog != null)
				{
					m_dialog.dismiss();
				}
			}
			
		}).setPositiveButton(_act.getStringRes(R.string.ensure), new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which)
			{
				if(m_contentView == null)
				{
					m_dialog.dismiss();
					return;
				}
				
				 // Trimming makes input of only spaces count as blank.
				 m_answerStr = m_contentView.getInputText().trim();
				 // Blank input only shows the toast. The listener is not called, and m_answerStr
				 // stays as the empty string.
				 if(m_answerStr.equals(""))
				 {
					 m_act.showToast(m_act.getStringRes(R.string.the_check_content_cannot_be_null));
				 }else
				 {
					 if(m_lser != null)
					 {
						 m_lser.onTextInput(m_answerStr);
					 }
					 // The field is cleared before dismissing, so the next show starts empty.
					 m_contentView.clearInputText();
					 m_dialog.dismiss();
				 }
			}
			
		}).setView(m_contentView.getView());
		
		m_dialog = builder.create();
	}
	
	public void show()
	{
		m_dialog.show();
	}
	
	public void dismiss()
	{
		// Closes through cancel() instead of dismiss(); no cancel listener is set on this dialog.
		m_dialog.cancel();
	}
	
	public String getInputText()
	{
		return m_answerStr;
	}
	
	private BaseActivity m_act = null;
	private AlertDialog m_dialog = null;
	private TextInputDialogView m_contentView = null;
	
	private String m_answerStr = null;
	private OnTextInputListener m_lser = null;
	
	/**
	 * Holds the inflated dialog_text_input layout and its edit field. The constructor builds one
	 * and sets it as the alert's custom view.
	 */
	public class TextInputDialogView
	{
		public TextInputDialogView(BaseActivity _act)
		{
			m_act = _act;
			m_view = m_act.getLayoutInflater().inflate(RES_ID, null);
			m_et = (EditText)m_view.findViewById(R.id.edittext);
		}
		
		public View getView()
		{
			return m_view;
		}
		
		public String getInputText()
		{
			return m_et.getText().toString();
		}
		
		public void setHintString(String hint)
		{
			m_et.setHint(hint);
		}
		
		public void clearInputText()
		{
			m_et.setText("");
		}
		
		private BaseActivity m_act = null;
		private View m_view = null;
		private EditText m_et = null;
		
		private static final int RES_ID = R.layout.dialog_text_input;
	}

	
	public interface OnTextInputListener
	{
		public void onTextInput(String text);
	}
}
