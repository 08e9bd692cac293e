/*
 * Edits either the task title or its content in a single EditText, chosen by titleMode, which must
 * be set before showEditor. showEditor loads the current text under a 100- or 2000-character limit
 * and raises the keyboard. submit stores the text in RepeatRemindData and returns the parent to
 * page 0. Outside editing mode, it also sends a newCmd8 ChatCommand when the text changed. For
 * repeating tasks, submit may first show a choice dialog built by buildChoiceItems, and the picked
 * index goes into that command.
 */
package com.norraVik.view.workCalendar;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.workCalendar.WorkTaskActivity;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.widget.newDialog.CommonDialog;

class WorkTaskEditView
{
	private WorkTaskActivity activity = null;
	private WorkTaskView taskView = null;
	private View rootView = null;
	private EditText titleEdit = null;
	/**
	 * Selects the field the shared EditText edits; getFilters, showEditor, saveText, sendUpdate
	 * and the Enter interception all read it.
	 */
	private boolean titleMode = false;
	private RepeatRemindData taskData = null;

	private InputFilter[] titleFilters = null;
	private InputFilter[] contentFilters = null;

	/**是否让光标移动到文本尾部*/
	private boolean needMoveCursor = false;


	public WorkTaskEditView(WorkTaskView taskView, RepeatRemindData taskData)
	{
		this.taskView = taskView;
		this.taskData = taskData;
	}
	
	public void setActivity(WorkTaskActivity activity)
	{
		this.activity = activity;
	}
	
	public void setTitleMode(boolean isTitleMode)
	{
		titleMode = isTitleMode;
	}
	
	public void hideKeyboard()
	{
		activity.closeSoftInput(titleEdit);
	}
	
	public void createView()
	{
		rootView = View.inflate(activity, R.layout.act_work_task_edit_title_or_content_view, null);
		titleEdit = (EditText) rootView.findViewById(R.id.et_task_title);
		
		titleEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// The flag is set just before setText in showEditor, so the first change after
				// loading moves the cursor to the end and clears the flag; later typing is left
				// alone.
				if (needMoveCursor)
				{
					needMoveCursor = false;
					titleEdit.setSelection(editable.length());
				}
			}
			
		});
		
		// 标题模式下拦截回车键
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// In title mode, an Enter key event is consumed by returning true. Actions that
				// arrive without a KeyEvent, and every action in content mode, fall through to
				// default handling.
				return titleMode && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
	}

	/**获得过滤输入文本的类*/
	private InputFilter[] getFilters()
	{
		InputFilter[] filters = null;

		if (titleMode)
		{
			if (titleFilters == null)
			{
				titleFilters = TextFilters.maxLengthFilter(100);
			}
			filters = titleFilters;
		}
		else
		{
			if (contentFilters == null)
			{
				contentFilters = TextFilters.maxLengthFilter(2000);
			}
			filters = contentFilters;
		}

		return filters;
	}

	public void showEditor()
	{
		String origin;
		String hint;
		
		if (titleMode)
		{
			origin = taskData.getTitle();
			hint = activity.getStringRes(R.string.what_are_you_to_do);
		}
		else
		{
			origin = taskData.getContent();
			hint = activity.getStringRes(R.string.task_description);
		}

		// Filters are set before setText, so the loaded text is also held to the current mode's
		// length limit.
		titleEdit.setFilters(getFilters());
		titleEdit.setHint(hint);
		needMoveCursor = true;
		titleEdit.setText(origin);
		activity.showSoftInput(titleEdit);
	}

	public void onResume()
	{

	}
	
	/**
	 * In editing mode, the text is only saved locally. Otherwise repeat type 0 sends with choice 2
	 * and no range flags. Other repeat types test validateRepeat on the range ending at getDate()
	 * - 86400 and on the range starting at getDate() + 86400. If either passes, a dialog built
	 * from both results supplies the index; if neither passes, choice 2 is sent.
	 */
	public void submit()
	{
		if (taskView.isEditing())
		{
			saveText(titleEdit.getText().toString());
		}
		else
		{
			int repeatType = taskData.getRepeatType();
			if (repeatType == 0)
			{
				sendUpdate(titleEdit.getText().toString(), 2, false, false);
			}
			else
			{
				boolean startPass = RepeatRemindData.validateRepeat(taskData.getStartDate(), 
						taskView.getDate() - 86400, taskData.getRepeatType(), taskData.getRepeatDays()) == 0;
				boolean endPass = RepeatRemindData.validateRepeat(taskView.getDate() + 86400, 
						taskData.getEndDate(), taskData.getRepeatType(), taskData.getRepeatDays()) == 0;
				
				if (startPass || endPass)
				{
					final boolean start = startPass;
					final boolean end = endPass;
					
					new CommonDialog.CommonDialogBuilder(activity)
					.setGravity(2)
					.setItemLabels(taskView.buildChoiceItems(false, start, end))
					.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener()
					{
						@Override
						public void onIndexChanged(int index)
						{
							sendUpdate(titleEdit.getText().toString(), index, start, end);
						}
					})
					.show();
				}
				else
				{
					sendUpdate(titleEdit.getText().toString(), 2, false, false);
				}
			}
		}
	}
	
	/**
	 * Sends only when saveText reports a change. The command carries the shown date, the new text,
	 * whether it is the title, the choice index and both range flags.
	 */
	private void sendUpdate(String newText, int updateRepeat, boolean updateStart, boolean updateEnd)
	{
		if (saveText(newText))
		{
			ChatCommand cmd = ChatCommand.newCmd8(taskData.getRemindTime(), taskData.getSourceId());
			cmd.setRequestType(taskView.getDate());
			cmd.setNameAt(0, newText);
			cmd.setModifyTitle(titleMode);
			cmd.setCount29(updateRepeat);
			cmd.setFlag30(updateStart);
			cmd.setFlag31(updateEnd);
			
			activity.sendMessage(cmd);
		}
	}
	
	/**
	 * Writes the text into taskData even when unchanged and returns the parent to page 0 in every
	 * case. The result is true only when the text differs from the stored title or content;
	 * newText must not be null.
	 */
	private boolean saveText(String newText)
	{
		boolean updated = false;
		if (titleMode)
		{
			updated = !newText.equals(taskData.getTitle());
			taskData.setTitle(newText);
		}
		else
		{
			updated = !newText.equals(taskData.getContent());
			taskData.setContent(newText);
		}
		
		taskView.createPage(0);
		
		return updated;
	}

	public View getView()
	{
		return this.rootView;
	}
}
