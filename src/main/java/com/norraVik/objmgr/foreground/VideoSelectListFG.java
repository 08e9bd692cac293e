/*
 * Holds the state of a video-picking screen: the videos of the current album, the videos the user
 * has ticked, and a thumbnail cache. The selection is tracked twice, in a HashMap keyed by file
 * path for lookups and in an ArrayList that keeps the order of picking. The add and remove methods
 * update both, together with each item's selected flag, and then refresh the bound grid adapter.
 * notifyBGUploadWebFile reads the selection back in pick order, builds the path array of an upload
 * message and hands it to the activity, addressed to the recent chat object.
 */
package com.norraVik.objmgr.foreground;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.VideoGridAdapter;
import com.norraVik.misc.BitmapCache;
import com.norraVik.processPM.WebFilePM;
import com.norraVik.viewData.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSelectListFG implements BaseListFGInterface {
    public final static int MAX_UPLOAD_VIDEO_SIZE = 9; // 最多9个视频
    /**
     * Holds the reference passed to setCurrentVideoList, not a copy, so the caller and this object
     * share one list.
     */
    private ArrayList<VideoItem> mCurrentList = null; // 当前所有视频
    /**
     * Holds the same items as m_selectedList, keyed by file path for isSelected. getSelectedSize
     * counts this map while getSelectedItem indexes the list, so every change must touch both.
     */
    private HashMap<String, VideoItem> m_selectedHash = null; // 选中的
    private String m_currentAlbumName = ""; // 当前所选的视频专辑名称
    private ArrayList<VideoItem> m_selectedList = null; // 选中的（和hash对应）
    private VideoGridAdapter mGridAdapter = null;
    private String m_hashkey = ""; // 用于设置fragmentde hashkey与name
    private String m_name = "";
    private BitmapCache cache; // 视频缩略图的缓存

    public VideoSelectListFG() {
        this.m_selectedHash = new HashMap<String, VideoItem>();
        this.mCurrentList = new ArrayList<VideoItem>();
        this.m_selectedList = new ArrayList<VideoItem>();
        this.cache = new BitmapCache();
    }

    /**
     * @brief 设置fragment data, 意思为当前视频专辑下的所有视频
     */
    public void setCurrentVideoList(List<VideoItem> List) {
        // The argument must be a non-null ArrayList: the cast throws for other List types and the
        // loop throws on null. Only the item flags are reset; the selected hash and list keep
        // their entries.
        this.mCurrentList = (ArrayList<VideoItem>) List;
        for (VideoItem item : this.mCurrentList)
            item.setSelected(false);
    }

    /**
     * @brief 获取fragment data
     */
    public ArrayList<VideoItem> getCurrentVideoList() {
        return this.mCurrentList;
    }

    /**
     * Reads the hash size, not the list size; the two agree only while changes go through the
     * paired add and remove methods.
     */
    public int getSelectedSize() {
        return this.m_selectedHash.size();
    }

    public void removeSelectedItemByImageCheckBox(VideoItem _item) {
        _item.setSelected(false);
        this.m_selectedHash.remove(_item.getFilePath());
        this.m_selectedList.remove(_item);

        if (this.mGridAdapter != null) {
            this.mGridAdapter.notifyDataSetChanged();
        }
    }

    public void addSelectedItemByImageCheckBox(VideoItem _item) {
        _item.setSelected(true);
        // Adding an item that is already selected replaces its hash entry but appends it to the
        // list again, so the hash then holds 1 entry and the list 2.
        this.m_selectedHash.put(_item.getFilePath(), _item);
        this.m_selectedList.add(_item);

        if (this.mGridAdapter != null) {
            this.mGridAdapter.notifyDataSetChanged();
        }
    }

    public void removeSelectedItemByImageView(VideoItem _item) {
        // Unlike removeSelectedItemByImageCheckBox, the adapter is used without a null check here,
        // so bindAdapter must have been called first.
        this.m_selectedHash.remove(_item.getFilePath());
        this.m_selectedList.remove(_item);
        _item.setSelected(false);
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
        // Only the hash is cleared, so getSelectedSize drops to 0 while the ordered list still
        // returns its items through getSelectedItem.
        this.m_selectedHash.clear();
    }

    public HashMap<String, VideoItem> getSelectedMap() {
        // Returns the live map, so changes made by the caller change the selection itself.
        return this.m_selectedHash;
    }

    public void bindAdapter(VideoGridAdapter _gridAdapter) {
        this.mGridAdapter = _gridAdapter;
    }

    /**
     * @brief 注册handler
     */
    @Override
    public void registerBackGroundMsgHandlers(BaseActivity _activity) {

    }

    /**
     * @brief 类似destroy, 清空容器
     */
    @Override
    public void clean() {
        // The hash and the selected list are cleared; the current list is left as it is.
        this.m_selectedHash.clear();
        this.m_selectedList.clear();
    }

    public VideoItem getSelectedItem(int position) {
        // position indexes the list in pick order, from 0 to getSelectedSize() - 1.
        return this.m_selectedList.get(position);
    }

    /**
     * @brief 设置当前所选的视频相簿
     */
    public void setCurrentAlbumName(String bucketName) {
        this.m_currentAlbumName = bucketName;
    }

    /**
     * @brief 获取当前所选的视频相簿
     */
    public String getCurrentAlbumName() {
        return this.m_currentAlbumName;
    }

    /**
     * @brief 获取选中的视频路径
     */
    public ArrayList<String> getSelectedVideoPaths() {
        // Builds a new list of paths in pick order; an empty selection gives an empty list.
        ArrayList<String> _ret = new ArrayList<String>();
        for (VideoItem item : this.m_selectedList) {
            _ret.add(item.getFilePath());
        }
        return _ret;
    }

    public void setHashKeyAndName(String _hashkey, String _name) {
        this.m_hashkey = _hashkey;
        this.m_name = _name;
    }

    public String[] getHashKeyAndName() {
        // Index 0 is the hashkey and index 1 the name.
        String[] _ret = {this.m_hashkey, this.m_name};
        return _ret;
    }

    /**
     * @brief 获取cache
     */
    public BitmapCache getBitmapCache() {
        return cache;
    }

    /**
     * @brief 通知后台上传视频文件
     */
    public boolean notifyBGUploadWebFile(BaseActivity _act) {

        // 判断网络
        if (_act.getMainApp().getCCGlobalStateFG().getCurrentState() != 3) {
            // Any state other than 3 ends here with a toast, before the selection is read.
            _act.showToast(_act.getStringRes(R.string.net_error_please_check)); // 提示网络错误
            return false;
        }

        // The size comes from the hash but the paths come from the list, so both must hold the
        // same items. Example: videos A then B picked gives _size 2 and _pathArr {A's path, B's
        // path}.
        int _size = getSelectedSize();
        if (_size == 0) // 判断是否有选择文件
            return false;

        // 封装文件路径
        String[] _pathArr = new String[_size];
        for (int _i = 0; _i < _size; ++_i) {
            _pathArr[_i] = getSelectedItem(_i).getFilePath();
        }

        // 通知后台上传
        WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_UPLOAD);
        // The receiver is whatever getRecentlyChatObjectHashkey returns; true means only that the
        // message was handed to the activity.
        _pm.setUploadFilePath(_pathArr);
        _pm.setFileReceiverHashkey(_act.getMainApp().getChatMsgMgrFG().getRecentlyChatObjectHashkey());
        _act.sendMessage(_pm);

        return true;
    }
}
