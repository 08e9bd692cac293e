/*
 * Handles command 0x398, which loads the groups tied to this login over several server replies.
 * onSend sends the incremental update time held in LoginData. onRespond reads a leading sub-id
 * byte and picks a record layout by it. Depending on the sub-id, the records fill the group tree
 * in CoGroupSp(1), change parent links, or set ranks, message-hint flags, freeze state or public
 * groups on the CoGroup objects. Sub-id 15 finishes the round: it computes the tree from the
 * earlier members, prunes the recent list, rebuilds type-3 search data and refreshes the stored
 * groups. The two temporary lists persist across replies; sub-id 0 clears them for a new round.
 */
package com.norraVik.protocol.group;

import android.util.Log;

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
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.CoGroupTreeRefreshMgr;
import com.norraVik.objmgr.LoginData;
import com.norraVik.objmgr.background.CoGroupListBG;
import com.norraVik.protocol.CCBaseProtocol;

import java.util.LinkedList;

public class NsCorpGroupLogin extends CCBaseProtocol {
	public final static int CMD = 0x398;
	
	/**
	 * Hash key mapped to a {name, id-as-text} pair. Sub-id 15 fills it and passes it to
	 * insertSearchObjs, then clears it.
	 */
	private HashList<String, String[]> m_appendList = null;
	/**
	 * Keys that sub-id 15 deletes one by one from SearchDataDB before emptying the set; sub-id 0
	 * empties it too.
	 */
	private SetList<String> m_removeList = null;

	public NsCorpGroupLogin(CoService _service) {
		super(CMD, _service);
	}
	
	/**
	 * Reuses the instance registered under CMD in the handler, so the cast needs that registration
	 * to be this class.
	 */
	public static void sendNsCorpGroupLogin(CCProtocolHandler _hnd) {
		NsCorpGroupLogin _tmp = (NsCorpGroupLogin)_hnd.getCCProtocol(CMD);
		_tmp.send();
	}
	
	/**
	 * Each reply calls this first, so any case can use both lists without a null check.
	 */
	private void initTmpList() {
		if (m_appendList == null)
			m_appendList = new HashList<String, String[]>();
		
		if (m_removeList == null)
			m_removeList = new SetList<String>();
	}
	
