/*
 * Passes the selected chats to the app's contact SDK as one JSON string so it can share a client
 * name card; no chat packets are sent from here. The base class shows the confirm dialog. On
 * confirm, transmit builds the JSON from the selection with getJsonStr and passes it on. The
 * member filters are set so that the user's own device is not offered as a target.
 */
package com.norraVik.serialization.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.SelectMemberViewData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareClientNameCardItem extends TransponderItemBase{

    public ShareClientNameCardItem() {
        this.mTitleRes = R.string.select_share_object;
    }

    @Override
    protected void initGetMemberFilter() {
        // The super call must come first. The base version replaces both filters with new objects,
        // so a flag set before it would be lost.
        super.initGetMemberFilter();
        this.mRecentFilter.mIsAcceptMyDevice = false;
        this.mSearchFilter.mIsAcceptMyDevice = false;
    }

    @Override
    protected boolean transmit(HashList<String, ImageViewData> members) {
        // Always returns true, so the success toast shows and the screen moves on whatever the
        // manager does with the string.
        // ContactSDK.share hands the target list to the contact SDK, which shares the card from the
        // activity registered through startShareFromContact.
        mAct.getMainApp().getContactSdk().share(getJsonStr(members));
        return true;
    }

    @Override
    public void onBackActivity() {
        super.onBackActivity();
    }

    @Override
    protected void initDialog() {
        // The dialog title is only the resource text. No name is appended, unlike the friend and
        // group cards.
        this.mDialogStr = this.mAct.getStringRes(R.string.transmit_crmnamecard);
        this.mSuccessToastStr = this.mAct.getStringRes(R.string.errcode_success);
    }

    /**
     * Sorts the members by view type into four arrays, under the keys frd, dis, eg and ng. For
     * example, a friend with index 7 plus a type-2 group gives frd [7], dis [that group's hash
     * id], and eg and ng empty. A null or empty selection returns an empty string, not an object
     * with empty arrays. If a put throws, whatever was built so far is still returned.
     */
    private String getJsonStr(HashList<String, ImageViewData> members) {
        if(members == null || members.size() == 0){
            return "";
        }

        JSONObject jsonStr = new JSONObject();
        try {
            JSONArray frdList = new JSONArray();
            JSONArray disList = new JSONArray();
            JSONArray egList = new JSONArray();
            JSONArray ngList = new JSONArray();

            for(ImageViewData data: members.values()){
                // The hash id is parsed for every member, but friends store their index instead.
                // Types other than 0 to 3 fall through the switch and are left out.
                int hashId = BaseChatObject.parseHashId(data.getKey());
                switch (data.getType()) {
                    case 0: //friendList
                        // A type-0 entry that is not a SelectMemberViewData is only logged and is
                        // not added to frd.
                        if (data instanceof SelectMemberViewData) {
                            frdList.put(((SelectMemberViewData) data).getIndex());
                        } else {
                            Logger2.error("selectMember", "ShareClientNameCardItem CastException");
                        }
                        break;
                    case 1: //nor group
                        ngList.put(hashId);
                        break;
                    case 2: //discussion group
                        disList.put(hashId);
                        break;
                    case 3: //Enterprise group
                        egList.put(hashId);
                        break;
                }
            }
            jsonStr.put("frd", frdList);
            jsonStr.put("dis", disList);
            jsonStr.put("eg", egList);
            jsonStr.put("ng", ngList);
        } catch (Exception e) {
        }

        return jsonStr.toString();

    }

}
