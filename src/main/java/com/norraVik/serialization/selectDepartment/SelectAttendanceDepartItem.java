/*
 * Lets the user pick departments for the attendance rule currently being edited, asking the server
 * first whether any of them conflict with other rules. clickDone sends the selected ids. The
 * handler for message 44 then either assigns them directly or builds a filtered list and resolves
 * a display name for the first id the reply returns. That name may come straight from the view
 * data or from a later message-2 reply. appendViewDataName then shows a dialog whose buttons
 * choose between assigning every selected id and assigning only the filtered ones.
 */
package com.norraVik.serialization.selectDepartment;

import android.os.Message;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objmgr.department.SelectDepartmentMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

public class SelectAttendanceDepartItem extends SelectDepartmentItemBase {
    /**
     * Sent with the request and compared with each reply, so replies for another rule are ignored;
     * it stays 0 unless setRuleId is called before clickDone.
     */
    private int mRuleId;
    private AvatarViewData mCCViewData;
    /**
     * Taken from getParam48 of the matching reply; zero skips the dialog, and only values above 1
     * add a count to the dialog text.
     */
    private int mInOtherRuleNumber;

    public void setRuleId(int ruleId) {
        this.mRuleId = ruleId;
    }

    /**
     * Stays null until a matching reply with a non-zero count arrives; the ignore button copies
     * it, so while it is null that button leaves the rule with no departments.
     */
    private LinkedList<Integer> mFilteredSelectIds = null;

    public SelectAttendanceDepartItem(int enterpriseId, List<Integer> selectIds) {
        super(enterpriseId, selectIds);
        // -1 is the value of SELECT_WITH_PARENT.
        this.setMaxSelectMode(-1);
    }

    @Override
    public void clickDone(BaseActivity ba, SelectDepartmentMgr selectDepartmentMgr) {
        final BaseActivity activity = ba;
        // With nothing selected, the rule's department list is emptied locally with no request
        // sent.
        if (this.mCurrentSelectedIds.size() == 0) {
            activity.getMainApp().getAttendanceMgr().getCurrentRuleData().getDepartmentList().clear();
            activity.backAndRelease();
        } else {
            preConfirmSelectingMember(activity);
        }
    }

    private void preConfirmSelectingMember(BaseActivity activity) {
        // Selected ids go at indexes counting up from 0, and param49 holds the count: selecting 5
        // then 9 gives index 0 = 5, index 1 = 9, param49 = 2.
        AttendancePM pm = AttendancePM.createWithSubCmd(23);
        pm.setParam15(this.mEnterpriseId);
        pm.setParam42(this.mRuleId);
        int i = 0;
        for (int departmentId : this.mCurrentSelectedIds) {
            pm.setIndexedParam51(i, departmentId);
            i++;
        }
        pm.setParam49(i);
        activity.sendMessage(pm);
    }

