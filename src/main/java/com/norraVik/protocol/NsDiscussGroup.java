/*
 * Sends and receives multi-person chat operations under one command. Create, rename, quit, invite
 * and member removal go out, while quit, member join, rename and creation replies come in. The
 * static helpers look up the handler's single instance for CMD, fill the fields that onSend reads
 * for their sub-command, and then send, so those fields persist between sends. Replies update the
 * cached DisGroup and Friend objects in the object manager and notify the activity side through
 * DisGroupPM and SimplePM messages.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.objects.DisGroup;
import com.norraVik.objects.Friend;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.DisGroupPM;
import com.norraVik.processPM.SimplePM;

import java.util.ArrayList;

public class NsDiscussGroup extends CCBaseSubProtocol {
	public static final int CMD = 0x0430;                          // 建群和建多人会话
	public static final int SUB_CREATE_DISCUSS_GROUP = 0x00;       //新建多人会话
	public static final int SUB_RENAME_DISCUSS_GROUP = 0x01;       //修改多人会话名称
	public static final int SUB_QUIT_DISCUSS_GROUP = 0x02;         //退出多人会话
	public static final int SUB_INVITE_ADD_DISCUSS_GROUP = 0x03; //邀请好友加入多人会话
	public static final int SUB_KICK_SOMEONE_OUT = 0x05;           //有人离开多人会话
	public static final int SUB_OTHER_ENTER_DISCUSS_GROUP = 0x05;  //有人加入多人会话
	
	@Override
    public boolean onSend(int _subCMD, SendBuffer _sendbuf) {
	    switch(_subCMD) {
		case SUB_KICK_SOMEONE_OUT:
			//向服务器发送离开的人
			_sendbuf.setint(m_disGroupID);
			_sendbuf.setint(someOneId);
			break;
			
	    case SUB_QUIT_DISCUSS_GROUP:
	    	//自己要退出
			_sendbuf.setint(m_disGroupID);
			break;
			
		case SUB_INVITE_ADD_DISCUSS_GROUP:
			//该群号，被邀请的人一个个加，
			//TODO:如果邀请人数太多可能造成服务器越界脏读
			_sendbuf.setint(m_disGroupID);
			// The count is cast to a byte, so only its low 8 bits reach the buffer; the IDs follow
			// in the order setMembers stored them.
			_sendbuf.setbyte((byte) m_memberList.size());
			for (String memberhashkey : m_memberList) {
				_sendbuf.setint(CCobject.parseHashKeyID(memberhashkey));
			}
			break;
			
		case SUB_RENAME_DISCUSS_GROUP:
			//给服务器发送, 改名的群号，和改成的名字
			_sendbuf.setint(m_disGroupID);
			_sendbuf.setstring(m_disgroupName);
			break;
			
		case SUB_CREATE_DISCUSS_GROUP:
			//建群, 把创建群的人的id，按个加入
			_sendbuf.setbyte((byte) m_memberList.size());
			for (String memberhashkey : m_memberList) {
				_sendbuf.setint(CCobject.parseHashKeyID(memberhashkey));
			}
			_sendbuf.setstring("");
			break;
		}
	    
	    return true;
	}
 
	@Override
    public void onRespond(ReadBuffer _readbuf) {
	    // The reply's sub-command byte picks the layout, and an unknown value leads to no further
	    // reads.
	    byte subid = _readbuf.getbyte();
	    
	    switch(subid) {
		case SUB_QUIT_DISCUSS_GROUP:
			//把退出群的人从该群的成员列表中移除
			int _disGroupID = _readbuf.getint();
			int _quitMemberID = _readbuf.getint();
			// Nothing happens unless the group is cached and the ID is still a member, so a
			// repeated quit notice for the same member is ignored.
			if (m_service.getCCObjectManager().containDisGroup(_disGroupID)) {
				CCObjectManager ccobj = m_service.getCCObjectManager();
				DisGroup discussGroup = ccobj.getDisGroup(_disGroupID);
				if (discussGroup.containsMember(_quitMemberID)) {
					discussGroup.removeMemberByID(_quitMemberID);
					// When containUser is true for the quitting ID, the local user is the one
					// leaving. Unread messages are marked read if there are any, the group leaves
					// the recent list, and SUB_EXIT and SUB_FORCE_SWITCH_TO_MAIN messages go to
					// the activity. The cached group is removed only after all of that.
					if (ccobj.containUser(_quitMemberID)) {// 如果是自己退出
						if (discussGroup.getNotReadMsgNum() > 0) {// update
																	// message
																	// list
							discussGroup.setMsgAlreadyRead(null, CCClock.getCurrentTime());
						}
						ccobj.getRecentlyListBG().removeRecentlyObject(discussGroup.getHashKey());

						DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_EXIT, CCobject.makeHashKey(2, _disGroupID));
						m_service.sendMessageToActivityProcess(_pm);//发送退出原因：是自己退出
						
						SimplePM pm =SimplePM.genProcessMsg(SimplePM.SUB_FORCE_SWITCH_TO_MAIN); 
						pm.setHashkey(discussGroup.getHashKey());
						m_service.sendMessageToActivityProcess(pm); 
						ccobj.removeDisGroup(_disGroupID); // 删除相应的缓存记录
					} else { //别人退群 
						// Another member left, so the activity receives that member's hash key to
						// update its list.
						DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_KICKOUT_MEMBER, CCobject.makeHashKey(2, _disGroupID));
						_pm.setSingleHashkey(CCobject.makeHashKey(0, _quitMemberID));
						m_service.sendMessageToActivityProcess(_pm);
					}
				}
			}
			break;
			
		case SUB_OTHER_ENTER_DISCUSS_GROUP:
			//把被邀请的人从自己的如会话里添加
			CCObjectManager ccobj = m_service.getCCObjectManager();
			_disGroupID = _readbuf.getint();
			// If the group is not cached, the member ID and profile fields stay unread in the
			// buffer.
			if (ccobj.containDisGroup(_disGroupID)) {
				DisGroup discussGroup = ccobj.getDisGroup(_disGroupID);
				int _groupMemberID = _readbuf.getint();
				// Profile fields are read only for a new member; a member already present leaves
				// them unread and triggers no message.
				if (!discussGroup.containsMember(_groupMemberID)) {
					discussGroup.addMember(_groupMemberID);
					String lemail = _readbuf.getstring();
					String digitid = _readbuf.getstring();
					String nick = _readbuf.getstring();
					byte[] icon = _readbuf.getbytes(2);
					String iconfile = _readbuf.getstring();
					
					Friend friend = ccobj.getFriend(_groupMemberID);
					friend.setEmail(lemail);
					friend.setDigid(digitid);
					friend.setName(nick);
					friend.setDefaultHead(icon);
					friend.setSelfHeadURL(iconfile);
					if (friend.isFriend() == false) {
						friend.setIdentityState(2);
					}
					
					friend.setIsOnline(true);
					DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_ADD_MEMBER, CCobject.makeHashKey(2, _disGroupID));
					_pm.setSingleHashkey(CCobject.makeHashKey(0, _groupMemberID));
					m_service.sendMessageToActivityProcess(_pm);
				}
			}
			break;
		case SUB_RENAME_DISCUSS_GROUP:
			//修改该群
			int _disGroupId = _readbuf.getint();
			String _disGroupName = _readbuf.getstring();
			ccobj = m_service.getCCObjectManager();
			if (ccobj.containDisGroup(_disGroupId)) {
				DisGroup dgroup = ccobj.getDisGroup(_disGroupId);
				// Renaming to the current name changes nothing and sends no UI messages.
				if (!dgroup.getName().equals(_disGroupName)) {
					dgroup.setName(_disGroupName);
					DisGroupPM.sendDisGroupName(m_service, dgroup.getHashKey());
					m_service.sendMsgToActivityUpdateCCObjectData(dgroup);
				}
			}
			break;
		case SUB_CREATE_DISCUSS_GROUP:
			//打开这个群
			CCObjectManager ccObjMa = m_service.getCCObjectManager();
			_disGroupID = _readbuf.getint();
			// The group for this ID comes from getObject as a DisGroup, and its name is
			// overwritten from the reply.
			DisGroup discussGroup = ((DisGroup) ccObjMa.getObject(2, _disGroupID));
			String _name = _readbuf.getstring();
			discussGroup.setName(_name);
			_readbuf.getunsignedbyte();
			int ownerid = _readbuf.getint();
			// The count is an unsigned byte, so one packet carries 0 to 255 members.
			int memberNumInThisPackage = _readbuf.getunsignedbyte();
			for(int i = 0; i < memberNumInThisPackage; i++) {
				int uid = _readbuf.getint();
				String email = _readbuf.getstring();
				String digid = _readbuf.getstring();
				String nick = _readbuf.getstring();
				byte[] icon = _readbuf.getbytes(2);
				String iconf = _readbuf.getstring();
				// Every member record ends with an online byte, a skipped byte and a skipped
				// half-int, and all three must be read to keep the buffer aligned for the next
				// record.
				byte isOnline = _readbuf.getbyte(); 
				_readbuf.getbyte();
				_readbuf.getlowhalfInt();
				
				// Profile data is copied only for users other than the local user, but every ID,
				// the local user's included, is added as a member.
				if (ccObjMa.containUser(uid) == false) {
					Friend fri = (Friend) ccObjMa.getObject(0, uid);
					fri.setEmail(email);
					fri.setDigid(digid);
					fri.setName(nick);
					fri.setDefaultHead(icon);
					fri.setSelfHeadURL(iconf);
					fri.setIsOnline(isOnline != 0);
					if (fri.isFriend() == false) {
						fri.setIdentityState(2);
					}
				}
				
				discussGroup.addMember( uid);
			}
			// Only when the local user owns the group is it put on the recent list, and the
			// activity is told to open it under its name.
			if (ccObjMa.containUser(ownerid)) {
				//如果是自己开的群，直接弹出这个群
				ccObjMa.getRecentlyListBG().putRecentlyObject(discussGroup.getHashKey(), CCClock.getCurrentTime(), false, true);
				DisGroupPM _pm = DisGroupPM.genProcessMsg(DisGroupPM.SUB_CREATE, discussGroup.getHashKey());
				_pm.setName(discussGroup.getName());
				m_service.sendMessageToActivityProcess(_pm);
			}
			break;
		}
	}

	public static void sendNsKickSomeoneOut(CoService _service, String _someOneHashKey, String _disHashKey) {
		NsDiscussGroup _po = (NsDiscussGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setDisgroupHashKey(_disHashKey);
		_po.setSomeoneHashKey(_someOneHashKey);
		_po.send(SUB_KICK_SOMEONE_OUT);
	}

	public static void sendNsSelfLeaveDisGroup(CoService _service, String _disGrouphashkey) {
		NsDiscussGroup _po = (NsDiscussGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setDisgroupHashKey(_disGrouphashkey);
		_po.send(SUB_QUIT_DISCUSS_GROUP); 
	}

	/**
	 * The group ID comes from the PM's hash key, and the invitee list comes from its members.
	 */
	public static void sendNsInviteAddDisgroup(CoService _service, DisGroupPM _pm) {
		NsDiscussGroup _po = (NsDiscussGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setDisgroupHashKey(_pm.getHashKey());
		_po.setMembers(_pm);
		_po.send(SUB_INVITE_ADD_DISCUSS_GROUP); 
	}

	public static void sendNsCreateDisgroup(CoService _service, DisGroupPM _pm) {
		NsDiscussGroup _po = (NsDiscussGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setMembers(_pm);
		_po.send(SUB_CREATE_DISCUSS_GROUP);
	}

	public static void sendNsRenameDisgroup(CoService _service, DisGroupPM _pm) {
		NsDiscussGroup _po = (NsDiscussGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setDisgroupHashKey(_pm.getHashKey());
		_po.setDisgroupName(_pm.getName());
		_po.send(SUB_RENAME_DISCUSS_GROUP);
	}
	
	public static void sendNsRenameDisgroup(CoService _service, String _hashkey, String _name) {
		NsDiscussGroup _po = (NsDiscussGroup) _service.getCCProtocolHandler().getCCProtocol(CMD);
		_po.setDisgroupHashKey(_hashkey);
		_po.setDisgroupName(_name);
		_po.send(SUB_RENAME_DISCUSS_GROUP);
	}
	
	public NsDiscussGroup(CoService _service) {
		super(CMD, _service);
	}
	
	// 参数
	private void setSomeoneHashKey(String _someOneHashKey) {
		someOneId = CCobject.parseHashKeyID(_someOneHashKey);
	}

	public void setDisgroupHashKey(String _hashkey) {
		m_disGroupID = CCobject.parseHashKeyID(_hashkey);
	}

	public void setSingleId(int _id) {
		m_singleId = _id;
	}

	public void setMembers(DisGroupPM _pm) {
		// A fresh list is built from the PM on each call, so members from an earlier send do not
		// carry over.
		m_memberList = new ArrayList<String>();
		int size = _pm.getMemberNum();
		for (int i = 0; i < size; i++) {
			m_memberList.add(_pm.getMember(i));
		}
	}

	public void setDisgroupName(String _disgroupName) {
		m_disgroupName = _disgroupName;
	}
	
	private int m_disGroupID = -1;
	private int m_singleId = -1;
	private ArrayList<String> m_memberList = null;
	private String m_disgroupName = null;
	private int someOneId = -1;
}
