/*
 * Caches promotional box objects by id and passes them between the UI and the server.
 * getPropagandaBox creates and caches an empty GroupInfo2 on first lookup. sendPropagandaBoxes
 * packs a given list into one sub-command 0 message. markPropagandaRead updates a cached box and
 * posts sub-command 1, and the type 33 handler forwards read marks from the UI to the server.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.GroupInfo2;
import com.norraVik.processPM.PropagandaBoxPM;
import com.norraVik.protocol.PropagandaBoxProtocol;

import java.util.ArrayList;
import java.util.List;

public class PropagandaBoxBackground extends BaseBackground {

    private HashList<Integer, GroupInfo2> propagandaBoxes = null;



    public PropagandaBoxBackground(CoService coService) {
        super(coService);
        this.propagandaBoxes = new HashList<Integer, GroupInfo2>();
    }
    public void collectPropagandaIds(List<GroupInfo2> boxes)
    {
        List<String> ids = new ArrayList<>();
        for (int i=0 ; i < boxes.size() ;i++)
        {
            GroupInfo2 box = boxes.get(i);
            for (int j=0 ; j < box.getTags().length ;j++)
            {
                String url = box.getTags()[j];
                ids.add(url);
            }
        }
    }
    /**
     * Never returns null: a missing id gets a fresh GroupInfo2 that stays cached, so later calls
     * return the same object.
     */
    public GroupInfo2 getPropagandaBox(int boxId) {
        GroupInfo2 box = propagandaBoxes.get(boxId);
        if (box == null) {
            box = new GroupInfo2();
            propagandaBoxes.append(boxId, box);
        }
        return box;
    }

    public void sendPropagandaBoxes(List<GroupInfo2> infos) {
        // A null or empty list posts nothing. Otherwise entry i mirrors element i, with tags as
        // URLs, note as description, level as button count and enabled as the read flag.
        if (infos != null &&infos.size() != 0) {
            PropagandaBoxPM pm = PropagandaBoxPM.createForSubCmd(0);
            for (int i = 0; i < infos.size(); i++) {
                pm.setBoxId(i, infos.get(i).getId());
                pm.setBoxUrls(i, infos.get(i).getTags());
                pm.setBoxTitle(i, infos.get(i).getTitle());
                pm.setBoxDescribe(i, infos.get(i).getNote());
                pm.setBoxBtnNum(i, infos.get(i).getLevel());
                pm.setBoxAlreadyRead(i, infos.get(i).isEnabled());
            }
            m_service.postProcessMessage(pm);

        }
    }

    public void markPropagandaRead(int propagandaId, boolean alreadyRead) {
        if (propagandaBoxes != null) {
            GroupInfo2 box = propagandaBoxes.get(propagandaId);
            if (box != null) {
                // Removing and re-appending moves the box to the end of the list after its
                // enabled flag is set to alreadyRead. Unknown ids post nothing.
                propagandaBoxes.remove(propagandaId);
                box.setEnabled(alreadyRead);
                propagandaBoxes.append(propagandaId, box);
                // The posted sub-command 1 message carries no box fields.
                PropagandaBoxPM pm = PropagandaBoxPM.createForSubCmd(1);
                m_service.postProcessMessage(pm);
            }
        }
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerMsgHandler(33, new NotifyDispatcher.NotifyCallback() {

            @Override
            public void onMessage(Message msg) {
                PropagandaBoxPM basePM = PropagandaBoxPM.fromBundle(msg.getData());
                // Only sub-command 1 is handled. The read mark goes to the server without touching
                // the local cache.
                switch (basePM.getSubCMD()) {
                    case 1:
                        int propagandaId = basePM.getBoxId(0);
                        boolean alreadyRead = basePM.isBoxAlreadyRead(0);
                        Logger2.info("propagandaBox", "PropagandaBoxBG, 通知服务器某个宣传弹框已读, propagandaId= " + propagandaId + ", alreadyRead= " + alreadyRead);
                        PropagandaBoxProtocol.sendMarkRead(m_service, propagandaId, alreadyRead);
                        break;
                }
            }
        });
    }


    @Override
    public void clean() {
        // After this, getPropagandaBox creates new empty boxes again.
        if (propagandaBoxes != null) {
            propagandaBoxes.clear();
        }
    }
}
