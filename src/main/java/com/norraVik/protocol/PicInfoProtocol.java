/*
 * Asks the server for a page of picture records around a chat position and stores what comes back.
 * sendGetPicInfo loads the request fields onto the shared instance registered under 2103 and sends
 * subcommand 0, and packBody serialises it from those fields. On a zero result code, onRespond
 * decodes a JSON array of picture tuples and saves each valid one to the image table for that
 * chat. It then posts the list as a process message.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.database.ChatImageTable;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerTypeMapper;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatImage;
import com.norraVik.processPM.ProcessMsgPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PicInfoProtocol extends MultiSubProtocol {
    /**
     * Request parameters for the next send; every setParams call overwrites them.
     */
    private byte type;
    private int target;
    private int num;
    private int chatSeq;
    private int picIdx;
    private byte direction;
    private int picCount;
    public PicInfoProtocol(CoService coService) {
        super(2103, coService);
    }


    /**
     * Logs the request, then sets the fields before sendWithSub so packBody sees them.
     */
    public static void sendGetPicInfo(byte type, int target, int num, int chatSeq, int picIdx, byte direction) {


        Logger2.wtf("debugTest","ZQX NsGetPicInfo(sendNsGetImageInfo) : type=" + type
                + "target=" + target
                + " num=" + num
                + " chatSeq=" + chatSeq
                + "picIdx=" + picIdx
                + " direction=" + direction);

        CoService coService = CoService.getInstance();
        PicInfoProtocol outInfoProtocol = (PicInfoProtocol) coService.getProtocolHandler().getCCProtocol(2103);
        outInfoProtocol.setParams(type, target, num, chatSeq, picIdx, direction);
        outInfoProtocol.sendWithSub(PicInfoProtocol.NS_GET_PIC_INFO);

    }

    private void setParams(byte type, int target, int num, int chatSeq, int picIdx, byte direction) {
        this.type = type;
        this.target = target;
        this.num = num;
        this.chatSeq = chatSeq;
        this.picIdx = picIdx;
        this.direction = direction;
    }


    private static final int NS_GET_PIC_INFO = 0;
    @Override
    public boolean packBody(int subCmd, WriteBuffer writeBuffer) {
        switch(subCmd) {
            case NS_GET_PIC_INFO:
                // The client type is translated into the server's numbering; onRespond applies
                // mapServerType to the type in the reply.
                writeBuffer.writeInt(ServerTypeMapper.mapClientType(type));
                writeBuffer.writeInt(target);
                writeBuffer.writeShort(num);
                writeBuffer.writeInt(chatSeq);
                writeBuffer.writeInt(picIdx);
                writeBuffer.writeByte(direction);
                // The note slot is sent as an empty string.
                writeBuffer.writeGbkString("");;// for note
                writeBuffer.writeInt(picCount);
                int uid = 0;
                int resourceID = 0;
                for(int i = 0;i < picCount; ++i)
                {
                    writeBuffer.writeInt(uid);
                    writeBuffer.writeInt(resourceID);
                }
                break;

        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // Only result 0 carries a body that is read; any other code leaves the buffer unread.
        byte resultCode = readBuffer.readByte();

        Logger2.wtf("debugTest","ZQX NsGetPicInfo(onRespond) : 0x837");

        switch(resultCode)
        {
            case 0:
            {
                int type = ServerTypeMapper.mapServerType(readBuffer.readByte());
                int target = readBuffer.readInt();
                int number = readBuffer.readShort();
                int chatSeq = readBuffer.readInt();
                int pageIndex = readBuffer.readInt();
                byte direction = readBuffer.readByte();
                // Read only to reach the JSON string behind it.
                String note = readBuffer.readUtf8String();
                String jsonStr = readBuffer.readUtf8String();

                Logger2.wtf("debugTest","ZQX NsGetPicInfo(onRespond) : type=" + type + "target=" + target + "number=" + number  + jsonStr);

                // Images are filed per chat: the table comes from the hash key of the mapped type
                // and the target.
                String hashKey = BaseChatObject.makeHashKey(type, target);
                ChatImageTable chatImageTable = m_service.getDatabaseManager().getImageTable(hashKey);

                try {
                    JSONArray picArray = new JSONArray(jsonStr);

                    ArrayList<ChatImage> pics = new ArrayList<>();

                    // Walks the array from last to first, so the table writes and the posted list
                    // both run in reverse of server order: [[A],[B],[C]] saves and lists C, B, A.
                    // Each tuple holds fileID, URL pair, width, height and size.
                    for(int i =picArray.length()-1; i >=0 ;-- i)
                    {
                        JSONArray picInfo = picArray.getJSONArray(i);
                        int fileID = picInfo.getInt(0);
                        String urlStr = picInfo.getString(1);
                        int width = picInfo.getInt(2);
                        int height = picInfo.getInt(3);
                        int fileSize = picInfo.getInt(4);

                        // 地址串须恰好由逗号分成两段
                        String[] urls = urlStr.split(",");
                        // split drops trailing empty parts, so "a," yields one part and is skipped
                        // here. ",b" yields two parts and is caught by the empty check below,
                        // while "a, b" trims to a and b.
                        if(urls.length != 2) {
                            continue;
                        }
                        String urlA = urls[0].trim();
                        String urlB = urls[1].trim();

                        if(TextUtils.isEmpty(urlA) || TextUtils.isEmpty(urlB)) {
                            continue;
                        }

                        ChatImage chatImage = new ChatImage(fileID, urlA, urlB, width, height, fileSize);

                        chatImageTable.saveImage(chatImage);

                        pics.add(chatImage);
                    }


                    // Posted even when every tuple was skipped, in which case the list is empty.
                    ProcessMsgPacket imageChatInfoPM = ProcessMsgPacket.ofSubCmd(70);
                    imageChatInfoPM.setImages(pics);
                    m_service.postProcessMessage(imageChatInfoPM);


                } catch (JSONException e) {
                    // A malformed tuple stops the loop; records saved before it stay in the table
                    // and no message is posted.
                    Logger2.error("chatInfo", e);
                }
            }
            break;
            default:
                break;
        }
    }

}
