/*
 * Rebuilds a member list of co-group IDs into a depth-first tree order, but only on the instance
 * whose ID is INIT_LEVEL. computeTreeList first prunes every co-group against the login user's
 * non-visitor groups, then finds the root co-group among the members, then walks down from it. The
 * walk gives each node a level and replaces m_memberArr with the visit order. m_memberArr and the
 * m_recursiveID cursor are shared across that walk. The class also packs member IDs four bytes
 * each, maps public-group type codes between local and server numbering, and sorts members by
 * co-group name.
 */
package com.norraVik.objects;

import android.os.SystemClock;

import com.norraVik.core.CoService;
import com.norraVik.misc.ByteConverter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByKey;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.LoginData;

public class CoGroupSp extends Group {
	//本地的分组定义
	public static final int COMMOM_COGROUP_SP = 0;
	public static final int NORMAL_COGROUP_SP = 1;
	public static final int VISITOR_COGROUP_SP = 2;
	public static final int PUBLIC_GROUP_PC_GAME_SP = 3;
	public static final int PUBLIC_GROUP_MOBILE_GAME_SP = 4;
	public static final int PUBLIC_GROUP_WORK_SP = 5;
	public static final int PUBLIC_GROUP_DEFAULT_SP = 6;
	public static final int NORMAL_GROUP_SP = 7;
    public static final int DISCUSS_GROUP_SP = 8;
	
	//服务器的定义
	public static final int SERVER_TYPE_PG_DEFAULT_SP = 0;
	public static final int SERVER_TYPE_PG_PC_GAME_SP = 1;
	public static final int SERVER_TYPE_PG_MOBILE_GAME_SP = 2;
	public static final int SERVER_TYPE_PG_WORK_SP = 3;
	
    public static final int INIT_LEVEL = 1;

	private int m_recursiveID = 0;

	public CoGroupSp(CoService _service, int _id) {
		super(_service, 101, _id);
	}

	public void computeTreeList() {
		//每次从源头算起
        long _startTime = SystemClock.currentThreadTimeMillis();
		// Any instance whose ID is not 1, or whose member list is empty, returns here with nothing
		// changed and no membership recompute.
		if (this.getID() != INIT_LEVEL || m_memberArr.size() == 0) {
			//只从超级根部开始算
			return;
		}
        
        CCLog.e("开始计算企业群结构树");
		//剪枝
        pruningGroup();
		//找到寻根节点
		CoGroup _root = this.findRoot();
		if (_root == null) {
			CCLog.e("企业群错误,找不到根节点！");
			return;
		}
		//从根节点得到树形列表
		m_recursiveID = 0;
		HashList<Integer, GroupMember> _tmp = new HashList<Integer, GroupMember>();
		int _level = 1;
		outCoGroupRecursive(_tmp, _root, _level);
		// The new list holds the same co-group IDs in pre-order, so the root comes first and each
		// subtree follows its parent.
		m_memberArr.clear();
		m_memberArr = _tmp;
        
        long _endTreeTime = SystemClock.currentThreadTimeMillis();
        CCLog.e("计算企业群树结构耗时 " + (_endTreeTime - _startTime) + "ms");

		// Runs only after a successful rebuild, because both early returns above skip it.
		m_service.getCCObjectManager().getCoGroupListBG().computeIsUserInMemberListOfAllCoGroupsAndInitMsgHintFlag();

        CCLog.e("计算用户是否在各群成员列表耗时 " + (SystemClock.currentThreadTimeMillis() - _endTreeTime) + "ms");
	}

    /**
     * Returns the first member co-group whose ID is CoGroup.ZALLARIX_MAIN_COGROUP_ID, or null if no
     * member has that ID.
     */
    private CoGroup findRoot() {
		CoGroup _ret = null;
		int _size = m_memberArr.size();
		for (int i = 0; i < _size; ++i) {
			GroupMember _mem = (GroupMember) m_memberArr.getAt(i);
			_ret = (CoGroup) m_service.getCCObjectManager().getCoGroup(_mem.getMemberID());
			if (_ret != null && _ret.getID() == CoGroup.ZALLARIX_MAIN_COGROUP_ID) {
				break;
			}
			// Clear the lookup so that a loop with no match returns null rather than the last
			// co-group it fetched.
			_ret = null;
		}
		return _ret;
	}

