/*
 * Lists the enterprises the user has applied to, using labels kept in the shared UserViewData as
 * the adapter's data. Background replies on channel 41 change that data: sub-command 4 adds the
 * listed ids, 7 updates one label's details, and 14 and 2 each remove one, with 2 also confirming
 * a cancelled application. Each change that reaches the list is followed by notifyDataSetChanged,
 * and onShow checks the label count again to toggle the empty page. Tapping an item opens its
 * details, and the adapter's operate action opens the verification screen for the given id. create
 * attaches the activity before createView, since the adapter is built in attachActivity.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.MainEnterpriseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.cogroup.ApplyGroupAdapter;
import com.norraVik.adapter.cogroup.OnOperateListener;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceGroupData;
import com.norraVik.viewData.UserViewData;

/**
 * 正在申请的企业列表
 */

public class ApplyingEnterpriseView extends BaseView {
	private MainEnterpriseActivity enterpriseActivity = null;
	private RecyclerView enterpriseList = null;
	private RelativeLayout emptyView = null;

	private ApplyGroupAdapter adapter = null;

	public ApplyingEnterpriseView() {
		setLayoutResId(R.layout.act_applying_enterprise);
	}

	public static ApplyingEnterpriseView create(BaseActivity activity) {
		ApplyingEnterpriseView view = new ApplyingEnterpriseView();
		view.attachActivity(activity);
		view.createView();
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.enterpriseActivity = (MainEnterpriseActivity) activity;

		// The adapter is built here so it already exists when onCreateView sets it on the list.
		this.adapter = new ApplyGroupAdapter(this.enterpriseActivity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.enterpriseList = (RecyclerView) this.rootView.findViewById(R.id.rv_enterprise);
		// The empty page uses shared layout ids; only its image and text are set here for this
		// list.
		this.emptyView = (RelativeLayout) this.rootView.findViewById(R.id.noDataPageRl);

		ImageView emptyImg = (ImageView) this.rootView.findViewById(R.id.noDataIv);
		emptyImg.setImageResource(R.drawable.ic_no_enterprise_apply);

		TextView emptyText = (TextView) this.rootView.findViewById(R.id.noDataTextTv);
		emptyText.setText(R.string.no_apply_data);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.enterpriseList.setLayoutManager(linearLayoutManager);
		this.enterpriseList.setAdapter(this.adapter);

		bindItemListeners();

		return rootView;
	}

	@Override
	public void onShow() {
		super.onShow();

		UserViewData user = this.enterpriseActivity.getMainApp().getEnterpriseData();
		if (user != null) {
			user.showHiddenPhoneTip(enterpriseActivity);

			HashList<Integer, AttendanceDayItem> labelMap = user.getLabelMap();
			// The empty page follows the label count; without user data it keeps its previous
			// state.
			if (labelMap.size() > 0) {
				this.emptyView.setVisibility(View.GONE);
			} else {
				this.emptyView.setVisibility(View.VISIBLE);
			}
		}

		// The list is refreshed on every show, even when there is no user data.
		this.adapter.notifyDataSetChanged();
	}

	private void bindItemListeners() {
		adapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				StatisticsHelper.recordEvent(10024, 0);
				UserViewData userViewData = ApplyingEnterpriseView.this.enterpriseActivity.getMainApp().getEnterpriseData();
				// Clicks on positions with no label are ignored; the label's day index and 1 are
				// passed to the detail screen.
				if (userViewData != null && userViewData.getLabelMap().getAt(position) != null) {
					AttendanceDayItem data = userViewData.getLabelMap().getAt(position);
					ActivitySwitcher.openEnterpriseDetail(enterpriseActivity, data.getDayIndex(), 1);
				}
			}

			@Override
			public void onItemLongClick(View v, int position) {

			}
		});

		this.adapter.setOperateListener(new OnOperateListener() {
			@Override
			public void onOperate(int cgid) {
				// The id reported by the adapter is passed unchanged to the verification screen.
				ActivitySwitcher.openApplyEnterpriseVerify(enterpriseActivity, cgid);
			}
		});
	}

	@Override
	protected void registerMessageHandler() {
		registerListener(41, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseInfoRequest pm = EnterpriseInfoRequest.fromBundle(msg.getData());
				UserViewData userData = ApplyingEnterpriseView.this.enterpriseActivity.getMainApp().getEnterpriseData();
				// Without user data no reply can be applied, so every sub-command is skipped.
				if (userData == null) {
					Logger2.error("debugTest", "ApplyingEnterpriseView,EnterprisePM,userViewData is null ");
					return;
				}
				switch (pm.getSubCMD()) {
					// 申请列表
					case 4: {
						// The id array under key "20" is read only when the count in slot 22 is
						// positive, and each id is added as a label. In both branches the
						// phone-hidden flag is set afterward.
						int num = pm.getIntSlot22();
						if (num > 0) {
							int[] values = pm.getIntArray("20");
							for (int value : values) {
								userData.addLabel(value);
							}
							ApplyingEnterpriseView.this.emptyView.setVisibility(View.GONE);
							ApplyingEnterpriseView.this.adapter.notifyDataSetChanged();
						} else {
							ApplyingEnterpriseView.this.emptyView.setVisibility(View.VISIBLE);
						}
						userData.setPhoneHidden(true);
						break;
					}
					case 7:
						// Slot 1 names the label; if it does not exist the reply is dropped and
						// the list is not refreshed.
						AttendanceDayItem item = userData.getLabel(pm.getIntSlot1());
						boolean flag = false;
						if (item != null) {
							item.setSelected(true);
							flag = true;
							// 更新企业
							AttendanceGroupData detail = item.getDetail();
							detail.setCode(pm.getStringSlot4());
							detail.setName(pm.getName());
							detail.setRemark(pm.getStringSlot18());
							detail.setLevel(pm.getIntSlot8());
							detail.setIconUrl(pm.getStringSlot9());
							detail.setSubtitle(pm.getStringSlot10());
							detail.setColorHex(pm.getStringSlot11());
						}
						if (flag) {
							ApplyingEnterpriseView.this.adapter.notifyDataSetChanged();
						}
						break;
					case 14:
						// Removal by the id in slot 1, with no toast.
						userData.removeLabel(pm.getIntSlot1());
						ApplyingEnterpriseView.this.adapter.notifyDataSetChanged();
						break;
					// 撤销申请
					case 2:
						// The same removal as sub-command 14, plus a success toast.
						userData.removeLabel(pm.getIntSlot1());
						ApplyingEnterpriseView.this.enterpriseActivity.showToast(ApplyingEnterpriseView.this.enterpriseActivity.getStringRes(R.string.cancel_apply_enterprise_succeed));
						ApplyingEnterpriseView.this.adapter.notifyDataSetChanged();
						break;
				}
			}
		});
	}

	@Override
	public void onDestroyState() {
		super.onDestroyState();
	}
}
