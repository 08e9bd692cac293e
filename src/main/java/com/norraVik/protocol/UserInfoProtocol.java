/*
 * Queries profile data for the logged-in user or for a list of users and applies the replies to
 * the object manager. Both senders fill uidList through getUidList, which empties it first.
 * packBody then writes that list as a short count followed by int ids. The single-user reply
 * updates the own account object and its per-company member entries. The list reply updates names
 * and per-company labels for each uid, then posts a contact message built from uidList, which is
 * kept from the send until that reply reads it back.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.ChatSession;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.UserProfileData;

import java.util.ArrayList;
import java.util.LinkedList;

public class UserInfoProtocol extends MultiSubProtocol{

    /**
     * Ids of the latest request; null until the first send.
     */
    private ArrayList<Integer> uidList = null;
    public UserInfoProtocol(CoService coService) {
        super(1104, coService);
    }

    /**
     * Sends one uid under subcommand 0, replacing any earlier list.
     */
    public static void requestUserInfo(CCProtocolHandler cHandler, int uid) {
        UserInfoProtocol userInfoProtocol = (UserInfoProtocol)cHandler.getCCProtocol(1104);
        userInfoProtocol.getUidList().add(uid);
        userInfoProtocol.sendWithSub(NS_QUERY_USER_COMPANY_INFO1);
    }

    /**
     * Null or empty input returns before anything is cleared or sent.
     */
    public static void requestUserInfoList(CoService coService, ArrayList<Integer> uidList) {
        if(uidList == null) {
            return;
        }

        int size = uidList.size();
        if(size < 1) {
            return;
        }
        UserInfoProtocol userInfoProtocol = (UserInfoProtocol)coService.getProtocolHandler().getCCProtocol(1104);

        ArrayList<Integer> tmpAll = userInfoProtocol.getUidList();
        for(int i = 0; i < size; ++i) {
            tmpAll.add(uidList.get(i));
        }

        userInfoProtocol.sendWithSub(NS_QUERY_USER_COMPANY_INFO2);
    }

    /**
     * 获取自己发送的包含ID的list
     * 每次使用前，清空旧数据
     */
    private ArrayList<Integer> getUidList(){
        if(uidList == null) {
            uidList = new ArrayList<>();
        } else {
            uidList.clear();
        }
        return uidList;
    }

    private static final int NS_QUERY_USER_COMPANY_INFO1 = 0;
    private static final int NS_QUERY_USER_COMPANY_INFO2 = 11;
    @Override
    public boolean packBody(int subCmd, WriteBuffer writeBuffer) {
        // With no ids it writes nothing and returns false. Ids 7 and 9 write short 2, int 7, int
        // 9.
        if(uidList != null ) {
            int size = uidList.size();
            if(size >= 1 ) {
                writeBuffer.writeShort(size);
                for(int i = 0; i < size; ++i) {
                    writeBuffer.writeInt(uidList.get(i).intValue());
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer readBuffer) {
        // The switch runs on this leading byte, compared against the subcommand numbers 0 and 11,
        // rather than on the subCmd parameter.
        byte resultCode = readBuffer.readByte();

        CCObjectManager objMgr = m_service.getObjectManager();

        switch (resultCode) {
            case NS_QUERY_USER_COMPANY_INFO1: {
                int uid = readBuffer.readInt();

                byte altered = readBuffer.readByte();

                // A nonzero status ends handling, with nothing else read.
                if (altered != 0){
                    Logger2.error("NsGetUserInfo, \u83b7\u53d6\u4e2a\u4eba\u4fe1\u606f\u5931\u8d25, result= " + altered);
                    return true;
                }

                MsgKeyHolder loginSession = m_service.getMsgKeyHolder();
                // Only a reply about the logged-in user is applied; otherwise the remaining bytes
                // are left unread.
                if (loginSession.userId == -1 || loginSession.userId != uid) {
                    return true;
                }

                GroupObject myCo = objMgr.getAccount(loginSession.userId);

                int companyId;

                // Fields must be read in exactly this order, and the encoding switches between
                // UTF-8 and GBK from field to field.
                String group_name = readBuffer.readUtf8String();

                String email = readBuffer.readGbkString();
                String phone = readBuffer.readUtf8String();
                // The two bytes between phone and address hold the gender: 1 man, 2 woman.
                myCo.setGender(readBuffer.readShort());

                String address = readBuffer.readGbkString();
                int status = readBuffer.readByte();
                String website = readBuffer.readGbkString();
                String note = readBuffer.readGbkString();

                // Each per-company block holds the company id, name, nick, kind, three texts, an
                // account flag, a resource text and a keyed text list.
                byte groupNum =readBuffer.readByte();

                for(int i = 0; i < groupNum; i++){
                    companyId = readBuffer.readInt();//企业id
                    String userName = readBuffer.readUtf8String();//用户姓名
                    String userNickName = readBuffer.readUtf8String();//昵称
                    int memberKind = readBuffer.readInt();

                    String tip = readBuffer.readUtf8String();
                    String jobTitle = readBuffer.readUtf8String();
                    String selfDefinedText = readBuffer.readUtf8String();

                    boolean isAccount= (readBuffer.readByte() != 0);
                    String resourceText = readBuffer.readUtf8String();

                    // textCount key/value pairs follow; with 2 the reads are int, string, int,
                    // string.
                    int textCount = readBuffer.readShort();
                    HashList<Integer, String> texts = new HashList<Integer, String>();
                    for(int k=0; k < textCount; ++k) {
                        int key = readBuffer.readInt();
                        String value = readBuffer.readUtf8String();
                        texts.append(key, value);
                    }

                    // A company id with no entry is logged and its parsed values are dropped. Its
                    // bytes were already consumed, so the next block still lines up.
                    MemberEntry2 memberEntry = myCo.getEntry(companyId);
                    if(memberEntry == null) {
                        //此处报错啊。
                        Logger2.error("multipleEnterprise", "NsGetUserInfo(onRespond) company is error: " + companyId + " , " + groupNum);
                    } else {
                        memberEntry.setContactName(userName);
                        memberEntry.setText(resourceText);
                        memberEntry.setContactNick(userNickName);
                        memberEntry.setTipText(tip);
                        memberEntry.setKind(memberKind);
                        memberEntry.setSubText(jobTitle);
                        memberEntry.setHintText(selfDefinedText);
                        memberEntry.setTexts(texts);
                    }
                }

                // Setters are paired as the code has them: the name string goes to draft text and
                // the email to alias.
                myCo.setDraftText(group_name);
                myCo.setAlias(email);
                myCo.setPhone(phone);
                myCo.setAddress(address);
                myCo.setDescription(note);
                myCo.setStatus(status);
                myCo.setWebsite(website);

                // An empty address triggers a profile query instead of storing and sending the
                // group. When there is an address, the image path is cleared before the profile is
                // stored.
                if(TextUtils.isEmpty(address)) {
                    GroupInfoQueryProtocol.requestProfile(m_service, myCo.getId());
                } else {
                    myCo.setImagePath("");
                    UserProfileData.storeProfile(myCo, m_service);
                    myCo.sendGroupToProcess();
                }
                // Runs on both branches above.
                objMgr.getBgU().notifySelfInfo();
            }
            break;

            case NS_QUERY_USER_COMPANY_INFO2: {
                // List reply: count records follow, each with a uid, alias, name and a per-company
                // block whose layout depends on whether the uid is the logged-in one.
                int count = readBuffer.readShort();

                StringBuilder sb = new StringBuilder();
                sb.append(count);
                if(count > 0) {
                    for (int i = 0; i < count; ++i) {
                        int uid = readBuffer.readInt();

                        String alias = readBuffer.readUtf8String();

                        String name = readBuffer.readUtf8String();

                        sb.append("{").append(i).append(",").append(uid).append(",").append(alias);

                        //自己账号
                        ChatSession chatSession = null;
                        // The own uid updates the account object; any other uid goes through the
                        // user entry.
                        if(uid == m_service.getMsgKeyHolder().userId) {
                            chatSession = objMgr.getAccount(uid);
                            appendSelfInfo((GroupObject) chatSession, readBuffer, sb);
                        }

                        //陌生人账号
                        else {
                            chatSession = objMgr.getUser(uid);
                            appendStrangerInfo((FriendEntry) chatSession, readBuffer, sb);
                        }
                        // Alias and name are applied to whichever object was chosen, after its
                        // company block has been read.
                        chatSession.setAlias(alias);
                        chatSession.setDraftText(name);
                        sb.append("}");
                    }
                }
                {
                    // The reply may name no uids (count 0), so the uids of the most recent request
                    // are posted, with their entries. getUidList replaces that list on every send.
                    if(uidList == null) {
                        Logger2.error("debugTest", "NsGetUserInfo(onRespond, QUERY_USER_COMPANY_INFO) : uid is changed and null");
                        return true;
                    }

                    int size = uidList.size();
                    if(size < 1) {
                        return true;
                    }
                    // Phase holds the number of uids. Slot i gets the uid and that user's entry
                    // ids copied into an int array. For example, uidList [5] with entries [10, 20]
                    // sets groupCount(0, 5) and groupIds(0, [10, 20]).
                    ContactSortPM processMessage = ContactSortPM.createType3(35);
                    processMessage.setPhase(size);
                    for(int i = 0; i < size; ++i) {
                        int uid = uidList.get(i);
                        processMessage.setGroupCount(i, uid);

                        FriendEntry friend = objMgr.getUser(uid);
                        LinkedList<Integer> entryIds = friend.getEntryIds();
                        int entryCount = entryIds.size();

                        int[] groupIds = new int[entryCount];
                        for(int j = 0; j < entryCount; ++j) {
                            groupIds[j] = entryIds.get(j);
                        }
                        processMessage.setGroupIds(i, groupIds);
                    }
                    m_service.postProcessMessage(processMessage);
                }

                Logger2.wtf("debugTest", "NsGetUserInfo(onRespond) : " + sb);
            }
            break;
        }
        return true;
    }

    private void appendStrangerInfo(FriendEntry friend, ReadBuffer readBuffer, StringBuilder sb) {

        // Looks up each company id from the reply in the entries fetched before clearEntries and
        // reuses any match, then adds it back to the friend.
        HashList<Integer, MemberEntry2> oldEntries = friend.getEntries();
        friend.clearEntries();

        byte groupNum =readBuffer.readByte();
        sb.append(" f:[ ").append(groupNum).append(": ");

        for(int i = 0; i < groupNum; i++) {
            int companyId = readBuffer.readInt();
            String label = readBuffer.readGbkString();

            String jobTitle = readBuffer.readGbkString();
            sb.append(companyId).append(", ");

            MemberEntry2 oldEntry = oldEntries.get(companyId);
            MemberEntry2 memberEntry = oldEntry;
            if(memberEntry == null) {
                // A company id not found among the earlier entries gets a new entry for this
                // friend.
                memberEntry = new MemberEntry2(friend.getId(), companyId);
            }

            // Only the label is applied; the job title is read so the stream stays aligned.
            memberEntry.setTipText(label);

            friend.addEntry(memberEntry);
        }
        sb.append("]");

        oldEntries.clear();
    }

    private void appendSelfInfo(GroupObject myGroup, ReadBuffer readBuffer, StringBuilder sb) {
        // For the own account, existing entries get the new label; unknown group ids are passed
        // over after their strings are read.
        byte groupNum =readBuffer.readByte();
        sb.append(" u:[ ").append(groupNum).append(": ");

        for(int i = 0; i < groupNum; i++) {
            int groupId = readBuffer.readInt();
            String label = readBuffer.readGbkString();

            String jobTitle = readBuffer.readGbkString();
            sb.append(groupId).append(", ");

            MemberEntry2 memberEntry = myGroup.getEntry(groupId);
            if(memberEntry != null) {
                memberEntry.setTipText(label);
            }
        }
        sb.append("]");
    }
}
