/*
 * Keeps the sync timestamps and flags the login flow reads and writes between sessions, plus the
 * list of group IDs in which the user is not a visitor. Timestamps arrive as ints or as 4-byte
 * arrays decoded by ByteConverter, and clean() zeroes them for a new session. The group ID list is
 * filled from a packed byte array by initUserNotVisitorGroupList or one ID at a time by
 * insertUserNotVisitorGroupList. getUserNotVisitorGroupByteArr packs it back, looking up each
 * group's current rank through the service's object manager.
 */
package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.misc.ByteConverter;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.SetList;
import com.norraVik.objects.CoGroup;

/**
 * 登录时,后台服务需要用到的一些数据
 * 登录过程中的一些字段放在这里管理
 */
public class LoginData 
{
	/**
	 * Each packed record is 4 bytes of group ID followed by 1 byte of server-side group type, so 3
	 * groups take 15 bytes.
	 */
	private final static int NOT_VISTTOR_DATA_SIZE = 5; //每个非访客身份的讨论组所占有的大小
	/**
	 * Gives access to the object manager, database manager and parser used by the group methods.
	 */
	private CoService m_service = null;
	
	private int m_currentLoginTime = 0;    
	private int m_lastLoginTime = 0;        //上次登录时间
	private int m_incrementUpdateTime = 0;  //上次更新到群更新时间
	private int m_detailUpdateTime = 0;     //上次更新群详情的更新时间
	
	private int m_updateTimeForFriendIncre = 0;     //上次更新互加好友更新时间
	private int m_updateTimeForFriendDetail = 0;    //上次更新好友详情时间
	private int m_updateTimeForSearchData = 0;      //上次更新查找相关数据的时间
	
	private SetList<Integer> m_userNotVisitorGroupList = null;  //非访客身份的讨论组列表
	private int m_isCoGroupSpOpen = 0;
	private boolean m_isPublicGroupUpdateAll; //刷新公共讨论组是否完整
	
	
	public LoginData(CoService _service)
	{
		m_service = _service;
		m_userNotVisitorGroupList = new SetList<Integer>();
	}
	
	/**
	 * Resets the timestamps, the visitor list and the public group flag; m_currentLoginTime and
	 * m_isCoGroupSpOpen keep their values.
	 */
	public void clean()
	{
		m_lastLoginTime = 0;
		m_incrementUpdateTime = 0;
		m_detailUpdateTime = 0;
		m_updateTimeForFriendIncre = 0;
		m_updateTimeForFriendDetail = 0;
		m_updateTimeForSearchData = 0;
		m_userNotVisitorGroupList.removeAll();
		m_isPublicGroupUpdateAll = false;
	}
	
    public void setLastLoginTime(int _lastLoginTime)
    {
    	m_lastLoginTime = _lastLoginTime;
    }
    
    public int getLastLoginTime()
    {
    	return m_lastLoginTime;
    }
    
    public void setCurrentLoginTime(int _loginTime)
    {
    	m_currentLoginTime = _loginTime;
    }
    
    public int getCurrentLoginTime()
    {
    	return m_currentLoginTime;
    }
    
    public void setIncrementUpdateTime(int _incrementUpdateTime)
    {
    	m_incrementUpdateTime = _incrementUpdateTime;
    }
    
    /**
     * Decodes the timestamp from a 4-byte array with ByteConverter.byte4ToInt.
     */
    public void setIncrementUpdateTime(byte[] _incrementUpdateTime)
    {
    	m_incrementUpdateTime = ByteConverter.byte4ToInt(_incrementUpdateTime);    	
    }
    
    public int getIncrementUpdateTime()
    {
    	return m_incrementUpdateTime;
    }
    
    public void setDetailUpdateTime(int _detailUpdateTime)
    {
    	m_detailUpdateTime = _detailUpdateTime;
    }
    
    public void setDetailUpdateTime(byte[] _detailUpdateTime)
    {
    	m_detailUpdateTime = ByteConverter.byte4ToInt(_detailUpdateTime);
    }
    
    public int getDetailUpdateTime()
    {
    	return m_detailUpdateTime;
    }
    
    public void setIsPublicGroupUpdateAll(boolean _isUpdateAll)
    {
    	m_isPublicGroupUpdateAll = _isUpdateAll;
    }
    
    public boolean isPublicGroupUpdateAll()
    {
    	return m_isPublicGroupUpdateAll;
    }
    
