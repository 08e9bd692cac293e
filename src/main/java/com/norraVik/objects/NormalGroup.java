/*
 * Holds the client-side state of one group: its place in a tree of groups (parent ID and child
 * IDs), its members sorted into buckets by sp type, and per-user settings such as rank,
 * message-hint flag, freeze and join state, announcement and counts. Every member call goes
 * through the bucket map, which creates a bucket on the first add and drops it when its last
 * member is removed. The four update-message methods copy these fields into an ObjectDataPM for
 * the activity process. They queue a delayed fetch of object info through the service when the
 * group is not yet initialised, or queue a forced fetch on request. compareForNorGroup supplies
 * the name order used by compareTo.
 */
package com.norraVik.objects;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.ByteConverter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HanZiToPinYin;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SetList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.CCDelayForceGetObjectInfoTask;
import com.norraVik.task.CCDelayGetObjectInfoTask;
import com.norraVik.viewData.CoGroupMsgHintFlag;

import java.util.Comparator;

public class NormalGroup extends Group {
	/**
	 * Starting value of m_parentID until setParentID is called.
	 */
	public final static int INIT_PARENT_ID = -1;
	public final static int EMPTY_COGROUP_ID = 0;
	public final static int ZALLARIX_MAIN_COGROUP_ID = 1;
	/**
	 * Same value as the -1 that m_memberNum starts with before setMemberNum is called.
	 */
	public final static int MEMBER_NUM_INIT = -1;

	 /**
	  * Values for m_verifyType, stored by setVetiryType and read by getVetifyType; VETIFY_UNDEF is
	  * the starting value.
	  */
	 public final static int VETIFY_NOT_NEED_APPLY = 0;
	 public final static int VETIFY_NEED_APPLY = 1;  
	 public final static int VETIFY_FORBID_APPLY = 2;  
	 public final static int VETIFY_UNDEF = -1;
	 
	/**
	 * Values for m_publicType; PUBLICTYPE_UNDEF is the starting value.
	 */
	public final static int PUBLICTYPE_UNDEF	=	0;
	public final static int PUBLICTYPE_OPEN_INTERNAL=1;  
	public final static int PUBLICTYPE_UNOPEN	= 	2;  
	public final static int PUBLICTYPE_OPEN_EXTERNAL=3;  
	
	public static final int 	USER_AUTHORIZED_TO_CHECK_COGROUP_MEMBER = 1;
	/**
	 * Passes 1 as the second Group constructor argument, sets the default head key to "cogroup",
	 * and creates the child-ID list and the member bucket map, so neither is null after
	 * construction.
	 */
	public NormalGroup(CoService _service, int _id) {
		super(_service, 1, _id);
		this.setDefaultHead("cogroup");
		m_childrenGroup = new SetList<Integer>();
		m_memberSpList = new HashList<Integer, CoGroupMemberSp>();
	}
	
	/**
	 * Maps server group type to client type: 0 gives 2, 1 gives 4, 2 gives 3, and any other value
	 * gives 0. translateClientType2ServerCoGroupType undoes it, so server 1 becomes client 4 and
	 * then server 1 again.
	 */
	public static int translateServerCoGroupType2ClientType(int _stype){
		int _type = 0;
		switch(_stype){
		case 0:
			_type =	2;
			break;
		case 1:
			_type =	4;
		break;
		case 2:
			_type =	3;
		break;
		}
		return _type;
	}
	
	/**
	 * Inverse of the mapping above: client 2 gives 0, 3 gives 2, 4 gives 1, and any other value
	 * gives -1 as a byte.
	 */
	public static byte translateClientType2ServerCoGroupType(int _ctype){
		byte _type = -1;
		switch(_ctype){
		case 2:
			_type =	0;
		break;
		case 3:
			_type =	2;
		break;
		case 4:
			_type =	1;
		break;
		}
		return _type;
	}

	public void setParentID(int _parentID) {
		this.m_parentID = _parentID;
	}

	public int getParentID() {
		return this.m_parentID;
	}