	/**
	 * Three passes over a scratch set of co-group IDs. First, groups that fail the non-visitor
	 * test get setUserRank(0). Second, the user's own groups, their ancestors and (for ranks 3 or
	 * 4) their descendants are ranked and taken out of the set. Third, whatever is left is
	 * detached from its parent.
	 */
	private void pruningGroup() {
        LoginData _ld = m_service.getCCObjectManager().getLoginData();
		//一份备份的 群列表
		HashList<Integer, CoGroup> _tmpList = m_service.getCCObjectManager().deepCopyCoGroupList();

		int _size = _tmpList.size();
		for (int i = 0; i < _size; ++i) {
			CoGroup _gp = _tmpList.getAt(i);
			if( _ld.isCogroupNotVisitorGroup(_gp.getID()) == false) {
				//先统一归为NULL USER层级，后续从源头开始再根据具体的层级设置
				m_service.getCCObjectManager().getCoGroup(_gp.getID()).setUserRank(0);
			}
		}
		_size = _ld.getUserNotVisitorGroupListSize();
		for (int i = 0; i < _size; ++i) {
			int _gID = _ld.getUserNotVisitorGroupIDByPos(i);
			CoGroup _gp = m_service.getCCObjectManager().getCoGroup(_gID);
			int _rank = _gp.getUserRank();

			//将父群消减一级
			pruningRecursiveFather(_tmpList, _gp.getParentID());
			
			// Only ranks 4 and 3 push down into the subtree. For example, a rank-4 group with
			// children A and B calls setUserRankUpper(4) on A, B and all their descendants and
			// removes them from the set, so the last pass leaves them attached.
			if (_rank == 4 || _rank == 3) {
				//遍历所有的子群，将其层级提升到当前群的层级
				pruningRecursiveChild(_tmpList, _gID, _rank);
			}
			
			// Removing the group itself keeps the orphan pass below from cutting it loose.
			_tmpList.remove(_gID);
		}
		//将散落的孤儿，放到源头的父群中去
		_size = _tmpList.size();
		for (int i = 0; i < _size; ++i) {
			int _gID = _tmpList.keyAt(i);
			CoGroup _gp = m_service.getCCObjectManager().getCoGroup(_gID);
			// IDs still in the set are neither on the path above a user group nor under a rank 3/4
			// group. A parent ID of 0 means the group already sits at the top, so it is skipped.
			int _pID = _gp.getParentID();
			if(_pID != 0) {
				//将父群中，去除该群；同时将该群的父亲置为源头
    			CoGroup _fatherGroup = m_service.getCCObjectManager().getCoGroup(_pID);
    			_fatherGroup.removeChildCoGroup(_gID);
    			_gp.setParentID(0);
			}
		}
		_tmpList.clear();
	}

	private void pruningRecursiveFather(HashList<Integer, CoGroup> _list, int _parentGID) {
		// A parent ID of -1 ends the climb. The climb also stops at the first ancestor already
		// taken out of the set, so a chain shared by two user groups is ranked once.
		if( _parentGID == -1 ) return;
		if (_list.containsKey(_parentGID)) {
			CoGroup _gp = m_service.getCCObjectManager().getCoGroup(_parentGID);
			_gp.setUserRankUpper(1);
			pruningRecursiveFather(_list, _gp.getParentID());
			// Removal happens after the upward call returns, so each ancestor is still in the set
			// while the ones above it are visited.
			_list.remove(_parentGID);
		}
	}

	/**
	 * Unlike the upward climb, this ignores the set and visits the whole subtree, removing each
	 * child after its own children. The starting group is removed by the caller.
	 */
	private void pruningRecursiveChild(HashList<Integer, CoGroup> _list, int _gid, int _userRank) {
		CoGroup _gp = m_service.getCCObjectManager().getCoGroup(_gid);
		int _childSize = _gp.getChildCoGroupNum();
		_gp.setUserRankUpper(_userRank);
		for (int i = 0; i < _childSize; ++i) {
			int _chID = _gp.getChildCoGroupIDByPos(i);
			pruningRecursiveChild(_list, _chID, _userRank);
			_list.remove(_chID);
		}
	}

	/**
	 * Pre-order walk. Each node gets the current level, and its children are sorted by index and
	 * visited one level deeper. For example, root at level 1, its child A at level 2 and A's child
	 * at level 3 come out as root, A, A's child, then A's siblings. A child ID with no co-group in
	 * the manager is skipped along with its subtree.
	 */
	private void outCoGroupRecursive(HashList<Integer, GroupMember> _outList, CoGroup _node, int _level) {
		_node.setLevel(_level);
		_node.sortChildrenByIndex();
		
		++_level;
		//数据转换
		int _nodeGid = _node.getID();
		GroupMember _grpMem = null;
		// Old GroupMember objects are reused by position. If the tree has more nodes than the old
		// list, for example 5 nodes against 3 members, nodes 4 and 5 get new objects appended to
		// m_memberArr, which keeps the cursor equal to its size.
		if (m_recursiveID < m_memberArr.size()) {
			//从交换数据中取出一个对象
			_grpMem = (GroupMember) m_memberArr.getAt(m_recursiveID);
		} else {
			_grpMem = new GroupMember();
			m_memberArr.append(_nodeGid, _grpMem);
		}
		++m_recursiveID;
		_grpMem.putMemberID(_nodeGid);
		_outList.append(_nodeGid, _grpMem);
		//塞入树形数据结构
		int _size = _node.getChildCoGroupNum();
		for (int i = 0; i < _size; i++) {
			int _childGid = _node.getChildCoGroupIDByPos(i);
			CoGroup _tmp = m_service.getCCObjectManager().getCoGroup(_childGid);
			if( _tmp != null ) {
			    outCoGroupRecursive(_outList, _tmp, _level);
			}
		}
	}

