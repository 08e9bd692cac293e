package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objects.ProfileData;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class GroupAllMemberProtocol extends MultiSubProtocol {

    public GroupAllMemberProtocol(CoService service) {
        super(1825, service);

    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer out) {
        return false;
    }

    @Override
    public boolean onRespond(int sub, ReadBuffer buff) {

        // The sub-command is read from the body. The sub argument is not used.
        switch (buff.readByte()) {

            case 4: {
                int eid = buff.readInt();
                int cid = buff.readInt();
                byte operSettingType = buff.readByte();
                Logger2.info("multipleEnterprise", "NsCoGroupAllMemberOperate 4 : " + eid + " , " + cid + " , " + operSettingType);
                applyMemberOp(eid, cid, operSettingType);
                break;
            }

            // Sub-command 5 carries no fields and only marks the group list for refresh.
            case 5: {

                super.m_service.getObjectManager().getBgT().notifyDepartGroupsRefresh();
                break;
            }

            case 10: {
                int eid = buff.readInt();
                byte operSettingType = buff.readByte();
                Logger2.info("multipleEnterprise", "NsCoGroupAllMemberOperate a : " + eid + " , " + operSettingType);
                applyEnterpriseMemberOp(eid, operSettingType);
                break;
            }

            default: {
                break;
            }

        }
        // Always returns true, so the deprecated onRespond(ReadBuffer) never runs for this
        // command.
        return true;
    }

    // 只处理当前用户的成员设置
    private void applyMemberOp(int eid, int cid, byte operSettingType) {
        // Operations on other users are ignored. So is the current user when they have no entry
        // for that enterprise.
        if (cid == super.m_service.getMsgKeyHolder().userId) {
            MemberEntry2 m = super.m_service.getCurrentUser().getEntry(eid);
            if (m != null) {
                m.setFlags(operSettingType);
                
                // The process layer gets sub-command 13 with the enterprise ID and the new flags.
                EnterpriseInfoRequest pm = EnterpriseInfoRequest
                        .ofSubCmd(13);
                pm.setIntSlot1(eid);
                pm.setByteSlot24(operSettingType);
                CoService.sendMessage(pm);
            }
        }
    }

    // 更新企业的操作设置
    private void applyEnterpriseMemberOp(int eid, byte operSettingType) {
        ProfileData pd = super.m_service.getObjectManager().getEnterpriseInfo(eid);
        pd.setType(operSettingType);

        // Sub-command 12 carries the enterprise ID and the new setting type.
        EnterpriseInfoRequest pm = EnterpriseInfoRequest
                .ofSubCmd(12);
        pm.setIntSlot1(eid);
        pm.setByteSlot23(operSettingType);
        CoService.sendMessage(pm);
    }
}
