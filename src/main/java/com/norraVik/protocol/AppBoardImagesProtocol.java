/*
 * Requests the app board list and turns the reply into a UI message. sendRequest sends an empty
 * body on the instance registered under 1907. onRespond reads a status byte and either posts an
 * empty sub-command 1 AppListMessage or reads the entries and posts them through the service.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.StringQuad;
import com.norraVik.processPM.AppListMessage;

public class AppBoardImagesProtocol extends ProtocolBase {

    public AppBoardImagesProtocol(CoService coService) {
        super(1907, coService);
    }

    /**
     * The cast throws if the handler holds a different type under 1907.
     */
    public static void sendRequest(CCProtocolHandler ccProtocolHandler) {
        AppBoardImagesProtocol protocol = (AppBoardImagesProtocol) ccProtocolHandler.getCCProtocol(1907);
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // The request has no body fields to write.
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        int result = rb.readByte();
        // Any nonzero status counts as failure, and the UI side still gets a board message, with
        // size 0.
        if (result != 0) {
            AppListMessage pm = AppListMessage.createWithSubCmd(1);
            pm.setAppBoardImageSize(0);
            m_service.postProcessMessage(pm);
            Logger2.debug("appBoardImages, NsGetAppBoard, 0x773, onRespond, fail to get appBoard.");
        } else {
            // The entry count is one byte. Each entry is four UTF-8 strings in the order title,
            // detail, image, fourth, which is why the reads fill first, third, second, fourth.
            int size = rb.readByte();
            Logger2.debug("appBoardImages, NsGetAppBoard, 0x773, onRespond, size= " + size);
            ConcurrentObjectList<StringQuad> list = new ConcurrentObjectList<StringQuad>();
            for (int i = 0; i < size; i++) {
                StringQuad t = new StringQuad();
                t.setFirst(rb.readUtf8String());
                t.setThird(rb.readUtf8String());
                t.setSecond(rb.readUtf8String());
                t.setFourth(rb.readUtf8String());
                list.add(t);
            }
            // The app list on the UI side keeps the board entries (title, image, detail) from
            // sub-command 1; the fourth string has no slot there.
            AppListMessage boardPm = AppListMessage.createWithSubCmd(1);
            boardPm.setAppBoardImageSize(list.size());
            for (int i = 0; i < list.size(); i++) {
                StringQuad t = list.get(i);
                boardPm.setAppBoardTitle(i, t.getFirst());
                boardPm.setAppBoardImage(i, t.getSecond());
                boardPm.setAppBoardDetail(i, t.getThird());
            }
            m_service.postProcessMessage(boardPm);
        }
    }
}
