package com.norraVik.objmgr.list;

import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.PhotoSelectAdapter;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.QRScan.QRScanBase;
import com.norraVik.viewData.ImageItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * State of the photo picker (album folder, selection, original flag, target chat) and of the
 * images a form attaches (sign, attendance appeal, report, remark pictures, web upload): the
 * committed images, the URLs of those uploaded and the paths whose upload failed.
 *
 * The mode says who opened the picker and so what the picker's send does: 0 chat, 1 QR scan,
 * 2 head picture, 3 forward, 4 send as files, 5 sign, 6 memorandum, 7 web attachment, 8 work
 * task, 10 net disk upload, 11 attendance appeal, 12 remark pictures, 13 web upload, 14 common
 * attachment, 15 report.
 */
public class ImageSelectManager extends BaseViewManager {
    /** 每次最多可选的图片数，reset 之后恢复为 9 */
    public static int maxSelectCount = 9;

    private int mode = 0;

    // 相册
    private LinkedList<ImageItem> items = new LinkedList<>();
    private String folderPath = "";
    private boolean needRefresh = true;
    private int selectIndex = 0;
    private ImageItem current = null;

    // 选择
    private HashList<String, ImageItem> selectedImages = new HashList<>();
    private boolean originalPhoto = false;
    private PhotoSelectAdapter adapter = null;

    // 发送目标
    private String hashKey = "";
    private String chatName = "";

    // 表单上的图片
    private HashList<String, ImageItem> images = new HashList<>();
    private HashList<String, String> uploadedUrls = new HashList<>();
    private ConcurrentObjectList<String> failedUploads = new ConcurrentObjectList<>();
    private ConcurrentObjectList<String> uploading = new ConcurrentObjectList<>();

    private QRScanBase scanBase = null;
    private int memoAddedCount = 0;

    //--------------------------------------------------------------------------------------------
    // 模式

    public int getMode() {
        return this.mode;
    }

    public void setSourceType(int mode) {
        this.mode = mode;
    }

    /**
     * Starts a new picker session: the selection, the album, the form images and their upload
     * state are dropped, the target is cleared, the mode goes back to 0 (chat) and the limit back
     * to 9.
     */
    @Override
    public void reset() {
        super.reset();
        this.clearSelection();
        this.items = new LinkedList<>();
        this.folderPath = "";
        this.selectIndex = 0;
        this.current = null;
        this.originalPhoto = false;
        this.hashKey = "";
        this.chatName = "";
        this.images.clear();
        this.uploadedUrls.clear();
        this.failedUploads.clear();
        this.uploading.clear();
        this.scanBase = null;
        this.memoAddedCount = 0;
        this.mode = 0;
        maxSelectCount = 9;
    }

    /**
     * The screen using the manager is done with it: the picker's adapter is dropped and the
     * selection, album and form images are emptied, so that later screens start with none.
     */
    public void release() {
        this.adapter = null;
        this.clearSelection();
        this.items = new LinkedList<>();
        this.current = null;
        this.images.clear();
        this.uploadedUrls.clear();
        this.failedUploads.clear();
        this.uploading.clear();
    }

    //--------------------------------------------------------------------------------------------
    // 相册

    /**
     * The list is kept as given; the grid adapter pages over the same list. Items of the new list
     * show as checked when they are selected.
     */
    public void setImageList(LinkedList<ImageItem> list) {
        this.items = (list == null) ? new LinkedList<ImageItem>() : list;
        for (ImageItem item : this.items) {
            item.setSelected(this.selectedImages.containsKey(item.getImagePath()));
        }
    }

    public LinkedList<ImageItem> getItems() {
        return this.items;
    }

    public int indexOf(ImageItem item) {
        return this.items.indexOf(item);
    }

    public boolean containsItem(ImageItem item) {
        return item != null && this.items.contains(item);
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = (folderPath == null) ? "" : folderPath;
    }

