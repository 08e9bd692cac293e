/*
 * Keeps per-company staff index and pinyin data in step with the server under command 1887.
 * requestContactPhone stores the company id in contactId, and onSend sends the version saved in
 * the voice table for that id, together with the id. A reply whose update flag is 1 updates each
 * listed user's entries, posts them in an ItemListMessage, and replaces the friend list with the
 * listed ids. The new version is saved only when the pack is marked last.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ItemListMessage;

import java.util.ArrayList;
import java.util.List;

public class GetContactPhone extends ProtocolBase {

    /**
     * Company id set by requestContactPhone and read in onSend; it is -1 before the first request.
     */
    private int contactId;

    public GetContactPhone(CoService service) {
        super(1887, service);
        contactId = -1;
    }

    public static void requestContactPhone(int companyId) {
        GetContactPhone pInstance = (GetContactPhone) CoService.getInstance().getProtocolHandler().getCCProtocol(1887);
        pInstance.contactId = companyId;
        pInstance.send();
    }

    @Override
    public boolean onSend(WriteBuffer bw) {
        // The saved version is read when the request is sent, so the request carries the version
        // stored by the most recent last pack.
        int contactVer = m_service.getDatabaseManager().getVoiceTable().getEnterpriseValue(contactId);
        bw.writeInt(contactVer);
        bw.writeInt(contactId);

        Logger2.wtf("companyContact~", "NsGetContactPhone(onSend): " + contactId + " , " + contactVer);
        return true;
    }

    @Override
    public boolean onRespond(int callbackParam, ReadBuffer br) {
        byte isUpdate = br.readByte();
        if (isUpdate == 1) {
            byte isLastPack = br.readByte();//是否更新完毕
            // This local id comes from the reply and shadows the field, so the updates go to the
            // company the reply names.
            int contactId = br.readInt();//contact id
            int contactVer = br.readInt();//contact version
            int uidLen = br.readShort();//need to update uid's length
            long startIndexTime = System.currentTimeMillis();
            Logger2.info("companyContact~", "NsGetContactPhone isLastPack: " + isLastPack + ", UidSize: " + uidLen);
            Logger2.info("companyContact~", "NsGetContactPhone start update index, startIndexTime: " + startIndexTime);

            CCObjectManager objMgr = m_service.getObjectManager();
            List<Integer> idList = new ArrayList<>();

            ItemListMessage pm = ItemListMessage.ofSubCmd(3);
            pm.setCount(uidLen);
            for (int i = 0; i < uidLen; i++) {
                int uid = br.readInt();
                String staffIndex = br.readUtf8String();
                String pinyin = br.readUtf8String();

                FriendEntry entry = objMgr.getUser(uid);
                // A user with no entry for this company gets a new MemberEntry2 added first, so
                // setPinyin always has an entry to write to.
                MemberEntry2 element = entry.getEntry(contactId);
                if (element == null) {
                    element = new MemberEntry2(uid, contactId);
                    entry.addEntry(element);
                }

                // The staff index is set on the FriendEntry itself, while the pinyin goes on the
                // MemberEntry2 for this company.
                entry.setStaffIndex(staffIndex);
                element.setPinyin(pinyin);
                Logger2.wtf("companyContact~", "NsGetContactPhone(UPDATING) : " + uid + " , " + pinyin  + " , "+ staffIndex);
                idList.add(uid);

                // Each user is written to slot i of the message, whose count was set to uidLen
                // before the loop.
                entry.writeToPacket(pm, i);
            }

            m_service.postProcessMessage(pm);
            // Called with only this pack's uids, after the message has been posted.
            objMgr.replaceFriendList(idList);

            long endIndexTime = System.currentTimeMillis();
            long usedTime = (endIndexTime - startIndexTime);
            Logger2.wtf("companyContact~", "NsGetContactPhone end update index, endIndexTime: " + endIndexTime + "total-consuming: " + usedTime + "ms");


            // Only the last pack saves contactVer. If earlier packs arrive but the last one does
            // not, the next request sends the old version again.
            if (isLastPack == 1) {
                m_service.getDatabaseManager().getVoiceTable().setEnterpriseValue(contactId, contactVer);
                Logger2.info("companyContact~", "NsGetContactPhone(UPDATE END) : " + contactVer);
            }
        } else {
            Logger2.info("companyContact~", "NsGetContactPhone(UPDATE) : no need update");
        }
        return true;
    }
}
