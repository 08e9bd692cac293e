/*
 * Refreshes recent-chat entries for a batch of chat objects from the server and merges each with
 * the newest locally stored message. sendRequests groups hash keys by object type, records them as
 * pending, and sends one request per type; sendRecentRecord sends a single key from the recent
 * list. onRespond decodes each type's item layout and passes every item to handleChatItem. That
 * method chooses the status text, sender and note, persists the object, and removes its key from
 * the pending list. When the pending list empties, the 0x626 timeout is cancelled and the settings
 * holder is flushed; otherwise one timeout is registered to finish the remaining keys from local
 * data.
 */
package com.norraVik.protocol;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ValueUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.TimeoutListener;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.ChatSession;
import com.norraVik.objects.Department;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objects.PairCode;
import com.norraVik.objects.TagInfo;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.RecentlyPM;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class RecentChatProtocol extends ProtocolBase
{

	/**
	 * setParams sets these values and onSend consumes them; onSend nulls itemIds after writing, so
	 * every send needs a fresh setParams.
	 */
	private int serviceType = -1;
	private List<Integer> itemIds = null;

	/**
	 * Hash keys still waiting for a reply in the current batch; retryScheduled limits the batch to
	 * one timeout registration.
	 */
	private List<String> pendingKeys = null;
	private boolean retryScheduled = false;
	private StringBuilder logBuffer = null;

	public RecentChatProtocol(CoService srv)
	{
		super(0x626, srv);
	}

	@Override
	public boolean onSend(WriteBuffer out)
	{
		out.writeByte((byte) serviceType);
		out.writeShort(itemIds.size());

		for (Integer id : itemIds)
		{
			out.writeInt(id);
		}

		itemIds = null;

		return true;
	}

	@Override
	public void onRespond(ReadBuffer in)
	{
		CCObjectManager objMgr = m_service.getObjectManager();

		byte result = in.readByte();
		int itemSize = in.readShort();

		switch (result)
		{
			// A user item is an id, a status string, an owner id and a message time. For ids 8 and
			// 9 the status holds a JSON array whose first element becomes the status, and for id 8
			// its fourth element is posted as an apply flag. If parsing fails, the raw status is
			// kept.
			case 0x00: // user
				for (int i = 0; i < itemSize; i++)
				{
					int id = in.readInt();
					String status = in.readUtf8String();
					FriendEntry friendEntry = objMgr.getUser(id);
					int ownerId = in.readInt();
					int msgTime = in.readInt();

					if (ValueUtil.contains(id, new int[]{8, 9})) {
						JSONArray array ;
						try {
							array = new JSONArray(status);
							status = array.getString(0);
							if(id == 8)
								m_service.postProcessMessage(RecentlyPM.createWithApplyFlag(array.getInt(3)));
						}catch(Exception e){
							Logger2.error("handleRecentObjChat JSONException id=" + id);
						}
					}
					handleChatItem(friendEntry, msgTime, status, ownerId, "");
				}
				break;

			// Group items add a note string between the owner id and the time, which the user
			// layout does not have.
			case 0x01: // CoGroup
				for (int i = 0; i < itemSize; i++)
				{
					int id = in.readInt();
					String status = in.readUtf8String();
					Department coGroup = objMgr.getCoGroup(id);
					int ownerId = in.readInt();
					String note = in.readUtf8String();
					int msgTime = in.readInt();
					handleChatItem(coGroup, msgTime, status, ownerId, note);
				}
				break;
			case 0x02: // DisGroup
				for (int i = 0; i < itemSize; i++)
				{
					int id = in.readInt();
					String status = in.readUtf8String();
					DiscussGroup disGroup = objMgr.getDisGroup(id);
					int ownerId = in.readInt();
					String note = in.readUtf8String();
					int msgTime = in.readInt();
					handleChatItem(disGroup, msgTime, status, ownerId, note);
				}
				break;
			case 0x03: // GroupInfo
				for (int i = 0; i < itemSize; i++)
				{
					int id = in.readInt();
					String status = in.readUtf8String();
					GroupInfo3 normalGroup = objMgr.getNorGroup(id);
					int ownerId = in.readInt();
					String note = in.readUtf8String();
					int msgTime = in.readInt();
					handleChatItem(normalGroup, msgTime, status, ownerId, note);
				}
				break;
			case 0x04:
				// 只处理 id 为 6 的对象，遇到其他 id 即停止解析
				for(int i=0; i<itemSize ; i++){
					int id = in.readInt();
					String status = in.readUtf8String();

					if(id == 6){
						FriendEntry friendEntry = objMgr.getUser(id);
						// For id 6, the first int is discarded, the second is the message time,
						// and the owner is passed as 0.
						in.readInt();
						handleChatItem(friendEntry, in.readInt(), status, 0, "");
					}else
						break;
				}
				break;
			default:
				break;
		}
	}

	// 对象类型转换为协议中的类型
	private static int toProtocolType(int chatType)
	{
		// Object types 1 and 3 are swapped, 2 and 4 map to themselves, and any other type,
		// including 0, maps to 0.
		switch (chatType)
		{
			case 1:
				return 3;
			case 2:
				return 2;
			case 3:
				return 1;
			case 4:
				return 4;
			default:
				return 0;
		}
	}

	public static void sendRequests(final CoService service, @NonNull List<String> hashKeys)
	{
		// An empty list sends nothing and leaves the earlier pending state unchanged.
		int[] ints = hashKeys.size() != 0 ? new int[2] : null;
		if (ints != null)
		{
            HashList<Integer , List<Integer>> mMap = new HashList<>();
			for (String s : hashKeys)
			{
				// The two-element array is reused for every key and filled with the object type
				// and id.
				BaseChatObject.parseHashKeyInto(s, ints);

				// User id 6 is regrouped under type 4, so it goes out in a type 4 request and is
				// answered through the id-6 branch of onRespond.
				if (ints[0] == 0 && ints[1] == 6)
				{
					ints[0] = 4;
				}

				List<Integer> ids = mMap.get(ints[0]);
				if (ids == null)
				{
					ids = new LinkedList<>();
					mMap.append(ints[0], ids);
				}

				ids.add(ints[1]);
			}

			RecentChatProtocol ph = (RecentChatProtocol) service.getProtocolHandler().getCCProtocol(0x626);
			// The pending keys are set once for the whole batch, before any of the per-type sends.
			ph.setPendingKeys(hashKeys);
			for (int i = 0; i < mMap.size(); i++)
			{
				List<Integer> ids = mMap.getAt(i);
				if (ids!=null && ids.size() != 0)
				{
					int objType = mMap.keyAt(i);
					int protocolType = toProtocolType(objType);
					ph.setParams(protocolType, ids);
					ph.send();
				}
			}
		}
	}

	private void setPendingKeys(@NonNull List<String> hashkeys)
	{
		// A copy is made so that removing answered keys does not change the caller's list.
		this.pendingKeys = new LinkedList<>();
		for (String hashKey : hashkeys)
		{
			this.pendingKeys.add(hashKey);
		}
		this.logBuffer = new StringBuilder();
		this.retryScheduled = false;
	}

	public static void sendRecentRecord(CoService service, String key)
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		PairCode obj = service.getObjectManager().getAccountBG().getRecentList()
				.get(key);
		if (obj == null)
		{
			Logger2.info("msgInfo", "NsGetNetRecordRecent1, 0x626,sendNsGetOneNetRecordRecent1,no this obj");
			return;
		}
		int type = obj.getMajor();
		int id = obj.getMinor();
		list.add(id);
		// The same id-6 remap applies here. The pending keys are not touched, so replies are
		// checked against whatever the last batch left.
		if (type == 0 && id == 6)
		{
			type = 4;
		}
		RecentChatProtocol nsRecentProtocol = (RecentChatProtocol) service.getProtocolHandler().getCCProtocol(0x626);
		int protocolType = toProtocolType(type);
		nsRecentProtocol.setParams(protocolType, list);
		nsRecentProtocol.send();
	}

	private void setParams(int serviceType, List<Integer> itemIds)
	{
		this.serviceType = serviceType;
		this.itemIds = itemIds;
	}

	private void handleChatItem(ChatObject co, int msgTime, String statusText, int sendId, String note)
	{
		CCObjectManager objMgr = m_service.getObjectManager();

		ChatMsgDb msgTable = m_service.getDatabaseManager().getMsgTable(co.getHashKey());
		ChatMsg newestMsg = msgTable == null ? null : msgTable.getLatestMsg(m_service);

		int lastMsgTime = msgTime;
		// The newer of the two times wins; a server time of 100 with a local newest of 120 gives
		// 120.
		if (newestMsg != null && newestMsg.getServerTime() >= msgTime)
		{
			lastMsgTime = newestMsg.getServerTime();
		}

		if (co.isExpiredAt(lastMsgTime))
		{
			// An object expired at that time shows a fixed string resource instead of the status.
			statusText = m_service.getStringResource(R.string.pc_already_login_can_send_file);
		}
		else if (newestMsg != null && newestMsg.getServerTime() >= msgTime &&
				newestMsg.getMsgServiceId() == 0)
		{
			// A local newest message with service id 0 that is at least as new as the server time
			// takes precedence: it supplies the display text and sender, and the note is its
			// source name unless the max length is 10 or 14, which clears it.
			newestMsg.parseData();
			MsgData msgContent = newestMsg.getContent();
			statusText = msgContent.getDisplayText(m_service);
			sendId = newestMsg.getSendID();

			if (ValueUtil.contains(msgContent.getMaxLength(), new int[]{10, 14}))
			{
				note = "";
			}
			else
			{
				note = newestMsg.getSourceName();
			}

			if (logBuffer == null)
			{
				logBuffer = new StringBuilder();
			}
			logBuffer.append(",{" + co.getHashKey() + " db " + newestMsg.getServerTime() + " " + msgTime + "} ");
		}
		else
		{
			if (logBuffer == null)
			{
				logBuffer = new StringBuilder();
			}
			logBuffer.append(",{" + co.getHashKey() + " ns " + msgTime + "} ");
		}

		co.setStatusText(statusText);
		// Every object handled here is marked pinned, whichever branch set its text.
		co.setPinned(true);
		// The note passes through ChatSession.identity before it is stored on a TagInfo.
		String newMsg = ChatSession.identity(note);
		if (co instanceof TagInfo)
		{
			TagInfo tag = (TagInfo) co;
			tag.setOwnerId(sendId);
			tag.setNote(newMsg);
		}

		// Types 0 to 3 are persisted to their own table; any other type, such as 4, is not
		// persisted here.
		switch (co.getType())
		{
			case 0:
				objMgr.replaceFriend(co.getId());
				break;
			case 1:
				objMgr.replaceNorGroupDb(co.getId());
				break;
			case 2:
				objMgr.replaceDisGroupDb(co.getId());
				break;
			case 3:
				objMgr.replaceCoGroupDb(co.getId());
				break;
		}

		m_service.getSettingsHolder().setFlag(co.getHashKey());

		if (pendingKeys != null)
		{
			pendingKeys.remove(co.getHashKey());
		}
		// An item whose key was not pending still reaches this check, and any call that finds the
		// list null or empty cancels the timeout and flushes settings.
		if (pendingKeys == null || pendingKeys.size() == 0)
		{
			m_service.getNodeConnection().getSendQueue().cancel(0x626, null);
			if (logBuffer != null)
			{
				logBuffer.replace(0, logBuffer.length(), "");
			}
			m_service.getSettingsHolder().sendAndClear(m_service);
		}
		else
		{
			if (!retryScheduled)
			{
				// The flag is set before registering, so further partial replies in the same batch
				// add no second timeout.
				retryScheduled = true;
				if (pendingKeys.size() != 0)
				{
					// 超时后用本地数据处理剩余未返回的对象
					m_service.getNodeConnection().getSendQueue().register(0x626, null, 2000, new TimeoutListener()
					{
						@Override
						public void onTimeout(String s, long timeElapsed)
						{
							if (pendingKeys != null)
							{
								// A copy is iterated because each handleChatItem call removes its
								// key from pendingKeys.
								List<String> currentPendingList = new LinkedList<>();
								for (int i = 0; i < pendingKeys.size(); i++)
								{
									currentPendingList.add(pendingKeys.get(i));
								}

								for (String key : currentPendingList){
									ChatObject co = m_service.getObjectManager().getChatByKey(key);
									// Leftover keys use time 0, their current status, sender -1
									// and the last chat as the note. The last removal takes the
									// empty-list branch, and retryScheduled stays true, so no new
									// timeout is registered.
									handleChatItem(co, 0, co.getStatusText(), -1, co.getLastChat());
								}

								pendingKeys.clear();
								if (logBuffer != null)
								{
									logBuffer.replace(0, logBuffer.length(), "");
								}

								m_service.getSettingsHolder().sendAndClear(m_service);
							}
						}
					});
				}

			}
		}
	}
}
