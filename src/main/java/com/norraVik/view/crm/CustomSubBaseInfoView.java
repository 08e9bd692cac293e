/*
 * Shows a customer's update time, principal, label, address and description. create attaches the
 * activity; setData then stores the data and calls createView, whose onCreateView looks up the
 * text views and fills them. onResume fills them again. Once clear has set the cleared flag,
 * refreshInfo writes nothing more, because nothing here resets that flag.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.CRMLabelData;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.objmgr.crm.CrmMainManager;

/**
 * 【客户--客户信息】页面
 */
public class CustomSubBaseInfoView extends CustomSubBaseView
{
	private TextView updateTimeView;
	private TextView principalView;
	private TextView labelView;
	private TextView addressView;
	private TextView descriptionView;
	private TextView descriptionHintView;
	private CRMCustomViewData customData;
	/**
	 * Set by clear and never reset here; it stops refreshInfo from writing again.
	 */
	private boolean cleared;

	/** 静态创建函数 */
	public static CustomSubBaseInfoView create(BaseActivity activity, CRMCustomViewData data)
	{
		CustomSubBaseInfoView view = new CustomSubBaseInfoView();
		view.attachActivity(activity);
		view.setData(data);
		return view;
	}

	public CustomSubBaseInfoView()
	{
		setLayoutResId(R.layout.sub_act_custom_base_info);
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);

	}

	private void setData(CRMCustomViewData data)
	{
		customData = data;
		// The data is stored before createView so that the refresh in onCreateView has something
		// to show.
		createView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		updateTimeView = (TextView)this.rootView.findViewById(R.id.tvTime);
		principalView = (TextView)this.rootView.findViewById(R.id.tvPrincipal);
		labelView = (TextView)this.rootView.findViewById(R.id.tvClientLabel);
		addressView = (TextView)this.rootView.findViewById(R.id.tvClientAddress);
		descriptionView = (TextView)this.rootView.findViewById(R.id.tvClientDescription);
		descriptionHintView = (TextView)this.rootView.findViewById(R.id.tvClientDescriptionHint);
		refreshInfo();
		return this.rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger2.wtf("crm~", "CustomSubBaseInfoView,onResume, ");
		refreshInfo();
	}

	public void refreshInfo()
	{
		if (!cleared && customData != null)
		{
			int updateTime = customData.getUpdateTime();
			// A zero or negative time leaves the existing text in place.
			if (updateTime > 0)
			{
				updateTimeView.setText(TimeUtil.formatDateTime(updateTime, activity.getStringRes(R.string.update)));
			}
			CrmMainManager crmManager = this.activity.getMainApp().getCrmManager();
			CRMLabelData labelData = crmManager.getLabel(customData.getCustomLabel());
			
			principalView.setText(customData.getChargeName());
			// An unknown label id shows an empty label.
			labelView.setText(labelData == null ? "" : labelData.getName());
			addressView.setText(customData.getAddress().toString());
			descriptionView.setText(customData.getCustomRemark());
			
			// 按模板字段设置决定是否显示客户描述
			CrmMainManager mgr = this.activity.getMainApp().getCrmManager();
			// The hint view's displayed text is the key looked up in the default model's custom
			// field list. With no matching field, both views keep their current visibility.
			CRMModelFiled filed = mgr.getDefaultModel().getCustomFiledList()
					.get(descriptionHintView.getText().toString());
			if (filed != null)
			{
				if (filed.isDisplay())
				{
					descriptionHintView.setVisibility(View.VISIBLE);
					descriptionView.setVisibility(View.VISIBLE);
				}
				else
				{
					descriptionHintView.setVisibility(View.GONE);
					descriptionView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void clear()
	{
		cleared = true;
		// Only the value fields are blanked; the description hint text and all visibilities are
		// kept.
		updateTimeView.setText("");
		principalView.setText("");
		labelView.setText("");
		addressView.setText("");
		descriptionView.setText("");
	}
}
