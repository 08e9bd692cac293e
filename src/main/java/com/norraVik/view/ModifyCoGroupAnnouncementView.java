/*
 * Hosts the screen for editing a co-group announcement: onCreateView puts the text given through
 * setInitialText into an edit box, caps it at 2000 characters, and disables and hides the header's
 * right button. It then binds back, save and text-change listeners, each of which is handed this
 * view. sendAnnouncement packs a group id, the text and a sync flag into a CoGroupPM and sends it
 * through the attached activity. Replies registered under code 2 go to
 * ModifyAnnouncementMsgHandler. setInitialText must run before onCreateView, because the cursor is
 * placed using initialText.length().
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyCoGroupAnnouncementActivity;
import com.norraVik.misc.InputFilterUtil;
import com.norraVik.processPM.CoGroupPM;
import com.norraVik.widget.bar.PageHeaderBar;
import com.norraVik.widget.LoadingDialog;

public class ModifyCoGroupAnnouncementView
	extends BaseView
{	
	ModifyCoGroupAnnouncementActivity activity = null;
	
	PageHeaderBar titleBar = null;
	EditText editText = null;
	LoadingDialog subView = null;
	
	String announcement = null;
	String initialText = null; // 页面加载时显示的内容。
	boolean changed = false;
	
	public static ModifyCoGroupAnnouncementView newInstance(ModifyCoGroupAnnouncementActivity activity)
	{
		ModifyCoGroupAnnouncementView v = new ModifyCoGroupAnnouncementView();
		v.attachActivity(activity);
		return v;
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Attaching the same activity again does nothing, so the base class attach runs at most
		// once for each distinct activity.
		if (this.activity != activity)
		{
			super.attachActivity(activity);
			this.activity = ((ModifyCoGroupAnnouncementActivity)activity);
		}
	}
	
	public ModifyCoGroupAnnouncementView()
	{
		setLayoutResId(R.layout.modify_cogroup_announcement);
	}
	
	public void setAnnouncement(String announcement)
	{
		this.announcement = announcement;
	}
	
	public void setInitialText(String initialText)
	{
		this.initialText = initialText;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
	
		this.titleBar = new PageHeaderBar(this.rootView);
		this.titleBar.setRightBtnEnabled(false);
		this.titleBar.setRightBtnVisibility(false);
	
		this.editText = ((EditText)this.rootView.findViewById(R.id.editText_new_announcement));
		this.editText.setText(this.initialText);
		// Puts the cursor after the last character; with an initial text of 12 characters the
		// selection index is 12.
		this.editText.setSelection(this.initialText.length());
	
		// 限制公告最多 2000 字
		InputFilter ifs[] = InputFilterUtil.getMaxLengthFilters(2000);
		this.editText.setFilters(ifs);
		
		bindListeners();
	
		return this.rootView;
	}

	private void bindListeners()
	{
		this.titleBar.setLeftClickListener(new ModifyAnnouncementBackClickListener(this));
		
		this.titleBar.setRightClickListener(new ModifyAnnouncementSaveClickListener(this));

		this.editText.addTextChangedListener(new ModifyAnnouncementTextWatcher(this));
	}

	// 发送公告。
	final void sendAnnouncement(int groupId, String announcement, boolean isSync)
	{
		// Code 1 selects the CoGroupPM kind, and the group id, text and sync flag travel with it
		// to the activity.
		CoGroupPM msg = CoGroupPM.genProcessMsg(1);
		msg.setGroupId(groupId);
		msg.setAnnouncement(announcement);
		msg.setSync(isSync);
		
		activity.sendProcessMsg(msg);
	}
	
	final boolean isOwner()
	{
		// True only when the status manager reports status 0.
		return activity.getMainApp().getStatusManager().getStatus()== 0;
	}

	@Override
	protected void registerMessageHandler()
	{
		registerHandler(2, new ModifyAnnouncementMsgHandler(
			this));
	}
	
}
