/*
 * Serves a web-opened selection limited to people and returns the chosen contacts as JSON. The
 * constructor turns off group and friend selection, and the caller's list is locked in as fixed
 * members. Search uses friend filters scoped to the selected company. Both confirm paths send each
 * contact's toJson output through ActivityNavigator and then close the screen.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.viewData.ClientCardItem;
import com.norraVik.viewData.DisGroupViewData;
import com.norraVik.viewData.MemberItem;
import com.norraVik.viewData.NormalGroupViewData;

import java.util.List;

import org.json.JSONArray;

public class WebSelectMemberWithoutGroupItem extends SelectMemberItemBase {
	private String mHashKey = null;
	private List<String> mExistMembers;
	private int mEnterpriseId;

	public WebSelectMemberWithoutGroupItem(String key, @Nullable List<String> existMembers, int enterpriseId) {
		super();
		mHashKey = key;
		mExistMembers = existMembers;
		mEnterpriseId = enterpriseId;

		mIsAbleSelectGroup = false;
		mIsAbleSelectFriend = false;
	}

	@Override
	public boolean checkDataValid(HashList<String, MemberItem> map) {
		if (!super.checkDataValid(map)) {
			return false;
		}

		// The first item that fails its check rejects the whole selection.
		for (MemberItem item : map.getValueList()) {
			if (checkDataValid(item) == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean checkDataValid(MemberItem item) {
		if (mAct.isNetworkAvailable() == false) {
			return false;
		}

		// 0、99：个人；1、3：群
		int type = item.getType();
		switch (type) {
		case 0:
		case 99:
			ClientCardItem friend = (ClientCardItem) item;
			// A contact with no digit id is still loading; a toast says so and the item is
			// refused.
			if(TextUtils.isEmpty(friend.getDigitId())){
				mAct.showToast(R.string.data_is_initing);
				return false;
			}
			break;
		case 1:
			if(((NormalGroupViewData)item).isUnavailable(mAct)){
				return false;
			}
			break;
		case 3:
			if(((DisGroupViewData)item).isUnavailable(mAct)){
				return false;
			}
			break;
		}

		return true;
	}
	
	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG fg){
		super.initSelectMemberFG(fg);
		if(mExistMembers != null){
			// Existing members go in as fixed members here, not as preselected ones as in the
			// group-capable variant.
			fg.setFixedMembers(mExistMembers);
		}
	}
	
	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();
		
		mRecentFilter = SearchFilter.getFilterGetRecentFriend();
		mSearchFilter = SearchFilter.getSearchFilterFriend();
		mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
		// Search is limited to the company chosen for selection, and the current user appears only
		// when selecting oneself is allowed.
		mSearchFilter.mEnterpriseIdForSearch = mCompanyIdForSelect;
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> map) {
		JSONArray jArray = new JSONArray();
		for (MemberItem item : map.getValueList()) {
			ClientCardItem friend = (ClientCardItem) item;
			// Each contact contributes its toJson object for the stored enterprise id, in map
			// order.
			jArray.put(friend.toJson(mEnterpriseId));
		}

		ActivityNavigator.sendWebSelectResult(mAct, true, mEnterpriseId, mHashKey, 3, -1, -1, -1, jArray.toString());
		mAct.onBackPressed();
		return false;
	}
	
	@Override
	public boolean realConfirmSingle(MemberItem item) {
		ClientCardItem friend = (ClientCardItem) item;
		
		// The single-pick path sends one JSON object rather than an array of one, under the same
		// result code 3.
		ActivityNavigator.sendWebSelectResult(mAct, true, mEnterpriseId, mHashKey, 3, -1, -1, -1, friend.toJson(mEnterpriseId).toString());
		mAct.onBackPressed();
		return false;
	}

}
