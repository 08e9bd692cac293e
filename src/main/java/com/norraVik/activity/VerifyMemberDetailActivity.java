package com.norraVik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objmgr.list.VerifyMemberManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ReplyData;

/**
 * Detail of one application to join the enterprise, opened from the staff verification list.
 * The application arrives as its id in "key_id"; its data is the one the list loaded. Admit and
 * reject send the same option as the list rows.
 */
public class VerifyMemberDetailActivity extends BaseActivityWithToolBar
{
	/** 0 staff applications (VerifyMemberDetailActivity), 1 friend requests (the friend subclass) */
	protected byte listType = 0;

	private BaseView detailView = null;
	private ReplyData replyData = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(getClass());
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		detailView = BaseView.create(this, R.layout.verify_norgroup_detail);
		showContentView(detailView);
		setTitle(R.string.apply_detail);

		int id = getIntent().getIntExtra("key_id", 0);
		replyData = getMainApp().getVerifyMemberManager().getMemberMap().get(id);
		bindApply();
	}

	private void bindApply()
	{
		View root = detailView.getView();
		TextView nameText = (TextView) root.findViewById(R.id.tv_user_name);
		TextView infoText = (TextView) root.findViewById(R.id.tv_apply_info);
		TextView groupText = (TextView) root.findViewById(R.id.tv_group_name);
		TextView resultText = (TextView) root.findViewById(R.id.tv_res);
		ImageView headImage = (ImageView) root.findViewById(R.id.iv_head);
		Button admitButton = (Button) root.findViewById(R.id.admit);
		Button rejectButton = (Button) root.findViewById(R.id.reject);

		// An application no longer in the loaded list shows an empty page.
		if (replyData == null)
		{
			admitButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			return;
		}

		nameText.setText(replyData.getDisplayName());
		infoText.setText(replyData.getReplyText());
		groupText.setText(replyData.getExtra());
		replyData.loadInto(this, headImage);
		rejectButton.setText(R.string.refused);

		// Mode 2 is an application still waiting for an answer, 0 one admitted (as the list rows).
		boolean pending = replyData.getMode() == 2;
		admitButton.setVisibility(pending ? View.VISIBLE : View.GONE);
		rejectButton.setVisibility(pending ? View.VISIBLE : View.GONE);
		resultText.setText(pending ? "" : getStringRes(replyData.getMode() == 0 ? R.string.admit : R.string.refused));

		admitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendOption((byte) 1);
			}
		});
		rejectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendOption((byte) 0);
			}
		});
	}

	private void sendOption(byte option)
	{
		if (getMainApp().getNetworkState().getState() == 0)
		{
			showToast(getStringRes(R.string.net_error_please_retry_later));
			return;
		}
		VerifyMemberManager verifyData = getMainApp().getVerifyMemberManager();
		verifyData.setListType(listType);
		verifyData.sendVerifyOption(this, replyData, option);
		backAndRelease();
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public boolean hasHeadMenu()
	{
		return false;
	}

	@Override
	public void setupHeadMenuButtons()
	{

	}

	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
	}
}