	public String getNote() {
		return m_node;
	}

	public void setNote(String _node) {
		m_node = _node;
	}

	/**
	 * Only raises the rank. With a stored rank of 2, a call with 1 leaves 2 and a call with 5
	 * stores 5; setUserRank overwrites without this check.
	 */
	public void setUserRankUpper(int _rank) {
		if (_rank > this.m_userRank) {
			this.m_userRank = _rank;
		}
	}

	public void setUserRank(int _rank) {
		this.m_userRank = _rank;
	}

	public int getUserRank() {
		return this.m_userRank;
	}

	public int getIsExpand() {
		return m_isExpand;
	}

	public void setIsExpand(int _isExpand) {
		this.m_isExpand = _isExpand;
	}

	/**
	 * Looks up the CoGroupSp under key 2 in the service's group list and asks whether it contains
	 * this group's ID; with no such entry the answer is false.
	 */
	public boolean isVisitorCoGroup() {
		CoGroupSp visitorSp = (CoGroupSp) this.m_service.getCCObjectManager().getCoGroupListBG().getCoGroupArr().getByKey(2);
		if (visitorSp == null) {
			return false;
		} else {
			return visitorSp.containsMember(this.getID());
		}
	}
	
	/**
	 * Same test as isVisitorCoGroup, run against the entry under key 0; every update-message
	 * method below also reads it.
	 */
	public boolean isCommonCoGroup() {
		CoGroupSp commonSp = (CoGroupSp)this.m_service.getCCObjectManager().getCoGroupListBG().getCoGroupArr().getByKey(0);
		if (commonSp != null) {
			return commonSp.containsMember(this.getID());
		}
		return false;
	}
	
	public void addChildCoGroup( int _gid )
	{
		this.m_childrenGroup.putBack( _gid );
	}
	
	public void removeChildCoGroup( int _gid )
	{
		this.m_childrenGroup.remove( _gid );
	}
	
	public int getChildCoGroupNum(){
		return this.m_childrenGroup.getSize();
	}
	
	public boolean containsChildCoGroup( int _gID )
	{
		return this.m_childrenGroup.containsObj( _gID );
	}

	/**
	 * Meant for iterating from 0 to getChildCoGroupNum() - 1; the stored Integer is unboxed with
	 * intValue().
	 */
	public int getChildCoGroupIDByPos(int _pos){
		return this.m_childrenGroup.getByPosition( _pos ).intValue();
	}
	
	public void clearChildCoGroups(){
		m_childrenGroup.removeAll();
	}
	
	/**
	 * The bucket for _spType is made on first use and appended to the map, and then the ID is
	 * added to it.
	 */
	public void addMember(int _spType, int _memberId ){
		CoGroupMemberSp _sp = m_memberSpList.get(_spType);
		if( _sp == null ){
			_sp = new CoGroupMemberSp(m_service, _spType);
			m_memberSpList.append(_spType, _sp);
		}
		_sp.addMember(_memberId);
	}
	
	
	public void sortMember(){
		for(int _i=0; _i<m_memberSpList.size(); _i++){
			CoGroupMemberSp _sp = m_memberSpList.getAt(_i);
			_sp.sortMember();
		}
	}
	
	/**
	 * Removes the ID from the first bucket that reports a removal and stops there, so an ID held
	 * under two sp types keeps its later copy. A bucket left with zero members is dropped; the
	 * loop breaks right after, so the shifted index is never read.
	 */
	public void removeMember( int _memberId ){
		for(int _i=0; _i<m_memberSpList.size(); _i++){
			CoGroupMemberSp _sp = m_memberSpList.getAt(_i);
			if( _sp.removeMember(_memberId) ){
				if(_sp.getMemberNum() == 0){
					m_memberSpList.removeAt(_i);
				}
				CCLog.d("NsCoGroupMemberManager 企业群成员被移除");
				break;
			}
		}
	}

