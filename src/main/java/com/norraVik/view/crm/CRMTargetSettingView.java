/*
 * Lets the user edit twelve monthly sales targets for the seller selected in the CRM manager and
 * send them off. attachActivity captures the selected id and view data. onCreateView fills the
 * twelve edit fields from the seller's month targets and wires text callbacks that write parsed
 * values into mMonthArrays and refresh the yearly total. The save menu item checks that array and
 * posts it in a CRMFilterMessage with sub-command 44. The listener on message 47 shows the reply
 * hint and leaves the page on success.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objects.crm.SellerTargetData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.SellerTargetItem;
import com.norraVik.widget.CommonEditView;

/**
 * 销售目标设置页面
 */
@ViewLayoutId(R.layout.act_crm_target_setting)
public class CRMTargetSettingView extends BaseView
{
	/**
	 * Month edit field ids in January-to-December order. initViews and the callbacks index
	 * mMonthArrays by the same position, so the month target copy needs at least as many entries
	 * as this array has.
	 */
	private int[] mEdits = new int[]{R.id.cvJanTarget, R.id.cvFebTarget, R.id.cvMarTarget, R.id.cvApiTarget,
			R.id.cvMayTarget, R.id.cvJunTarget, R.id.cvJulTarget, R.id.cvAugTarget,
			R.id.cvSepTarget, R.id.cvOctTarget, R.id.cvNovTarget, R.id.cvDecTarget};
	
	private CommonEditView[] mCommonEditView;	
	private ImageView mImgViewHead;								// 头像
	private TextView mTextViewSellerName;						// 销售名称
	private TextView mTextViewTitle;
	
	/**
	 * Edited in place by the text callbacks: an empty field stores 0, and unparsable text stores
	 * -1 until save rejects it.
	 */
	private double[] mMonthArrays;								// 存放12个月的目标值
	private int mSellerId;										// 当前销售人员的id
	private SellerTargetItem mSellerViewData;					// 当前销售人员
	/**
	 * Stays null until saveTargets builds a request, and the reply handler ignores sub-command 44
	 * replies while it is null.
	 */
	private SellerTargetData mPostedSellerTargetDAta;
	
	/** 静态创建函数 */
	public static CRMTargetSettingView create(BaseActivity activity)
	{
		CRMTargetSettingView view = new CRMTargetSettingView();
		view.attachActivity(activity);
		return view;
	}
	
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Re-attaching the same activity skips this block, so the seller id and view data stay
		// those read on the first attach.
		if (this.activity != activity)
		{			
			super.attachActivity(activity);
			
			CrmMainManager crmMain = this.activity.getMainApp().getCrmManager();
			mSellerId = crmMain.getSelectedId();
			mSellerViewData = crmMain.getViewState();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		initViews();
		bindListeners();
		
		return this.rootView;
	}
	
	
	private void initViews()
	{
		mImgViewHead = (ImageView)this.rootView.findViewById(R.id.ivHead);
		mTextViewSellerName = (TextView)this.rootView.findViewById(R.id.tvName);
		mTextViewTitle = (TextView)this.rootView.findViewById(R.id.tvTitle);
		
		int count = mEdits.length;
		mCommonEditView = new CommonEditView[count];
		
		mMonthArrays = mSellerViewData.getMonthTargetCopy();
		for (int i=0; i < count; i++)
		{
			mCommonEditView[i] = (CommonEditView)this.rootView.findViewById(mEdits[i]);
			mCommonEditView[i].setHint(R.string.input_target_please);
			
			// Only positive months pre-fill their field; zero or negative months stay blank so the
			// hint shows.
			if (mMonthArrays[i] > 0)
			{
				mCommonEditView[i].setEditText(String.valueOf(mMonthArrays[i]));
			}
		}
		
		mTextViewSellerName.setText(mSellerViewData.getTitle());
		
		// Sets the title total once for the pre-filled values, before any edit callback has fired.
		updateTotalTarget();
	}
	
	
	private void bindListeners()
	{	
		mSellerViewData.loadInto(this.activity, mImgViewHead);
		
		for (int i=0; i < mCommonEditView.length; i++)
		{
			// The captured index ties each callback to its own month slot.
			final int j = i;
			final CommonEditView.TextChangedCallback callback = new CommonEditView.TextChangedCallback()
			{
				double value;
				@Override
				public void onContentChanged(String text)
				{
					// 空为0，非法输入记为-1，保存时校验
					if (TextUtils.isEmpty(text))
					{
						value = 0;
					}
					else
					{
						try
						{
							value =  Double.valueOf(text);
						}
						catch (NumberFormatException e)
						{
							value =  -1;
						}
					}	
					
					// For example, "1200" stores 1200.0, a cleared field stores 0 and "12a" stores
					// -1; the total is recomputed after every change.
					mMonthArrays[j] = value;		
					CRMTargetSettingView.this.updateTotalTarget();
				}
			};
			mCommonEditView[i].setOnTextChangedCallback(callback);
		}
	}
	
	
	@Override
	public boolean onKeyEvent(int keyCode)
	{
		// Key events are claimed only when the key code equals the seller id read at attach time.
		return this.mSellerId == keyCode;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			this.activity.backAndRelease();
			break;
			
		case R.id.item_first:
			saveTargets();
			break;
		}
		