	@Override
	public boolean onSend(SendBuffer _sendbuf) {
		// 不更新公开群时，重置公开群更新时间
		LoginData _ld = m_service.getCCObjectManager().getLoginData();
		// Runs before the time is read, because the reset can change the value sent in the next
		// line.
		_ld.resetCoGroupUpdateTimeIfNotUpdatePublicGroup();
		// A sent value of 0 asks for a full load, and sub-id 10 treats 0 in the same way.
		_sendbuf.setint(_ld.getIncrementUpdateTime());
		return true;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf) {
		// Every later read depends on this byte. Sub-ids that no case handles leave the rest of
		// the buffer unread.
		byte subId = _readbuf.getbyte();
		initTmpList();
		
		CCLog.d("NsCorpGroupLogin : subID = " + subId);
		
		switch (subId) {
			case 0: {
				m_appendList.clear();
				m_removeList.removeAll();
			}break;

			case 1: {
				//
				// 0x398: short, 房间信息的个数
				// 0x398: 重复开始
				// .... : 群号 int
				// .... : 父群 int
				// .... : 房间名 UTF-8字符串
				// .... : 房间类别 byte
				// .... : 排序索引 short
				//
				int num = (int)_readbuf.getlowhalfInt();
				
				// A count of zero or below skips the loop and never fetches CoGroupSp(1).
				if (num > 0) {
					//
					// 如果存在群信息,则设置群信息.
					//
					CoGroupSp _sp = m_service.getCCObjectManager().getCoGroupSp(1);
					
					// Each field, including the ignored category byte, must be read in wire order,
					// or every later record in the buffer is misaligned.
					for(int i = 0; i < num; i++) {
						int groupId = _readbuf.getint();
						int parentId = _readbuf.getint();
						String name = _readbuf.getstringUTF8();
						// 房间类别, 未使用
						_readbuf.getbyte();
						int index = _readbuf.getlowhalfInt();

						//
						// 设置父群.
						//
						if (parentId != 0) {
							// 先从父群找到群对象, 加上子群.
							CoGroup _fatherGroup = m_service.getCCObjectManager().getCoGroup(parentId);
							// A nonzero parent id links the child into that parent. Parent id 0
							// marks the root, whose id goes into the static
							// ZALLARIX_MAIN_COGROUP_ID.
							_fatherGroup.addChildCoGroup(groupId);
						}else {
							CoGroup.ZALLARIX_MAIN_COGROUP_ID = groupId;
						}
						
						//
						// 将自己作为父群的成员， 自己的信息保存到内存里.
						//
						CoGroup _coGroup = m_service.getCCObjectManager().getCoGroup(groupId);
						_coGroup.setParentID(parentId);
						_coGroup.setName(name);
						_coGroup.setIndexForSort(index);

						// Sub-id 15 builds its tree from the members added here by
						// computeTreeList.
						_sp.addMember(groupId);

						// 更新CoGroupListBG里的tmplist
						m_service.getCCObjectManager().getCoGroupListBG().putCoGroup(1, groupId);
					}
				}
			}break;
			
			// Each record holds a convert-type byte, a group id, a parent id and a short that is
			// read and discarded.
			case 2: {
				int num = _readbuf.getlowhalfInt();

				for(int i = 0; i < num; i++) {
					byte _convertType = _readbuf.getbyte();
					int groupId = _readbuf.getint();
					int parentId = _readbuf.getint();
					_readbuf.getlowhalfInt();
								
					// Type 1 attaches the group to the parent sent on the wire. Any other type
					// detaches it from the parent stored on the group, so the wire parent id goes
					// unused there, and the stored parent becomes 0.
					if(_convertType == 1) {
						// 设置父群.
						// 先从父群找到群对象, 加上子群.
						CoGroup _fatherGroup = m_service.getCCObjectManager().getCoGroup(parentId);
						CoGroup _gp = m_service.getCCObjectManager().getCoGroup(groupId);
						_fatherGroup.addChildCoGroup(groupId);
						// 再通过子群找到群对象,设置父群
						_gp.setParentID(parentId);
					}else {
						//先从子群找到群对象, 再通过子群找到父群的对象
						CoGroup _gp = m_service.getCCObjectManager().getCoGroup(groupId);
						CoGroup _fatherGroup = m_service.getCCObjectManager().getCoGroup(_gp.getParentID());
						//再从父群通过子群id 删掉子群
						_fatherGroup.removeChildCoGroup(groupId);
						_gp.setParentID(0);
					}						
				}
			}break;
			
			case 4: {
				//
				// 0x398: short, 人身份信息的个数.
				// 0x398: 重复开始
				// .... : 群号 int
				// .... : 人的群身份 byte
				// .... : Unknow int
				//
				int num = (int)_readbuf.getlowhalfInt();
				Log.e("hmh", "NsCorpGroupLogin, rec, 0x4, size="+num);
				for(int i = 0; i < num; i++) {
					int groupId = _readbuf.getint();
					byte myType = _readbuf.getbyte();
					_readbuf.getint();
					CoGroup _group = m_service.getCCObjectManager().getCoGroup(groupId);
					// The server rank byte is translated before it is stored, and the group id is
					// also recorded in LoginData's list.
					_group.setUserRank(CoGroup.translateServerCoGroupType2ClientType(myType));
					m_service.getCCObjectManager().getLoginData().insertUserNotVisitorGroupList(groupId);
				}
			}break;

			case 5: {
				//
				// 0x398: short, 人的消息提示标记的个数
				// 0x398: 重复开始
				// .... : 群号 int
				// .... : 消息标记 byte
				//
				int _size = (int)_readbuf.getlowhalfInt(); 

				for(int i = 0; i < _size; i ++){ 
					int _gid = _readbuf.getint();
					// The flag byte is widened to int with its sign kept.
					int _flag = _readbuf.getbyte();

					//
					// 解析好群信息之后,设置消息提示.
					//
					CoGroup _coGroup = m_service.getCCObjectManager().getCoGroup(_gid);
					// Sub-id 5 passes true and sub-id 6 passes false, with the same record layout
					// of group id plus flag byte.
					_coGroup.setMsgHintFlagByServerFlag(true, _flag);
				}
			}break;

			
			case 6: {
				//
				// 0x6: short, 人的消息提示标记的个数
				// 0x6: 重复开始
				// .... : 群号 int
				// .... : 消息标记 byte
				//
				int num = (int)_readbuf.getlowhalfInt(); 

				for(int i = 0; i < num; i ++){
					int groupId = _readbuf.getint();
					byte type = _readbuf.getbyte();
				
					CoGroup coGroup = m_service.getCCObjectManager().getCoGroup(groupId);
					coGroup.setMsgHintFlagByServerFlag(false, type);
					
					CCLog.d("收到0x398 0x6，企业群" + groupId + "消息提示状态为" + coGroup.getMsgHintFlag());
				}
				
				
			}break;

			case 7: {
				//
				// 0x7: short, 冻结群的个数.
				// 0x7: 重复的开始.
				// .... : 群号的 int
				//
				int _num = (int)_readbuf.getlowhalfInt(); 

				for(int _i = 0; _i < _num; _i ++){
					int _groupID = _readbuf.getint();
					CoGroup _coGroup = m_service.getCCObjectManager().getCoGroup(_groupID);
					// These records only set freeze; nothing here clears it.
					_coGroup.setIsFreeze(true);
					CCLog.d("收到0x398 0x7，企业群" + _groupID + "设置为冻结");
				}
			}break;
			
			case 10: {
				int _num = (int)_readbuf.getlowhalfInt();
				CCObjectManager _mgr = m_service.getCCObjectManager();

				for(int _i = 0; _i < _num; _i ++){
					int _gid = _readbuf.getint();
					// Here the name is read with getstring, not getstringUTF8 as in sub-id 1, so
					// the two layouts differ on the wire.
					String _name = _readbuf.getstring();
					int _type = _readbuf.getbyte();
					int _isFreeze = _readbuf.getbyte();

					// 从服务器类型转换为本地类型
					_type = CoGroupSp.publicGroupFromServerTypeToLocalType(_type);
					
					CCLog.d("NsCorpGroupLogin onRespond 0xa ："+
							" [" + _i + "] " + _gid + " " + _name + " " + _type);

					// The group is removed before being put under its public type, which moves it
					// from one list to the other.
					_mgr.getCoGroupListBG().removeUnpublicGroup(_gid);
					_mgr.getCoGroupListBG().putCoGroup(_type, _gid);

					CoGroupSp _sp = _mgr.getCoGroupSp(_type);
					CoGroup _group = _mgr.getCoGroup(_gid);
					_group.setName(_name);
					// Only a byte of exactly 1 means frozen; any other value sets the group
					// unfrozen.
					_group.setIsFreeze(_isFreeze == 1);
					_sp.addMember(_gid);
				}

				if(_num > 0) {
					// Public groups are rebuilt only when at least one record arrived; sub-id 11
					// follows the same rule.
					_mgr.getCoGroupListBG().replaceAllPublicGroupSp();
				}

				CCLog.d("收到0x398 0xa, 全量或增量公开群, size=" + _num);

				// 只有全量更新才设置isPublicGroupUpdateAll
				LoginData _ld = m_service.getCCObjectManager().getLoginData();
				// Checks the current value of getIncrementUpdateTime, so an incremental round does
				// not mark public groups as fully loaded.
				if(_ld.getIncrementUpdateTime() == 0) { 
					_ld.setIsPublicGroupUpdateAll(true);
				}
			}break;
			
			case 11: {
				CoGroupListBG _listBG = m_service.getCCObjectManager().getCoGroupListBG();
				int _num = (int)_readbuf.getlowhalfInt();

				for(int _i = 0; _i < _num; _i ++){
					int _gid = _readbuf.getint();
					_listBG.removeUnpublicGroup(_gid);
				}

				if(_num > 0) {
					m_service.getCCObjectManager().getCoGroupListBG().replaceAllPublicGroupSp();
				}
			}break;
			
			// Assumes the earlier sub-ids of this round have already filled CoGroupSp(1), because
			// everything below reads its members.
			case 15: {
				LoginData loginData = m_service.getCCObjectManager().getLoginData();
				
				loginData.setUpdateTimeForSearchData(CCClock.getCurrentTime());
				m_service.getCCObjectManager().replaceUserAndLoginData();

				//先计算树
				CoGroupSp _sp = m_service.getCCObjectManager().getCoGroupSp(1);
				// The tree is computed first, so the member positions read below reflect this
				// round.
				_sp.computeTreeList();				
				
				// 拿出上次数据的群列表
				LinkedList<Integer> _tmpList = m_service.getCCObjectManager().getCoGroupListBG().getLastCoGroupListIDs();

				// 去掉当前仍存在的群
				for(int _i = 0; _i < _sp.getMemberSize(); _i ++){
					int memberID = _sp.getMemberByPos(_i).getMemberID();
					if (_tmpList.contains(memberID)) 
						_tmpList.remove((Integer)memberID);
				}
				
				// 上次列表中剩下的群已不在当前列表中, 从最近联系人列表里删掉
				for(int _tmp : _tmpList){  
					m_service.getCCObjectManager().getRecentlyListBG().removeRecentlyObject(
						m_service.getCCObjectManager().getCoGroup(_tmp).getHashKey());
				}

				m_service.getCCObjectManager().getCoGroupListBG().computePublicGroupJoinInFlag();
				
				/*
					更新搜索数据
				 */
				for(int _i = 0; _i < _sp.getMemberSize(); _i ++){
					String _hashkey = CCobject.makeHashKey(3,_sp.getMemberByPos(_i).getMemberID());
					CCobject _obj = m_service.getCCObjectManager().getObject(_hashkey);
					m_appendList.append(_hashkey,new String[]{_obj.getName(),_obj.getID()+""});
				}
				
				// Old type-3 search entries are deleted before the fresh set is inserted, so
				// groups that are gone do not stay searchable.
				m_service.getCCObjectManager().deleteSearchType(3);
				SearchDataDB _db = m_service.getCCDatabaseManager().getSearchDataDB();
				if(m_appendList != null){
					m_service.getCCObjectManager().insertSearchObjs(m_appendList);
					m_appendList.clear();
				}

				if(m_removeList != null) {
					for(int _i = 0; _i < m_removeList.getSize(); _i ++) {
						String _key = m_removeList.getByPosition(_i);
						_db.delete(_key);
					}

					m_removeList.removeAll();
				}

                // This flag is set outside this code. When it is set, the flag is reset and the
                // stored-group refresh below is skipped.
                if(CoGroupTreeRefreshMgr.isTreeStructureChangedFromRefreshMgr){
                    //由刷新树引起的更新, 不刷新后台桶
                    CoGroupTreeRefreshMgr.isTreeStructureChangedFromRefreshMgr = false;
                }else{
                    // Both login times are set to now, then replaceUserAndLoginData and
                    // replaceCoGroup run, and then the in-memory last login time is put back. Only
                    // the in-memory copy keeps the old value.
                    int lastTime = loginData.getLastLoginTime();
                    int currTime = CCClock.getCurrentTime();
                    loginData.setCurrentLoginTime(currTime);
                    loginData.setLastLoginTime(currTime);
                    m_service.getCCObjectManager().replaceUserAndLoginData();
                    
                    /*
                        通知桶更新群数据.
                     */
                    m_service.getCCObjectManager().replaceCoGroup();
                    //恢复修改前的上次登录时间
                    loginData.setLastLoginTime(lastTime);
                    
                    m_service.getCCObjectManager().initCoGroupListBG();
                }
			}break;
			
			default:
				break;
			}
	}
}