	/**
	 * True as soon as any bucket holds the ID; false when there are no buckets.
	 */
	public boolean containCoGroupMember(int _fid) {
		for(int _i=0; _i<m_memberSpList.size(); _i++){
			boolean _result = m_memberSpList.getAt(_i).containMember(_fid);
			if( _result ){
				return true;
			}
		}
		return false;
	}
	
	public void clearMemberList()
	{
		m_memberSpList.clear();
	}
	
	/**
	 * Drops the whole bucket for one sp type, members included.
	 */
	public void clearMemberListBySpType(int _type){
		m_memberSpList.remove(_type);
	}
	
	/**
	 * Builds a new SetList on each call by walking the buckets in map order and each bucket by
	 * position, so changes to the result do not touch the buckets.
	 */
	public SetList<Integer> getMemberList(){
		SetList<Integer> _list = new SetList<Integer>();
		for(int _i=0; _i<m_memberSpList.size(); _i++){
			CoGroupMemberSp _sp = m_memberSpList.getAt(_i);
			for(int _j=0; _j< _sp.getMemberNum(); _j++){
				_list.putBack( _sp.getMemberIDByPosition(_j) );
			}
		}
		return _list;
	}
	
	/**
	 * Returns the bucket map field itself, so changes made by the caller alter this group's
	 * members.
	 */
	public HashList<Integer, CoGroupMemberSp> getMemberSpList(){
		return this.m_memberSpList;
	}


	public void setIsUpdateMemberList(boolean _signal) {
		m_isUpdateMemberList = _signal;
	}

	public boolean isUpdateMemberList() {
		return this.m_isUpdateMemberList;
	}
	
	
	public int getLevel() {
		return m_level;
	}

	public void setLevel(int _level) {
		m_level = _level;
	}

	public byte[] getMemberListBlob(){
		return null;
	}
	
	public void setMemberListFromBlob(byte[] _blob){
		
	}
	
	public boolean isUserInMemberList(){
		return m_isUserInMemberList;
	}
	
	public void setIsUserInMemberList(boolean _is){
		m_isUserInMemberList = _is;
	}
	
	public int getMsgHintFlag(){
		return m_msgHintFlag;
	}
	
	/**
	 * Stores both values as given and leaves m_isMsgHintSet unchanged; setMsgHintFlagByServerFlag
	 * is the path that marks the flag as set.
	 */
	public void setMsgHintFlag(boolean _isUserInMemberList, int _flag){
		m_isUserInMemberList = _isUserInMemberList;
		m_msgHintFlag = _flag;
	}
	
	/**
	 * Marks the hint as set, then converts the server flag through CoGroupMsgHintFlag using the
	 * membership value. Unlike setMsgHintFlag, it does not store _isUserInMemberList into
	 * m_isUserInMemberList.
	 */
	public void setMsgHintFlagByServerFlag(boolean _isUserInMemberList, int _serverFlag){
		this.setMsgHintSet();
		boolean _isUseInMemberList = _isUserInMemberList;
		m_msgHintFlag = CoGroupMsgHintFlag.translateServerMsgHintFlagToClient(_isUseInMemberList, _serverFlag);
	}
	
	public void setAnnouncement(String _announcement){
		m_announcement = _announcement;
	}
	
	public String getAnnouncement(){
		return m_announcement;
	}
	
	public void setMemberNum(int _num){
		m_memberNum = _num;
	}
	
	public int getMemberNum(){
		return m_memberNum;
	}
	
	
	
