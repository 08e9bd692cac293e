/*
 * Fetches a company's contact membership from the server under command 1886 and rebuilds the local
 * contact data from the reply. Both request helpers store companyId on the protocol instance
 * before sending, and packBody reads that field together with the cached contact version, so the
 * field has to be set first. Sub-command 0 goes to respondCompanyContact, which rebuilds
 * departments and their members and then starts the nickname and phone queries. Sub-command 1 goes
 * to respondAllContact, which only refills the selected-member id list. In both handlers, members
 * that have no stored name for the company are gathered into one QueryNickNamesProtocol request.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.CompanyContactData;
import com.norraVik.objects.DepartMemberData;
import com.norraVik.objmgr.CCObjectManager;

public class GetCompanyContactUids extends MultiSubProtocol {

    /**
     * Company id for the next request. The static helpers set it and packBody reads it; the
     * response handlers do not use it and take the id from the reply instead.
     */
    private int companyId;

    public GetCompanyContactUids(CoService service) {
        super(1886, service);
    }

    /**
     * Sends sub-command 0 with an identity value. The identity arrives in onRespond as its first
     * argument, and respondCompanyContact uses the values 4 and 6 to decide whether to refresh at
     * once and whether to query phones.
     */
    public static void requestContactUids(int identity, int companyId) {
        GetCompanyContactUids pInstance = (GetCompanyContactUids) CoService.getInstance().getProtocolHandler().getCCProtocol(1886);
        pInstance.companyId = companyId;
        pInstance.sendWithSubAndIdentity(0, identity);
    }

    /**
     * Sends sub-command 1 with no identity; the reply to it only refreshes the selected-member
     * list.
     */
    public static void requestAllContactUids(int companyId) {
        GetCompanyContactUids pInstance = (GetCompanyContactUids) CoService.getInstance().getProtocolHandler().getCCProtocol(1886);
        pInstance.companyId = companyId;
        pInstance.sendWithSub(1);
    }

    @Override
    public boolean packBody(int subCMD, WriteBuffer bw) {

        // Uses getOrCreate, so a company seen for the first time still gets an entry, and the
        // version written below comes from that new entry.
        CompanyContactData companyContactData = m_service.getObjectManager().getBgW().getOrCreate(companyId);

        int contactVer = 0;
        // Both sub-commands send the same cached version; contactVer stays 0 only for any other
        // sub-command value.
        switch (subCMD) {
            case 0:
                contactVer = companyContactData.getVersion();
                break;
            case 1:
                contactVer = companyContactData.getVersion();
                break;
        }

        // The body holds the cached version first and then the company id.
        bw.writeInt(contactVer);
        bw.writeInt(companyId);

        Logger2.wtf("companyContact~", "NsGetCompanyContactUIds(onSend) : " + companyId + " , " + contactVer + " , " + TimeUtil.formatTime(contactVer, "yyyy-MM-dd HH:mm"));
        return true;
    }

    @Override
    public boolean onRespond(int identity, ReadBuffer br) {
        // The first reply byte chooses the handler. With an unknown sub-command the rest of the
        // buffer is left unread and the method still returns true.
        byte subCMD = br.readByte();
        switch (subCMD) {
            case 0:
                respondCompanyContact(identity, br);
                break;
            case 1:
                respondAllContact(br);
                break;
        }

        return true;
    }

    private void respondCompanyContact(int identity, ReadBuffer br) {
        byte result = br.readByte();
        Logger2.info("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) result: " + result + " , " + identity);

        // Any result other than 1 is ignored, so the local data keeps its old version and members.
        if (result == 1) {

            // This local id comes from the reply. The nickname query further down uses it as well.
            int companyId = br.readInt();
            int contactVer = br.readInt();
            CCObjectManager objMgr = m_service.getObjectManager();

            CompanyContactData companyContactData = objMgr.getBgW().getOrCreate(companyId);
            // The version from the reply is stored first. clearData runs before any department or
            // member is added, so whatever it resets is refilled only from this reply.
            companyContactData.setVersion(contactVer);
            companyContactData.clearData();

            ConcurrentObjectList<Integer> contactUids = companyContactData.getMemberIds();
            // Maps a department id to its parent department id; departments missing from this map
            // are treated as unknown further down.
            HashList<Integer, Integer> parentDepartList = objMgr.getCoGroupPidMap();
            ConcurrentObjectList<Integer> loadNickUids = new ConcurrentObjectList<Integer>();

            // Reply layout after the version: a short department count, then for each department
            // an int id, a short count of entries added with flag true (each an int uid and a
            // short sort number), then a short count of entries added with flag false in the same
            // form.
            int branchLen = br.readShort();
            Logger2.info("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) branchLen: " + branchLen);
            int myId = m_service.getMsgKeyHolder().userId;
            for (int i = 0; i < branchLen; i++) {
                int branchId = br.readInt();
                DepartMemberData ds;
                // A known department is fetched or added under its parent. An unknown one gets a
                // DepartMemberData built directly instead of through getOrAddDepartment.
                if (parentDepartList.containsKey(branchId)) {
                    ds = companyContactData.getOrAddDepartment(companyId, branchId, parentDepartList.get(branchId));
                    Integer parent = parentDepartList.get(branchId);
                    // containsKey can be true while the stored value is null, so a null parent is
                    // logged together with the whole map to help diagnose it.
                    if (parent == null) {
                        Logger2.error("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : parentId is null: " + branchId + " , " + parentDepartList.size());
                        for(int j=0;j<parentDepartList.size();j++){
                            Logger2.wtf("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : " + parentDepartList.keyAt(j) + " , " + parentDepartList.getAt(j));
                        }
                    } else if (parent != 0) {
                        DepartMemberData ods = companyContactData.getOrAddDepartment(companyId, parent, parentDepartList.get(parent));
                        ods.removeMember(branchId);
                    }

                } else {

                    Logger2.error("companyContact~", "NsGetCompanyContactUIds(respondCompanyContactNew) : this departSp is not exist");
                    ds = new DepartMemberData(companyId, branchId);
                }


                int memberNum = br.readShort();
                for (int j = 0; j < memberNum; j++) {
                    int uid = br.readInt();
                    int sortNo = br.readShort();

                    // Each uid read is added to the company member list, the current user
                    // included.
                    contactUids.add(uid);

                    String nickname;
                    // The current user's name comes from the account's draft text, and that user
                    // is never queued for a name query. Any other user whose company entry name is
                    // empty is queued and added here with that empty name.
                    if (uid == myId) {
                        nickname = objMgr.getAccount(uid).getDraftText();
                    } else {
                        nickname = objMgr.getUser(uid).getEntryName(companyId);
                        if (TextUtils.isEmpty(nickname)) {
                            loadNickUids.add(uid);
                        }
                    }

                    ds.addEntry(uid, nickname, sortNo, true);
                }

                // The second group is read and handled the same way as the first, but its entries
                // are added with flag false.
                int secondMemberNum = br.readShort();
                for (int j = 0; j < secondMemberNum; j++) {
                    int uid = br.readInt();
                    int sortNo = br.readShort();

                    contactUids.add(uid);

                    String nickname;
                    if (uid == myId) {
                        nickname = objMgr.getAccount(uid).getDraftText();
                    } else {
                        nickname = objMgr.getUser(uid).getEntryName(companyId);
                        if (TextUtils.isEmpty(nickname)) {
                            loadNickUids.add(uid);
                        }
                    }

                    ds.addEntry(uid, nickname, sortNo, false);
                }

                Logger2.wtf("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : the " + i + " branch: " + branchId + ", branchMemberNum:" + (memberNum + secondMemberNum));

            }

            Logger2.wtf("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : branch size:" + branchLen + ", contact size:" + contactUids.size() + ", noNameSize:" + loadNickUids.size());
            // True when at least one uid was queued for a name lookup.
            boolean hasNickname = loadNickUids.size() > 0;

            // The list is pushed to the foreground here when no names are missing. Identity 4
            // pushes it even when names are missing. In every other case no refresh happens here.
            if (!hasNickname || identity == 4) {
                companyContactData.refreshToForeground(identity, true);//虽然没有昵称, 依然停止加载公司列表
            }

            if (hasNickname) {
                QueryNickNamesProtocol.sendQueryCompanyNames(loadNickUids, companyId, identity);
            }

            // Identity 6 skips the follow-up phone and index query; every other identity starts
            // GetContactPhone for this company.
            if (identity != 6) {
                Logger2.wtf("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : start query phones");
                GetContactPhone.requestContactPhone(companyId);
            }
        }
    }

    /**
     * Parses the same department layout as respondCompanyContact but builds no department
     * structure. Only uids go into the selected-member list, and sort numbers are read and then
     * dropped.
     */
    private void respondAllContact(ReadBuffer br) {
        byte result = br.readByte();

        Logger2.info("companyContact~", "NsGetCompanyContactUIds(respondAllContact) : " + result);
        if (result == 1) {
            int companyId = br.readInt();
            int contactVer = br.readInt();
            CCObjectManager objMgr = m_service.getObjectManager();

            CompanyContactData companyContactData = objMgr.getBgW().getOrCreate(companyId);
            companyContactData.setVersion(contactVer);

            ConcurrentObjectList<Integer> contactUids = companyContactData.getSelectedMembers();
            // Cleared before the loop so that the list holds only the members from this reply.
            contactUids.clear();
            ConcurrentObjectList<Integer> loadNickUids = new ConcurrentObjectList<Integer>();

            int myId = m_service.getMsgKeyHolder().userId;


            int branchLen = br.readShort();
            for (int i = 0; i < branchLen; i++) {
                int branchId = br.readInt();

                int memberNum = br.readShort();
                for (int j = 0; j < memberNum; j++) {
                    int uid = br.readInt();
                    int sortNo = br.readShort();

                    contactUids.add(uid);
                    // The current user is skipped here, not named from the account as in the
                    // detailed handler.
                    if (uid != myId && TextUtils.isEmpty(objMgr.getUser(uid).getEntryName(companyId))) {
                        loadNickUids.add(uid);//存放需要加载nickname的staff
                    }
                }

                memberNum = br.readShort();
                for (int j = 0; j < memberNum; j++) {
                    int uid = br.readInt();
                    int sortNo = br.readShort();

                    contactUids.add(uid);
                    if (uid != myId && TextUtils.isEmpty(objMgr.getUser(uid).getEntryName(companyId))) {
                        loadNickUids.add(uid);//存放需要加载nickname的staff
                    }
                }

            }

            Logger2.wtf("companyContact~", "NsGetCompanyContactUIds(respondAllContact) : branch size:" + branchLen + ", staff size:" + contactUids.size() + ", noNameSize:" + loadNickUids.size());
            boolean hasNickname = loadNickUids.size() > 0;

            // When names are missing, the name query is sent with identity 5 and sendSelectedIds
            // is not called here. Otherwise the selected ids are sent at once.
            if (hasNickname) {
                QueryNickNamesProtocol.sendQueryCompanyNames(loadNickUids, companyId, 5);
            } else {
                companyContactData.sendSelectedIds();
            }
        }
    }
}