    /**
     * The dialog text starts with targetName. With mInOtherRuleNumber 3 the formatted count string
     * follows it, but with 1 it does not; the notify string always comes last.
     */
    private void appendViewDataName(BaseActivity activity, String targetName) {
        final BaseActivity ba = activity;
        StringBuilder tempName = new StringBuilder(targetName);
        if (this.mInOtherRuleNumber > 1) {
            String peopleNumber = ba.getStringRes(R.string.attendance_people_number);
            tempName.append(String.format(peopleNumber, this.mInOtherRuleNumber));
        }
        tempName.append(ba.getStringRes(R.string.attendance_add_department_notify));
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
        // The cancel button changes nothing and does not leave, so the user stays on the selection
        // screen.
        builder.setGravity(2).setMessage(tempName.toString()).setButtonOrientation(ButtonOrientation.VERTICAL).setCancelButton(new CommonDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(CommonDialog dialog) {
                return true;
            }
        }).setConfirmButton(R.string.force_put_staff, new CommonDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(CommonDialog dialog) {
                // Forcing assigns every selected id, conflicting ones included.
                SelectAttendanceDepartItem.this.setDepartmentToAttendance(ba, true);
                return true;
            }
        }).setNeutralButton(R.string.ignore_staff, new CommonDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(CommonDialog dialog) {
                // Ignoring assigns only the filtered ids from the reply.
                SelectAttendanceDepartItem.this.setDepartmentToAttendance(ba, false);
                return true;
            }
        }).show();
    }

    /**
     * The rule's own list object is cleared and refilled in place, so the rule reflects the new
     * selection without a setter. The force flag is stored with it, and the screen is then closed.
     */
    private void setDepartmentToAttendance(BaseActivity activity, boolean isForceSelectDepartment) {
        AttendanceRuleData rule = activity.getMainApp().getAttendanceMgr().getCurrentRuleData();
        List<Integer> targetList = rule.getDepartmentList();
        targetList.clear();
        if (isForceSelectDepartment) {
            targetList.addAll(this.mCurrentSelectedIds);
        } else if (this.mFilteredSelectIds != null) {
            targetList.addAll(this.mFilteredSelectIds);
        }
        rule.setIsForceSelectDepartment(isForceSelectDepartment);
        activity.backAndRelease();
    }

    @Override
    public void registerBackGroundMsgHandlers(final BaseActivity activity) {
        // Handles replies to the conflict check sent by preConfirmSelectingMember; sub-commands
        // other than 23 are dropped.
        activity.addMessageHandler(44, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM pm = AttendancePM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 23:
                        int result = pm.getResultCode();
                        // A failed result is logged and the reply is not processed.
                        if (result != 0) {
                            Logger2.error("attendance~", "SelectAttendanceDepartItem : result is failed result = " + result);
                            return;
                        }
                        // The reply is used only if it carries this item's rule id and enterprise
                        // id.
                        if (pm.getParam42() == SelectAttendanceDepartItem.this.mRuleId && pm.getParam15() == SelectAttendanceDepartItem.this.mEnterpriseId) {
                            SelectAttendanceDepartItem.this.mInOtherRuleNumber = pm.getParam48();
                            // No conflicts reported: all selected ids are assigned with the force
                            // flag set and no dialog is shown.
                            if (SelectAttendanceDepartItem.this.mInOtherRuleNumber == 0) {
                                SelectAttendanceDepartItem.this.setDepartmentToAttendance(activity, true);
                                return;
                            }
                            int filteredSize = pm.getParam49();
                            // The filtered list is replaced by the ids this reply carries, possibly
                            // none.
                            SelectAttendanceDepartItem.this.mFilteredSelectIds = new LinkedList<>();
                            if (filteredSize > 0) {
                                for (int i = 0; i < filteredSize; i++) {
                                    SelectAttendanceDepartItem.this.mFilteredSelectIds.add(Integer.valueOf(pm.getIndexedParam51(i)));
                                }
                            }
                            // Only the first id in param50 is used, turned into a key by
                            // makeHashKey with 0 as its first argument.
                            SelectAttendanceDepartItem.this.mCCViewData = new AvatarViewData(BaseChatObject.makeHashKey(0, pm.getIndexedParam50(0)));
                            String textTemp = SelectAttendanceDepartItem.this.mCCViewData.getTitle();
                            // If the title is empty but the view data is paused or already
                            // loading, no request is sent and the dialog is shown with the empty
                            // name.
                            if (TextUtils.isEmpty(textTemp) && !SelectAttendanceDepartItem.this.mCCViewData.isPaused() && !SelectAttendanceDepartItem.this.mCCViewData.isLoading()) {
                                // Name not known yet: request it, the answer arrives in the handler for message 2
                                SelectAttendanceDepartItem.this.mCCViewData.startLoading();
                                activity.sendMessage(ItemListMessage.createWithText(0, SelectAttendanceDepartItem.this.mCCViewData.getKey()));
                                return;
                            }
                            SelectAttendanceDepartItem.this.appendViewDataName(activity, textTemp);
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        // Receives item-list replies; only sub-command 3 is handled, and only after a conflict
        // reply has created mCCViewData.
        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage inMsg = ItemListMessage.fromBundle(msg.getData());
                switch (inMsg.getSubCMD()) {
                    case 3:
                        if (SelectAttendanceDepartItem.this.mCCViewData != null) {
                            String targetKey = SelectAttendanceDepartItem.this.mCCViewData.getKey();
                            int size = inMsg.getCount();
                            boolean matched = false;
                            int i = 0;
                            // The scan stops at the first entry whose text equals the key; marking
                            // it paused stops the conflict-reply handler from requesting it again.
                            while (true) {
                                if (i >= size) {
                                    break;
                                } else if (targetKey.equals(inMsg.getText(i))) {
                                    SelectAttendanceDepartItem.this.mCCViewData.setTitle(inMsg.getTitle(i));
                                    SelectAttendanceDepartItem.this.mCCViewData.setFilePath(inMsg.getThumbnail(i));
                                    SelectAttendanceDepartItem.this.mCCViewData.setThumbPath(inMsg.getAuthor(i));
                                    SelectAttendanceDepartItem.this.mCCViewData.setFileName(inMsg.getDescription(i));
                                    SelectAttendanceDepartItem.this.mCCViewData.setPaused(true);
                                    matched = true;
                                    break;
                                } else {
                                    i++;
                                }
                            }
                            // With no matching entry, no dialog is shown and the selection stays
                            // pending.
                            if (matched) {
                                SelectAttendanceDepartItem.this.appendViewDataName(activity, SelectAttendanceDepartItem.this.mCCViewData.getTitle());
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }
}
