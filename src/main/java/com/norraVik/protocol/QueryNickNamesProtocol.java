/*
 * Queries display names for a list of ids under command 1844 and applies them to cached contacts,
 * groups and enterprises. Each static sender stores the id list in callback on the handler's
 * instance, plus the @ text and highlight or the company id where used. It then sends sub 0x01,
 * with an identity, or sub 0x05. packBody writes the list for subs 1, 2, 4 and 5. onRespond
 * dispatches on the first reply byte: 1 updates friends, 4 and 2 update two kinds of group, and 5
 * updates enterprises. After an empty friend reply, the subIdentify passed to onRespond selects a
 * follow-up refresh.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.CompanyContactData;
import com.norraVik.objects.ContactGroup;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objmgr.CCObjectManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 多用户备注名查询协议<br>
 *
 */
public class QueryNickNamesProtocol extends MultiSubProtocol {

    public QueryNickNamesProtocol(CoService coService) {
        super(1844, coService);
    }

    /**
     * 获取对象
     *
     */
    private static QueryNickNamesProtocol getInstance() {
        return (QueryNickNamesProtocol) CoService.getInstance().getProtocolHandler()
                .getCCProtocol(1844);
    }

    // 拉取@之后刷新可见@名字
    private String atText = null;
    /**
     * atText and highlight stay on the instance until the next sendQueryAtNames. They are read
     * only by the identity 7 branch after an empty friend reply.
     */
    private boolean highlight = true;

    public static void sendQueryAtNames(String atText, boolean atHighlight, ConcurrentObjectList<Integer> uids) {
        QueryNickNamesProtocol ccProtocol = getInstance();
        ccProtocol.callback = uids;
        ccProtocol.atText = atText;
        ccProtocol.highlight = atHighlight;
        // Identity 7 routes empty-reply handling to the @ view refresh in respondQueryFriendName.
        ccProtocol.sendWithSubAndIdentity(0x01, 0x07);
    }

    public static void sendQueryCompanyNames(ConcurrentObjectList<Integer> uids, int cid, int subIdentify) {
        QueryNickNamesProtocol ccProtocol = getInstance();
        ccProtocol.callback = uids;
        // targetUid is read after an empty reply to find the company contact to refresh. The other
        // senders leave its earlier value in place.
        ccProtocol.targetUid = cid;
        Logger2.wtf("companyContact~", "NsQueryNickNamesByUids(sendNsQueryFriendNamesForCompanyContact) : "+ uids.size() +" , "+subIdentify + " , "+ cid);
        ccProtocol.sendWithSubAndIdentity(0x01, subIdentify);
    }

    public static void sendQueryEnterpriseName(ConcurrentObjectList<Integer> uids) {
        QueryNickNamesProtocol ccProtocol = getInstance();
        ccProtocol.callback = uids;
        Logger2.wtf("companyContact~", "NsQueryNickNamesByUids(sendNsQueryEnterpriseName) : "+ uids.size());

        // The enterprise query uses sub 0x05 and no identity. Its reply is handled by the case
        // 0x05 branch.
        ccProtocol.sendWithSub(0x05);
    }

    private ConcurrentObjectList<Integer> callback;
    private int targetUid;

    @Override
    public boolean packBody(int subCmd, WriteBuffer writeBuffer) {
        switch (subCmd) {
            case 0x01:
            case 0x04:
            case 0x05:
            case 0x02: {
                // callback is read at pack time, so every sender sets it before sending. The list
                // is framed as a 16-bit count and then one 4-byte id per entry; for example, ids
                // 11 and 12 give count 2 and then two ints.
                int size = callback.size();
                writeBuffer.writeShort(size);

                for (int i = 0; i < size; i++) {
                    int uid = callback.get(i);
                    writeBuffer.writeInt(uid);
                }
            }
            break;
            default: break;
        }
        return true;
    }

    @Override
    public boolean onRespond(int subIdentify, ReadBuffer readBuffer) {
        // The first byte selects the reply layout rather than signalling success. Values other
        // than 1, 2, 4 and 5 are ignored.
        byte retCode = readBuffer.readByte();
        Logger2.info("companyContact~", "NsQueryNickNamesByUids(onRespond) : "+ subIdentify+" , "+(int)retCode);
        int size, uid;
        String name;
        CCObjectManager objectManager = m_service.getObjectManager();


        switch (retCode) {
            case 1: {
                respondQueryFriendName(subIdentify, readBuffer);
                break;
            }
            case 4: {
                size = readBuffer.readShort();
                for (int i = 0; i < size; i++) {
                    uid = readBuffer.readInt();
                    name = readBuffer.readUtf8String();

                    // Names for unknown group ids are still read from the buffer and then
                    // discarded, which keeps the read position aligned for the next pair.
                    if (objectManager.hasCoGroup(uid)) {
                        objectManager.getCoGroup(uid).setName(name);
                    }
                }
                break;
            }
            case 2: {
                size = readBuffer.readShort();
                for (int i = 0; i < size; i++) {
                    uid = readBuffer.readInt();
                    name = readBuffer.readUtf8String();

                    if (objectManager.hasNorGroup(uid)) {
                        // For this reply type, the name is stored as the group's draft text.
                        objectManager.getNorGroup(uid).setDraftText(name);
                    }
                }
                break;
            }
            case 0x05:{
                LinkedList<Integer> uids = new LinkedList<>();
                size = readBuffer.readShort();
                for (int i = 0; i < size; i++) {
                    uid = readBuffer.readInt();
                    name = readBuffer.readUtf8String();
                    // Each name updates the recent entry, which is pushed with
                    // sendObjectMessageRaw, and the enterprise info. The ids from this reply, in
                    // reply order, are then passed to replaceEnterpriseInfoList.
                    ContactGroup recent = objectManager.getRecent(uid);
                    recent.setDraftText(name);
                    m_service.sendObjectMessageRaw(recent);

                    objectManager.getEnterpriseInfo(uid).setName(name);
                    uids.add(uid);
                }
                objectManager.replaceEnterpriseInfoList(uids);
            }
        }
        return true;
    }

