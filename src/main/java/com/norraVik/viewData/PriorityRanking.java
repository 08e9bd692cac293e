package com.norraVik.viewData;

import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.misc.HashList;

/**
 * Messages kept sorted ascending by time, with ties ordered by sequence and the message id as key.
 */
public class PriorityRanking
{
	private int type = -1;
	private String typeName = "";

	private HashList<String, ChatMsgViewData> items = null;


	public PriorityRanking(int type)
	{
		this.type = type;
		typeName = ChatMsgCache.formatVersion(type);
		items = new HashList<String, ChatMsgViewData>();
	}


	public int getType()
	{
		return type;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public int getTopPriority()
	{
		// An empty ranking reports Integer.MAX_VALUE, so any real time compares lower.
		return (items.size() == 0) ? Integer.MAX_VALUE : items.first().getTime();
	}

	public int indexOfKey(String msgId)
	{
		return items.indexOfKeyValue(msgId);
	}

	public ChatMsgViewData getItemByKey(String key)
	{
		return items.get(key);
	}

	public ChatMsgViewData getItemAt(int index)
	{
		return items.getAt(index);
	}

	/** For two items with equal times: whether the one with sequence timeB goes after the one with sequence timeA. */
	private boolean shouldReplace(int timeA, int timeB)
	{
		// A sequence of 0 is always placed after.
		return (timeB == 0 || (timeA != 0 && timeB > timeA));
	}

	/**
	 * Returns the current index without moving anything if the id is already present; otherwise
	 * returns the insert position. Both ends are checked first, so prepends and appends skip the
	 * search.
	 */
	public int insertItem(ChatMsgViewData chatMsgData)
	{
		String msgId = chatMsgData.getMsgId();

		// Exist.
		if (items.containsKey(msgId))
		{
			return items.indexOfKeyValue(msgId);
		}

		// Not exist.
		int time = chatMsgData.getTime();
		int index;

		if (items.size() == 0)
		{
			items.append(msgId, chatMsgData);
			return 0;
		}

		ChatMsgViewData smallPivotNode = items.first();
		int timePivotNode = smallPivotNode.getTime();

		if (time < timePivotNode)
		{
			index = 0;
			items.insert(msgId, index, chatMsgData);
			return index;
		} else if (time == timePivotNode && !shouldReplace(smallPivotNode.getSequence(), chatMsgData.getSequence()))
		{
			// On a tie with the first item, the new one goes at 0 when its sequence puts it
			// first; otherwise it goes after the other items of its time, found below.
			index = 0;
			items.insert(msgId, index, chatMsgData);
			return index;
		}

		ChatMsgViewData bigPivotNode = items.last();
		timePivotNode = bigPivotNode.getTime();

		if (time > timePivotNode)
		{
			items.append(msgId, chatMsgData);
			index = items.size() - 1;
			return index;
		}

		else if (time == timePivotNode && shouldReplace(bigPivotNode.getSequence(), chatMsgData.getSequence()))
		{
			index = items.size();
			items.insert(msgId, index, chatMsgData);
			return index;
		}

		// Binary search for the insert position by time.
		int leftEnd = 0;
		int pivotNodeIndex = 0;
		int rightEnd = items.size();

		// Here the new item goes after the first item and before the last. The range narrows until
		// leftEnd and rightEnd are adjacent, then inserts at rightEnd. For example, times 1,3,5,7
		// with 4: mid 2 (5) sets right=2, mid 1 (3) sets left=1, giving insert at 2.
		while (leftEnd < rightEnd)
		{
			if (leftEnd + 1 == rightEnd)
			{
				pivotNodeIndex = rightEnd;
				break;
			}

			pivotNodeIndex = (leftEnd + rightEnd) / 2;
			smallPivotNode = items.getAt(pivotNodeIndex);
			timePivotNode = smallPivotNode.getTime();

			// Items of equal time are ordered by sequence.
			if (timePivotNode < time || timePivotNode == time && shouldReplace(smallPivotNode.getSequence(), chatMsgData.getSequence()))
			{
				leftEnd = pivotNodeIndex;
			} else
			{
				rightEnd = pivotNodeIndex;
			}
		}

		items.insert(msgId, pivotNodeIndex, chatMsgData);

		return pivotNodeIndex;
	}

	public int indexOfItem(ChatMsgViewData chatMsgData)
	{
		return items.indexOfValue(chatMsgData);
	}

	public void removeByType(int type)
	{
		// Walks backward so that removing an item does not shift items still to be visited.
		for (int index = items.size() - 1; index >= 0; index--)
		{
			if (items.getAt(index).getEditState() == type)
			{
				items.removeAt(index);
			}
		}
	}

	public ChatMsgViewData removeByKey(String msgId)
	{
		return items.remove(msgId);
	}

	public int getCount()
	{
		return items.size();
	}

	public void refreshAll()
	{
		for (int index = 0; index < items.size(); index++)
		{
			items.getAt(index).resetFaceState();
		}
	}
}
