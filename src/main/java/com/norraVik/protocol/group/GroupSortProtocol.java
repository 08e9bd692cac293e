/*
 * Asks the server to re-sort a group's members and removes the members the server reports.
 * requestSort stores the group ID and sort mode on the handler's protocol and sends sub-command 0.
 * packBody writes the ID, the mode as two bytes and a fixed AT-mode byte. onRespond reads the
 * reply's sub-command byte and, for 0, passes the returned ID list to the group info background.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.GroupInfoBackground;
import com.norraVik.protocol.MultiSubProtocol;

/**
 * 0x0830 NsCoGroupSort 群内排序 子命令 0x00:排序 sub 0x00 4 uint32 group_id 群ID 2
 * uint16 sort 排序模式 1 uint8 AT方式
 * 
 */

public class GroupSortProtocol extends MultiSubProtocol {

    public GroupSortProtocol(CoService coService) {
        super(2096, coService);
    }

    private int groupId = 0;
    private int sortOrder = 0;

    public static void requestSort(CCProtocolHandler cpHandler, int groupId, int sortOrder) {
        GroupSortProtocol cp = (GroupSortProtocol) cpHandler.getCCProtocol(2096);
        cp.setGroupId(groupId);
        cp.setSortOrder(sortOrder);
        cp.sendWithSub(0);
    }

    private void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer body) {
        switch (subCmd) {
            case 0:
                body.writeInt(groupId);
                body.writeShort(sortOrder);
                // The AT mode is fixed at 3. Other sub-commands write an empty body and still
                // return true.
                body.writeByte((byte) 0x03);
                break;

        }
        return true;
    }

    /**
     * sub 0x00 响应: 4 uint32 group_id 群ID 2 uint16 removenum 删除人数 removenum uint32
     * 要删除的人id 1 uint8 reason
     * 
     */
    @Override
    public void onRespond(ReadBuffer buff) {
        byte subCmd = buff.readByte();
        CCObjectManager cObjManager = m_service.getObjectManager();
        switch (subCmd) {
            case 0:
                int groupId = buff.readInt();
                int removeNum = buff.readShort();
                // The array is sized from the reply's count, so every listed ID is read before the
                // trailing reason byte. A count of zero gives an empty array, which is still
                // passed on.
                int[] removeIds = new int[removeNum];
                for (int i = 0; i < removeNum; i++) {
                    removeIds[i] = buff.readInt();
                }
                byte reason = buff.readByte();
                GroupInfoBackground bg = cObjManager.getBgV();
                bg.sendRemoveMembers(groupId, removeIds);

                break;
            // For unknown sub-commands, the rest of the reply is left unread.
            default:
                break;
        }

    }

}