	public void setUpdateTimeForFriendSp(int _updateTime){ m_updateTimeForFriendIncre = _updateTime; }
	public int getUpdateTimeForFriendSp(){ return m_updateTimeForFriendIncre; }
	public void setUpdateTimeForFriendDetail(int _updateTime){ m_updateTimeForFriendDetail = _updateTime; }
	public int getUpdateTimeForFriendDetail(){ return m_updateTimeForFriendDetail; }
	public void setUpdateTimeForSearchData(int _updateTime){ m_updateTimeForSearchData = _updateTime; }
	public int getUpdateTimeForSearchData(){ return m_updateTimeForSearchData; }
	
	//如果当前讨论组没有全部刷新完,则重新设置时间戳,避免下次登录后命令出现问题
	public void resetCoGroupUpdateTimeIfNotUpdatePublicGroup()
	{
		// When the public group refresh did not finish, both group timestamps go back to 0 so the
		// next sync requests everything again, and the group member table is rebuilt through
		// replace with the object manager and parser.
		if (!m_isPublicGroupUpdateAll)
		{
			m_detailUpdateTime = 0;
			m_incrementUpdateTime = 0;
			m_service.getDatabaseManager().getGroupMemberTable().replace(m_service.getObjectManager(), m_service.getLSParser());
		}
	}
	
	//获取用户不是访客身份的企业群byte[]
	public byte[] getUserNotVisitorGroupByteArr()
	{
		byte _ret[] = null;
		int _size = m_userNotVisitorGroupList.getSize();
		// An empty list yields null rather than a zero-length array.
		if (_size > 0)
		{
			_ret = new byte[_size * NOT_VISTTOR_DATA_SIZE];
			for (int i=0; i<_size; i++)
			{
				// Each group must be present in the object manager, since its user rank supplies
				// the type byte.
				int _id = m_userNotVisitorGroupList.getByPosition(i);
				CoGroup _gp = m_service.getObjectManager().getCoGroup(_id);
				byte[] _gIDArr = ByteConverter.intToByte4(_id);
				// For i = 2 the ID fills bytes 10 to 13 and the type goes in byte 14.
				System.arraycopy(_gIDArr, 0, _ret, i*NOT_VISTTOR_DATA_SIZE, 4);
				_ret[i*NOT_VISTTOR_DATA_SIZE + 4] = CoGroup.translateClientType2ServerCoGroupType(_gp.getUserRank());
			}
		}
		
		return _ret;
	}
	
	public int getUserNotVisitorGroupIDByPos(int _pos)
	{
		return m_userNotVisitorGroupList.getByPosition(_pos);
	}
	
	public int getUserNotVisitorGroupListSize()
	{
		return m_userNotVisitorGroupList.getSize();
	}
	
	public void initUserNotVisitorGroupList(byte[] _byteArr)
	{
		// Input must be non-null and a whole number of 5-byte records; a 10-byte array gives 2
		// IDs, while an 11-byte array is rejected, logged, and leaves the current list unchanged.
		if (_byteArr != null && (_byteArr.length % NOT_VISTTOR_DATA_SIZE) == 0)
		{
			m_userNotVisitorGroupList.removeAll();
			byte[] _gIDArr = new byte[4];
				
			int _size =  _byteArr.length / NOT_VISTTOR_DATA_SIZE;
			for (int i=0; i<_size; i++)
			{
				// Only the 4 ID bytes of each record are read; the type byte is not kept, and
				// packing recomputes it from the group's rank.
				System.arraycopy(_byteArr, i*NOT_VISTTOR_DATA_SIZE, _gIDArr, 0, 4);
				int g_id = ByteConverter.byte4ToInt(_gIDArr);
				m_userNotVisitorGroupList.putBack(g_id);
			}
		} else
		{
			CCLog.e("非访客身份的企业群列表初始化错误");
		}
	}
	
	public void insertUserNotVisitorGroupList(int _gID)
	{
		CoGroup _gp = m_service.getObjectManager().getCoGroup(_gID);		
		byte _type = CoGroup.translateClientType2ServerCoGroupType(_gp.getUserRank());
		// Only groups whose translated server type is 0, 1 or 2 are added; any other rank leaves
		// the list unchanged.
		if (_type >= 0 && _type <= 2)
		{
			m_userNotVisitorGroupList.putBack(_gID);
		}
	}
	
	public void removeUserNotVisitorGroupList(int _gID)
	{
		m_userNotVisitorGroupList.remove(_gID);
	}
	
	public void clearNotVisitorGroupList()
	{
		m_userNotVisitorGroupList.removeAll();
	}
	
	public boolean isCogroupNotVisitorGroup(int _gID)
	{
		return m_userNotVisitorGroupList.containsObj(_gID);
	}
	
    public int isCoGroupSpOpen()
    {
    	return m_isCoGroupSpOpen;
    }
    
    public void setIsCoGroupSpOpen(int _coGroupSpOpen)
    {
    	m_isCoGroupSpOpen = _coGroupSpOpen;
    }
}