	/**
	 * Orders two group names. Both must be non-null, because their lengths are read before the
	 * try. The empty checks use the untrimmed names: an empty name sorts before any non-empty one,
	 * while names made only of spaces pass the checks, become empty and then compare equal. Any
	 * exception inside the try returns 0.
	 */
	public static int compareForNorGroup(Context _context , String _name1, String _name2 ) {
		int _result = 0; 

		if(_name1.length()==0 && _name2.length()==0)
			return 0;
		else if(_name1.length()==0)
			return -1;
		else if(_name2.length()==0)
			return 1;

		// All spaces are removed, not only the outer ones, so "Team A" and "TeamA" compare equal.
		_name1 =_name1.trim();
		_name1 =_name1.replaceAll(" ","");
		_name2 =_name2.trim();
		_name2 =_name2.replaceAll(" ", "");
		
		try{
			
			int _min =  0;
			
			// Returns at the first differing char, so the loop only runs to its end when one name
			// is a prefix of the other.
			while( _min !=_name1.length() && _min != _name2.length()  ){
				char _c1 = _name1.charAt(_min);
				char _c2 = _name2.charAt(_min);
				if (_c1== _c2)
				{
					_min =_min +1;
				}
				else{
					// 小写字母 < 大写字母 < 数字 < 其他字符，汉字记为0，按拼音比较
					int _value1 = 0;
					int _value2 = 0;
					
					if(_c1>='a' && _c1<='z'){
						_value1 = 2 * (_c1 - 96);
					}
					else if(_c1>='A' && _c1<='Z') {
						_value1 = 2 * (_c1 - 64) + 1;
					}
					else if(_c1>='0' && _c1<='9'){
						_value1 = _c1  +  1000;
					}
					else if (_c1>='\u4e00' && _c1<='\u9fbb') {
					    _value1 = 0; 
					}else{
						_value1 = _c1  +  1500;
					}
					
					
					if(_c2>='a' && _c2<='z'){
						_value2 = 2 * (_c2 - 96);
					}
					else if(_c2>='A' && _c2<='Z') {
						_value2 = 2 * (_c2 - 64) + 1;
					}
					else if(_c2>='0' && _c2<='9'){
						_value2 = _c2  +  1000;
					}
					else if (_c2>='\u4e00' && _c2<='\u9fbb') {
					    _value2 = 0; 
					}else{
						_value2 = _c2  +  1500;
					}
					
					
					
					
					// If either side is a digit or another char, the raw difference decides, so a
					// Han char sorts before a digit ('5' gives 0 - 1053 = -1053) and digits sort
					// before other chars. Two letters also compare by difference: 'b' against 'A'
					// gives 4 - 3 = 1.
					if(_value1 > 1000 || _value2 > 1000)
						return _value1-_value2;
					else if(_value1 != 0 && _value2 != 0)
						return _value1-_value2;
					else{
						// Reached only when at least one side is a Han char and the other is a Han
						// char or a letter. Han chars become their pinyin through HanZiToPinYin,
						// letters become lowercase, a null pinyin becomes empty, and
						// String.compareTo decides.
						String _pinyin1 = "";
						String _pinyin2 = "";
						
						if (_value1==0){
							_pinyin1 = HanZiToPinYin.toPinYinChar(_context, _c1) ;
						}
						else{
							_pinyin1 = ""+_c1;
							_pinyin1 = _pinyin1.toLowerCase();
						}
						
						if (_value2 == 0){
							_pinyin2 = HanZiToPinYin.toPinYinChar(_context, _c2) ;
						}
						else{
							_pinyin2 = ""+_c2;
							_pinyin2 = _pinyin2.toLowerCase();
						}

						if(_pinyin1==null){
							_pinyin1="";
						}
						if(_pinyin2==null){
							_pinyin2="";
						}
						
						return _pinyin1.compareTo(_pinyin2);
							
					}
				}
			}
			// On a common prefix the shorter name sorts first: "ab" against "abc" gives -1.
			return  _name1.length() - _name2.length();
		
		}catch (Exception e){
			
		}
		
		
		
		return _result;
	}
	
	
	/**
	 * Passes m_service as the Context for pinyin lookup and follows the rules of
	 * compareForNorGroup, so both names must be non-null.
	 */
	public int compareTo(NormalGroup _other) {

		String _name1 = this.m_name;
		String _name2 = _other.getName();
		return compareForNorGroup(m_service , _name1,_name2) ;
		
	}
	
	
	private int m_parentID 	= INIT_PARENT_ID;
	private int m_userRank 	= 0;
	private int m_level 	= 0;
	private int m_memberNum	= -1;
	/**
	 * Starting hint flag, kept until setMsgHintFlag or setMsgHintFlagByServerFlag replaces it.
	 */
	private int m_msgHintFlag	= 100;
	private boolean	m_isUserInMemberList	= false;
	
