package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;

import java.util.ArrayList;
import java.util.List;

public class FilterWordCheckProtocol extends MultiSubProtocol {

    private List<String> words;
    private int type;

    public FilterWordCheckProtocol(CoService service) {
        super(2161, service);
    }

    /**
     * words must not be null. Its size is written as a short, so it must fit in 16 bits.
     */
    public static void sendFilterWords(int type, List<String> words) {
        CoService service = CoService.getInstance();
        FilterWordCheckProtocol protocol = (FilterWordCheckProtocol) service.getProtocolHandler()
                .getCCProtocol(2161);
        protocol.setWords(words);
        protocol.setType(type);
        // Sub-command 1 is the only one packBody writes a body for. Any other sub-command sends an
        // empty body.
        protocol.sendWithSub(1);
    }

    private void setWords(List<String> words) {
        this.words = words;
    }

    private void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer out) {
        switch (subCmd) {
            case 1:
                out.writeInt(type);
                out.writeShort(words.size());
                for (String word : words) {
                    out.writeUtf8String(word);
                }
                Logger2.debug("NsCheckFilterWord onSend type=" + type + " num=" + words.size());
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buff) {
        // The reply starts with its sub-command byte. Only 1 is parsed, and other values are
        // ignored.
        byte sub_cmd = buff.readByte();
        String log = "NsCheckFilterWord onRespond subId=" + sub_cmd;
        switch (sub_cmd) {
            case 1:
                ArrayList<String> words = new ArrayList<>();
                int type = buff.readInt();
                // A zero or negative count yields an empty list, which is still posted.
                int num = buff.readShort();
                log += (", type=" + type + ", num=" + num);
                for (int i = 0; i < num; i++) {
                    String word = buff.readUtf8String();
                    words.add(word);
                }
                super.m_service.postProcessMessage(
                        StaffListMessage.createWithWords(type, words));
                Logger2.debug(log);
                break;
        }
    }
}
