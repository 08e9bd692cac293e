/*
 * Requests download URLs for a picture or a voice clip through one shared protocol instance for
 * command 1432, then passes each URL in the reply to a ReceiveChatMsgHandler under a chat hash
 * key. The static senders fetch that instance from the protocol handler and load the object id,
 * send id and URL into its fields. They then pick a subcommand from the type argument. packBody
 * reads those fields when the frame is built, so the setters must run before sendWithSub.
 * onRespond reads a subcommand byte first and decodes one of two reply layouts.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ReceiveChatMsgHandler;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;

/**
 * 手机端获取图片或语音详情
  */
public class PhotoVoiceUrlProtocol extends MultiSubProtocol{
    /**
     * Request state that every caller of the single instance shares, and each send overwrites it.
     * The picture senders leave m_voiceUrl as it was, and the voice senders leave m_imageUrl as it
     * was.
     */
    private int m_sendId = 0;
    private String m_imageUrl = null;
    private String m_voiceUrl = null;
    private int m_objId =0;
    /**
     * Receives every decoded URL. It is built from the service the base class holds, so it can
     * only be created after the super call.
     */
    private ReceiveChatMsgHandler urlCache = null;

    public PhotoVoiceUrlProtocol(CoService coService) {
        super(1432, coService);
        urlCache = new ReceiveChatMsgHandler(m_service);
    }

    /**
     * 向服务器请求get图片url
     * @param coService
     * @param sendId
     * @param imageUrl
     * @param type
     */
    public static void sendGetImageUrl(CoService coService, int objId, int sendId, String imageUrl, int type) {
        // Looks up the instance by the same command number this class passes to its super
        // constructor; all the fields set below live on that one object.
        PhotoVoiceUrlProtocol photoVoiceProtocol = (PhotoVoiceUrlProtocol) coService.getProtocolHandler().getCCProtocol(1432);
        photoVoiceProtocol.setObjId(objId);
        photoVoiceProtocol.setSendId(sendId);
        photoVoiceProtocol.setImageUrl(imageUrl);

        // Type codes map to subcommands: 0 to the plain picture subcommand, 3 to group, 1 to
        // enterprise and 2 to department. The same codes come back as the first argument of
        // makeHashKey in onRespond. Any other type sends nothing, but the log line below still
        // runs.
        switch (type) {
            case 0:
                photoVoiceProtocol.sendWithSub(PhotoVoiceUrlProtocol.NS_GET_PIC_INFO);
                break;
            case 3:
                photoVoiceProtocol.sendWithSub(PhotoVoiceUrlProtocol.NS_GET_GROUP_PIC_INFO);
                break;
            case 1:
                photoVoiceProtocol.sendWithSub(PhotoVoiceUrlProtocol.NS_GET_ENTERPRISE_PIC_INFO);
                break;
            case 2:
                photoVoiceProtocol.sendWithSub(PhotoVoiceUrlProtocol.NS_GET_DEPARTMENT_PIC_INFO);
                break;
            default:
                break;
        }

        Logger2.info("debugTest","NsGetPhotoVoiceUrl,sendNsGetImageUrl, " + "type=" + type + ", objID="  + objId +  ", sendID=" + sendId + ", image=" + imageUrl);
    }

