/*
 * Holds one chat queue entry: its fixed chat id, a few counters and the nickname and group key
 * used to locate a ChatMsg. getChatMessage returns a message set through setChatMessage or else
 * looks one up in the nickname's message table by group key and caches it. enqueue hands the whole
 * holder to the webfile table, and removeFromQueue deletes that entry again.
 */
package com.norraVik.objects.other;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;

public class ChatMessageHolder
{
	private CoService coService = null;
	
	private int messageType = 0;
	private int count = 0;
	private int flag = 0;
	
	private int chatId = 0;
	private String nickname = null;
	private String groupKey = null;
	private ChatMsg message = null;
	
	public ChatMessageHolder(CoService cs, int chatId)
	{
		this.coService = cs;
		this.chatId = chatId;
	}

	@Override
	public String toString()
	{
		return "[" + this.messageType + "," + this.nickname + "," + this.groupKey + "," + this.count + "]";
	}

	public int getMessageType()
	{
		return this.messageType;
	}
	
	public void setMessageType(int messageType)
	{
		this.messageType = messageType;
	}
	
	public int getChatId()
	{
		return this.chatId;
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
	
	public int getCount()
	{
		return this.count;
	}
	
	public void setFlag(int flag)
	{
		this.flag = flag;
	}
	
	public int getFlag()
	{
		return this.flag;
	}
	
	public void setNickname(String nick)
	{
		this.nickname = nick;
	}
	
	public String getNickname()
	{
		return this.nickname;
	}
	
	public void setGroupKey(String key)
	{
		this.groupKey = key;
	}
	
	public String getGroupKey()
	{
		return this.groupKey;
	}
	
	public void setChatMessage(ChatMsg msg)
	{
		this.message = msg;
	}
	
	public ChatMsg getChatMessage()
	{
		// A message set earlier or loaded by a previous call wins, so the table lookup runs only
		// while message is null.
		if(this.message != null)
		{
			return this.message;
		}else if(this.nickname == null || this.nickname.length() == 0
				|| this.groupKey == null || this.groupKey.length() == 0 )
		{
			// Without both a nonempty nickname and group key there is nothing to look up; null is
			// returned, nothing is cached, and a later call tries again.
			return null;
		}else{
			// The result is stored even when it is null, and because message then stays null the
			// next call repeats this lookup.
			this.message = this.coService.getDatabaseManager().getMsgTable(this.nickname)
					.getMsgByFingerprint(this.coService, this.groupKey);
			return this.message;
		}
	}
	
	public void enqueue()
	{
		this.coService.getDatabaseManager().getWebfileTable().saveInfo(this);
	}
	
	public void removeFromQueue()
	{
		// The row is keyed by chatId, the file id the holder was made with.
		this.coService.getDatabaseManager().getWebfileTable().deleteById(this.chatId);
	}
	
}
