/*
 * Configures the picker for a web app that may receive both people and groups. Existing members
 * are preselected, and the recent and search filters are rebuilt from the selection flags. On
 * confirm, each chosen item is serialized to JSON, and the web app is reopened with that JSON as
 * its callback payload. realConfirm returns false so the base class skips its own navigation, and
 * the picker is closed with onBackPressed instead.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.UrlEncoder;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.serialization.webShowCallback.WebShowSelectMemberWithGroup;
import com.norraVik.viewData.EnterpriseMemberViewData;
import com.norraVik.viewData.HierarchyViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.SelectMemberViewData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSelectMemberContainGroupItem extends SelectMemberItemBase
{

    private String mHashKey = null;

    private List<String> mExistMembers;
    private int mEnterpriseId;

    public WebSelectMemberContainGroupItem(String hashKey, @Nullable List<String> exist_member_list, int enterpriseId)
    {
        super();
        mTitleRes = R.string.select_object;
        mHashKey = hashKey;
        this.mExistMembers = exist_member_list;
        this.mEnterpriseId = enterpriseId;
    }

    /**
     * The base size and single-select checks come first, then the loop stops at the first item
     * that fails the per-item check.
     */
    @Override
    public boolean checkDataValid(HashList<String, ImageViewData> selecteds)
    {
        if (super.checkDataValid(selecteds))
        {
            for (ImageViewData item : selecteds.values())
            {
                if (checkDataValid(item) == false)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean checkDataValid(ImageViewData data)
    {
        // The network is checked again for every item, in addition to the check already made in
        // confirm.
        if (mAct.getMainApp().checkNetworkAvailable(true) == false)
        {
            return false;
        }
        switch (data.getType())
        {
            case 0:
            case 99:
                // Types 0 and 99 are read as SelectMemberViewData; one with an empty digit id is
                // refused with the data_is_initing toast.
                if (TextUtils.isEmpty(((SelectMemberViewData)data).getDigitId()))
                {
                    this.mAct.showToastRes(R.string.data_is_initing);
                    return false;
                }
                break;
            case 1:
                if (((EnterpriseMemberViewData)data).checkEnterpriseNotFrozen(mAct))
                {
                    return false;
                }
                break;
            case 3:
                if (((HierarchyViewData)data).isTargetAllowed(mAct))
                {
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg)
    {
        super.initSelectMemberFG(fg);
        if (null != this.mExistMembers)
        {
            fg.addSelectedMembers(this.mExistMembers);
        }
    }

    @Override
    protected void initGetMemberFilter()
    {
        super.initGetMemberFilter();
        Logger2.error("dev WebSelectMemberContainGroupItem initGetMemberFilter  mCompanyIdForSelect="
                + mCompanyIdForSelect);
        // The flags are read only here, so they must be set before initSelectMemberFG. The recent
        // filter takes friend and company-contact as one combined flag, while the search filter
        // takes them separately plus the full company-group flag.
        this.mRecentFilter =
            SearchFilter.getFilterGetWebSelectRecent(this.mIsAbleSelectFriend
                || this.mIsAbleSelectCompanyContact, this.mIsAbleSelectNorGroup,
                this.mIsAbleSelectDisGroup, this.mIsAbleSelectCoGroup, this.mCompanyIdForSelect);
        this.mSearchFilter =
            SearchFilter.getSearchFilterWebSelect(this.mIsAbleSelectFriend, this.mIsAbleSelectCompanyContact,
                this.mIsAbleSelectNorGroup, this.mIsAbleSelectDisGroup, this.mIsAbleSelectCoGroup, this.mIsAbleSelectFullCoGroup, this.mCompanyIdForSelect);
        this.mSearchFilter.mIsAcceptUser = this.mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selecteds)
    {
        // If put throws, the catch keeps the array with the objects completed so far, and that
        // partial JSON is still sent.
        JSONArray jsons = null;
        try
        {
            jsons = new JSONArray();
            for (ImageViewData selected : selecteds.values())
            {
                JSONObject obj = new JSONObject();
                obj.put("type", selected.getType());
                obj.put("uid", selected.getIndex());
                // People of types 0 and 99 carry name, a fixed version 1, digit id, a numeric
                // avatar id and the URL-encoded avatar file name or an empty string. Every other
                // type carries only its title as name.
                if (ValueUtil.contains(selected.getType(), new int[]{0, 99}))
                {
                    SelectMemberViewData smvd = (SelectMemberViewData)selected;
                    obj.put("name", smvd.getPlainName(mEnterpriseId));
                    obj.put("version", 1);
                    obj.put("digitId", smvd.getDigitId());
                    obj.put("avatarId", getIntId(smvd.getFilePath()));
                    String avatarUrl = smvd.getFileName();
                    avatarUrl = TextUtils.isEmpty(avatarUrl) ? "" : UrlEncoder.encodeUrl(avatarUrl);
                    obj.put("avatarUrl", avatarUrl);

                }
                else
                {
                    obj.put("name", selected.getTitle());
                }
                jsons.put(obj);
            }
        }
        catch (JSONException ignored)
        {
        }
        ActivitySwitcher.openWebAppWithCallback(mAct, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowSelectMemberWithGroup(jsons.toString()));
        mAct.onBackPressed();
        return false;
    }

    // 头像路径形如 "x/y.ext"，换算为 (x + 1) * 256 + y
    private int getIntId(String avatarId)
    {
        int nAvatarId = 0;
        if (!TextUtils.isEmpty(avatarId))
        {
            int startIndex = avatarId.indexOf("/");
            int lastIndex = avatarId.indexOf(".");

            // Returns 0 when the slash or the first dot is missing, or when the first dot does not
            // come after the slash with at least one character between them.
            if (startIndex == -1 || lastIndex == -1 || startIndex + 1 >= lastIndex)
            {
                return nAvatarId;
            }
            int firstStr = Integer.valueOf(avatarId.substring(0, startIndex));
            int lastStr = Integer.valueOf(avatarId.substring(startIndex + 1, lastIndex));

            // Example: "3/17.png" splits into 3 and 17, giving (3 + 1) * 256 + 17 = 1041.
            nAvatarId = (firstStr + 1) * 256 + lastStr;
        }
        return nAvatarId;
    }
}
