/*
 * Tracks which videos from a supplied list are selected and sends their file paths as one chat
 * message. select and deselect keep three things in step: the item's own flag, selectedMap keyed
 * by file path, and selectedList in pick order. They also refresh the adapter when one is set.
 * sendVideos reads paths by index from selectedList, up to the size of selectedMap, and sends a
 * ChatMessageRequest sub-command 4 named by the first chat info entry of the image select manager.
 */
package com.norraVik.objmgr.list;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.FileSelectVideoAdapter;
import com.norraVik.misc.BitmapCache;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.viewData.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSelectManager extends BaseViewManager {

    //Data
    private ArrayList<VideoItem> allVideos = null;
    /**
     * Its size is the selected count that sendVideos uses.
     */
    private HashMap<String, VideoItem> selectedMap = null;
    private String keyword = "";
    /**
     * Keeps the order in which items were picked, which sets the order of getSelectedPaths and of
     * the sent paths.
     */
    private ArrayList<VideoItem> selectedList = null;
    private FileSelectVideoAdapter adapter = null;
    private String tempPath = "";
    private String lastPath = "";

    private int lastIndex = -1;
    private BitmapCache selection;

    public VideoSelectManager(){
        selectedMap = new HashMap<>();
        allVideos = new ArrayList<>();
        selectedList = new ArrayList<>();
        selection = new BitmapCache();
    }

    /**
     * The argument must be an ArrayList, or the cast throws ClassCastException. The list reference
     * is kept as given, and every item is marked unselected, but selectedMap and selectedList are
     * not emptied.
     */
    public void setVideos(List<VideoItem> videos) {
        allVideos = (ArrayList<VideoItem>) videos;
        for (VideoItem v :  allVideos) {
            v.setSelected(false);
        }
    }

    public ArrayList<VideoItem> getVideos() {
        return allVideos;
    }

    public int getSelectedCount(){
        return selectedMap.size();
    }

    public void deselect(VideoItem item) {
        item.setSelected(false);
        selectedMap.remove(item.getFilePath());
        selectedList.remove(item);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void select(VideoItem item) {
        item.setSelected(true);
        selectedMap.put(item.getFilePath(), item);
        selectedList.add(item);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Unlike deselect, this leaves each item's selected flag set and does not refresh the adapter.
     */
    public void clearSelection() {
        selectedMap.clear();
        selectedList.clear();
    }

    public void setAdapter(FileSelectVideoAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Also empties the selection and sets lastIndex back to -1, keeping the video list, keyword
     * and adapter.
     */
    @Override
    public void reset(){
        super.reset();
        selectedMap.clear();
        selectedList.clear();
        lastIndex = -1;
    }

    public VideoItem getSelectedItem(int index) {
        return selectedList.get(index);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> list = new ArrayList<String>();
        for (VideoItem item : selectedList) {
            list.add(item.getFilePath());
        }
        return list;
    }

    public BitmapCache getSelection() {
        return selection;
    }

    public boolean sendVideos(BaseActivity activity) {
        boolean has_video_selected = false;

        // connection not ready
        if(activity.getMainApp().getNetworkState().getState() != 3) {
            (activity).showToast(activity.getStringRes(R.string.net_error_please_check));
        } else {
            int selectedCount = getSelectedCount();
            // With no selection nothing is sent and the method returns false.
            if(selectedCount != 0) {
                String[] filePathArray = new String[selectedCount];
                for(int i=0; i<selectedCount; i++) {
                    VideoItem item = getSelectedItem(i);
                    filePathArray[i] = item.getFilePath();
                }
                ChatMessageRequest pmu = ChatMessageRequest.fromSubCmd(4);
                pmu.setImages(filePathArray);
                pmu.setName(activity.getMainApp().getImageSelectManager().getChatInfo()[0]);
                activity.sendMessage(pmu);
                has_video_selected = true;
            }
        }
        return has_video_selected;
    }
}