    /**
     * The friend reply is a count followed, per user, by id, nickname, mark and a byte-counted
     * list of group id and name pairs. Each user is updated and pushed with sendObjectUpdate
     * before its group entries are read.
     */
    private void respondQueryFriendName(int subIdentify, ReadBuffer readBuffer) {
        int size;
        String name;
        String mark;
        MemberEntry2 newEntry;
        FriendEntry contactData;
        CCObjectManager objectManager = m_service.getObjectManager();
        long start0 = System.currentTimeMillis();
        List<Integer> uids = new ArrayList<>();
        size = readBuffer.readShort();
        for (int i = 0; i < size; i++) {
            int uid = readBuffer.readInt();
            uids.add(uid);
            name = readBuffer.readUtf8String();    // 用户昵称
            mark = readBuffer.readUtf8String();
            contactData = objectManager.getUser(uid);
            contactData.setDraftText(name);
            contactData.setThumbnailName(mark);
            m_service.sendObjectUpdate(contactData);

            // The entry count is read as unsigned, so a byte of 0xFF means 255 entries rather than
            // -1.
            int len = readBuffer.readByte() & 0xFF;
            for (int j = 0; j < len; j++) {
                int groupId = readBuffer.readInt();
                String lastName = readBuffer.readUtf8String();

                newEntry = contactData.getEntry(groupId);
                // Existing entries are reused, so only their text changes. addEntry is called in
                // both cases.
                if (newEntry == null) {
                    newEntry = new MemberEntry2(uid, groupId);
                }

                newEntry.setText(lastName);
                contactData.addEntry(newEntry);
            }
        }
        // A non-empty reply only passes the ids to replaceFriendList. The identity-specific
        // follow-up below runs only when zero names come back, so for identity 7 the @ view
        // refreshes only in that case.
        if (size > 0) {
            Logger2.verbose("NsQueryNickNamesByUids,start replaceName,time:" + start0);
            objectManager.replaceFriendList(uids);
            long end = System.currentTimeMillis();
            Logger2.verbose("NsQueryNickNamesByUids,end replaceName,time:" + end);
            Logger2.info("NsQueryNickNamesByUids,all time：" + (end - start0)
                    + "ms , " + size);
        }else{
            Logger2.info("debugTest", "NsQueryNickNamesByUids(respondQueryFriendName) : "+ subIdentify);
            switch (subIdentify) {
                case 2:
                case 3:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                    // For identities 2, 3, 6 and 8 to 11, the company contact for targetUid is
                    // refreshed to the foreground with that identity. Identity 5 sends its
                    // selected ids instead.
                    CompanyContactData co = objectManager.getBgW().find(targetUid);
                    if (co != null) {
                        co.refreshToForeground(subIdentify, true);
                    } else {
                        Logger2.error("companyContact~", "NsQueryNickNamesByUids(onRespond) : " + targetUid);
                    }
                    break;
                case 5:
                    CompanyContactData companyData = objectManager.getBgW().find(targetUid);
                    if (companyData != null) {
                        companyData.sendSelectedIds();
                    } else {
                        // 早期的设计 服务器返回的一定是“冗余数据” 所以偶尔可能出现客户端拉取的数据不一致的状况
                        Logger2.error("companyContact~", "NsQueryNickNamesByUids(onRespond) : " + targetUid);
                    }
                    break;
                case 7:
                    Logger2.info("at~", "NsQueryNickNamesByUids(onRespond) : refresh at view: "+ atText+ " , "+ highlight);
                    if (!TextUtils.isEmpty(atText)) {
                        // atText is parsed as a chat hash key, and its first two parts identify
                        // the group whose member set is sent.
                        int[] chatKey = BaseChatObject.parseHashKey(atText);
                        objectManager.getBgV().sendGroupMemberSet(chatKey[0], chatKey[1], highlight);
                    }
                    break;
                case 12:
                    // Identity 12 asks the background object for a sync request.
                    objectManager.getBgF().sendSyncRequest();
                    break;
                default:
                    break;
            }
        }

    }
}
