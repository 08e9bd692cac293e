/*
 * Lists the charge men of the selected CRM enterprise and lets the user pick one or several, then
 * hands the choice to a SelectChargeManBase. attachActivity seeds the selected set from the CRM
 * manager's label names. onCreateView needs setSelector to have been called, since the adapter,
 * the title visibility and the click handling all read the selector. onShow requests the list with
 * sub-command 26; listener 47 fills chargeMen from the reply, and listener 2 applies avatar
 * updates. Every entry comes from one uid-keyed cache, so a row and its selected copy are the same
 * object and one update reaches both.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.crm.CRMSelectChargeManActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.crm.CRMChargeManAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.objects.crm.selectChargeMan.SelectChargeManBase;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AvatarViewData;

@ViewLayoutId(R.layout.act_select_charge_man)
public class CRMSelectChargeManView extends BaseView {
	private RecyclerView chargeManList;
	private CRMChargeManAdapter chargeManAdapter;
	/**
	 * Cache keyed by uid; getOrCreateChargeMan reuses entries, so repeated replies never create a
	 * second AvatarViewData for the same user.
	 */
	private SparseArray<AvatarViewData> chargeManCache;
	private HashList<String, AvatarViewData> chargeMen;
	/**
	 * Current picks keyed by AvatarViewData key; the activity receives this same map through
	 * setItems.
	 */
	private HashList<String, AvatarViewData> selectedChargeMen;

	private int enterpriseId;
	private int currentUserId;
	private SelectChargeManBase selector;

	public static CRMSelectChargeManView create(CRMSelectChargeManActivity activity) {
		CRMSelectChargeManView chargeManView = new CRMSelectChargeManView();
		chargeManView.attachActivity(activity);
		return chargeManView;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		enterpriseId = this.activity.getMainApp().getCrmManager().getSelectedId();
		currentUserId = this.activity.getMainApp().getEnterpriseData().getIndex();
		chargeManCache = new SparseArray<>();
		chargeMen = new HashList<>();
		selectedChargeMen = new HashList<>();

		// Preselects the entries in getLabelNames(false) and creates their cache entries, so later
		// list rows for the same uid share these objects.
		SparseArray<String> selectedMap = this.activity.getMainApp().getCrmManager().getLabelNames(false);
		if (selectedMap != null) {
			int selectedLabelSize = selectedMap.size();
			for (int i = 0; i < selectedLabelSize; i++) {
				AvatarViewData avatarViewData = getOrCreateChargeMan(selectedMap.keyAt(i), selectedMap.valueAt(i));
				selectedChargeMen.append(avatarViewData.getKey(), avatarViewData);
			}
		}

	}

	public void setSelector(SelectChargeManBase selector) {
		this.selector = selector;
	}

	@Override
	public boolean onKeyEvent(int enterpriseId) {
		return this.enterpriseId == enterpriseId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		chargeManList = (RecyclerView) rootView.findViewById(R.id.rvChargeManList);
		// The selector must be non-null here, so setSelector has to be called before the view is
		// created.
		chargeManAdapter = new CRMChargeManAdapter(activity, selector, chargeMen, selectedChargeMen);
		chargeManList.setLayoutManager(new LinearLayoutManager(activity));
		chargeManList.setAdapter(chargeManAdapter);
		((CRMSelectChargeManActivity)activity).setSecondTitleVisible(!selector.isSingleSelect());
		((CRMSelectChargeManActivity) activity).setItems(selectedChargeMen);
		bindListeners();
		return rootView;
	}

	private void bindListeners() {
		chargeManAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				AvatarViewData viewData = chargeMen.getAt(position);
				if (viewData != null) {
					// Single select finishes at once with only the tapped person; multi select
					// toggles membership and refreshes just that row.
					if (selector.isSingleSelect()) {
						SparseArray<String> labelNames = activity.getMainApp().getCrmManager().getLabelNames(true);
						labelNames.clear();
						labelNames.put(viewData.getIndex(), viewData.getTitle());
						selector.done(activity, labelNames);
					} else {
						String key = viewData.getKey();
						if (selectedChargeMen.containsKey(key)) {
							selectedChargeMen.remove(key);
						} else {
							selectedChargeMen.append(key, viewData);
						}
						chargeManAdapter.notifyItemChanged(position);
						((CRMSelectChargeManActivity) activity).isSwitchingOutOfApp();
						((CRMSelectChargeManActivity) activity).resetSearch();
					}
				}
			}

			@Override
			public void onItemLongClick(View v, int position) {

			}
		});

		((CRMSelectChargeManActivity) activity).setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared label map is cleared and refilled with the index and title of every
				// selected entry, then passed to the selector.
				SparseArray<String> labelNames = activity.getMainApp().getCrmManager().getLabelNames(true);
				labelNames.clear();
				for (AvatarViewData viewData : selectedChargeMen.values()) {
					labelNames.put(viewData.getIndex(), viewData.getTitle());
				}
				selector.done(activity, labelNames);
			}
		});
	}

	@Override
	public void onShow() {
		if (isVisibleState()) {
			// 26: request charge man list
			CRMFilterMessage msg = CRMFilterMessage.create(26);
			// Every visible showing requests the list again, and the 26 handler rebuilds it from
			// empty.
			msg.setValue1(enterpriseId);
			activity.sendMessage(msg);
		}
	}

	/**
	 * 从缓存获取或创建负责人数据，并更新其名称
	 *
	 * @param uid      用户ID
	 * @param userName 用户名
	 */
	private AvatarViewData getOrCreateChargeMan(int uid, String userName) {
		// For example, a uid equal to currentUserId gets head flag 99, uid 1 gets the fixed image
		// and is paused, and any other uid gets flag 0. The title is reset even for cached
		// entries, so the latest name shows.
		AvatarViewData viewData = chargeManCache.get(uid);
		if (viewData == null) {
			// 99 marks the current user
			int headFlag = uid == currentUserId ? 99 : 0;
			viewData = new AvatarViewData(headFlag, uid);
			// uid 1 is the public custom entry
			if (uid == 1) {
				viewData.setFilePath("1/000.jpg");
				viewData.setPaused(true);
			}
			chargeManCache.put(uid, viewData);
		}
		viewData.setTitle(userName);
		return viewData;
	}

	@Override
	protected void registerMessageHandler() {
		registerListener(47, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				CRMFilterMessage crmMessage = CRMFilterMessage.fromBundle(msg.getData());
				switch (crmMessage.getSubCMD()) {
					case 26:
						int count = crmMessage.getItemCount();
						// Clearing first makes each reply replace the list rather than extend it;
						// when allowed, the public entry becomes the first row.
						chargeMen.clear();
						if (selector.isAbleCommonCustom()) {
							AvatarViewData viewData = getOrCreateChargeMan(1,
									activity.getStringRes(R.string.public_custom));
							chargeMen.append(viewData.getKey(), viewData);
						}
						for (int i = 0; i < count; i++) {
							// Each person arrives under the keys uid0 and user_name0, then uid1
							// and user_name1, and so on.
							int uid = crmMessage.getInt("uid" + i);
							String userName = crmMessage.getString("user_name" + i);
							AvatarViewData avatarViewData = getOrCreateChargeMan(uid, userName);
							chargeMen.append(avatarViewData.getKey(), avatarViewData);
						}
						chargeManAdapter.notifyDataSetChanged();
						break;
				}
			}
		});

		registerListener(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ItemListMessage itemMsg = ItemListMessage.fromBundle(msg.getData());
				switch (itemMsg.getSubCMD())  {
					case 3:
						// avatar updates for cached charge men
						int avatarCount = itemMsg.getCount();
						for (int i = 0; i < avatarCount; i++) {
							String key = itemMsg.getText(i);
							int uid = itemMsg.getMeasureHeight(i);
							// Only users already in the cache are updated; other uids are skipped.
							AvatarViewData viewData = chargeManCache.get(uid);
							if (viewData == null) {
								continue;
							}

							// The measured width carries the head flag; only flags 0 and 99, the
							// two values set by getOrCreateChargeMan, update the image fields.
							switch (itemMsg.getMeasuredWidth(i)) {
								case 0:
								case 99:
									viewData.setFilePath(itemMsg.getThumbnail(i));
									viewData.setThumbPath(itemMsg.getAuthor(i));
									viewData.setFileName(itemMsg.getDescription(i));
									viewData.setCustomText(itemMsg.getTag(i));
									viewData.setPaused(true);
									break;
								default:
									break;
							}

							// The row is found by key, so the item refreshes wherever it sits in
							// chargeMen.
							int index = chargeMen.indexOfKey(key);
							if (index >= 0) {
								chargeManAdapter.notifyItemChanged(index);
							}
							if (selectedChargeMen.containsKey(key)) {
								((CRMSelectChargeManActivity) activity).isSwitchingOutOfApp();
							}
						}
						break;
				}
			}
		});
	}
}
