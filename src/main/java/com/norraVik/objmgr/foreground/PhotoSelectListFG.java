/*
 * Holds the photo picker's state: the images of the current album, the selected images, the
 * original-photo flag and the chat target, and turns the selection into outgoing messages.
 * Selection is kept twice, in a map keyed by image path for membership checks and in a list that
 * keeps pick order, and the add and remove methods change both together along with the item's own
 * selected flag. onSendPM, onSendCropedPhotoPM and onSendTakePhotoPM build chat image messages for
 * the conversation given to setHashKeyAndName, while notifyBGUploadWebFile asks the background to
 * upload files. Background messages are not handled here.
 */
package com.norraVik.objmgr.foreground;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ImageGridAdapter;
import com.norraVik.adapter.ImageSelectedAdapter;
import com.norraVik.chatMsg.ChatMsgList;
import com.norraVik.chatMsg.SegPacker.SegPacker;
import com.norraVik.misc.BitmapCache;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.processPM.WebFilePM;
import com.norraVik.viewData.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PhotoSelectListFG implements BaseListFGInterface {
    public static final int MAX_UPLOAD_IMAGE_SIZE = 9;

    // ----------------field----------------
    private LinkedList<ImageItem> mCurrentList = null;
    /**
     * Selection keyed by image path; getSelectedSize counts this map while the send methods read
     * items from m_selectedList by index, so both must hold the same items. Picking an item whose
     * path is already selected leaves the list one entry longer than the map.
     */
    private HashMap<String, ImageItem> m_selectedHash = null;
    private String m_currentAlbumName = "";
    private ArrayList<ImageItem> m_selectedList = null;
    private ImageGridAdapter mGridAdapter = null;

    private boolean isUploadOriginalPhoto = false;

    private String m_hashkey = "";
    private String m_name = "";

    // ----------------function----------------
    // -------list

    private BitmapCache cache;

    public PhotoSelectListFG() {
        m_selectedHash = new HashMap<String, ImageItem>();
        this.mCurrentList = new LinkedList<ImageItem>();
        this.m_selectedList = new ArrayList<ImageItem>();
        cache = new BitmapCache();
    }

    public void setCurrentImageList(List<ImageItem> list) {
        // The given list must be a LinkedList or the cast throws ClassCastException; it is kept by
        // reference, and every item is marked unselected while m_selectedHash and m_selectedList
        // are left as they are.
        this.mCurrentList = (LinkedList<ImageItem>) list;

        for (ImageItem item : mCurrentList) {
            item.setSelected(false);
        }
    }

    public LinkedList<ImageItem> getCurrentImageList() {
        return this.mCurrentList;
    }

    // ----------------get methods
    public int getSelectedSize() {
        return this.m_selectedHash.size();
    }

    // --------set
    public void removeSelectedItemByImageCheckBox(ImageItem _item) {
        _item.setSelected(false);
        this.m_selectedHash.remove(_item.getImagePath());
        this.m_selectedList.remove(_item);
        if (this.mGridAdapter != null) {
            // Only the main grid view is refreshed, and only when an adapter is bound.
            this.mGridAdapter.notifyDataSetChangedOnlyMainView();
        }
    }

    public void addSelectedItemByImageCheckBox(ImageItem _item) {
        _item.setSelected(true);
        this.m_selectedHash.put(_item.getImagePath(), _item);
        this.m_selectedList.add(_item);
        if (this.mGridAdapter != null) {
            this.mGridAdapter.notifyDataSetChangedOnlyMainView();
        }
    }

    public void removeSelectedItemByImageView(ImageItem _item) {
        this.m_selectedHash.remove(_item.getImagePath());
        this.m_selectedList.remove(_item);
        _item.setSelected(false);
        // Unlike the checkbox variants, this refreshes the whole grid and has no null check, so
        // bindAdapter must have been called first.
        this.mGridAdapter.notifyDataSetChanged();
    }

    public void clearAllSelectedMapAndList() {
        this.m_selectedHash.clear();
        this.m_selectedList.clear();
    }

    public boolean isSelected(String _key) {
        return this.m_selectedHash.containsKey(_key);
    }

    public void clearMap() {
        this.m_selectedHash.clear();
        this.m_selectedList.clear();
    }

    public HashMap<String, ImageItem> getSelectedMap() {
        return this.m_selectedHash;
    }

    // --------bind
    public void bindAdapter(ImageGridAdapter _gridAdapter, ImageSelectedAdapter _selectedAdapter) {
        // Only the grid adapter is stored; the selected-images adapter argument is not kept.
        this.mGridAdapter = _gridAdapter;
    }

    public void registerBackGroundMsgHandlers(BaseActivity _activity)                    // background => foreground
    {
    }

    public void clean() {
        this.m_selectedHash.clear();
        this.m_selectedList.clear();
    }

    // -------------
    public ImageItem getSelectedItem(int position) {
        return m_selectedList.get(position);
    }

    public void setCurrentAlbumName(String bucketName) {
        this.m_currentAlbumName = bucketName;
    }

    public String getCurrentAlbumName() {
        return this.m_currentAlbumName;
    }

    public void setIsUploadOriginalPhoto(boolean b) {
        this.isUploadOriginalPhoto = b;
    }

    public boolean isUploadOriginalPhoto() {
        return isUploadOriginalPhoto;
    }

    /**
     * Paths come from the list, so they follow pick order.
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        ArrayList<String> _ret = new ArrayList<String>();
        for (ImageItem item : m_selectedList) {
            _ret.add(item.getImagePath());
        }

        return _ret;
    }

    public void setHashKeyAndName(String _hashkey, String _name) {
        this.m_hashkey = _hashkey;
        this.m_name = _name;
    }

    public String[] getHashKeyAndName() {
        return new String[]{m_hashkey, m_name};
    }


    /**
     * Builds one group under today's date key holding every selected image in pick order, each
     * with its path, thumbnail and an original-name string.
     */
    public ChatMsgPM onSendPM() {
        String[] keyAndName = getHashKeyAndName();
        ChatMsgPM _pm = ChatMsgPM.genSendImage(keyAndName[0]);
        String _dateStr = CCClock.getTime(0, "yyyy.MM.dd");
        int _groupKey = ChatMsgList.dateStr2Key(_dateStr);
        _pm.startSetGroup(0, _groupKey);
        int size = getSelectedSize();
        _pm.setCurrentGroupMsgNum(size);
        _pm.setIsUploadOrignalPhoto(isUploadOriginalPhoto());

        // Starts from the current time and adds one per image, so names differ within this
        // message: with a time of 1000 and paths a.jpg and b.png the names are p1000==.jpg and
        // p1001==.png.
        long currentTime = CCClock.getCurrentTimeLong();

        for (int i = 0; i < size; i++) {
            String path = getSelectedItem(i).getImagePath();

            String thumpath = getSelectedItem(i).getThumbnailPath();

            _pm.setImagePath(i, path);
            _pm.setThumPath(i, thumpath);

            // The extension is everything from the last dot, so each path needs a dot; without one
            // lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
            String oriStr = SegPacker.makeOriginalSpanStr(2,
                    "p" + currentTime + "==" + path.substring(path.lastIndexOf(".")));

            _pm.setOriginalString(i, oriStr);

            currentTime++;
        }

        _pm.endGroup();

        return _pm;
    }

    public boolean notifyBGUploadWebFile(BaseActivity _act) {
        boolean z = true;

        // Any global state other than 3 shows the network-error toast, sends nothing and returns
        // false.
        if (_act.getMainApp().getCCGlobalStateFG().getCurrentState() != 3) {
            _act.showToast(_act.getStringRes(R.string.net_error_please_check));
            z = false;
        } else {
            int _size = getSelectedSize();
            String[] _pathArr = new String[_size];
            for (int _i = 0; _i < _size; _i++) {
                _pathArr[_i] = getSelectedItem(_i).getImagePath();
            }

            WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_UPLOAD);
            _pm.setUploadFilePath(_pathArr);
            // The receiver is the most recent chat object reported by the chat message manager,
            // not the hash key set by setHashKeyAndName.
            _pm.setFileReceiverHashkey(_act.getMainApp().getChatMsgMgrFG().getRecentlyChatObjectHashkey());

            _act.sendMessage(_pm);
        }
        return z;
    }

    public boolean notifyBGUploadWebFile(BaseActivity _act, ImageItem _item) {
        boolean z = true;

        if (_act.getMainApp().getCCGlobalStateFG().getCurrentState() != 3) {
            _act.showToast(_act.getStringRes(R.string.net_error_please_check));
            z = false;
        } else {
            // A null item while the state is 3 sends nothing but still returns true, so true means
            // no network error rather than that an upload was sent.
            if (_item == null) {
                z = true;
            } else {
                String[] _pathArr = new String[]{_item.getImagePath()};

                WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_UPLOAD);
                _pm.setUploadFilePath(_pathArr);
                _pm.setFileReceiverHashkey(_act.getMainApp().getChatMsgMgrFG().getRecentlyChatObjectHashkey());

                _act.sendMessage(_pm);
            }
        }
        return z;
    }

    /**
     * Same message layout as onSendPM but for one image given by path, so the selection is not
     * read.
     */
    public ChatMsgPM onSendCropedPhotoPM(String _path, String _thumpath) {
        String[] keyAndName = getHashKeyAndName();
        ChatMsgPM _pm = ChatMsgPM.genSendImage(keyAndName[0]);

        String _dateStr = CCClock.getTime(0, "yyyy.MM.dd");
        int _groupKey = ChatMsgList.dateStr2Key(_dateStr);
        _pm.startSetGroup(0, _groupKey);
        int size = 1;
        _pm.setCurrentGroupMsgNum(size);
        _pm.setIsUploadOrignalPhoto(isUploadOriginalPhoto());

        long currentTime = CCClock.getCurrentTimeLong();

        String path = _path;

        String thumpath = _thumpath;

        _pm.setImagePath(0, path);
        _pm.setThumPath(0, thumpath);

        String oriStr = SegPacker.makeOriginalSpanStr(2,
                "p" + currentTime + "==" + path.substring(path.lastIndexOf(".")));

        _pm.setOriginalString(0, oriStr);

        _pm.endGroup();

        return _pm;
    }

    public void addSelectPhotoByTakePhoto(String path) {
        ImageItem _item = new ImageItem();
        _item.setImagePath(path);
        _item.setSelected(true);

        // The current album list is replaced by this single photo, and the photo joins the
        // selection without clearing earlier picks.
        this.mCurrentList.clear();
        this.mCurrentList.add(_item);
        this.addSelectedItemByImageCheckBox(_item);

    }

    /**
     * Sends only selected item 0, which is the taken photo only if the selection was empty before
     * addSelectPhotoByTakePhoto; with an empty selection getSelectedItem(0) throws
     * IndexOutOfBoundsException.
     */
    public ChatMsgPM onSendTakePhotoPM() {
        CCLog.i("onSendTakePhotoPM()");
        String[] keyAndName = getHashKeyAndName();
        ChatMsgPM _pm = ChatMsgPM.genSendImage(keyAndName[0]);

        String _dateStr = CCClock.getTime(0, "yyyy.MM.dd");
        int _groupKey = ChatMsgList.dateStr2Key(_dateStr);
        _pm.startSetGroup(0, _groupKey);
        int size = 1;
        _pm.setCurrentGroupMsgNum(size);
        _pm.setIsUploadOrignalPhoto(isUploadOriginalPhoto());

        for (int i = 0; i < size; i++) {
            String path = getSelectedItem(i).getImagePath();

            String thumpath = "";

            _pm.setImagePath(i, path);
            _pm.setThumPath(i, thumpath);

            // The thumbnail is left empty and the original name is the file name after the last
            // slash, so /dcim/x.jpg gives x.jpg.
            String oriStr = SegPacker.makeOriginalSpanStr(2,
                    path.substring(path.lastIndexOf("/") + 1));

            _pm.setOriginalString(i, oriStr);

        }

        return _pm;
    }

    public BitmapCache getBitmapCache() {
        return cache;
    }

}
