/*
 * Shares a CRM name card with the picked contacts and groups, and hides own devices from both
 * filters. transmit hands getJsonStr's output to the app's name card sender. onBackActivity
 * returns to the activity that opened this screen.
 */
package com.norraVik.objects.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.ObjectKeyConverter;
import com.norraVik.viewData.ClientCardItem;
import com.norraVik.viewData.MemberItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareClientNameCardItem extends TransponderItemBase {
	public ShareClientNameCardItem() {
		mTitleRes = R.string.select_share_object;
	}

	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();

		// 转发的时候，屏蔽设备
		mRecentFilter.mIsAcceptMyDevice = false;
		mSearchFilter.mIsAcceptMyDevice = false;
	}

	@Override
	protected boolean transmit(HashList<String, MemberItem> map) {
		mAct.getMainApp().getCrmNameCardSender().share(getJsonStr(map));
		return true;
	}

	@Override
	public void onBackActivity() {
		mAct.getMainApp().getActivityTracker().backTo(mAct.getPreActivityId());
	}

	@Override
	protected void initDialog() {
		mDialogStr = mAct.getStringRes(R.string.transmit_crmnamecard);
		mSuccessToastStr = mAct.getStringRes(R.string.errcode_success);
	}

	private String getJsonStr(HashList<String, MemberItem> shareItemMap) {
		String json = "";
		// A null or empty map gives an empty string instead of JSON.
		if (shareItemMap != null && shareItemMap.size() != 0) {
			JSONObject obj = new JSONObject();
			try {
				JSONArray frd = new JSONArray();
				JSONArray dis = new JSONArray();
				JSONArray eg = new JSONArray();
				JSONArray ng = new JSONArray();
				for (MemberItem item : shareItemMap.getValueList()) {
					int id = ObjectKeyConverter.getId(item.getHashKey());
					// Type 0 goes to frd as the contact's numeric digit id, 1 to ng, 2 to dis and
					// 3 to eg; each group is added by the id taken from its hash key. Other types
					// are left out.
					switch (item.getType()) {
					case 0:
						if (item instanceof ClientCardItem) {
							ClientCardItem myFriend = (ClientCardItem) item;
							frd.put(Integer.valueOf(myFriend.getDigitId()));
						} else {
							Logger2.debug("selectMember", "ShareClientNameCardItem CastException");
						}
						break;
					case 1:
						ng.put(id);
						break;
					case 2:
						dis.put(id);
						break;
					case 3:
						eg.put(id);
						break;
					}
				}
				obj.put("frd", frd);
				obj.put("dis", dis);
				obj.put("eg", eg);
				obj.put("ng", ng);
			} catch (Exception e) {
			}
			json = obj.toString();
		}
		return json;
	}
}
