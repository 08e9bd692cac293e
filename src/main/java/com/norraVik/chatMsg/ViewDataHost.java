/*
 * Serves a chat session's message view data, supplied by subclasses through getDataList and
 * getSessionKey, to an activity. handleAll asks items whether local files need handling,
 * sendViewDataToActivity splits items by send state into two packets for the activity, and
 * checkState tests whether every item allows an action kind. A null list yields false or no
 * packets.
 */
package com.norraVik.chatMsg;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ValueUtil;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ChatMsgViewData;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class ViewDataHost
{
	// return true as soon as one view data reports true
	public boolean handleAll(BaseActivity activity)
	{
		boolean toHandleFiles = false;

		HashList<String, ChatMsgViewData> msgViewDataList = this.getDataList();
		if (msgViewDataList != null)
		{
			for (ChatMsgViewData viewData : msgViewDataList.values())
			{
				// Stops at the first item reporting true, so later items are not checked.
				if (viewData.checkLocalFile(activity, false))
				{
					toHandleFiles = true;
					break;
				}
			}
		}

		return toHandleFiles;
	}

	// construct packets, and send them through the activity
	public void sendViewDataToActivity(BaseActivity activity, boolean needCheck)
	{
		HashList<String, ChatMsgViewData> msgViewDataList = this.getDataList();
		if (msgViewDataList != null)
		{
			ArrayList<String> fps = new ArrayList<String>();
			ArrayList<Integer> states = new ArrayList<Integer>();
			ArrayList<String> sendingFps = null;

			for (ChatMsgViewData viewData : msgViewDataList.values())
			{
				if (needCheck)
					viewData.checkLocalFile(activity, true);

				int state = viewData.getSendState();
				// States -1 and 2 go to the sub-command 46 packet with their status; any other
				// state counts as still sending and goes to the sub-command 75 packet.
				if (ValueUtil.contains(state, new int[]{-1, 2}))
				{
					fps.add(viewData.getMsgId());
					states.add(viewData.getStatus());
				}
				else
				{
					if (sendingFps == null)
						sendingFps = new ArrayList<String>();
					sendingFps.add(viewData.getMsgId());
				}
			}

			String hashKey = this.getSessionKey();

			// NOTE: 先发送UI更新，再更改状态
			if (sendingFps != null)
			{
				ProcessMsgPacket packet = ProcessMsgPacket.ofSubCmd(75);
				packet.setMsgHashkey(hashKey);
				packet.setFps(sendingFps);
				activity.sendMessage(packet);
			}

			// Sent every time, even with empty lists.
			ProcessMsgPacket p = ProcessMsgPacket.ofSubCmd(46);
			p.setStateList(states);
			p.setFps(fps);
			p.setMsgHashkey(hashKey);
			activity.sendMessage(p);
		}
	}

	public boolean checkState(int kind)
	{
		// An empty list gives false for every kind; a non-empty list with a kind no case matches
		// gives true.
		boolean isAllNeededState = false;

		HashList<String, ChatMsgViewData> msgViewDataList = this.getDataList();
		if (msgViewDataList != null)
		{
			LinkedList<ChatMsgViewData> msgViewDatas  = msgViewDataList.values();
			if(msgViewDatas.size() >= 1)
			{
				isAllNeededState = true;
				switch(kind)
				{
				case 0:
					for(ChatMsgViewData viewData : msgViewDatas)
					{
						if (viewData.canQuote() == false)
						{
							isAllNeededState = false;
							break;
						}
					}
					break;
				case 1:
					for(ChatMsgViewData viewData : msgViewDatas)
					{
						if (viewData.canSelectAll() == false)
						{
							isAllNeededState = false;
							break;
						}
					}
					break;
				case 7:
					for(ChatMsgViewData viewData : msgViewDatas)
					{
						if (viewData.canFavorite() == false)
						{
							isAllNeededState = false;
							break;
						}
					}
					break;
				case 3:
					// One item passes unless its content type is 0; several pass only if all have
					// content type 2.
					if (msgViewDatas.size() < 2)
						isAllNeededState = (msgViewDatas.getFirst().getContentType() != 0);
					else
					{
						for(ChatMsgViewData viewData : msgViewDatas)
						{
							if (viewData.getContentType() != 2)
							{
								isAllNeededState = false;
								break;
							}
						}
					}
					break;
				case 6:
					boolean is[] = new boolean[2];
					for (ChatMsgViewData viewData : msgViewDatas)
					{
						// Each item must be multi-selectable or attachable.
						is[0] = viewData.canMultiSelect(); is[1] = viewData.isAttachable();
						if (is[0] == false && is[1] == false)
						{
							isAllNeededState = false;
							break;
						}
					}
					break;
				}
			}
		}
		return isAllNeededState;
	}

	protected abstract HashList<String, ChatMsgViewData> getDataList();
	protected abstract String getSessionKey();
}
