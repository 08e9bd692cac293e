/*
 * Serves a selection screen opened for a web page that can pick both people and groups, and
 * returns the picks to it as JSON. initSelectMemberFG marks the preselected members,
 * initGetMemberFilter builds recent and search filters from the base class's selection flags, and
 * checkDataValid vets each pick. realConfirm serializes the picks, sends them through
 * ActivityNavigator under the stored key and closes the screen.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.misc.AvatarUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.NumberRangeUtil;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.viewData.ClientCardItem;
import com.norraVik.viewData.DisGroupViewData;
import com.norraVik.viewData.MemberItem;
import com.norraVik.viewData.NormalGroupViewData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSelectMemberContainGroupItem extends SelectMemberItemBase {
	/**
	 * Passed unchanged to sendWebSelectResult as the key of the reply.
	 */
	private String mHashKey = null;
	private List<String> mExistMembers;
	private int mEnterpriseId;

	public WebSelectMemberContainGroupItem(String key, @Nullable List<String> existMembers, int enterpriseId) {
		super();
		mTitleRes = R.string.select_object;
		mHashKey = key;
		mExistMembers = existMembers;
		mEnterpriseId = enterpriseId;
	}

	@Override
	public boolean checkDataValid(HashList<String, MemberItem> map) {
		if (!super.checkDataValid(map)) {
			return false;
		}

		// Stops at the first invalid item, so a single bad pick rejects the whole selection.
		for (MemberItem item : map.getValueList()) {
			if (checkDataValid(item) == false) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean checkDataValid(MemberItem item) {
		// Every item fails while the network is down, so the map version fails too.
		if (mAct.isNetworkAvailable() == false) {
			return false;
		}

		// 0、99：个人；1、3：群
		int type = item.getType();
		switch (type) {
		case 0:
		case 99:
			ClientCardItem friend = (ClientCardItem) item;
			// A person without a digit id is not ready yet: a toast says data is still loading and
			// the pick is refused.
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

		// Types other than the four listed are accepted without checks.
		return true;
	}
	
	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG fg){
		super.initSelectMemberFG(fg);
		if(mExistMembers != null){
			fg.setSelectedMembers(mExistMembers);
		}
	}
	
	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();
		
		Logger2.error("dbg WebSelectMemberContainGroupItem initGetMemberFilter  mCompanyIdForSelect="+mCompanyIdForSelect);
		
		// Friends and company contacts share one switch in the recent filter, but the search
		// filter takes them separately.
		mRecentFilter = SearchFilter.getFilterGetWebSelectRecent(mIsAbleSelectFriend||mIsAbleSelectCompanyContact,mIsAbleSelectNorGroup,mIsAbleSelectDisGroup,mIsAbleSelectCoGroup,mCompanyIdForSelect);
		mSearchFilter = SearchFilter.getSearchFilterWebSelect(mIsAbleSelectFriend,mIsAbleSelectCompanyContact, mIsAbleSelectNorGroup, mIsAbleSelectDisGroup, mIsAbleSelectCoGroup, mIsAbleSelectFullCoGroup,mCompanyIdForSelect);
		mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
	}

	@Override
	public boolean realConfirm(HashList<String, MemberItem> map) {
		JSONArray jArray = null;
		try {
			jArray = new JSONArray();
			for (MemberItem item : map.getValueList()) {
				JSONObject jItem = new JSONObject();
				jItem.put("type", item.getType());
				jItem.put("uid", item.getId());
				//type为0或99时表示个人，如果是个人需要转一层
				if(item.getType() == 0 || item.getType() == 99){
					ClientCardItem clientCard = (ClientCardItem) item;
					jItem.put("name", clientCard.getDisplayName(mEnterpriseId));
					jItem.put("digitId", clientCard.getDigitId());
					// getIntId turns the avatar file name into a number; a missing or malformed
					// name gives 0.
					jItem.put("avatarId", getIntId(clientCard.getAvatarFileName()));
					String url = clientCard.getAvatarUrl();
					jItem.put("avatarUrl", TextUtils.isEmpty(url) ? "" : AvatarUtil.getAvatarFullUrl(url));
				}else{
					jItem.put("name", item.getName());
				}
				jArray.put(jItem);
			}
		} catch (JSONException e) {
		}

		// If a JSONException ends the loop early, the items added before it are still sent; the
		// screen closes here and false is returned.
		ActivityNavigator.sendWebSelectResult(mAct, true, mEnterpriseId, mHashKey, 2, -1, -1, -1, jArray.toString());
		mAct.onBackPressed();
		return false;
	}

	/**
	 * Reads a name of the form number, slash, number, dot, as in 3/17.png: index1 is 1 and index2
	 * is 4, so the id is (3+1)*256 + 17 = 1041. A name that lacks either character yields 0. So
	 * does a name whose first dot is not at least two places after the slash.
	 */
	private int getIntId(String serverId) {
		int id = 0;
		if(!TextUtils.isEmpty(serverId)){
			int index1 = serverId.indexOf("/");
			int index2 = serverId.indexOf(".");
			if(index1 != -1 && index2 != -1 && index1+1 < index2){
				id = (Integer.valueOf(serverId.substring(0, index1))+1)*256;
				id+=Integer.valueOf(serverId.substring(index1+1,index2));
			}
		}
		return id;
	}

}
