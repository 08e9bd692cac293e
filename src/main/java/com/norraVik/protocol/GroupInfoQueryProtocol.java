/*
 * Queries account and group details through one shared protocol object that uses sub ids. Each
 * static request method stores a target id or group index in the instance and sends one sub id;
 * packBody writes the matching body and onRespond parses the reply of the same kind. Sub 1 and sub
 * 2 update the current user's account object, sub 6 builds reminders, and sub 7 and sub 8 set
 * group member counts. lastQueryId carries state between the sub 2 replies and the next sub 2
 * request.
 */
package com.norraVik.protocol;

import com.norraVik.misc.ServerTypeMapper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.Department;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objects.RepeatSchedule;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.objmgr.background.RemindBgManager;
import com.norraVik.processPM.UserProfileData;

import java.util.Arrays;

/**
 *群基本资料协议：协议ID：0x700 - 1792
 */
public class GroupInfoQueryProtocol extends MultiSubProtocol
{
	/**
	 * Starts at 0, is replaced by each sub 2 reply whose flag is 1, and is sent back in the next
	 * sub 2 request.
	 */
	private int lastQueryId = 0;
	/**
	 * Stays -1 until a request method sets it; the value persists on the shared instance between
	 * calls.
	 */
	private int targetId 	= -1;
	private int groupIndex 	= -1;
	
	public GroupInfoQueryProtocol(CoService service)
	{
		super(1792, service);
	}
	
	public static void requestProfile(CoService service, int id)
	{
		GroupInfoQueryProtocol protocol = (GroupInfoQueryProtocol)service.getProtocolHandler().getCCProtocol(1792);
		protocol.setTargetId( id );
		protocol.sendWithSub( 1 );
	}
	
	public static void requestGroupMemberLimit(CoService service, int id)
	{
		GroupInfoQueryProtocol protocol = (GroupInfoQueryProtocol)service.getProtocolHandler().getCCProtocol(1792);
		protocol.setTargetId( id );
		protocol.sendWithSub( 7 );
	}
	
	public static void requestGroupSetting(CoService service, int groupIndex)
	{
		GroupInfoQueryProtocol protocol = (GroupInfoQueryProtocol)service.getProtocolHandler().getCCProtocol(1792);
		protocol.setGroupIndex( groupIndex );
		protocol.sendWithSub( 6 );
	}
	
	public static void requestNorgroupMemberNum(CoService service, int gid)
	{
		GroupInfoQueryProtocol protocol = (GroupInfoQueryProtocol)service.getProtocolHandler().getCCProtocol(1792);
		protocol.setTargetId( gid );
		protocol.sendWithSub( 8 );
	}
	private void setTargetId(int targetId)
	{
		this.targetId = targetId;
	}
	
	private void setGroupIndex(int groupIndex)
	{
		this.groupIndex = groupIndex;
	}
	
