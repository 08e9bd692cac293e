/*
 * Sends a signature string and applies the server's confirmation to a friend entry. sendContent
 * stores the text on the shared instance registered under 1870 before send, because onSend writes
 * only that field as UTF-8. A zero result byte is followed by the signature, a user id and a name.
 * The entry for that id takes them as subject and draft text, the object manager replaces the
 * friend and the entry is passed on, while any other result is ignored.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;

public class UserInfoUpdateProtocol extends ProtocolBase {
    /**
     * Null until sendContent runs.
     */
    private String content=null;
    public UserInfoUpdateProtocol(CoService coService) {
        super(1870, coService);
    }
    
    /**
     * 发送个人签名到服务器
     * @param coService
     * @param signature
     */
    public static void sendContent(CoService coService, String signature){
        UserInfoUpdateProtocol userInfoUpdateProtocol = (UserInfoUpdateProtocol) coService.getProtocolHandler().getCCProtocol(1870);
        userInfoUpdateProtocol.setContent(signature);
        userInfoUpdateProtocol.send();
    }
    
    private void setContent(String content){
        this.content = content;
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeUtf8String(content);
        return false;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {

        /**
         * <result><签名字符串><id><备注名字符串>  0-成功
         */

        byte result = readBuffer.readByte();
        // Only 0 counts as success; on any other value the rest of the body is left unread.
        boolean isOK = (result == 0);

        if(isOK) {
            String signature = readBuffer.readUtf8String();
            int userId = readBuffer.readInt();
            String userName = readBuffer.readUtf8String();

            FriendEntry friendEntry = m_service.getObjectManager().getUser(userId);
            friendEntry.setSubject(signature);
            friendEntry.setDraftText(userName);

            m_service.getObjectManager().replaceFriend(userId);
            m_service.sendObjectMessageRaw(friendEntry);
        }
    }
}
