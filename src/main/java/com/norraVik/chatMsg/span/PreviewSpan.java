/*
 * Clickable span that opens a photo preview through open, which can also be called statically. For
 * mode 0 (the current chat) and mode 2 (the default chat data), it walks the grouped message list,
 * gathers every face image name and type, and finds the clicked message by id. It then opens the
 * snap photo preview when that message has a start time, and otherwise the chat photo preview at
 * the computed index. Mode 1 opens an image from the memorandum stack when the offset is within
 * the current memo's images. Target and offset are set after construction and read at click time.
 */
package com.norraVik.chatMsg.span;

import android.view.View;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.core.MainApp;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.PriorityRanking;

import java.util.ArrayList;

public class PreviewSpan extends BaseClickSpan {

    private String label = null;
    private String target = null;
    private int offset;
    private int mode = 0;

    public PreviewSpan(MainApp app, String label, int mode) {
        super(app);

        this.label = label;
        this.mode = mode;

        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View widget) {
                open(app, widget, mode, target, offset);
            }
        });
    }

    public static void open(MainApp app, View widget, int mode, String target, int offset) {
        switch (mode) {
            case 0:
            case 2:
                // If no message matches target, selected stays null and the chat preview opens at
                // index 0.
                ChatMsgViewData selected = null;
                int indexOffset = 0;
                ArrayList<String> allImageFnList = new ArrayList<String>();
                // File names and their size types (ChatMsgViewData.getFaceNames / getFaceIds).
                ArrayList<Integer> allNameList = new ArrayList<Integer>();
                String currentChatId = app.getChatMsgMgr().getSessionKey();
                String currentChatName = app.getChatMsgMgr().getCurrentName();
                GroupedMsgList groupedMsgList = null;
                int fromType = 1;

                if (mode == 0) {
                    groupedMsgList = app.getChatMsgMgr().getCurrentChatData();
                } else {
                    // ChatMsgRecordView keeps the record/search list as the default chat data.
                    groupedMsgList = app.getChatMsgMgr().getDefaultChatData();
                    fromType = 6;
                }

                if (groupedMsgList != null) {
                    // Collects face images in list order, leaving out hidden messages (the
                    // ChatMsg hidden flag, ProcessMsgPacket flag 14) and pending snap messages.
                    for (int groupIndex = 0; groupIndex < groupedMsgList.getTotalWithHeaders(); ++groupIndex) {
                        PriorityRanking dayGroup = groupedMsgList.getGroup(groupIndex);
                        if (dayGroup == null) {
                            continue;
                        }
                        // scanning stops at the first group of this type
                        if (dayGroup.getType() == 99999999) {
                            break;
                        }
                        for (int msgIndex = 0; msgIndex < dayGroup.getCount(); msgIndex++) {
                            ChatMsgViewData msg = dayGroup.getItemAt(msgIndex);
                            // A null target matches nothing; if several messages share the id, the
                            // last one wins.
                            if (msg.getMsgId().equals(target)) {
                                // The index is taken before this message's own images are added,
                                // so it points at its first image plus offset: 4 images gathered
                                // so far and offset 1 gives 5.
                                indexOffset = allImageFnList.size() + offset;
                                selected = msg;
                            }
                            // faceIds holds the file names from getFaceNames and faceNames the
                            // size types from getFaceIds; the two are read together by index.
                            ArrayList<String> faceIds = msg.getFaceNames();
                            ArrayList<Integer> faceNames = msg.getFaceIds();
                            for (int faceIndex = 0; faceIndex < faceIds.size(); ++faceIndex) {
                                // These checks do not change from face to face, so a done or
                                // pending message adds no images, though it can still be selected
                                // above.
                                if (msg.isDone()){
                                    continue;
                                }
                                if (msg.isPendingUpload()){
                                    continue;
                                }
                                allImageFnList.add(faceIds.get(faceIndex));
                                allNameList.add(faceNames.get(faceIndex));
                            }
                        }
                    }

                    // A positive start time sends only the selected message's images and the raw
                    // offset to the snap preview; otherwise the whole gathered list and computed
                    // index go to the chat preview.
                    if (selected != null && selected.getStartTime() > 0) {
                        ActivitySwitcher.openSnapPhotoPreview(app, target, currentChatId, currentChatName, offset, selected.getFaceNames(), selected.getStartTime(), selected.getDuration());
                    } else {
                        ActivitySwitcher.openChatPhotoPreviewView(widget, app, target, currentChatId, currentChatName, indexOffset, allImageFnList, allNameList, fromType);
                    }
                }
                break;
            case 1:
                // Both a missing memo and an offset past the end of its image list skip the
                // preview; a negative offset is not checked.
                if (app.getMemorandumManager().getCurrentMemo() != null
                        && offset < app.getMemorandumManager().getCurrentMemo().getImageFnList().size()) {
                    ActivitySwitcher.openImagePreviewFromStack(app, offset);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View widget) {
        // A span built with a null label ignores clicks.
        if (label != null) {
            super.onClick(widget);
        }
    }

    /**
     * Read when the span is clicked; it must be set by then for the message to be found.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
