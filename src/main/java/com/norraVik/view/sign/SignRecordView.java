/*
 * Entry screen with two rows for the company id stored by setCompanyId: one opens the department
 * sign records after an admin-rights check, the other opens the current user's own records. Both
 * rows show a toast instead of opening anything when the data they need is not ready.
 */
package com.norraVik.view.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.sign.SignRecordActivity;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;

public class SignRecordView extends BaseView
{
	private SignRecordActivity activity = null;

	private RelativeLayout departmentLayout = null;
	private RelativeLayout myLayout = null;

	/**
	 * -1 means no company was set; the department row refuses to act until setCompanyId stores
	 * another value.
	 */
	private int companyId = -1;

	public SignRecordView()
	{
		this.setLayoutResId(R.layout.sign_record);
	}

	public static SignRecordView createView(BaseActivity pActivity)
	{
		SignRecordView view = new SignRecordView();
		view.attachActivity(pActivity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity pActivity)
	{
		this.activity = (SignRecordActivity) pActivity;
		super.attachActivity(pActivity);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
	{
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);

		this.departmentLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_read_department_sign_record);
		this.myLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_read_my_sign_record);

		this.setClickListeners();

		return this.rootView;
	}

	public void setCompanyId(int pCompanyId)
	{
		this.companyId = pCompanyId;
	}

	@Override
	public boolean matchesEnterprise(int pCompanyId)
	{
		return (this.companyId == pCompanyId);
	}

	// ============================================================================

	private void setClickListeners()
	{
		// 查看部门签到记录
		this.departmentLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				if (companyId == -1)
				{
					activity.showToast(activity.getStringRes(R.string.enterprise_data_error_exit_and_try_again));
				}
				else
				{
					// The admin index picks the case: -1 shows a toast and requests the group info
					// again, 0 shows a no-permission toast, above 0 opens the department records;
					// any value below -1 matches no branch and does nothing.
					int role = activity.getMainApp().getGroupListManager().getAdminIndex(companyId);

					if (role == -1)
					{
						activity.showToast(activity.getStringRes(R.string.data_not_init));

						// 权限数据未初始化，重新请求
						GroupInfoRequest msg = GroupInfoRequest.ofSubCmd(14);
						msg.setEnterpriseIdOf(0, companyId);
						activity.sendMessage(msg);
					}
					else if (role == 0)
					{
						activity.showToast(activity.getStringRes(R.string.not_have_limit_to_read_derecord));
					}
					else if (role > 0)
					{
						// 跳转到部门记录
						ActivitySwitcher.openSignReadDeRecord(activity, companyId);
					}
				}
			}
		});

		// 查看我的签到记录
		this.myLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				UserViewData user = activity.getMainApp().getEnterpriseData();

				// While the app has no enterprise data only a loading toast shows; otherwise the
				// record opens for that data's key and the stored companyId.
				if(user == null) {
					activity.showToast(activity.getStringRes(R.string.msg_loading_please_hold_on));
				} else {
					// 跳转到我的记录
					ActivitySwitcher.openSignReadUserRecordDefaultDate(activity, user.getKey(), companyId);
				}
			}
		});
	}

	// ============================================================================

	@Override
	public void onShow()
	{
		super.onShow();
	}
}
