/*
 * Sends department management requests (add, delete, move, rename) under command 1824 and applies
 * the server's replies. Each static request method gets the protocol from the handler, sets only
 * the fields its sub-command packs and calls sendWithSub, and packBody then writes those fields.
 * onRespond picks a reply layout from the first byte and reads its fields. It posts UI feedback
 * when the reply names the current user, and reloads the affected department through
 * refreshAfterOperation after a successful add, delete or move, or after a SUB_CHG reply.
 */
package com.norraVik.protocol.group;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Department;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.protocol.MultiSubProtocol;

/**
 * 员工管理操作部门协议
 * 
 */
public class DepartmentGroupProtocol extends MultiSubProtocol {
    // subCmd
    public final static int SUB_ADD = 0x01; // 增加
    public final static int SUB_DELETE = 0x02; // 删除
    public final static int SUB_MOVE = 0x03; // 移动
    /**
     * No request method sends this sub-command. It is handled only in replies, where it always
     * sets the refresh flag.
     */
    public final static int SUB_CHG = 0x04;
    public final static int SUB_MODIFY = 0x05; // 修改
    /**
     * This and SUB_UNSET_CAN_SELECT appear only in replies; packBody returns false for both.
     */
    public final static int SUB_SET_CAN_SELECT = 0x06; // 设置可选
    public final static int SUB_UNSET_CAN_SELECT = 0x07; // 设置不可选

    // subcmd = 1
    private String groupName;
    private String description;
    /**
     * Shared by add (the parent department) and move (the target department). Fields persist
     * between sends, so a value stays until the next request overwrites it.
     */
    private int departmentId;

    // subcmd = 2
    private int groupId;

    // subcmd = 3
    // deptId包含在1

    public static void requestAddDepartment(String groupName, int departmentId, String description) {
        // The fields set here on the handler's protocol are what packBody reads when sendWithSub
        // serializes the request.
        DepartmentGroupProtocol cpH = (DepartmentGroupProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1824);
        cpH.groupName = groupName;
        cpH.departmentId = departmentId;
        cpH.description = description;
        cpH.sendWithSub(SUB_ADD);
    }

    public static void requestDeleteDepartment(int groupId) {
        DepartmentGroupProtocol cpH = (DepartmentGroupProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1824);
        cpH.groupId = groupId;
        cpH.sendWithSub(SUB_DELETE);
    }

    public static void requestMoveDepartment(int selectedId, int moveToId) {
        DepartmentGroupProtocol cpH = (DepartmentGroupProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1824);
        // For a move, groupId holds the department being moved and departmentId its new parent,
        // matching the write order in SUB_MOVE.
        cpH.groupId = selectedId;
        cpH.departmentId = moveToId;
        cpH.sendWithSub(SUB_MOVE);
    }

    public static void requestRename(int groupId, String groupName) {
        DepartmentGroupProtocol cpH = (DepartmentGroupProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1824);
        cpH.groupId = groupId;
        cpH.groupName = groupName;
        cpH.sendWithSub(SUB_MODIFY);

    }

