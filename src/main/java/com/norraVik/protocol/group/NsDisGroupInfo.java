/*
 * Loads the server's discussion-group list for command 1847 and rebuilds local discussion-group
 * state from it. A request carries only the update time, which sendNsDisGroupInfo resets to zero
 * before sending. Each response starts with a sub-ID. A start packet clears the two pending lists.
 * A receive packet renames each listed group, puts it in the background group list and queues its
 * search entry in m_appendList. A hint packet updates message flags. An end packet writes the
 * queued search entries, stamps and saves login data, advances the state machine, and drops local
 * groups the batch did not contain. The pending lists persist between responses, so the end step
 * sees everything received since the last start.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.db.SearchDataDB;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SetList;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.DisGroup;
import com.norraVik.objmgr.LoginData;
import com.norraVik.protocol.CCBaseProtocol;
import com.norraVik.viewData.CoGroupMsgHintFlag;

public class NsDisGroupInfo extends CCBaseProtocol {
    private static final int CMD = 1847;
    /**
     * This value is the whole request body, and the only code here that sets it sets it to 0.
     */
    private int m_updateTime = 0;
    /**
     * Holds the search entries gathered by SUB_RECEIVE, each keyed by the group hash key with its
     * name and id as text. At SUB_SEND_END its keys also count as the set of groups the server
     * still has.
     */
    private HashList<String, String[]> m_appendList = null;
    /**
     * Holds the keys whose search rows are deleted at SUB_SEND_END, after which the set is
     * emptied.
     */
    private SetList<String> m_removeList = null;
    public final static int SUB_SEND_START = 0;
    public final static int SUB_RECEIVE = 1;
    public final static int SUB_MSG_HINT = 2;
    public final static int SUB_SEND_END = 15;

    public NsDisGroupInfo(CoService _service) {
        super(CMD, _service);
    }

    public static void sendNsDisGroupInfo(CCProtocolHandler _handler) {
        // Reuses the handler's registered instance for this command, so resetting the field here
        // overrides any earlier update time before onSend reads it.
        NsDisGroupInfo _ns = (NsDisGroupInfo) _handler.getCCProtocol(CMD);
        _ns.m_updateTime = 0;
        _ns.send();
    }

    /**
     * Creates both lists lazily, so every sub-packet finds them non-null, even one that arrives
     * before SUB_SEND_START.
     */
    private void initTmpList() {
        if (m_appendList == null) {
            m_appendList = new HashList<>();
        }

        if (m_removeList == null) {
            m_removeList = new SetList<>();
        }

    }

    public boolean onSend(SendBuffer _sendbuf) {
        _sendbuf.setint(this.m_updateTime);
        return true;
    }

    public void onRespond(ReadBuffer _readbuf) {
        int _subID = _readbuf.getbyte();
        this.initTmpList();
        // 0x737 is the command 1847 written in hex.
        CCLog.d("0x737 0x" + _subID);
        switch (_subID) {
            case SUB_SEND_START:
                this.m_appendList.clear();
                // Starting a batch empties both lists, so groups from an earlier batch are not
                // treated as sent by the server this time.
                this.m_removeList.removeAll();
                break;
            case SUB_RECEIVE:
                // The count comes first, and each entry is then an int id followed by a UTF-8
                // name.
                int _len = _readbuf.getlowhalfInt();
                CCLog.i("0x737 len=" + _len);
                for (int i = 0; i < _len; ++i) {
                    int _gid = _readbuf.getint();
                    String _name = _readbuf.getstringUTF8();
                    DisGroup _dg = this.m_service.getCCObjectManager().getDisGroup(_gid);
                    _dg.setName(_name);
                    CCLog.d("  " + i + ": " + _gid + ", " + _name);
                    this.m_service.getCCObjectManager()
                            .getCoGroupListBG()
                            .putDisGroup(_dg);

                    // Example: group 42 named "Team" appends ["Team","42"] under its hash key. The
                    // end step checks membership with that same key.
                    String _hashkey = CCobject.makeHashKey(2, _gid);
                    this.m_appendList.append(_hashkey, new String[]{_name, "" + _gid});

                }
                break;
            case SUB_MSG_HINT:
                int _size = _readbuf.getlowhalfInt();// 长度
                CCLog.i("0x737 len=" + _size);
                for (int i = 0; i < _size; i++) {
                    int _gid = _readbuf.getint();// id
                    int _flag = _readbuf.getbyte();// flag
                    DisGroup _disGroup = this.m_service.getCCObjectManager().getDisGroup(_gid);
                    CCLog.i("讨论组测试, 0x737, msgHint, gid=" + _gid + ", flag=" + _flag);
                    // Each group gets the translated flag, and the UI is told about it once per
                    // entry rather than once per packet.
                    _disGroup.setMsgHintFlag(CoGroupMsgHintFlag.translateServerMsgHintFlagToClient(false, _flag));
                    this.m_service.sendMsgToActivityUpdateCCObjectData(_disGroup);
                }
                break;
            case SUB_SEND_END:
                SearchDataDB _db = this.m_service.getCCDatabaseManager().getSearchDataDB();
                if (this.m_appendList != null) {
                    this.m_service.getCCObjectManager().insertSearchObjs(this.m_appendList);
                }

                if (this.m_removeList != null) {
                    for (int _i = 0; _i < this.m_removeList.getSize(); ++_i) {
                        String _key = this.m_removeList.getByPosition(_i);
                        _db.delete(_key);
                    }

                    this.m_removeList.removeAll();
                }

                // The time is recorded only after the search data has been written. User and login
                // data are saved before the state change.
                LoginData loginData = this.m_service.getCCObjectManager().getLoginData();
                loginData.setUpdateTimeForSearchData(CCClock.getCurrentTime());
                this.m_service.getCCObjectManager().replaceUserAndLoginData();
                this.m_service.getCCStateMachine().changeToState(3);



                //放在回包最后重建讨论组列表
                this.m_service.getCCDatabaseManager().getDisGroupDB().removeAll();
                //检查现有讨论组列表，是否包含服务器返回的数据
                for (int i = 0; i < this.m_service.getCCObjectManager().getDiscussGroupArr().size(); i++) {
                    // Keeps only the local groups whose hash key arrived in this batch. Example:
                    // local groups 7 and 9 with only 7 received means group 9 is removed by its
                    // id.
                    DisGroup disGroup = (DisGroup) this.m_service.getCCObjectManager().getDiscussGroupArr().getByPosition(i);
                    if (!this.m_appendList.containsKey(disGroup.getHashKey())) {//不存在，那么客户端将这个讨论组信息删除
                        this.m_service.getCCObjectManager().removeDisGroup(disGroup.getID());//本地存在的讨论组信息，服务器没有，删除
                    }
                }

                // Runs after the stored table was emptied and unlisted groups were removed, so
                // both this call and the list rebuild see only the pruned set.
                this.m_service.getCCObjectManager().replaceDisGroup();
                this.m_service.getCCObjectManager().initDisGroupListBG();
                break;
        }

    }
}