    /**
     * 向服务器请求get音频文件url
     * @param coService 上下文
     * @param sendId
     * @param voiceUrl
     * @param type
     */
    public static void sendGetVoiceUrl(CoService coService, int objId, int sendId, String voiceUrl, int type) {
        // Mirrors sendGetImageUrl, but fills m_voiceUrl and maps the same type codes to the voice
        // subcommands.
        PhotoVoiceUrlProtocol photoVoiceProtocol = (PhotoVoiceUrlProtocol) coService.getProtocolHandler().getCCProtocol(1432);
        photoVoiceProtocol.setObjId(objId);
        photoVoiceProtocol.setSendId(sendId);
        photoVoiceProtocol.setVoiceUrl(voiceUrl);
        
        switch (type) {
            case 0:
                photoVoiceProtocol.sendWithSub(PhotoVoiceUrlProtocol.NS_GET_VOICE_INFO);
                break;
            case 3:
                photoVoiceProtocol.sendWithSub(PhotoVoiceUrlProtocol.NS_GET_GROUP_VOICE_INFO);
                break;
            case 1:
                photoVoiceProtocol.sendWithSub(PhotoVoiceUrlProtocol.NS_GET_ENTERPRISE_VOICE_INFO);
                break;
            case 2:
                photoVoiceProtocol.sendWithSub(PhotoVoiceUrlProtocol.NS_GET_DEPARTMENT_VOICE_INFO);
                break;
            default:
                break;
        }

        Logger2.info("debugTest","NsGetPhotoVoiceUrl,sendNsGetVoiceUrl, " + "type=" + type + ", objID="  + objId +  ", sendID=" + sendId + ", voice=" + voiceUrl);
    }

    private void setSendId(int sendId) {
        this.m_sendId = sendId;
    }

    private void setObjId(int objId){
        this.m_objId = objId;
    }
    
    private void setImageUrl(String imageUrl) {
        this.m_imageUrl = imageUrl;
    }

    private void setVoiceUrl(String voiceUrl) {
        this.m_voiceUrl = voiceUrl;
    }
    