		// Returns true for every item, including ids not handled above.
		return true;
	}
	
	
	/**
	 * 保存销售目标
	 */
	private void saveTargets()
	{
		// A single -1 from unparsable input blocks the whole save with a toast, and nothing is
		// sent.
		for (double d : mMonthArrays)
		{
			if (d < 0)
			{
				this.activity.showToastRes(R.string.input_valid_target_please);
				return;
			}
		}
		
		// 隐藏键盘
		for (CommonEditView v : mCommonEditView)
		{
			v.hideKeyboard();
		}
		
		mPostedSellerTargetDAta = new SellerTargetData(this.mSellerViewData.getIndex());
		mPostedSellerTargetDAta.setMonthTargetData(mMonthArrays);
		
		// Sub-command 44 is the same code the reply handler matches under message 47.
		CRMFilterMessage filtermsg = CRMFilterMessage.create(44);
		filtermsg.setValue1(this.mSellerId);
		filtermsg.setSerializable(SellerTargetData.class.getSimpleName(), mPostedSellerTargetDAta);
		this.activity.sendMessage(filtermsg);
	}
	
	
	/**
	 * 计算并更新总的全年销售目标
	 */
	private void updateTotalTarget()
	{
		// Example: months 100, 0, -1 and 50 give 150, because non-positive values are skipped.
		double yearCount = 0;
		
		for (double d : mMonthArrays)
		{
			if (d > 0)
			{
				yearCount += d;
			}
		}
		
		String str = String.format(this.activity.getStringRes(R.string.this_year_all_target_count), yearCount);
		this.mTextViewTitle.setText(str);
	}
	

	@Override
	public void registerMessageHandler()
	{
		this.registerListener(47, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{				
				Bundle bundle = msg.getData();
				CRMFilterMessage filtermsg = CRMFilterMessage.fromBundle(bundle);
				int subCmd = filtermsg.getSubCMD();
				switch (subCmd)
				{
				case 44:
				{
					// Replies that arrive before this page has sent a save are ignored.
					if (mPostedSellerTargetDAta != null)
					{
						String str = filtermsg.getResultHint();
						if (!TextUtils.isEmpty(str))
						{
							activity.showToast(str);
						}
						
						// Only a successful reply closes the page; on failure the user stays and
						// can edit again.
						if (filtermsg.isSuccess())
						{
							activity.backAndRelease();
						}
					}			
				}
				break;
				}
			}
		});
	}
}
