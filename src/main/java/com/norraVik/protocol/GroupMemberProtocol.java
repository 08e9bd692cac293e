package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.Department;
import com.norraVik.objects.GroupRole;

public class GroupMemberProtocol extends MultiSubProtocol {

    public GroupMemberProtocol(CoService service) {
        super(1827, service);

    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer out) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer buff) {
        boolean refresh = false;

        byte sub_cmd = buff.readByte();
        Logger2.debug("NsCoGroupMemberOperate 0x723 subid=" + sub_cmd);

        int userId = super.m_service.getMsgKeyHolder().userId;

        switch (sub_cmd) {
            case 1: {
                byte ret_code = buff.readByte();
                if (ret_code == 0) {
                    int changed_uid = buff.readInt();
                    int gid = buff.readInt();
                    // These two ints are unused, but they must be read to keep the stream aligned
                    // for newLevel.
                    buff.readInt();
                    buff.readInt();
                    byte newLevel = buff.readByte();

                    // Only a change to the current user's own level triggers a group list refresh.
                    if (changed_uid == userId) {
                        refresh = true;
                    }

                    int role = GroupRole.normalizeRole(newLevel);

                    Department g = super.m_service.getObjectManager()
                            .getCoGroup(gid);
                    // Membership is only rebuilt for groups whose member list is expanded. Other
                    // groups are left untouched.
                    if (g.isExpanded()) {
                        // The member is removed first so that re-adding places it under the new
                        // role.
                        g.removeMember(changed_uid);
                        g.addMember(role, changed_uid);
                        super.m_service.sendObjectMessageRaw(g);

                    }

                }
                break;
            }

            case 2: {

                // Sub-command 2 is a group ID, a short count, then (member ID, role byte) pairs.
                // It always refreshes, even when the count is 0.
                int gid = buff.readInt();
                int listCount = buff.readShort();
                for (int i = 0; i < listCount; i++) {
                    int mid = buff.readInt();
                    int roleLevel = GroupRole.normalizeRole(buff.readByte());

                    Department g = super.m_service.getObjectManager()
                            .getCoGroup(gid);
                    if (g.isExpanded()) {
                        g.removeMember(mid);
                        g.addMember(roleLevel, mid);
                        super.m_service.sendObjectMessageRaw(g);

                    }

                }
                refresh = true;
                break;
            }

            default: {
                break;
            }
        }

        if (refresh) {
            super.m_service.getObjectManager().getBgT().notifyDepartGroupsRefresh();
        }
    }
}