    public DepartmentGroupProtocol(CoService coService) {
        super(1824, coService);
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer body) {
        switch (subCmd) {
            case SUB_ADD:
                body.writeUtf8String(groupName);
                body.writeInt(departmentId);
                body.writeUtf8String(description);
                break;
            case SUB_DELETE:
                body.writeInt(groupId);
                // A fixed zero byte follows the ID; the inline note marks it as delete.
                body.writeByte((byte) 0); // 删除
                break;
            case SUB_MOVE:
                body.writeInt(groupId);
                body.writeInt(departmentId);
                break;
            case SUB_MODIFY:
                body.writeInt(groupId);
                body.writeUtf8String(groupName);
                break;
            default:
                // Any other sub-command, including SUB_CHG and the selectable pair, returns false
                // and packs nothing.
                return false;
        }
        return true;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer buff) {
        // This first byte is matched against the SUB_ constants below and decides which reply
        // layout follows.
        byte errorCode = buff.readByte();
        String reason;
        // subcmd =1,2,3
        int groupId = 0;
        int oldParentId;
        int newParentId;
        int destUserId;
        // subcmd = 1
        int desGroupId;
        byte opStat;
        byte flag;
        // Set only by a successful add, delete or move, or by any SUB_CHG reply. Together with
        // groupId not being -1, it triggers refreshAfterOperation at the end.
        boolean refresh = false;
        CCObjectManager oM = m_service.getObjectManager();
        switch (errorCode) {
            case SUB_ADD:
                groupId = buff.readInt();
                newParentId = buff.readInt();
                oldParentId = buff.readInt();
                reason = buff.readUtf8String();
                destUserId = buff.readInt();
                opStat = buff.readByte();
                // The second string read replaces the first, so only the second one reaches the
                // log and the UI message.
                reason = buff.readUtf8String();
                flag = buff.readByte();
                desGroupId = buff.readInt();
                // A status of 0 counts as success.
                if (opStat == 0) {
                    refresh = true;
                }
                Logger2.wtf("department~", "NsCoGroupOperate(onRespond, SUB_ADD_DEPARTMENT_GROUP) : " + reason);
                // Feedback is posted only when flag is 3 and the trailing ID equals the current
                // user's ID. On success the server text is replaced by a local success string, and
                // nothing is posted if the resulting text is empty.
                if (flag == 3 && desGroupId == m_service.getCurrentUser().getId()) {
                    if (refresh) {
                        reason = m_service.getString(R.string.create_success);
                    }
                    if (!TextUtils.isEmpty(reason)) {
                        ContactSortPM cSPM = ContactSortPM.createType3(34);
                        cSPM.setCode(opStat);
                        cSPM.setUrl(reason);
                        m_service.postProcessMessage(cSPM);
                    }
                }
                break;
            case SUB_DELETE:
                groupId = buff.readInt();
                oldParentId = buff.readInt();
                newParentId = buff.readInt();
                opStat = buff.readByte();
                // Of the two status bytes, only the second is kept.
                opStat = buff.readByte();
                reason = buff.readUtf8String();
                flag = buff.readByte();
                desGroupId = buff.readInt();
                if (opStat == 0) {
                    refresh = true;
                }
                Logger2.wtf("department~", "NsCoGroupOperate(onRespond, SUB_DEL_DEPARTMENT_GROUP) : " + groupId
                        + " , " + opStat);
                if (flag == 3 && desGroupId == m_service.getCurrentUser().getId()) {
                    if (refresh) {
                        reason = m_service.getString(R.string.delete_success);
                    }
                    if (!TextUtils.isEmpty(reason)) {
                        ContactSortPM cSPM = ContactSortPM.createType3(33);
                        cSPM.setUrl(reason);
                        m_service.postProcessMessage(cSPM);
                    }
                }
                break;
            case SUB_MOVE:
                groupId = buff.readInt();
                // id2 is the second ID in the move reply. When the move fails, it builds the
                // type-3 hash key passed to sendUserMessageDefault.
                int id2 = buff.readInt();
                oldParentId = buff.readInt();
                newParentId = buff.readInt();
                destUserId = buff.readInt();
                opStat = buff.readByte();
                reason = buff.readUtf8String();
                flag = buff.readByte();
                desGroupId = buff.readInt();
                if (opStat == 0) {
                    refresh = true;
                }
                Logger2.wtf("department~", "NsCoGroupOperate(onRespond, SUB_MOVE_DEPARTMENT_GROUP) : " + reason);
                if (flag == 3 && desGroupId == m_service.getCurrentUser().getId()) {
                    if (refresh) {
                        reason = m_service.getString(R.string.move_success);
                    } else {
                        m_service.sendUserMessageDefault(BaseChatObject.makeHashKey(3, id2));
                    }
                    if (!TextUtils.isEmpty(reason)) {
                        ContactSortPM cSPM = ContactSortPM.createType3(31);
                        cSPM.setUrl(reason);
                        m_service.postProcessMessage(cSPM);
                    }
                }
                break;
            case SUB_CHG:
                groupId = buff.readInt();
                refresh = true;
                break;
            case SUB_MODIFY:
                // A SUB_MODIFY reply always posts a result message, whether or not the rename
                // succeeded. On failure, an empty reason falls back to the modify_fail string.
                int privilege = buff.readInt();
                groupId = buff.readInt();
                String departmentName = buff.readUtf8String();
                byte success = buff.readByte(); // stat
                reason = buff.readUtf8String();

                // The department is looked up before the status is checked. Its name changes only
                // on success, and sendObjectMessageRaw then publishes the updated object.
                Department dept = oM.getCoGroup(groupId);
                Logger2.wtf("department~", "NsCoGroupOperate(onRespond, SUB_MODIFY_DEPARTMENT_GROUP_NAME) : " + success);
                boolean result = (success == 0);
                if (result) {
                    // 成功,重设名字并刷新
                    dept.setName(departmentName);
                    m_service.sendObjectMessageRaw(dept);
                } else {
                    // 失败
                    if (TextUtils.isEmpty(reason)) {
                        reason = m_service.getStringResource(R.string.modify_fail);
                    }
                }
                m_service.postProcessMessage(UserInfoMessage.createResult(result, reason));
                break;
            case SUB_SET_CAN_SELECT:
                success = buff.readByte();
                result = true;
                // A non-zero status returns at once without reading the rest, so no department
                // changes. A zero status marks the department keyed by the first ID as selectable
                // and publishes it.
                if (success != 0) {
                    return true;
                } else {
                    reason = buff.readUtf8String();
                    id2 = buff.readInt();
                    groupId = buff.readInt();
                    dept = oM.getCoGroup(id2);
                    dept.setSelectable(result);
                    m_service.sendObjectMessageRaw(dept);
                }
                break;
            case SUB_UNSET_CAN_SELECT:
                success = buff.readByte();
                // Same as the case above, except the department is marked not selectable.
                result = false;
                if (success != 0) {
                    return true;
                } else {
                    reason = buff.readUtf8String();
                    id2 = buff.readInt();
                    groupId = buff.readInt();
                    dept = oM.getCoGroup(id2);
                    dept.setSelectable(result);
                    m_service.sendObjectMessageRaw(dept);
                }
                break;
            default:
                // Setting -1 keeps the final check from refreshing after an unrecognized first
                // byte.
                groupId = -1;
        }
        if (refresh && groupId != -1) {
            refreshAfterOperation(oM, groupId);
        }
        return true;
    }

    /**
     * 操作成功后刷新部门数据
     */
    private static void refreshAfterOperation(CCObjectManager cOm, int lastSelectedId) {
        // Runs three reload steps in order: leaveEnterprise for the department ID, setTypeC(0) on
        // the cache manager, then a new CoGroupLoginProtocol request for the same ID.
        cOm.getBgT().leaveEnterprise(lastSelectedId);
        cOm.getCacheMgr().setTypeC(0);
        CoGroupLoginProtocol.sendRequest(lastSelectedId);
    }
}
