/*
 * Runs a chat-message search and collects its results. searchChatMsg sends a request built from a
 * SearchRequest. onSearchRespond decodes each JSON entry of a response into a ChatMsg and appends
 * it both to the accumulated messages list and to the pendingMessages list. When a response holds
 * zero entries, notifyFGSearchResult packs the pending messages into a new SearchRequest, posts it
 * through the service and empties the pending list. getSearchResult copies the accumulated list
 * into a ChatMsgCache, and clean empties both lists.
 */
package com.norraVik.objmgr.background;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.protocol.SearchChatMsgProtocol;

import java.util.LinkedList;

import org.apache.commons.net.util.Base64;
import org.json.JSONObject;

public class SearchChatMsgBG extends BaseBackground {
    /**
     * Every message parsed since the last clearing search or clean; pendingMessages below keeps
     * only those not yet posted.
     */
    private LinkedList<ChatMsg> messages = null;
    private LinkedList<ChatMsg> pendingMessages = null;
    /**
     * Sub id of the most recent response after the 1/3 swap, or -1 before any response; it becomes
     * the search type of the posted result.
     */
    private int searchSubId = -1;

    public SearchChatMsgBG(CoService service) {
        super(service);

        this.messages = new LinkedList();

        this.pendingMessages = new LinkedList();
    }


    @Override
    public void registerActivityMsgHandlers() {
    }

    @Override
    public void clean() {
        if (messages != null) {
            messages.clear();
        }
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
    }

    /**
     * Builds a new ChatMsgCache on each call, adding the messages in list order.
     */
    public ChatMsgCache getSearchResult() {
        ChatMsgCache searchResult = new ChatMsgCache();
        for (ChatMsg msg : messages) {
            searchResult.add(msg);
        }
        return searchResult;
    }

    public void searchChatMsg(SearchRequest request) {

        // Without the clear flag, new results are appended to the earlier ones, so successive
        // requests build up a single list.
        if (request.isClearSearchResult()) {
            messages.clear();
        }

        int search_type = request.getSearchType();
        int obj_type = request.getObjectType();
        int timeType = request.getTimeType();
        int meType = request.getTargetType();
        int objId = request.getTargetId();
        String searchKey = request.getSearchString();
        int startSeq = request.getStartSeq();

        Logger2.wtf("SearchChatMsg", "Search, searchType= " + search_type + ", timeType= " + timeType + ", targetType= "
                + meType + ", targetID= " + objId + ", searchKey= " + searchKey + ", startSeq= " + startSeq);

        // Only sends the request; messages are added only when onSearchRespond parses a response.
        // The 20 and 0 at the end are fixed arguments.
        SearchChatMsgProtocol.sendSearchChatMsg(m_service, search_type, obj_type,
                timeType, meType, objId, searchKey, startSeq, 20, 0);
    }

    private void notifyFGSearchResult() {
        SearchRequest request = SearchRequest.create(9);
        // Total size and send size are both the pending count, so the whole pending list goes out
        // in one request.
        request.setSearchTotalSize(pendingMessages.size());
        request.setSearchSendSize(pendingMessages.size());

        int position = 0;
        for (ChatMsg msg : pendingMessages) {
            request.setSearchSpeakerIdAt(position, msg.getSendID());
            request.setSearchReceiverIdAt(position, msg.getRecID());
            request.setSearchServerTimeAt(position, msg.getServerTime());
            request.setSearchClientTimeAt(position, msg.getClientTime());
            request.setSearchChatSeqAt(position, msg.getChatSeq());


            request.setMsgFingerAt(position, msg.getFingerprint());
            request.setObjChatAt(position, msg.getContent().getDisplayText(m_service));
            request.setOriginalStrAt(position, msg.getContent().getOriginalText());
            request.setSpansAt(position, msg.getContent().toBytes());
            position++;
        }

        // getLast would throw on an empty list, so an empty result is still posted but without a
        // server id or search type. With pending chat seqs 101 and 105, the server id becomes 105.
        if (pendingMessages.size() > 0) {
            request.setServerId(pendingMessages.getLast().getChatSeq());
            request.setSearchType(searchSubId);
            pendingMessages.clear();
        }

        m_service.postProcessMessage(request);
    }

    public void onSearchRespond(ReadBuffer rb) {
        // This starting value is overwritten on every branch below.
        byte realSubId = 3;

        // Sub IDs 1 and 3 are swapped; any other value is kept as is
        byte subId = rb.readByte();
        if (subId == 1) {
            realSubId = 3;
        } else if (subId == 3) {
            realSubId = 1;
        } else {
            realSubId = subId;
        }
        this.searchSubId = realSubId;

        // Reads must follow the response layout: a byte sub id, an int total, a short entry count,
        // then that many UTF-8 strings.
        int totalNum = rb.readInt();
        int len = rb.readShort();

        StringBuilder logger = new StringBuilder();
        logger.append("SearchChatListBG, 0x860, onRespond, subID= " + realSubId + ", totalNum= " + totalNum + ", len= " + len);

        for (int i = 0; i < len; i++) {
            // The string is read before the try, so a JSON error below still leaves the buffer at
            // the next entry.
            String msgJson = rb.readUtf8String();
            logger.append(", i= " + i + ", msgJson= " + msgJson);
            try {
                JSONObject obj = new JSONObject(msgJson);

                int objId = 0;
                int meId = 0;
                // Sub id 0 takes sender and receiver from "sid"/"rid"; any other sub id takes them
                // from "uid"/"gid".
                if (realSubId == 0) {
                    objId = obj.getInt("sid");
                    meId = obj.getInt("rid");
                } else {
                    objId = obj.getInt("uid");
                    meId = obj.getInt("gid");
                }

                int serverTime = obj.getInt("servertime");
                int clientTime = obj.getInt("st");
                int chatSeq = obj.getInt("chat_seq");
                String content = obj.getString("content");

                int flag = obj.getInt("flag");
                byte[] contentBytes = Base64.decodeBase64(content);

                ChatMsg msg = new ChatMsg(m_service);
                msg.setSendID(objId);

                msg.setRecID(meId);

                msg.setRecType(realSubId);
                msg.setClientTime(clientTime);
                msg.setServerTime(serverTime);
                msg.setChatSeq(chatSeq);


                // Content with flag 4 is passed through packRemindMsg before it is stored.
                if (flag == 4) {
                    contentBytes = ReceiveChatMsgHandler.packRemindMsg(contentBytes, msg);
                }

                // setData must come before parseData, because parsing works on the bytes set here.
                msg.setData(contentBytes);
                msg.parseData();

                // The same ChatMsg object goes into both lists.
                messages.add(msg);

                pendingMessages.add(msg);

                logger.append(", speakerID= " + objId + ", receiverID= " + meId
                        + ", serverTime= " + serverTime + ", chatSeq= " + chatSeq
                        + ", content= " + content + ", flag= " + flag);
            } catch (Exception e) {
                // A bad entry is logged and skipped, and the remaining entries are still parsed.
                Logger2.error("NsSearchChatMsg, parse Json error= " + e.getMessage());
            }
        }

        Logger2.wtf("SearchChatMsg", logger.toString());

        // Only an empty response triggers the post, so messages from earlier non-empty responses
        // wait in pendingMessages and are posted together once a response with len 0 arrives.
        if (len == 0) {
            notifyFGSearchResult();
        }
    }
}