    /**
     * Subcommand numbers sent with the request; the response switch compares the received byte
     * against these same values.
     */
    private static final int NS_GET_PIC_INFO = 0;
    private static final int NS_GET_GROUP_PIC_INFO = 1;
    private static final int NS_GET_VOICE_INFO = 2;
    private static final int NS_GET_GROUP_VOICE_INFO = 3;
    private static final int NS_GET_DEPARTMENT_PIC_INFO = 5;
    private static final int NS_GET_DEPARTMENT_VOICE_INFO = 6;
    private static final int NS_GET_ENTERPRISE_PIC_INFO = 7;
    private static final int NS_GET_ENTERPRISE_VOICE_INFO = 8;
    @Override
    public boolean packBody(int subCmd, WriteBuffer writeBuffer) {

        // There are two body layouts. The plain picture and voice subcommands write send id, URL,
        // object id. The group, enterprise and department ones write object id first, then send id
        // and URL. The URL goes out GBK-encoded, while reply URLs are read as UTF-8.
        switch (subCmd) {
            case NS_GET_PIC_INFO:
                writeBuffer.writeInt(m_sendId);
                writeBuffer.writeGbkString(m_imageUrl);
                writeBuffer.writeInt(m_objId);
                break;
            case NS_GET_ENTERPRISE_PIC_INFO:
            case NS_GET_GROUP_PIC_INFO:
            case NS_GET_DEPARTMENT_PIC_INFO:
                writeBuffer.writeInt(m_objId);
                writeBuffer.writeInt(m_sendId);
                writeBuffer.writeGbkString(m_imageUrl);
                break;
            case NS_GET_VOICE_INFO:
                writeBuffer.writeInt(m_sendId);
                writeBuffer.writeGbkString(m_voiceUrl);
                writeBuffer.writeInt(m_objId);
                break;
            case NS_GET_GROUP_VOICE_INFO:
            case NS_GET_ENTERPRISE_VOICE_INFO:
            case NS_GET_DEPARTMENT_VOICE_INFO:
                writeBuffer.writeInt(m_objId);
                writeBuffer.writeInt(m_sendId);
                writeBuffer.writeGbkString(m_voiceUrl);
                break;
            default:
                break;
        }
        // Returns true for every subcommand, including unknown ones that wrote no body.
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // An unknown subcommand byte falls to default, and the rest of the body is left unread.
        byte subcmd = readBuffer.readByte();

        // Used only in the log line below.
        int uid = m_service.getMsgKeyHolder().userId;
        switch (subcmd) {
            case NS_GET_PIC_INFO:
            case NS_GET_VOICE_INFO:
                // Plain layout: one fid covers the whole reply, then size pairs of id and URL
                // follow, all filed under makeHashKey(0, fid). With size 2 the reads are int,
                // byte, then int, string, int, string.
                int fid = readBuffer.readInt();
                byte size = readBuffer.readByte();
                String objKey = null;

                Logger2.error("debugTest","NsGetPhotoVoiceUrl,onRespond, " + subcmd + " , fid=" + fid + ", uid=" + uid +  ", size=" + size);
                objKey = BaseChatObject.makeHashKey(0, fid);

                for (int i = 0; i < size; ++i) {
                    // Only logged; the URL is keyed by the chat, not by this id.
                    int mID = readBuffer.readInt();
                    String url = readBuffer.readUtf8String();

                    // The picture subcommand goes to the image handler; the only other case that
                    // reaches here is the voice one.
                    if(subcmd  == NS_GET_PIC_INFO)
                    {
                       urlCache.handleImageUrl(objKey,url);
                    }
                    else
                    {
                       urlCache.handleAudioUrl(objKey,url);
                    }

                    Logger2.verbose("  " + i + " : " + mID + ", " + url);
                }
                break;
            case NS_GET_GROUP_PIC_INFO:
            case NS_GET_GROUP_VOICE_INFO:
            case NS_GET_ENTERPRISE_PIC_INFO:
            case NS_GET_ENTERPRISE_VOICE_INFO:
            case NS_GET_DEPARTMENT_PIC_INFO:
            case NS_GET_DEPARTMENT_VOICE_INFO:
                objKey = null;
                int objId = 0;
                // Grouped layout: each of the size entries carries its own fid, message id and
                // URL, so entries in one reply can key to different chats.
                size = readBuffer.readByte();


                Logger2.info("debugTest","NsGetPhotoVoiceUrl,onRespond, " + subcmd + ", size=" + size);

                for (int i = 0; i < size; ++i) {
                    fid = readBuffer.readInt();
                    int mID = readBuffer.readInt();
                    String url = readBuffer.readUtf8String();

                    // The first argument of makeHashKey matches the type code the sender used: 3
                    // for group, 1 for enterprise, 2 for department. For example, a group picture
                    // reply with fid 42 files its URL under makeHashKey(3, 42).
                    if(subcmd==NS_GET_GROUP_PIC_INFO || subcmd == NS_GET_GROUP_VOICE_INFO)
                    {
                        objId = 3;
                        objKey = BaseChatObject.makeHashKey(objId, fid);
                        if(subcmd == NS_GET_GROUP_PIC_INFO) {
                            urlCache.handleImageUrl(objKey, url);
                        }
                        else {
                            urlCache.handleAudioUrl(objKey,url);
                        }
                    }
                    else if(subcmd==NS_GET_ENTERPRISE_VOICE_INFO || subcmd == NS_GET_ENTERPRISE_PIC_INFO)
                    {
                        objId = 1 ;
                        objKey = BaseChatObject.makeHashKey(objId, fid);
                        if(subcmd == NS_GET_ENTERPRISE_PIC_INFO)
                            urlCache.handleImageUrl(objKey,url);
                        else
                            urlCache.handleAudioUrl(objKey,url);

                    }

                    else if(subcmd==NS_GET_DEPARTMENT_PIC_INFO || subcmd == NS_GET_DEPARTMENT_VOICE_INFO)
                    {
                        objId = 2 ;
                        objKey = BaseChatObject.makeHashKey(objId, fid);
                        if(subcmd==NS_GET_DEPARTMENT_PIC_INFO) {
                            urlCache.handleImageUrl(objKey, url);
                        }
                        else {
                            urlCache.handleAudioUrl(objKey,url);
                        }
                    }

                    Logger2.verbose("  " + i + " : " + fid + ", " + mID + ", " + url);
                }

                break;
            default:
                break;
        }
    }

}
