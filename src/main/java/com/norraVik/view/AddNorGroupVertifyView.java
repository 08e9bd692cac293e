/*
 * Shows a group the user asked to join, with a verification message, and sends that message to the
 * background when the user submits. setGroupInfo only stores the id, name and host. onShow calls
 * showGroupInfo, which renders them, so setGroupInfo must run before the view is shown for the
 * values to appear. Submitting builds a ProcessMessage of type 11 with the group id and the edited
 * text. A handler for message 11 is registered for the reply.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.AddNorGroupActivity;
import com.norraVik.activity.AddNorGroupVertifyActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.processPM.ProcessMessage;

@SuppressLint("ValidFragment")
public class AddNorGroupVertifyView extends BaseView
{

	AddNorGroupVertifyActivity activity = null;
	EditText verifyInfoEdit = null;
	private TextView groupNameText = null;
	private TextView groupIdText = null;
	private TextView cogroupHostText = null;
	TextView memberCountText = null;
	/**
	 * -1 is the unset default; submitVerify also refuses -2.
	 */
	private int targetGroupId = -1;
	private String groupName = "";
	private String groupHost = "";
	RelativeLayout mainView = null;
	RelativeLayout completeBar = null;

	private ImageView groupHeadView = null;

	public AddNorGroupVertifyView()
	{
		this.setLayoutResId(R.layout.add_norgroup_vertify_view);
	}

	public static AddNorGroupVertifyView create(BaseActivity act)
	{
		AddNorGroupVertifyView view = new AddNorGroupVertifyView();
		view.attachActivity(act);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act)
	{
		// Re-attaching the same activity is a no-op; a different activity is cast, so it must be
		// an AddNorGroupVertifyActivity.
		if (this.activity == act)
		{
			return;
		}

		super.attachActivity(act);
		this.activity = (AddNorGroupVertifyActivity) act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.verifyInfoEdit = (EditText) this.rootView.findViewById(R.id.et_vertify_info);

		this.groupNameText = (TextView) this.rootView.findViewById(R.id.tv_group_name);
		this.groupIdText = (TextView) this.rootView.findViewById(R.id.tv_group_id);
		this.cogroupHostText = (TextView) this.rootView.findViewById(R.id.tv_cogroup_host);
		this.memberCountText = (TextView) this.rootView.findViewById(R.id.tv_count);
		this.groupHeadView = (ImageView) this.rootView.findViewById(R.id.iv_group_head);
		this.completeBar = (RelativeLayout) this.rootView.findViewById(R.id.rl_add_cogorup_complete);
		this.mainView = (RelativeLayout) this.rootView.findViewById(R.id.rl_mainview);

		this.bindListeners();

		return this.rootView;
	}

	private void bindListeners()
	{
		this.verifyInfoEdit.addTextChangedListener(new VerifyInfoTextWatcher(this));
	}

	private void submitVerify()
	{
		if (this.targetGroupId == -1 || this.targetGroupId == -2)
		{
			return;
		}

		// The whole current text of the field is sent as typed, including the prefilled hint and
		// name when the user did not change them.
		String text = this.verifyInfoEdit.getText().toString();
		ProcessMessage p = ProcessMessage.create(11);
		p.setGroupId(this.targetGroupId);
		p.setVerifyText(text);
		this.activity.sendMessageToBackground(p);
	}

	public void setGroupInfo(int targetGroupId, String groupName, String createrName)
	{
		this.targetGroupId = targetGroupId;
		this.groupName = groupName;
		this.groupHost = createrName;
	}

	private void showGroupInfo()
	{
		// Example: id 1234 is shown as "(1234)".
		this.groupIdText.setText("(" + this.targetGroupId + ")");
		this.groupNameText.setText(this.groupName);

		// The label and host name are joined by a full-width colon, matching the surrounding text.
		String hostStr = this.activity.getStringRes(R.string.group_host) + "：" + this.groupHost;

		this.cogroupHostText.setText(hostStr);

		this.activity.getMainApp().getFaceMgr().bindActivity(this.activity);
		final Drawable groupHeadImg = this.activity.getResources().getDrawable(R.drawable.head_norgroup);
		this.activity.getMainApp().getFaceMgr().setDefaultHead(activity, groupHeadImg, 0);

		// Focus is switched off while the text is prefilled. The posted VerifyInfoEditRunnable
		// runs after this method returns.
		this.verifyInfoEdit.setFocusable(false);
		this.verifyInfoEdit.setFocusableInTouchMode(false);

		String strHint = this.activity.getStringRes(R.string.apply_detail_hint);
		String strName = this.activity.getMainApp().getEnterpriseData().getName();
		this.verifyInfoEdit.setText(strHint + strName);
		Editable strTmp = this.verifyInfoEdit.getText();
		// Places the cursor after the prefilled hint and enterprise name.
		this.verifyInfoEdit.setSelection(strTmp.length());

		this.verifyInfoEdit.post(new VerifyInfoEditRunnable(this));
	}

	@Override
	public void onShow()
	{
		// Runs before super.onShow, so the fields are filled before the base class's show
		// handling.
		this.showGroupInfo();
		super.onShow();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				this.activity.closeActivity();
				break;
			}

			case R.id.item_first:
			{
				// Returns the activity stack to AddNorGroupActivity, then closes this one as well.
				this.activity.getMainApp().getActivityTracker().backToActivity(AddNorGroupActivity.class.getName());
				this.activity.closeActivity();
				break;
			}

			case R.id.item_second:
			{
				this.activity.closeSoftInput(this.rootView);

				// A network state of 0 shows a toast and stops, so nothing is submitted.
				if (this.activity.getMainApp().getNetworkState().getState() == 0)
				{
					this.activity.showToast(this.activity.getStringRes(R.string.net_is_low_please_wait_and_try));
					break;
				}
				this.submitVerify();
				break;
			}
		}
		// Every item, including unknown ids, is reported as handled.
		return true;
	}

	@Override
	protected void registerBackgroundHandlers()
	{
		this.registerBackgroundHandler(11, new AddNorGroupVerifyHandler(this));
	}
}
