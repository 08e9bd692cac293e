/*
 * Handles a server push that removes messages from one fixed chat keyed by makeHashKey(0, 6), then
 * refreshes what shows them. onRespond parses the ids and a JSON payload, and may post a list of
 * calendar ids to delete. It deletes each found message from the database table and the in-memory
 * manager and posts a batch-delete notice. It then refreshes unread counts and the chat's
 * last-message preview, and finally requests member info with the pushed sequence number. Nothing
 * is sent from this side.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.core.CoService;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.processPM.ProcessMsgPacket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知客户端删除频道/应用的消息
 */
public class DeleteWebAppNotifyProtocol extends ProtocolBase {

    public DeleteWebAppNotifyProtocol(CoService coService) {
        super(0x0789, coService);
    }

    @Override
    public boolean onSend(WriteBuffer buf) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer buf) {
        int aid = buf.readInt();
        int wappid=buf.readInt();
        buf.readInt(); // 不用管
        // The array is sized from this byte, and exactly that many ints are read, so the JSON
        // string starts right after them.
        int mnum = buf.readByte(); // 要删除的消息个数
        int packageId[] = new int[mnum];
        for (int i=0;i<mnum;i++){
        	packageId[i] = buf.readInt();
        }
        String cinfo = buf.readGbkString(); // push给客户端的json串
        int seq=buf.readInt();

        ChatMsgManagerBg chatMsgManager = m_service.getChatMsgManager();
        String hashKey = BaseChatObject.makeHashKey(0, 6);
        
        // Calendar deletion runs only when aid is 20, the fixed chat is the one the manager
        // reports, and the JSON flag equals "Delete Calendar". Its id array is then copied into a
        // sub-command 59 message. A malformed JSON string is caught and skips only this step.
        if(aid==20) {
        	try {
        		JSONObject jsonObject = new JSONObject(cinfo);
                if (hashKey.equals(chatMsgManager.getChatHashKey())) {
                	if("Delete Calendar".equals(jsonObject.optString("flag","")))
                	{
                		JSONArray jsonArray = jsonObject.optJSONArray("id");
                		if (jsonArray != null) {
                			// 要删除的日程 id
        	                int n = jsonArray.length();
        	                if (n > 0) {
        	                    ProcessMsgPacket p = ProcessMsgPacket.ofSubCmd(59);
        	                    p.setTaskId(n);
        	                    for (int i = 0; i < n; i++) {
        	                        p.setTaskIdAt(i, jsonArray.getInt(i));
        	                    }
        	                    m_service.postProcessMessage(p);
        	                }
                		}
                	}
                	
                }

    	        
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}           
        }

        // Sub-command 46 collects the fingerprint, chat key and group key of each deleted message.
        // Entries are indexed by count, so ids without a stored message leave no gaps.
        ProcessMsgPacket p = ProcessMsgPacket.ofSubCmd(46);
        
        boolean isBatchDeleted = false;
        ChatObject staffBG = m_service.getObjectManager().getChatByKey(hashKey);
        ChatMsgDb db = m_service.getDatabaseManager().getMsgTable(hashKey);
        int count = 0;
        for(int i = 0 ; i < mnum ; i++) {
            ChatMsg msg = db.getMsgByServiceId(m_service, packageId[i]);
            // Ids with no stored message are skipped. Only unread messages that were found lower
            // the chat's unread count.
            if (msg != null) {
                String fingerPrint = msg.getFingerprint();
                if (msg.isRead() == false) {
                    isBatchDeleted = true;
                    staffBG.decreaseUnreadCount();
                }
                // The fingerprint is read before deletion and drives removal from both the table
                // and the manager.
                db.deleteMsgByFingerprint(fingerPrint);
                chatMsgManager.removeMsg(hashKey, fingerPrint);

                p.setBatchDelChatFp(count, fingerPrint);
                p.setBatchDelChatHk(count, hashKey);
                p.setBatchDelChatGroupKey(count, msg.getGroupKey());

                count++;
            }

            Logger2.verbose("officeAssistant, NsDeleteWebAppNotify, 0x789, " + i + " , " + count + " , " + aid + " , "
                    + wappid + " , " + packageId[i] + " , " + hashKey);
        }
        p.setBatchDelChatNum(count);
        m_service.postProcessMessage(p);

        if(isBatchDeleted) {
            chatMsgManager.notifyTotalNotReadNum();
        }

        // The preview is rebuilt from the newest remaining message, or is empty when none remain.
        // A changed preview also forces the chat object to be resent.
        ChatMsg lastMsg = db.getLatestMsg(m_service);
        String content = "";
        if (lastMsg != null) {
            lastMsg.parseData();
            content = lastMsg.getContent().getDisplayText(m_service);
        }
        if (!content.equals(staffBG.getLastChat())) {
            staffBG.setLastChat(content);
            isBatchDeleted = true;
        }

        if (isBatchDeleted) {
            m_service.sendObjectMessageRaw(staffBG);
        }
        // Runs whether or not any message was found.
        AttentionStatusProtocol.requestMemberInfo(m_service.getProtocolHandler(), aid, 1, 1, seq);
    }
}