    /**
     * The album folder's name, the last part of its path: "/sdcard/DCIM/Camera/" gives "Camera".
     */
    public String getTitle() {
        String path = this.folderPath;
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Index of the album picture to show first. Out of range indexes keep the current one.
     */
    public void setSelectIndex(int index) {
        this.selectIndex = index;
        if (index >= 0 && index < this.items.size()) {
            this.current = this.items.get(index);
        }
    }

    public void setCurrent(ImageItem item) {
        this.current = item;
    }

    public ImageItem getCurrent() {
        return this.current;
    }

    /**
     * Path of the picture last put in front (opened for editing or sent from the recent-photo
     * strip), or null.
     */
    public String getLastImagePath() {
        return (this.current == null) ? null : this.current.getImagePath();
    }

    //--------------------------------------------------------------------------------------------
    // 选择

    public void setAdapter(PhotoSelectAdapter adapter) {
        this.adapter = adapter;
    }

    private void notifySelectionChanged() {
        if (this.adapter != null) {
            this.adapter.refreshSelection();
        }
    }

    public void select(ImageItem item) {
        if (item == null || TextUtils.isEmpty(item.getImagePath())) {
            return;
        }
        item.setSelected(true);
        if (!this.selectedImages.containsKey(item.getImagePath())) {
            this.selectedImages.append(item.getImagePath(), item);
        }
        this.notifySelectionChanged();
    }

    public void deselect(ImageItem item) {
        if (item == null) {
            return;
        }
        item.setSelected(false);
        ImageItem removed = this.selectedImages.remove(item.getImagePath());
        if (removed != null) {
            removed.setSelected(false);
        }
        this.notifySelectionChanged();
    }

    /**
     * Single choice: the item becomes the only selected one.
     */
    public void selectExclusive(ImageItem item) {
        this.clearSelection();
        this.select(item);
    }

    /**
     * Keeps the item's check mark in step with a change the picker accepted.
     */
    public void onItemChecked(ImageItem item, boolean isChecked) {
        if (item != null) {
            item.setSelected(isChecked && this.selectedImages.containsKey(item.getImagePath()));
        }
    }

    public boolean isSelected(String path) {
        return path != null && this.selectedImages.containsKey(path);
    }

    public int getSelectedCount() {
        return this.selectedImages.size();
    }

    /**
     * In selection order. An index out of range gives null.
     */
    public ImageItem getSelectedItem(int index) {
        return this.selectedImages.getAt(index);
    }

    public HashList<String, ImageItem> getSelectedImages() {
        return this.selectedImages;
    }

    /**
     * Total size in bytes of the selected files that exist.
     */
    public long getSelectedTotalSize() {
        long total = 0;
        for (ImageItem item : this.selectedImages.values()) {
            File file = new File(item.getImagePath());
            if (file.isFile()) {
                total += file.length();
            }
        }
        return total;
    }

    /**
     * True when the album holds pictures and every selected file is still on the device; with
     * nothing selected the picture in front (the recent-photo strip's) is sent, so none is needed.
     */
    public boolean isImageExist() {
        if (this.items.size() == 0) {
            return false;
        }
        for (ImageItem item : this.selectedImages.values()) {
            if (!new File(item.getImagePath()).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unchecks and drops the selection. The album, the mode and the form images stay.
     */
    public void clearSelection() {
        for (ImageItem item : this.selectedImages.values()) {
            item.setSelected(false);
        }
        this.selectedImages.clear();
        this.notifySelectionChanged();
    }

    public boolean isOriginalPhoto() {
        return this.originalPhoto;
    }

    public void setOriginalPhoto(boolean originalPhoto) {
        this.originalPhoto = originalPhoto;
    }

    public void setScanBase(QRScanBase scanBase) {
        this.scanBase = scanBase;
    }

    public QRScanBase getScanBase() {
        return this.scanBase;
    }

    /**
     * Number of pictures the memorandum already holds; the picker lets 50 minus this be chosen.
     */
    public void setSelectedImageCount(int count) {
        this.memoAddedCount = count;
    }

    public int getMemoAddedCount() {
        return this.memoAddedCount;
    }

    //--------------------------------------------------------------------------------------------
    // 发送目标

    public void setTarget(String hashKey, String chatName) {
        this.hashKey = (hashKey == null) ? "" : hashKey;
        this.chatName = (chatName == null) ? "" : chatName;
    }

    /**
     * { hash key, chat name } of the chat the pictures go to.
     */
    public String[] getChatInfo() {
        return new String[] {this.hashKey, this.chatName};
    }

    //--------------------------------------------------------------------------------------------
    // 发送

    /**
     * Sub-command 10 packet that sends the selected pictures to the target chat as one group of
     * image messages dated today. withOriginal lets the original-picture choice apply; without
     * it the pictures are sent compressed.
     */
    public ProcessMsgPacket buildPacket(boolean withOriginal) {
        List<ImageItem> list = new LinkedList<>(this.selectedImages.values());
        return this.createPacket(list, withOriginal);
    }

    /**
     * Like buildPacket, for every picture of the album instead of the selection. Null when the
     * album is empty.
     */
    public ProcessMsgPacket buildDefaultPacket() {
        if (this.items.size() == 0) {
            return null;
        }
        return this.createPacket(this.items, true);
    }

    /**
     * A one-picture packet for an edited (cropped) picture and its thumbnail.
     */
    public ProcessMsgPacket createImageSendPacket(String path, String thumbPath) {
        ImageItem item = new ImageItem();
        item.setImagePath(path);
        item.setThumbnailPath(thumbPath);
        List<ImageItem> list = new LinkedList<>();
        list.add(item);
        return this.createPacket(list, true);
    }

    private ProcessMsgPacket createPacket(List<ImageItem> list, boolean withOriginal) {
        ProcessMsgPacket packet = ProcessMsgPacket.ofSubCmd(10);
        packet.setMsgHashkey(this.hashKey);
        packet.setUploadOriginal(withOriginal && this.originalPhoto);

        int now = TimeUtil.getElapsedSeconds();
        packet.setGroupTarget(0, ChatMsgCache.parseDigits(TimeUtil.formatTime(now, "yyyy.MM.dd")));
        packet.setGpMsgNum(list.size());

        // Each picture gets its own name from the running time plus its extension: time 1000
        // with "a.jpg" then "b.png" gives "p1000==.jpg" and "p1001==.png".
        long time = System.currentTimeMillis();
        int i = 0;
        for (ImageItem item : list) {
            String path = item.getImagePath();
            int dot = path.lastIndexOf('.');
            String ext = (dot < 0) ? ".jpg" : path.substring(dot);
            packet.setImagePath(i, path);
            packet.setThumbPath(i, item.getThumbnailPath());
            packet.setOriginal(i, BasePacker.buildTaggedMsg(2, "p" + time + "==" + ext));
            time++;
            i++;
        }
        packet.resetTargetNum();
        return packet;
    }

    /**
     * Sends the selected pictures to the current chat as files.
     */
    public void prepareForSend(BaseActivity activity) {
        int size = this.selectedImages.size();
        if (size == 0) {
            return;
        }
        String[] paths = new String[size];
        for (int i = 0; i < size; i++) {
            paths[i] = this.selectedImages.getAt(i).getImagePath();
        }
        ChatMessageRequest request = ChatMessageRequest.fromSubCmd(4);
        request.setImages(paths);
        request.setName(activity.getMainApp().getImageSelectManager().getChatInfo()[0]);
        activity.sendMessage(request);
    }

    //--------------------------------------------------------------------------------------------
    // 表单上的图片

    /**
     * The selected pictures join the form's pictures, after the ones it holds.
     */
    public void commitSelection() {
        for (ImageItem item : this.selectedImages.values()) {
            if (!this.images.containsKey(item.getImagePath())) {
                this.images.append(item.getImagePath(), item);
            }
        }
    }

    /**
     * Starts the upload of the form's pictures that are neither uploaded nor uploading.
     */
    public void syncToActivity(BaseActivity activity) {
        this.uploadPending(activity, false);
    }

    /**
     * Like syncToActivity, for a web page: the background also hands each compressed picture
     * back for the page to show.
     */
    public void submitSelection(BaseActivity activity) {
        this.uploadPending(activity, true);
    }

    private void uploadPending(BaseActivity activity, boolean withPreview) {
        LinkedList<String> pending = new LinkedList<>();
        for (String path : this.images.keys()) {
            if (!this.uploadedUrls.containsKey(path) && !this.uploading.contains(path)) {
                pending.add(path);
                this.uploading.add(path);
                this.failedUploads.remove(path);
            }
        }
        if (pending.size() > 0) {
            ChatGroupCmd cmd = ChatGroupCmd.create(6);
            cmd.setList(pending.toArray(new String[0]));
            cmd.setFlagged(withPreview);
            activity.sendMessage(cmd);
        }
    }

    public HashList<String, ImageItem> getImages() {
        return this.images;
    }

    public int getImageCount() {
        return this.images.size();
    }

    public ImageItem getImage(int index) {
        return this.images.getAt(index);
    }

    /**
     * Adds a picture the form already holds, such as one restored from saved state.
     */
    public void addPath(String path) {
        if (!TextUtils.isEmpty(path) && !this.images.containsKey(path)) {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            this.images.append(path, item);
        }
    }

    public void removeImage(String path) {
        this.images.remove(path);
        this.uploadedUrls.remove(path);
        this.uploading.remove(path);
        this.failedUploads.remove(path);
    }

    /**
     * Uploaded pictures: local path to URL.
     */
    public HashList<String, String> getImageMap() {
        return this.uploadedUrls;
    }

    public void setUploadedUrl(String path, String url) {
        this.uploading.remove(path);
        this.failedUploads.remove(path);
        this.uploadedUrls.put(path, url);
    }

    public void markUploadFailed(String path) {
        this.uploading.remove(path);
        this.failedUploads.addIfAbsent(path);
    }

    /**
     * A retried upload: the path is no longer failed.
     */
    public void markUploading(String path) {
        this.failedUploads.remove(path);
        this.uploading.addIfAbsent(path);
    }

    public ConcurrentObjectList<String> getFailedUploads() {
        return this.failedUploads;
    }

    /**
     * URLs of the form's pictures in their order, or null while one of them is not uploaded.
     * No pictures give an empty array.
     */
    public String[] getUploadedUrls() {
        String[] urls = new String[this.images.size()];
        for (int i = 0; i < urls.length; i++) {
            String url = this.uploadedUrls.get(this.images.keyAt(i));
            if (url == null) {
                return null;
            }
            urls[i] = url;
        }
        return urls;
    }
}