	/**
	 * Set only by setMsgHintSet, which setMsgHintFlagByServerFlag calls; cleared by
	 * setMsgHintUnset.
	 */
	private boolean m_isMsgHintSet = false;
	private String m_announcement = "";
	private String m_node = "";
	
	/**
	 * Replaced in the constructor, so this null is never seen by the methods; the same holds for
	 * m_memberSpList.
	 */
	private SetList<Integer> m_childrenGroup = null;
	
	private HashList<Integer, CoGroupMemberSp> m_memberSpList = null;
	private boolean m_isUpdateMemberList=false;
	
	private int m_isExpand = 0;
	
	private boolean m_isFreeze = false;
	
	private boolean m_isJoinIn = true;
	private int m_groupOwnerUid = -1;
	private int m_publicType = PUBLICTYPE_UNDEF;
	private int m_verifyType = VETIFY_UNDEF;
	private int m_onlineMemberNum = -1;
	private int m_hostUID = 0;// 主持人id
	
	/**
	 * Orders CoGroup objects by name with ByteConverter.strcmp, not by the pinyin rules of
	 * compareForNorGroup.
	 */
	private static Comparator<CoGroup> s_cmpor = new Comparator<CoGroup>() {
		@Override
		public int compare( CoGroup _gp1 ,  CoGroup _gp2 )
		{
			return ByteConverter.strcmp(_gp1.getName(), _gp2.getName());
		}
	};
	
	public boolean isMsgHintSet()                             
	{                                                     
		return m_isMsgHintSet;                                
	}                                                     
	
	public void setMsgHintSet()                               
	{                                                     
		m_isMsgHintSet = true;                                   
	}                                                     
	
	public void setMsgHintUnset()                             
	{                                                     
		m_isMsgHintSet = false;                                  
	}

	///////////////////////////////////////////////
	// func: set the freeze signal                      
	// args: [in] _flag who to freeze
	// rets: - void
	///////////////////////////////////////////////
	public void setIsFreeze(boolean _flag ){
		this.m_isFreeze = _flag;
	}
	///////////////////////////////////////////////
	// func: check if the coorganization is freezed
	// args: none
	// rets: - boolean
	///////////////////////////////////////////////
	public boolean isFreeze()                             
	{                                                     
		return m_isFreeze;                                
	}// e of isFreeze                                      
	
	///////////////////////////////////////////////
	// func: set join-in signal
	// args: 
	//    - [in] _flag 成员解冻加入
	// rets: - void
	///////////////////////////////////////////////
	public void setIsJoinIn(boolean _flag)             
	{                                                     
		m_isJoinIn = _flag;                               
	}// e of setIsJoinIn                                   
	
	///////////////////////////////////////////////
	// func: get join-in signal
	// args: none
	// rets: - boolean
	///////////////////////////////////////////////
	public boolean isJoinIn()                             
	{                                                     
		return m_isJoinIn;                                
	}// e of isJoinIn                                   
	
	//群的创建者的id
	public void setGroupOwnerUid(int _uid ){
		
		this.m_groupOwnerUid = _uid;
	}
	
	public int getGroupOwnerUid(){
		return  this.m_groupOwnerUid;
	}
	
	//设置公开群还是非公开群
	public void setPublicType(int _type)
	{
		m_publicType = _type;
	}
	public int getPublicType()
	{
		return m_publicType;
	}
	
	//设置群的 验证类型
	public void setVetiryType(int _type)
	{
		m_verifyType = _type;
	}
	public int getVetifyType()
	{
		return m_verifyType;
	}
	
	public int getOnlineMemberNum()                             
	{
		return m_onlineMemberNum;
	}
	/**
	 * The parameter shares the field's name, so this. is what makes the assignment reach the
	 * field.
	 */
	public void setOnlineMemberNum(int m_onlineMemberNum)       
	{
		this.m_onlineMemberNum = m_onlineMemberNum;
	}
	
	
	public void setHostID(int _id){
		m_hostUID = _id;
	}
	public int getHostID(){
		return m_hostUID;
	}	
	
