package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Department;
import com.norraVik.objects.ProfileData;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class CompanyInfoProtocol extends ProtocolBase {

    public CompanyInfoProtocol(CoService service) {
        super(1862, service);
    }

    @Override
    public boolean onSend(WriteBuffer out) {
        // Receive-only. Returning false stops any send before the packet is requested.
        return false;
    }

    @Override
    public boolean onRespond(int sub_cmd, ReadBuffer buff) {
        byte subCMDType = buff.readByte();
        CCObjectManager om = super.m_service.getObjectManager();

        switch (subCMDType) {

            case 0: {
                int id = buff.readInt();
                String name = buff.readUtf8String();
                ProfileData info = om.getEnterpriseInfo(id);
                info.setName(name);

                int rank = info.getRank();
                super.m_service.getObjectManager().replaceEnterpriseInfo(info);

                Logger2.info("department~", "NsCompanyInfo(COMPANY_INFO_NAME) : " + id + " , " + rank);

                // A rank of -2, -1 or 0 skips the group update. Any other rank is used as a group
                // ID.
                if (rank != -1 && rank != 0 && rank != -2) {

                    // The matching group takes the same name, is persisted, and the UI is notified
                    // with a type-3 hash key.
                    Department cg = super.m_service.getObjectManager().getCoGroup(rank);
                    cg.setName(name);
                    super.m_service.getObjectManager().replaceCoGroupDb(rank);

                    super.m_service.sendUserMessageDefault(
                            BaseChatObject.makeHashKey(3, rank));
                }

                // Sent for every name change, whether or not a group was renamed.
                EnterpriseInfoRequest.sendEnterpriseInfo(info);
                break;

            }

            case 3: {
                int id = buff.readInt();
                String logo = buff.readUtf8String();
                Logger2.info("department~", "NsCompanyInfo(COMPANY_INFO_LOGO) : " + id);
                ProfileData info = this.m_service.getObjectManager().getEnterpriseInfo(id);
                info.setEmail(logo);
                super.m_service.getObjectManager().replaceEnterpriseInfo(info);

                EnterpriseInfoRequest.sendEnterpriseInfo(info);
                break;

            }
        }

        // Sub-commands other than 0 and 3 are ignored but still return true.
        return true;
    }
}
