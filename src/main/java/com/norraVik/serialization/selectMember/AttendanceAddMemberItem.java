/*
 * Picks members to add to an attendance rule and asks the server to check them before the rule is
 * changed locally. `realConfirm` copies the selection into `mSelectedList` and sends the company
 * id, rule id and parsed member ids. The handler registered for message 44 waits for the
 * sub-command 23 reply. It then checks that the reply matches this company and rule. If the reply
 * lists no ids, the whole selection goes into the current rule at once. Otherwise a dialog lists
 * the reported members and lets the user force-add them or leave them out.
 * `setSelectingDataToAttendanceFG` writes the result and leaves the screen.
 */
package com.norraVik.serialization.selectMember;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

public class AttendanceAddMemberItem extends SelectMemberItemBase {
    /**
     * Placed between entries in the dialog title, so each reported member shows on its own line.
     */
    private static final String NEW_LINE = "<br>";
    /**
     * Follows each entry number, giving titles such as "1. " plus the member's title.
     */
    private static final String COMMA = ". ";

    private List<String> mExistMembers; // 已经添加了的成员
    private HashList<String, ImageViewData> mSelectedList = null; // 弹出对话框前，暂时保存当前选择的列表（为了后面选择是强制添加或是忽略）
    private int mRuleId; // 要操作的考勤组id

    public AttendanceAddMemberItem(int companyIdForSelect, int ruleId, @Nullable List<String> existMembers) {
        mCompanyIdForSelect = companyIdForSelect;
        mExistMembers = existMembers;
        mRuleId = ruleId;

        // The selection limit shrinks by the number of members already in the rule. For example,
        // 20 existing members give 100000 - 20 = 99980.
        mMaxSelectSize = 100000 - (mExistMembers == null ? 0 : mExistMembers.size());

        mIsAbleSelectGroup = false;
        mIsAbleSelectMySelf = true;
        mIsAbleSelectFriend = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG memberFG) {
        super.initSelectMemberFG(memberFG);

        // Existing members start out selected, not disabled, so the user can also deselect them.
        memberFG.addSelectedMembers(mExistMembers);
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selectedList) {
        // The copy is kept so the reply handler can build the final lists after the picker's own
        // selection changes.
        mSelectedList = selectedList.copy();
        AttendancePM attendancePM = AttendancePM.createWithSubCmd(23);
        attendancePM.setParam15(mCompanyIdForSelect);
        attendancePM.setParam42(mRuleId);
        // The count goes in `param48` and the i-th parsed id goes in `indexedParam50(i)`, so the
        // reply can be read back by the same indexes.
        int len = selectedList.size();
        attendancePM.setParam48(len);
        for (int i = 0; i < len; i++) {
            // 此处传真uid
            attendancePM.setIndexedParam50(i, BaseChatObject.parseHashId(selectedList.keyAt(i)));
        }
        mAct.sendMessage(attendancePM);

        // Returns false so the screen stays open while the reply is pending. Leaving happens later
        // through `setSelectingDataToAttendanceFG`, which calls `onBackActivity`.
        return false;
    }

    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity activity) {
        super.registerBackgroundMsgHandler(activity);

        activity.addMessageHandler(44, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                AttendancePM attendancePM = AttendancePM.fromBundle(data);
                switch (attendancePM.getSubCMD()) {
                    case 23:
                        // Replies are ignored unless this activity is in front and `realConfirm`
                        // has already stored a selection.
                        if (activity.isCurrentActivity() && mSelectedList != null) {
                            int state = attendancePM.getResultCode();
                            // A failed result is logged and the reply is not processed further.
                            if (state != 0) {
                                Logger2.error("attendance~", "SelectMemberWithoutGroupFG(onBackGroundMsg) : result is failed result = " + state);
                                return;
                            }

                            // 操作的考勤组是不是当前考勤组
                            int companyId = attendancePM.getParam15();
                            int ruleId = attendancePM.getParam42();
                            if (companyId != mCompanyIdForSelect || ruleId != mRuleId) {
                                return;
                            }

                            // The reply's count is the number of selected members it reports back.
                            // Zero means none were reported, so the full selection is applied
                            // without asking.
                            int len = attendancePM.getParam48();
                            if (len == 0) {
                                setSelectingDataToAttendanceFG(activity, mSelectedList.keys());
                                return;
                            }

                            StringBuilder stringBuilder = new StringBuilder();
                            // Starts as all selected keys. Each reported member is removed from
                            // it, leaving the list used by the ignore button.
                            final LinkedList<String> hashKeyList = mSelectedList.keys();
                            for (int i = 0; i < len; i++) {
                                int traineeId = attendancePM.getIndexedParam50(i);
                                // Rebuilds the hash key from the returned id. The first argument
                                // is 99 when the id equals the enterprise data index, and 0
                                // otherwise, so it matches the key used in the selection.
                                String key = BaseChatObject.makeHashKey(traineeId == activity.getMainApp().getEnterpriseData().getIndex() ? 99 : 0, traineeId);
                                if (i != 0) {
                                    stringBuilder.append(NEW_LINE);
                                }
                                // Example: the user selects A, B and C, and the reply reports only
                                // B. The title becomes "1. " plus B's title, and `hashKeyList`
                                // ends as A and C.
                                stringBuilder.append(String.valueOf(i + 1)).append(COMMA).append(mSelectedList.get(key).getTitle());
                                hashKeyList.remove(key);
                            }
                            // 显示提示的对话框
                            new CommonDialog.CommonDialogBuilder(activity)
                                .setGravity(2)
                                .setMessageRes(R.string.attendance_add_member_notify)
                                .setTitle(stringBuilder.toString())
                                .setButtonOrientation(ButtonOrientation.VERTICAL)
                                .setCancelButton(new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public boolean onButtonClick(CommonDialog dialog) {
                                        // Cancel only returns true and changes no data, so the
                                        // rule keeps its old members and the picker stays open.
                                        return true;
                                    }
                                })
                                .setConfirmButton(R.string.force_put_staff, new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public boolean onButtonClick(CommonDialog dialog) {
                                        // Force-add writes every originally selected key, so in
                                        // the example above A, B and C all go in.
                                        setSelectingDataToAttendanceFG(activity, mSelectedList.keys());
                                        return true;
                                    }
                                })
                                .setNeutralButton(R.string.ignore_staff, new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public boolean onButtonClick(CommonDialog dialog) {
                                        // Ignore writes only the members that were not reported,
                                        // so in the example above A and C go in.
                                        setSelectingDataToAttendanceFG(activity, hashKeyList);
                                        return true;
                                    }
                                })
                                .show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Clears the current rule's member list and refills it in place, so any holder of that same
     * list object sees the change. Then it returns through `onBackActivity`.
     */
    private void setSelectingDataToAttendanceFG(BaseActivity activity, LinkedList<String> memberList) {
        List<String> list = activity.getMainApp().getAttendanceMgr().getCurrentRuleData().getMemberList();
        list.clear();
        list.addAll(memberList);
        onBackActivity();
    }
}