	@Override
	public ObjectDataPM getUpdateMessageToActivityProcess() {
		ObjectDataPM pmSend = super.getUpdateMessageToActivityProcess();

		int _index = 0;
		pmSend.setObjectNum(1);
		pmSend.setMsgHintFlag(	_index, this.getMsgHintFlag() );
		pmSend.setIsUserInMemberList( _index, this.isUserInMemberList() );
		pmSend.setIsCommonCoGroup(_index, this.isCommonCoGroup() );
		pmSend.setAnnouncement(_index, this.getAnnouncement() );
		pmSend.setMemberNum(_index, this.getMemberNum() );
		pmSend.setIsFreeze(_index, this.isFreeze() );
		pmSend.setUserRank(_index, this.getUserRank() );
		
		if( this.isInit() == false ){
			m_service.getCCDelayTaskManager().addTask(new CCDelayGetObjectInfoTask( this.getHashKey() ));
		}
		return pmSend;
	}

	@Override
	public ObjectDataPM getForceUpdateMessageToActivityProcess() {
		
		ObjectDataPM pmSend = null;
		
		m_service.getCCDelayTaskManager().addTask(new CCDelayForceGetObjectInfoTask( this.getHashKey() ));
		
		if( this.isInit() == true ){
			pmSend = super.getUpdateMessageToActivityProcess();
			int _index = 0;
			pmSend.setObjectNum(1);
			pmSend.setMsgHintFlag(	_index, this.getMsgHintFlag() );
			pmSend.setIsUserInMemberList( _index, this.isUserInMemberList() );
			pmSend.setIsCommonCoGroup(_index, this.isCommonCoGroup() );
			pmSend.setAnnouncement(_index, this.getAnnouncement() );
			pmSend.setMemberNum(_index, this.getMemberNum() );
			pmSend.setIsFreeze(_index, this.isFreeze() );
			pmSend.setUserRank(_index, this.getUserRank() );
		}
		return pmSend;
	}
	
	@Override
	public void setDataIntoUpdateMsg( ObjectDataPM _pm, int _objIndex )
	{
		super.setDataIntoUpdateMsg(_pm, _objIndex);
		_pm.setMsgHintFlag(	_objIndex, this.getMsgHintFlag() );
		_pm.setIsUserInMemberList( _objIndex, this.isUserInMemberList() );
		_pm.setIsCommonCoGroup(_objIndex, this.isCommonCoGroup() );
		_pm.setAnnouncement(_objIndex, this.getAnnouncement() );
		_pm.setMemberNum(_objIndex, this.getMemberNum() );
		_pm.setIsFreeze(_objIndex, this.isFreeze() );
		_pm.setUserRank(_objIndex, this.getUserRank() );
		
		if( this.isInit() == false ){
			m_service.getCCDelayTaskManager().addTask(new CCDelayGetObjectInfoTask( this.getHashKey() ));
		}
	
	}

	@Override
	public void setDataIntoForceUpdateMsg( ObjectDataPM _pm, int _objIndex )
	{
		super.setDataIntoForceUpdateMsg(_pm, _objIndex);
		m_service.getCCDelayTaskManager().addTask(new CCDelayForceGetObjectInfoTask( this.getHashKey() ));
		
		if( this.isInit() == true ){
			_pm.setMsgHintFlag(	_objIndex, this.getMsgHintFlag() );
			_pm.setIsUserInMemberList( _objIndex, this.isUserInMemberList() );
			_pm.setIsCommonCoGroup(_objIndex, this.isCommonCoGroup() );
			_pm.setAnnouncement(_objIndex, this.getAnnouncement() );
			_pm.setMemberNum(_objIndex, this.getMemberNum() );
			_pm.setIsFreeze(_objIndex, this.isFreeze() );
			_pm.setUserRank(_objIndex, this.getUserRank() );
		}
	}
}
