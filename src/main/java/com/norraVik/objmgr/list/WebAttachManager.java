/*
 * Follows one attachment or file while a screen shows it, and turns server messages about it into
 * listener calls and toasts. mode picks which channel is acted on: mode 1 handles chat-file
 * messages matched against fileId, and mode 2 handles web-file messages matched against attachId.
 * The file item is looked up in a WebFileListFG given through setFileManager, which must happen
 * before setFileId. reset clears listeners and held objects but leaves mode, fileId, attachId and
 * urlListener unchanged.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.processPM.WebFileMessage;

public class WebAttachManager extends BaseViewManager {
    /**
     * Stays -1 until setMode is called, which leaves both handlers inactive, since they require
     * mode 1 or 2.
     */
    private int mode = -1;

    public interface AttachListener {
        void onReady();

        void onRemoved();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface UrlListener {
        void onUrlChanged(String str);
    }

    private AttachListener listener = null;
    private WebAttachment attachment = null;
    private String attachId = "";
    private WebDataHolder dataHolder = null;
    private WebFileListFG.WebFileItem fileItem = null;
    private WebFileListFG fileManager = null;
    /**
     * -1 means no file is tracked; every mode 1 sub-command checks this before comparing ids.
     */
    private int fileId = -1;
    private RefreshListener refreshListener = null;
    private UrlListener urlListener = null;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }


    public void setFileManager(WebFileListFG fileMgr) {
        this.fileManager = fileMgr;
    }

    /**
     * Stores the id and looks up its item at once, so fileManager has to be set first.
     */
    public void setFileId(int fid) {
        this.fileId = fid;
        this.fileItem = this.fileManager.findFileItem(fid);
    }

    public int getFileId() {
        return this.fileId;
    }

    public WebFileListFG.WebFileItem getFileItem() {
        return this.fileItem;
    }

    /**
     * Stores the id that mode 2 messages are matched against. While it is empty, those messages
     * are ignored.
     */
    public void onMemberDelete(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachId() {
        return this.attachId;
    }

    public void setDataHolder(WebDataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    public WebDataHolder getDataHolder() {
        return this.dataHolder;
    }

    private void setAttachment(WebAttachment attachment) {
        this.attachment = attachment;
    }

    public WebAttachment getAttachment() {
        return this.attachment;
    }

    public void setListener(AttachListener listener) {
        this.listener = listener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.addMessageHandler((byte) 21, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Messages are handled only in mode 1 with an attach listener set; in any other
                // state they are dropped.
                if (activity != null && WebAttachManager.this.listener != null && WebAttachManager.this.mode == 1) {
                    ChatMessageRequest message = ChatMessageRequest.fromBundle(msg.getData());
                    switch (message.getSubCMD()) {
                        case (byte) 0:
                            // Sub-command 0 matches on getMsgKind, refreshes the file item from
                            // the message and tells the listener it is ready.
                            if (WebAttachManager.this.fileId != -1 && message.getMsgKind() == WebAttachManager.this.fileId) {
                                WebAttachManager.this.fileItem = WebAttachManager.this.fileManager.getOrCreateFileItem(message.getMsgKind());
                                WebAttachManager.this.fileItem.updateFromMessage(message);
                                WebAttachManager.this.listener.onReady();
                            }
                            return;
                        case (byte) 1:
                            if (WebAttachManager.this.fileId != -1 && WebAttachManager.this.fileId == message.getMsgKind()) {
                                // Sub-command 1: count 0 shows the success_to_save_in_webdisk or
                                // fail_to_save_in_webdisk toast according to getEnabled, and 105
                                // shows file_was_drawback. Other counts are silent.
                                switch (message.getCount()) {
                                    case 0:
                                        if (message.getEnabled()) {
                                            activity.showToast(activity.getStringRes(R.string.success_to_save_in_webdisk));
                                        } else {
                                            activity.showToast(activity.getStringRes(R.string.fail_to_save_in_webdisk));
                                        }
                                        return;
                                    case 105:
                                        activity.showToast(activity.getStringRes(R.string.file_was_drawback));
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        case (byte) 5:
                            if (WebAttachManager.this.fileId != -1 && WebAttachManager.this.fileId == message.getMsgKind()) {
                                // Sub-command 5: count 102 picks between the two not_enough_space
                                // toasts by getPinned, 103 shows upload_file_is_lost and 105 shows
                                // file_was_drawback.
                                switch (message.getCount()) {
                                    case 102:
                                        if (message.getPinned()) {
                                            activity.showToast(activity.getStringRes(R.string.not_enough_space_for_continue_download));
                                        } else {
                                            activity.showToast(activity.getStringRes(R.string.not_enough_space_for_download));
                                        }
                                        return;
                                    case 103:
                                        activity.showToast(activity.getStringRes(R.string.upload_file_is_lost));
                                        return;
                                    case 105:
                                        activity.showToast(activity.getStringRes(R.string.file_was_drawback));
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        case (byte) 6:
                            // Sub-command 6 is matched on getIndex as the old id. fileId is then
                            // replaced with getMsgKind and the file info is requested again, so
                            // later messages match the new id.
                            if (WebAttachManager.this.fileId != -1 && WebAttachManager.this.fileId == message.getIndex()) {
                                Logger2.verbose("dev FileFG(onBackGroundMsg) : change old id =" + WebAttachManager.this.fileId + "  new id=" + message.getMsgKind());
                                WebAttachManager.this.fileId = message.getMsgKind();
                                WebAttachManager.this.fileManager.requestFileInfo(activity, WebAttachManager.this.fileId, false);
                                return;
                            }
                            return;
                        case (byte) 11:
                            // Sub-command 11 tells the listener the file was removed.
                            if (WebAttachManager.this.fileId != -1 && WebAttachManager.this.fileId == message.getMsgKind()) {
                                WebAttachManager.this.listener.onRemoved();
                            }
                            return;
                        case (byte) 18:
                            if (WebAttachManager.this.fileId != -1 && WebAttachManager.this.fileId == message.getMsgKind()) {
                                // Sub-command 18 passes the description on as the new preview URL,
                                // but only when a URL listener is set.
                                String previewUrl = message.getDescription();
                                if (WebAttachManager.this.urlListener != null) {
                                    WebAttachManager.this.urlListener.onUrlChanged(previewUrl);
                                    return;
                                }
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        activity.addMessageHandler((byte) 37, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Handled only in mode 2 with a refresh listener set.
                if (activity != null && WebAttachManager.this.mode == 2 && WebAttachManager.this.refreshListener != null) {
                    WebFileMessage request = WebFileMessage.fromBundle(msg.getData());
                    switch (request.getSubCMD()) {
                        case (byte) 5:
                            Logger2.trace("测试", "FileFG, onBackGroundMsg, Attach refresh pmFileID=" + request.getId() + ",  mAttachID=" + WebAttachManager.this.attachId);
                            // Sub-command 5 stores the attachment from the message and asks for a
                            // refresh, but only when its id equals the non-empty attachId.
                            if (!TextUtils.isEmpty(WebAttachManager.this.attachId) && WebAttachManager.this.attachId.equals(request.getId())) {
                                WebAttachManager.this.setAttachment(request.getAttachment());
                                WebAttachManager.this.refreshListener.onRefresh();
                                return;
                            }
                            return;
                        case (byte) 9:
                            if (!TextUtils.isEmpty(WebAttachManager.this.attachId) && WebAttachManager.this.attachId.equals(request.getId())) {
                                // Sub-command 9 forwards the preview URL under the same id match.
                                String previewUrl = request.getPreviewUrl();
                                if (WebAttachManager.this.urlListener != null) {
                                    WebAttachManager.this.urlListener.onUrlChanged(previewUrl);
                                    return;
                                }
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        // The URL listener, mode and ids are not cleared here.
        this.listener = null;
        this.refreshListener = null;
        this.fileManager = null;
        this.fileItem = null;
        this.attachment = null;
        this.dataHolder = null;
    }
}
