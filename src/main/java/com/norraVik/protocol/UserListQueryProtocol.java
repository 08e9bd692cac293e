/*
 * Sends command 1910 with a list of group members (name, phone and timestamp) and matches the
 * reply's per-index flags back to that list. sendUserList sends only when the list is non-null,
 * and stores the group id, mode and list on the shared instance. onSend tags each entry with its
 * position, and onRespond uses those positions to pick entries from the same stored list. The two
 * special result codes produce StaffListMessage sub-command 2; any other result produces
 * sub-command 6.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.GroupMemberEntry;
import com.norraVik.processPM.StaffListMessage;

import java.util.ArrayList;

public class UserListQueryProtocol extends ProtocolBase {
    private ArrayList<GroupMemberEntry> userList;
    private int groupId;
    private int mode = 2;


    public UserListQueryProtocol(CoService service) {
        super(1910, service);

    }

    /**
     * 向服务器发送记录的用户列表
     *
     * @param service
     *            服务实例
     * @param enterpriseId
     * @param search_mode
     * @param userList
     *            记录已有的用户列表的数组，为空时不发送
     * */
    public static void sendUserList(CoService service, int enterpriseId,
            int search_mode, ArrayList<GroupMemberEntry> userList) {

        if (userList != null) {
            UserListQueryProtocol rr = (UserListQueryProtocol) service
                    .getProtocolHandler().getCCProtocol(1910);
            rr.setRequest(enterpriseId, search_mode, userList);
            rr.send();
        }
    }

    /**
     * 设置请求的参数
     *
     * @param groupId
     * @param search_mode
     * @param userList
     *            记录已有的用户列表的数组
     */
    private void setRequest(int groupId, int search_mode,
            ArrayList<GroupMemberEntry> userList) {
        this.groupId = groupId;
        this.mode = search_mode;
        this.userList = userList;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeByte((byte) this.groupId);
        buffer.writeInt(this.mode);

        int size = this.userList.size();
        buffer.writeShort(size);

        for (int i = 0; i < size; ++i) {
            // Each entry is tagged with its list index so the reply can refer back to it; the
            // third entry, for example, goes out with index 2.
            buffer.writeShort(i);

            GroupMemberEntry entry = this.userList.get(i);
            buffer.writeUtf8String(entry.getName());
            buffer.writeUtf8String(entry.getPhone());

            buffer.writeShort(1);
            buffer.writeInt(entry.getTimestamp());
        }

        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // For example, 65535 gives 65535 - 65536 = -1, the case that carries entries; 65534 gives
        // -2; any other value is forwarded as is under sub-command 6.
        int result = buffer.readShort();
        if ((result - 65536) == -1) {
            StaffListMessage rm = StaffListMessage
                    .createWithSubCmd(2);
            rm.setStaffResult(-1);

            int cid = buffer.readInt();
            int userNum = buffer.readShort();
            int updateSize = 0;
            for (int i = 0; i < userNum; i++) {
                int index = buffer.readShort();
                byte upToDate = buffer.readByte();
                // An entry is reported only when its flag is non-zero and its index falls inside
                // the stored list. Out-of-range records are skipped but still read from the
                // buffer, so the records after them stay aligned.
                if (0 != upToDate && this.userList != null
                        && index >= 0 && index < this.userList.size()) {
                    GroupMemberEntry entry = this.userList.get(index);
                    rm.setStaffUid(entry.getUserId(), updateSize);
                    rm.setStaffName(entry.getName(), updateSize);
                    rm.setStaffGender(entry.getGender(), updateSize);

                    // updateSize counts only reported entries, so the output slots have no gaps.
                    // For example, flags 0, 1, 1 for indexes 0, 1, 2 fill slots 0 and 1 with
                    // entries 1 and 2.
                    updateSize++;
                }
            }
            rm.setStaffSize(updateSize);
            rm.setCompanyId(cid, 0);
            this.m_service.postProcessMessage(rm);
        } else if ((result - 65536) == -2) {
            StaffListMessage rm = StaffListMessage
                    .createWithSubCmd(2);
            // The -2 case carries no company id or entries, and nothing more of the reply is read.
            rm.setStaffResult(-2);
            this.m_service.postProcessMessage(rm);
        } else {
            StaffListMessage rm = StaffListMessage
                    .createWithSubCmd(6);
            rm.setStaffResult(result);
            this.m_service.postProcessMessage(rm);
        }
    }

}
