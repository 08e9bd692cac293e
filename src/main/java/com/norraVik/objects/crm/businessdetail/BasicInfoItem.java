/*
 * Shows the basic fields of a business item. `initViews` finds six views: update time, follower,
 * sale amount, sale time, attachment and remark. It also wires the attachment click. `bindData`
 * then fills these views from `businessItem` and hides any field the default model marks as not
 * displayed.
 */
package com.norraVik.objects.crm.businessdetail;

import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;
import com.norraVik.widget.CommonTitleTextView;

import java.lang.ref.WeakReference;

public class BasicInfoItem extends BaseDetailItem {
	private TextView updateTimeView = null;
	private CommonTitleTextView followNameView;
	private CommonTitleTextView saleAmountView;
	private CommonTitleTextView saleTimeView;
	private CommonTitleTextView attachView = null;
	private CommonTitleTextView remarkView;

	public BasicInfoItem(BaseActivity baseContext) {
		super(baseContext);

		layoutResId = R.layout.crm_business_detail_item;
	}

	@Override
	protected void initViews() {
		updateTimeView = (TextView) rootView.findViewById(R.id.updateTimeTv);
		followNameView = (CommonTitleTextView) rootView.findViewById(R.id.followNameCTTV);
		saleAmountView = (CommonTitleTextView) rootView.findViewById(R.id.saleAmountCTTV);
		saleTimeView = (CommonTitleTextView) rootView.findViewById(R.id.saleTimeCTTV);
		attachView = (CommonTitleTextView) rootView.findViewById(R.id.attachCTTV);
		remarkView = (CommonTitleTextView) rootView.findViewById(R.id.remarkCTTV);
		this.setupAttachClick();
	}

	@Override
	protected void bindData() {
		// `formatDateTime` gets the update label here and null for the sale time below.
		updateTimeView.setText(TimeUtil.formatDateTime(businessItem.getUpdateTime(), activity.getStringRes(R.string.update)));
		followNameView.setContent(businessItem.getFollowPersonName(), R.string.no_have);
		saleAmountView.setContent(businessItem.getPredictSaleNum(), R.string.no_have);
		// This passes 0 as the empty-value resource, where the other fields pass
		// `R.string.no_have`.
		saleTimeView.setContent(TimeUtil.formatDateTime(businessItem.getPredictDealTime(), null), 0);
		remarkView.setContent(businessItem.getRemark(), R.string.no_have);
		attachView.setContent(businessItem.getCommonAttach().getAttachHintStr(
				new WeakReference<>(activity)), R.string.no_have);

		// This runs after every `setContent`. Visibility comes from the default model's business
		// field list, matched by each view's title with colons stripped.
		setFieldVisibility(activity.getMainApp().getCrmManager().getDefaultModel().getBusinessFiledList(), followNameView, saleAmountView, saleTimeView,attachView, remarkView);
	}

	private void setupAttachClick() {
		attachView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `businessItem` is read when the click happens, so it opens the attachment of the
				// item bound most recently.
				ActivitySwitcher.openCommonAttach(activity, businessItem.getCommonAttach(), 1);
			}
		});
	}

}
