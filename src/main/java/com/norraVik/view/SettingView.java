/*
 * Shows the settings menu. Each row click records a statistics event (the privacy row records
 * none) and opens a screen through ActivitySwitcher, while the exit button offers a logout that
 * either keeps or deletes local data before returning to login. New-version state is shared
 * through the main app's StateHolder: the listener for message 17 writes it and badges the about
 * row, and onShow reads it back to badge the row again.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SettingActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.StateHolder;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 系统设置界面的view
 */
@SuppressLint("ValidFragment")
public class SettingView extends BaseView implements View.OnClickListener
{
	/**
	 * Typed reference to the hosting activity, assigned in attachActivity and used to open every
	 * target screen.
	 */
	private SettingActivity settingActivity;
	private CommonViewRL cvOwnedBusiness;
	private CommonViewRL cvNewMsgNotify;
	private CommonViewRL cvPrivacy;
	private CommonViewRL cvCommon;
	private CommonViewRL cvAboutDuoyiyun;
	private Button btnExitLogin;

	/**
	 * 一个默认的构造函数 把布局的文件传入
	 */
	public SettingView()
	{
		this.settingActivity = null;
		this.cvOwnedBusiness = null;
		this.cvNewMsgNotify = null;
		this.cvPrivacy = null;
		this.cvCommon = null;
		this.cvAboutDuoyiyun = null;
		this.btnExitLogin = null;

		setLayoutResId(R.layout.setting);
	}

	public static SettingView create(BaseActivity _act)
	{
		SettingView view = new SettingView();
		view.attachActivity(_act);
		return view;
	}

	/**
	 * 这是一个承接Activity传进view 的方法
	 * 
	 * @param _act 传递过来的activity
	 */
	@Override
	public void attachActivity(BaseActivity _act)
	{
		// Attaching the same activity again does nothing; a different one must be a
		// SettingActivity or the cast throws.
		if (this.settingActivity != _act)
		{
			super.attachActivity(_act);
			this.settingActivity = (SettingActivity)_act;
		}
	}

	/**
	 * setting的onCreateView方法
	 * 
	 * @param _i 传递inflater
	 * @param _vg 传递viewGroup
	 * @param _b 传递bundle
	 * @return 返回View
	 */
	@Override
	public View onCreateView(LayoutInflater _i, ViewGroup _vg, Bundle _b)
	{
		super.onCreateView(_i, _vg, _b);

		this.cvOwnedBusiness = (CommonViewRL)this.rootView.findViewById(R.id.cvOwnedBusiness);
		this.cvNewMsgNotify = (CommonViewRL)this.rootView.findViewById(R.id.cvNewMsgNotify);
		this.cvPrivacy = (CommonViewRL)this.rootView.findViewById(R.id.cvPrivacy);
		this.cvCommon = (CommonViewRL)this.rootView.findViewById(R.id.cvCommon);
		this.cvAboutDuoyiyun = (CommonViewRL)this.rootView.findViewById(R.id.cvAboutZallaRixYun);
		this.btnExitLogin = (Button)this.rootView.findViewById(R.id.btn_exit_login);

		// Every row and the exit button share this view as listener, and onClick tells them apart.
		this.cvOwnedBusiness.setOnClickListener(this);
		this.cvNewMsgNotify.setOnClickListener(this);
		this.cvCommon.setOnClickListener(this);
		this.cvAboutDuoyiyun.setOnClickListener(this);
		this.btnExitLogin.setOnClickListener(this);
		this.cvPrivacy.setOnClickListener(this);

		return this.rootView;
	}

	/**
	 * 点击事件的监听
	 * 
	 * @param _v 传递view
	 */
	@Override
	public void onClick(View _v)
	{
		// Matching is by reference to the stored rows, so it only works after onCreateView has
		// filled these fields.
		if (_v == this.cvOwnedBusiness)
		{
			StatisticsHelper.recordEvent(10014, 0);
			ActivitySwitcher.openSecurityManagement(this.settingActivity);

		}
		else if (_v == this.cvNewMsgNotify)
		{
			StatisticsHelper.recordEvent(10013, 0);
			ActivitySwitcher.openMsgPromptSetting(this.settingActivity);

		}
		else if (_v == this.cvPrivacy)
		{
			ActivitySwitcher.openPrivacySetting(this.settingActivity);
			
		}
		else if (_v == this.cvCommon)
		{
			StatisticsHelper.recordEvent(10012, 0);
			ActivitySwitcher.openCommonSetting(this.settingActivity);
		}
		else if (_v == this.cvAboutDuoyiyun)
		{
			StatisticsHelper.recordEvent(10011, 0);
			ActivitySwitcher.openAbout(this.settingActivity);
		}
		else if (_v == this.btnExitLogin)
		{
			// 注销点击界面

			new CommonDialog.CommonDialogBuilder(this.settingActivity).setGravity(2).setMessageRes(R.string.login_out).setTitleRes(R.string.logout_not_to_receive_new_msg).setButtonOrientation(ButtonOrientation.VERTICAL)
					.setConfirmButton(R.string.logout_current_account_without_deleting, R.color.red, new CommonDialog.OnButtonClickListener()
					{
						@Override
						public boolean onButtonClick(CommonDialog dialog)
						{
							// 保留本地文件
							StatisticsHelper.recordEvent(10010, 0);
							// Keeping local data is the confirm button; both buttons run their
							// logout call first and only then call backToLogin.
							SettingView.this.activity.getMainApp().logoutKeepLocalData();
							// 进入登录界面
							SettingView.this.activity.getMainApp().backToLogin(SettingView.this.activity);
							return true;
						}
					}).setCancelButton(R.string.logout_current_account_with_deleting, R.color.red, new CommonDialog.OnButtonClickListener()
					{
						@Override
						public boolean onButtonClick(CommonDialog dialog)
						{
							// 删除本地文件
							StatisticsHelper.recordEvent(10009, 0);
							// The deleting choice sits on the cancel button and records event
							// 10009, not 10010.
							SettingView.this.activity.getMainApp().logoutDeleteLocalData();
							// 进入登录界面
							SettingView.this.activity.getMainApp().backToLogin(SettingView.this.activity);
							return true;
						}
					}).show();
		}
	}

	/**
	 * 这个是展示信息在前面小红点的事件
	 */
	@Override
	public void onShow()
	{
		// The badge is set whenever the view is shown while isActive is true, so it returns after
		// the view is rebuilt; nothing here ever clears it.
		if (this.settingActivity.getMainApp().getStateHolder().isActive() == true)
		{
			this.cvAboutDuoyiyun.setRedPointText(R.string.new_version);
		}
	}

	/**
	 * 注册一个消息的监听
	 */
	@Override
	protected void registerMessageHandler()
	{
		this.registerListener(17, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				FileProgressMessage progressMsg = FileProgressMessage.fromBundle(msg.getData());
				StateHolder holder = SettingView.this.settingActivity.getMainApp().getStateHolder();
				// Sub-command 0 stores state 1 and a text, sub-command 1 stores state 2; both
				// badge the about row, and other sub-commands are ignored.
				switch (progressMsg.getSubCMD())
				{
					case 0:
						// 有新的版本
					{
						// The value from getFilePath is what the holder keeps as its text.
						String toastMsg = progressMsg.getFilePath();
						holder.setState(1);
						holder.setText(toastMsg);
						SettingView.this.cvAboutDuoyiyun.setRedPointText(R.string.new_version);
					}
						break;

					case 1:
						holder.setState(2);
						SettingView.this.cvAboutDuoyiyun.setRedPointText(R.string.new_version);
						break;

					default:
						break;
				}

			}
		});
	}

}
