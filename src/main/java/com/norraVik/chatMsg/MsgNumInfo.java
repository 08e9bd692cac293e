/*
 * Plain holder for a text, integer codes for type, sub type, count, flag and number, and a list of
 * message ids that the constructor creates and addAtMsgId appends to.
 */
package com.norraVik.chatMsg;

import com.norraVik.misc.Logger2;

import java.util.ArrayList;

class MsgNumInfo
{
	private String text;
	private int type;
	private int subType;
	private int count;
	private int flag;
	private int number;

	private ArrayList<Integer> atMsgIds = null;

	public MsgNumInfo()
	{
		this.atMsgIds = new ArrayList<Integer>();
	}

	public String getText()
	{
		return text;
	}

	public void setText(String replyText)
	{
		this.text = replyText;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setSubType(int type)
	{
		this.subType = type;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int type)
	{
		this.count = type;
	}

	public void setFlag(int type)
	{
		this.flag = type;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public void addAtMsgId(int msgId)
	{
		if (this.atMsgIds != null)
		{
			this.atMsgIds.add(msgId);
		}
		else
		{
			Logger2.wtf("atMsg", "XYZ ObjMsgNumInfo(addAtMsgId) : ObjMsgNumInfo is null msgId = " + msgId);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers alter this object, and later
	 * addAtMsgId calls show up in the list they hold.
	 */
	public ArrayList<Integer> getAtMsgIds()
	{
		return this.atMsgIds;
	}
}
