/*
 * Asks for the recommended-friend list with an empty body under command 0x46a and turns the reply
 * into a ShieldSettingRequest with sub-command 0, which is posted to the service. A reply whose
 * first byte is 0 carries a short count followed by that many int friend ids. Any other first byte
 * gives a request with count 0.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.ShieldSettingRequest;

public class RecommendFriendProtocol extends ProtocolBase {

    private int requestCount = 0;

    public RecommendFriendProtocol(CoService coService) {
        super(0x46a, coService);
    }


    public static void sendRecommendFriend(CoService mService) {
        // The cast relies on the handler having registered a RecommendFriendProtocol under 0x46A.
        RecommendFriendProtocol protocol = (RecommendFriendProtocol) mService.getProtocolHandler().getCCProtocol(0x46A);
        protocol.send();
        Logger2.info("recommendFriList", "0x46a, onSend.");
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        ShieldSettingRequest req = ShieldSettingRequest.ofSubCmd(0);

        boolean result = (rb.readByte() == 0);

        Logger2.wtf("realTimeVoice ", "测试 NsRecommendFriend(onRespond) : _result=" + result);
        if (result) {
            int length = rb.readShort();
            // The count comes from the wire before the ids are filled in; for example, a count of
            // 3 reads three ints into slots 0, 1 and 2.
            req.setCount(length);
            for (int i = 0; i < length; i++) {
                int id = rb.readInt();
                req.setFid(i, id);

                Logger2.wtf("realTimeVoice ", "测试 NsRecommendFriend(onRespond) : _fid=" + id);
            }
        } else {
            req.setCount(0);
            Logger2.info("recommendFriList", "0x46a, onRespond. result fail.");
        }

        // Both branches reach this post, so a server failure still delivers a request, with count
        // 0.
        m_service.postProcessMessage(req);
    }
}
