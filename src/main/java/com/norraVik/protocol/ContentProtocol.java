package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class ContentProtocol extends ProtocolBase {

    private String content;

    public ContentProtocol(CoService service) {
        super(0, service);
    }

    /**
     * The content stays on this instance after sending. The cast throws ClassCastException if the
     * protocol registered for 1911 is another type.
     */
    public static void sendContent(CoService mService, String content) {
        ContentProtocol protocol = (ContentProtocol) mService.getProtocolHandler()
                .getCCProtocol(1911);
        protocol.setContent(content);
        protocol.send();
    }

    private void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean onSend(WriteBuffer out) {
        // Content is written GBK-encoded. It must be set before send().
        out.writeGbkString(content);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buff) {
        byte async_flag = buff.readByte();
        if (async_flag == 0) {
        }
    }
}
