/*
 * Keeps one session's chat images as a paged list, fetched with sub-command 70 packets (paged by a
 * chat sequence and picture index cursor) or sub-command 71 packets (whole list in one reply).
 * loadImages sends 71 at once when the network state is 0; otherwise it requests a 60-item page
 * and arms a 30-second timer that falls back to 71. loadMore then asks for 30 more from the
 * cursor. Replies arrive through the channel 7 handler added by registerResponseListener, which
 * cancels the timer, merges the images, assigns header ids, refreshes the list and reports a state
 * code to the listener. A separate selection list feeds getSelectedUrls.
 */
package com.norraVik.objmgr.list;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objects.ChatImage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.nostra13.universalimageloader.core.display.NotFitRoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatImageListManager extends BaseViewManager {

    private String sessionId = "";
    private ArrayList<ChatImage> images = null;
    private ArrayList<ChatImage> selectedImages = null;
    private ArrayList<String> imageKeys = null;
    private boolean loading = false;
    private boolean reachedEnd = false;
    /**
     * Cursor taken from the last image of the latest sub-command 70 reply; 0/0 means no page has
     * been merged yet, which makes the next reply replace the list instead of appending.
     */
    private int lastChatSeq = 0;
    private int lastPicIdx = 0;
    /**
     * Size of the page last requested; a reply shorter than this marks the end of the list.
     */
    private int pageSize = -1;
    private byte initialMode = 1;
    private byte loadMode = 3;
    private ArrayList<String> imageUrls;

    private Timer loadTimer;

    private OnLoadStateListener listener;

    public ChatImageListManager() {
        images = new ArrayList<>();
        selectedImages = new ArrayList<>();
        imageKeys = new ArrayList<>();
        imageUrls = new ArrayList<>();
    }

    public void loadImages(final BaseActivity activity) {
        int networkState = MainApp.getMainApp().getNetworkState().getState();

        if (networkState == 0) {
            requestImageList(activity, -1);
        } else {
            sendImageRequest(activity, 60, 0, 0, loadMode);
            // Unless a reply cancels it first, the timer thread calls requestImageList after 30
            // seconds, so a stalled page request still ends with a sub-command 71 load.
            loadTimer = new Timer();

            loadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Activity.isDestroyed() 需要 API 17 及以上
                    if (android.os.Build.VERSION.SDK_INT >= 17) {
                        if (!activity.isDestroyed()) {
                            requestImageList(activity, -1);
                        }
                    } else {
                        requestImageList(activity, -1);
                    }
                }
            }, 30000L);

            loading = true;
        }
    }

    private void sendImageRequest(BaseActivity activity,
            int category, int chatSeq, int picIdx, byte mode) {
        // Records the requested count (60 or 30 from this class) as pageSize for the end-of-list
        // test in the reply handler.
        pageSize = category;

        ProcessMsgPacket task = ProcessMsgPacket.ofSubCmd(70);
        task.setMsgHashkey(sessionId);
        task.setCode3(category);
        task.setChatSeq(chatSeq);
        task.setPicIdx(picIdx);
        task.setCode6(mode);

        activity.sendMessage(task);
    }

    public void loadMore(BaseActivity activity) {
        if (MainApp.getMainApp().getNetworkState().getState() == 0) {
            activity.showToastRes(R.string.fail_to_connect_net_and_try_again);
            return;
        }

        // Resumes from the cursor of the last merged image and uses initialMode, while the first
        // load uses loadMode.
        sendImageRequest(activity, 30,
                lastChatSeq, lastPicIdx, initialMode);
        loading = true;
    }

    private void requestImageList(BaseActivity activity, int category) {
        ProcessMsgPacket task = ProcessMsgPacket.ofSubCmd(71);
        task.setMsgHashkey(sessionId);
        task.setCode3(category);
        activity.sendMessage(task);
    }

    private void cancelLoadTimer() {
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
    }

    public void registerResponseListener(BaseActivity activity) {
        activity.addMessageHandler(7, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ProcessMsgPacket task = ProcessMsgPacket.fromBundle(msg.getData());

                switch (task.getSubCMD()) {
                    case 70:
                        // Either reply ends the request, so the fallback timer is cancelled before
                        // it can send a second load.
                        cancelLoadTimer();
                        loading = false;

                        ArrayList<ChatImage> serverList = task.getImages();
                        if (serverList.isEmpty() == false) {
                            // While the cursor is still 0/0 this is the first page, so it replaces
                            // anything already shown, such as an earlier sub-command 71 list;
                            // later pages append.
                            if (images.isEmpty() == false
                                    && lastChatSeq == 0
                                    && lastPicIdx == 0) {
                                images.clear();
                            }
                            images.addAll(serverList);

                            // The last server image becomes the cursor for the next loadMore; an
                            // empty reply leaves the cursor unchanged.
                            ChatImage lastImage = serverList.get(serverList.size() - 1);
                            lastChatSeq = lastImage.getChatSeq();
                            lastPicIdx = lastImage.getPicIdx();

                            assignHeaderIds();
                            checkItem("notify_data_list");
                        }

                        // Example: after loadMore sets pageSize to 30, a reply of 12 images gives
                        // 12 < 30 and marks the end, while a reply of 30 keeps paging open. An
                        // empty reply is also below pageSize.
                        reachedEnd = serverList.size() < pageSize;

                        if (listener != null) {
                            // Reports 2 when no images are held after a paged reply and 3
                            // otherwise; the sub-command 71 branch reports 1 instead of 2.
                            listener.onLoadStateChanged(images.isEmpty() ? 2 : 3);
                        }
                        break;
                    case 71:
                        cancelLoadTimer();
                        loading = false;
                        // The 71 reply carries the whole list, so paging is over and a non-empty
                        // list replaces the current one outright.
                        reachedEnd = true;

                        ArrayList<ChatImage> localList = task.getImages();
                        if (localList.isEmpty() == false) {
                            images.clear();
                            images.addAll(localList);
                            assignHeaderIds();
                            checkItem("notify_data_list");
                        }

                        if (listener != null) {
                            listener.onLoadStateChanged(images.isEmpty() ? 1 : 3);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Gives each image a header id by the first-seen order of its combine() key; for example, keys
     * A, B, A get ids 0, 1, 0. imageKeys survives across replies, so ids stay stable as pages
     * append, until reset clears it.
     */
    private void assignHeaderIds() {
        for (ChatImage image : images) {
            String key = image.combine();
            if (imageKeys.contains(key) == false) {
                imageKeys.add(key);
                image.setHeader_id(imageKeys.size() - 1);
            } else {
                image.setHeader_id(imageKeys.indexOf(key));
            }
            image.setHeader_name(key);
        }
    }

    public void updateImageUrls(boolean activityIsNull, ArrayList<String> arrayList) {
        // 为 true 时由当前图片列表重建 URL 列表，否则直接使用传入的列表
        if (activityIsNull) {
            imageUrls.clear();
            for (int i = 0; i < images.size(); i++) {
                ChatImage chatImage = images.get(i);
                imageUrls.add(chatImage.getUrl());
            }
        } else {
            // The caller's list is kept by reference, so later changes to it show through
            // getImageUrls.
            imageUrls = arrayList;
        }
    }


    @Override
    public void reset() {
        // Empties the images, selection, header keys and URL list, then calls checkItem so the
        // view redraws empty.
        super.reset();

        images.clear();
        selectedImages.clear();
        imageKeys.clear();

        NotFitRoundedBitmapDisplayer.LOADED.clear();
        imageKeys.clear();
        reachedEnd = false;
        imageUrls.clear();

        checkItem("notify_data_list");
    }

    public ArrayList<ChatImage> getImages() {
        return images;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Matches by getIndex() value rather than object identity; returns 0 both for a match at the
     * first position and when the index is empty or not found.
     */
    public int indexOfImage(ChatImage image) {
        String index = image.getIndex();
        if (TextUtils.isEmpty(index) == false) {
            for (int i = 0; i < images.size(); i++) {
                if (index.equals(images.get(i).getIndex())) {
                    return i;
                }
            }
        }

        return 0;
    }

    public void selectImage(ChatImage image) {
        // Duplicates by equals are ignored, so an image appears in the selection at most once.
        if (selectedImages.contains(image) == false) {
            selectedImages.add(image);
        }
    }

    public void deselectImage(ChatImage image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        }
    }

    /**
     * Reports false once 9 images are selected; selectImage itself does not check this.
     */
    public boolean canSelectMore() {
        return selectedImages.size() < 9;
    }

    public int getSelectedCount() {
        return selectedImages.size();
    }

    public ArrayList<String> getSelectedUrls() {
        // Builds a new list in selection order from each selected image's URL.
        ArrayList<String> urls = new ArrayList<>();

        for (ChatImage image : selectedImages) {
            urls.add(image.getUrl());
        }

        return urls;
    }

    public void clearSelected() {
        selectedImages.clear();
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setListener(OnLoadStateListener listener) {
        this.listener = listener;
    }

    public interface OnLoadStateListener {
        void onLoadStateChanged(int state);
    }
}
