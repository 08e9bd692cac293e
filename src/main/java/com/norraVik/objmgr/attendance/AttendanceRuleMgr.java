/*
 * Holds the attendance rule list and avatar display data for rule pages, updated from messages the
 * activity delivers once registerMsgHandlers has run. Rules sit in a map keyed by rule id and are
 * read by position for list display. Avatar entries are created on request and filled in only when
 * a matching item-list reply arrives. The manager also carries the rule and the address being
 * edited between pages.
 */
package com.norraVik.objmgr.attendance;

import android.os.Message;
import android.support.annotation.NonNull;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.attendance.AttendanceAddressData;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.ImageViewData;

/**
 * 考勤规则管理类
 */
public class AttendanceRuleMgr extends BaseViewManager {

    /**
     * Keyed by rule id. getRuleCount and getRuleData give a position-based view of it for lists.
     */
    private HashList<Integer, AttendanceRuleData> ruleMap;
    /**
     * Avatar data keyed by member id string. Entries exist only for ids passed to onMemberDelete,
     * and the item-list handler fills only those.
     */
    private HashList<String, AvatarViewData> ruleViewDataMap;
    /**
     * The rule open in the create/edit pages and the address open in the address editor. The
     * pages hand them to each other through the shared manager.
     */
    private AttendanceRuleData currentRuleData = null;
    private AttendanceAddressData addressData = null;


    public AttendanceRuleMgr() {
        ruleMap = new HashList<>();
        ruleViewDataMap = new HashList<>();
    }

    public int getRuleCount(){
        return ruleMap.size();
    }

    public AttendanceRuleData getRuleData(int position){
        return ruleMap.getAt(position);
    }

    public AttendanceRuleData getCurrentRuleData() {
        return currentRuleData;
    }

    public void setCurrentRuleData(AttendanceRuleData ruleData) {
        this.currentRuleData = ruleData;
    }

    public AttendanceAddressData getAddressData() {
        return addressData;
    }

    public void setAddressData(AttendanceAddressData addressData) {
        this.addressData = addressData;
    }

    @NonNull
    public ImageViewData onMemberDelete(String memberId) {
        if (!ruleViewDataMap.containsKey(memberId)) {
            AvatarViewData data = new AvatarViewData(memberId);
            ruleViewDataMap.append(memberId, data);
        }
        return ruleViewDataMap.get(memberId);
    }

    public void registerMsgHandlers(final BaseActivity activity) {
        activity.addMessageHandler(44, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM pm = AttendancePM.fromBundle(msg.getData());
                int subCMD = pm.getSubCMD();
                switch (subCMD) {
                    // response to deleting a rule
                    case 18: {
                        // A nonzero result code is logged, and the rule stays in the map.
                        int result = pm.getResultCode();
                        if (result != 0) {
                            Logger2.error("attendance~", "AttendanceRuleFG, SUB_DELETE_ATTENDANCE_RULE, result = " + result);
                            break;
                        }
                        int ruleId = pm.getParam42();
                        Logger2.wtf("debugTest", "AttendanceRuleFG(onBackGroundMsg) : ruleId=" + ruleId);

                        // Removes the entry under the rule id taken from the reply.
                        ruleMap.remove(ruleId);
                        checkItem("1/");
                        break;
                    }

                    // 收到rule列表
                    case 19: {
                        // When flag61 is set the map is emptied first, so the reply replaces the
                        // whole list. Otherwise its rules are put over entries with the same id,
                        // and other entries remain.
                        if(pm.isFlag61()){
                            ruleMap.clear();
                        }
                        int size = pm.getParam43();
                        for(int i=0;i<size;++i){
                            AttendanceRuleData ruleData = pm.getRuleDataAt(i);
                            ruleMap.put(ruleData.getRuleId(), ruleData);
                        }

                        checkItem("1/");
                        break;
                    }

                    default:
                        break;
                }
            }
        });

        // Handles item-list messages with id 2; only sub-command 3 is processed.
        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage m = ItemListMessage.fromBundle(msg.getData());
                boolean notify = false;
                switch (m.getSubCMD()) {
                    //专门用于获取头像的资料
                    case 3: {
                        int size = m.getCount();
                        for (int i = 0; i < size; ++i) {
                            String userKey = m.getText(i);
                            // Keys never registered through onMemberDelete are skipped.
                            if (ruleViewDataMap.containsKey(userKey)) {
                                AvatarViewData vData = ruleViewDataMap.get(userKey);
                                vData.setTitle(m.getTitle(i));
                                vData.setFilePath(m.getThumbnail(i));
                                vData.setThumbPath(m.getAuthor(i));
                                vData.setFileName(m.getDescription(i));
                                // Each filled entry is marked paused and counts as a change.
                                // checkItem runs once after the loop, and only if at least one
                                // entry matched.
                                vData.setPaused(true);
                                notify = true;
                            }
                        }
                        if (size > 0 && notify) {
                            checkItem("1/");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }
}