	/**
	 * Packs IDs in list order, with ID i at offset i*4, so 3 members give 12 bytes. An empty list
	 * gives null, not a zero-length array.
	 */
	public byte[] getMemberByteArr() {
		int _size = m_memberArr.size();
		if (_size == 0) {
			return null;
		}
		byte[] _ret = new byte[_size * 4];
		for (int i = 0; i < _size; i++) {
			GroupMember _mem = (GroupMember) m_memberArr.getAt(i);
			byte[] _idArr = ByteConverter.intToByte4(_mem.getMemberID());
			System.arraycopy(_idArr, 0, _ret, i * 4, 4);
		}
		return _ret;
	}

	public void setMemberByteArr(byte[] _idArr) {
		// A bad length such as 6 bytes logs and leaves the current members untouched. A
		// zero-length array passes this check and just empties the list.
		if (_idArr == null || _idArr.length % 4 != 0) {
			CCLog.e("setMemberByteArr error");
			return;
		}
		m_memberArr.clear();
		int _size = _idArr.length / 4;

		byte[] _tmp = new byte[4];
		// Each 4-byte chunk is turned back into an ID with byte4ToInt, the reverse of intToByte4
		// in getMemberByteArr. For example, 8 bytes add two members.
		for (int i = 0; i < _size; i++) {
			System.arraycopy(_idArr, i * 4, _tmp, 0, 4);
			int _id = ByteConverter.byte4ToInt(_tmp);
			this.addMember(_id);
		}

	}

	/**
	 * Maps local 3→1, 4→2, 5→3 and 6→0. Any other code is returned unchanged, so local 1 comes
	 * back as 1.
	 */
	public static int publicGroupFromLocalTypeToServerType(int _type){
		int _ret = _type ;
		
		switch(_type) {
        	case PUBLIC_GROUP_PC_GAME_SP:
        		_ret = SERVER_TYPE_PG_PC_GAME_SP;
        		break;
        	case PUBLIC_GROUP_MOBILE_GAME_SP:
        		_ret = SERVER_TYPE_PG_MOBILE_GAME_SP;
        		break;
        	case PUBLIC_GROUP_WORK_SP:
        		_ret = SERVER_TYPE_PG_WORK_SP;
        		break;
        	case PUBLIC_GROUP_DEFAULT_SP:
        		_ret = SERVER_TYPE_PG_DEFAULT_SP;
        		break;
        }
		
		return _ret ;
	}
	
	/**
	 * Maps server 1→3, 2→4, 3→5 and 0→6. Other values pass through, so 7 stays 7.
	 */
	public static int publicGroupFromServerTypeToLocalType(int _type){
        int _ret = _type;
        
        switch(_type) {
        	case SERVER_TYPE_PG_PC_GAME_SP:
        		_ret = PUBLIC_GROUP_PC_GAME_SP;
        		break;
        	case SERVER_TYPE_PG_MOBILE_GAME_SP:
        		_ret = PUBLIC_GROUP_MOBILE_GAME_SP;
        		break;
        	case SERVER_TYPE_PG_WORK_SP:
        		_ret = PUBLIC_GROUP_WORK_SP;
        		break;
        	case SERVER_TYPE_PG_DEFAULT_SP:
        		_ret = PUBLIC_GROUP_DEFAULT_SP;
        		break;
        }
		
		return _ret ;
	}

    /**
     * Tests this object's own ID, not a type field, against the local public-group codes 3 to 6.
     */
    public boolean isPublicGroupSp (){
        return ((this.m_id == PUBLIC_GROUP_DEFAULT_SP) || (this.m_id == PUBLIC_GROUP_PC_GAME_SP) || (this.m_id == PUBLIC_GROUP_MOBILE_GAME_SP) || (this.m_id == PUBLIC_GROUP_WORK_SP )) ;
    }

    public void sortByName() {
        final CCObjectManager _mgr = m_service.getCCObjectManager();

        // Keys are co-group IDs, ordered by name with Friend.compareName (unsigned GBK byte
        // order). Each key must resolve to a co-group, because the lookup result is used without a
        // check.
        m_memberArr.sortByKey(new OnHashListSortByKey<Integer>() {

            @Override
            public int compare(Integer _key1, Integer _key2) {
                String _name1 = _mgr.getCoGroup(_key1).getName();
                String _name2 = _mgr.getCoGroup(_key2).getName();
                return Friend.compareName(_name1, _name2);
            }
        });
    }

}