	/**
	 * Sub 1 and sub 6 write a short of 1 before the id. An unknown sub id writes no body but still
	 * returns true.
	 */
	@Override
	public boolean packBody(int subId, WriteBuffer writeBuffer)
	{
		switch( subId )
		{
			case 1:
				writeBuffer.writeShort( 1 );
				writeBuffer.writeInt( targetId );
				break;
			case 2:
				writeBuffer.writeInt( lastQueryId );
				break;
			case 6:
				writeBuffer.writeShort( 1 );
				writeBuffer.writeInt( groupIndex );
				break;
			case 7:
				writeBuffer.writeInt( targetId );
				break;
			case 8:
				writeBuffer.writeInt( targetId );
				break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer readBuffer)
	{
		int subId	= readBuffer.readByte();

		switch( subId )
		{
			case 1:
			{	
				// The leading short and int are skipped; only the 4-byte property map and the
				// status code are used.
				readBuffer.readShort();
				readBuffer.readInt();
				byte[] propMap = readBuffer.readBytes(4);	// 4字节属性标记
				String statusCode = readBuffer.readGbkString();
			
				MsgKeyHolder msgHolder = m_service.getMsgKeyHolder();
				CCObjectManager objMgr = m_service.getObjectManager();
				GroupObject group  = objMgr.getAccount( msgHolder.userId );
				// Keeps the last two bytes of the map, so [a,b,c,d] becomes [c,d].
				group.setPropBytes(Arrays.copyOfRange(propMap, 2, 4));
				group.setStatusCode( statusCode );
				UserProfileData.storeProfile(group, m_service);
				group.commit();
				m_service.sendObjectMessageRaw(group);
			}
				break;
			case 2:
			{	
				MsgKeyHolder msgHolder = m_service.getMsgKeyHolder();
				CCObjectManager objMgr = m_service.getObjectManager();
				GroupObject group  = objMgr.getAccount( msgHolder.userId );	
				
				// If the flag is not 1, nothing more is read and lastQueryId stays unchanged.
				if( readBuffer.readByte() == 1)
				{
					int newQueryId		= readBuffer.readInt();
					String newStatusCode= readBuffer.readGbkString();
					String ignSigInfo	= readBuffer.readUtf8String();
					
					lastQueryId = newQueryId;
					group.setQueryId( newQueryId );
					group.setStatusCode( newStatusCode );
					group.setSignature(ignSigInfo);
					UserProfileData.storeProfile(group, m_service);
					group.commit();
				}
			}
				break;
			case 3:
			{	
				readBuffer.readByte();
			}
				break;
			case 6:
			{	
				RemindBgManager remindManager = m_service.getObjectManager().getBgX();
			    int size = readBuffer.readShort();
				for(int i = 0; i < size; ++i)
				{
					RepeatSchedule schedule = remindManager.getOrCreateReminder( readBuffer.readInt() );
					schedule.setHour( readBuffer.readInt() );
					schedule.setMode( readBuffer.readByte() );
					schedule.setInterval( readBuffer.readInt() );
					
					// The count is taken from the interval only when it is zero, so a count
					// already set is kept.
					if(schedule.getCount() == 0){
						schedule.setCount(schedule.getInterval());
					}
					
					schedule.setLabel( readBuffer.readUtf8String() );
					schedule.setNote( readBuffer.readUtf8String() );
					schedule.setLastSync( readBuffer.readByte() );
					schedule.setPriority( readBuffer.readShort() );
					// getPriority is the number of byte+int pairs that follow. Each pair is added
					// as a tag.
					for(int m=0; m< schedule.getPriority() ; m++)
					{
						// Each pair's byte is mapped to a client type and combined with the int
						// into a hash key.
						schedule.addTag( BaseChatObject.makeHashKey( ServerTypeMapper.mapClientType( readBuffer.readByte() ), readBuffer.readInt() ) );
					}
					
					schedule.setStartState( readBuffer.readByte() );
					schedule.setEndState( readBuffer.readByte() );
					schedule.setRetryCount( readBuffer.readInt() );
					// This string is read to keep the buffer aligned and then dropped.
					readBuffer.readGbkString();
					schedule.setFlags( readBuffer.readInt() );
					
					// Only mode 10 carries an extra repeat-days string; mode 3 builds its repeat
					// text locally.
					if( schedule.getMode() == 10 )
					{						
						schedule.setRepeatDays( readBuffer.readUtf8String() );
					}
					else if( schedule.getMode() == 3 )
					{
						schedule.updateRepeatText();
					}
					
					remindManager.sendReminder( schedule );
				}		
			}
				break;
			case 7:
			{
				int gid = readBuffer.readInt();
				// The two shorts follow only when the flag is 1; otherwise the count stays -1 and
				// is stored as -1.
				boolean isCanViewCount = readBuffer.readByte() == 1 ? true : false;
				Logger2.debug("收到0x700 0x7协议, gid: " + gid + ", 是否有权限查看群成员人数: " + (isCanViewCount ? "true" : "false"));
				int count = -1;
				if (isCanViewCount) {
					count = readBuffer.readShort();
					readBuffer.readShort();
					Logger2.debug("gid: " + gid + ", 群成员人数为" + count);
				}
				
				Department coGroup = m_service.getObjectManager().getCoGroup(gid);
				coGroup.setDisplayOrder(count); // member count
				m_service.sendObjectMessageRaw(coGroup);
				break;
			}
			case 8:
			{
				int gid = readBuffer.readInt(); 
				// When the flag is not 1, the group is neither read nor updated.
				if(readBuffer.readByte() == 1){
					int size = readBuffer.readShort();
					// The second short is read only inside this log message, so it is consumed but
					// not stored.
					Logger2.wtf("debugTest", "NsCCInfoQuery(QUERY_NORGROUP_MEMBER_NUM) : "+ size + " , "+readBuffer.readShort());
					GroupInfo3 group = m_service.getObjectManager().getNorGroup(gid);
					group.setMemberCount(size);
					m_service.sendObjectMessageRaw(group);
					
				}
				break;
			}
		}
	}
}
