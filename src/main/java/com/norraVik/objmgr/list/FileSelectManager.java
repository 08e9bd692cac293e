/*
 * Backs a file picker: it lists one directory's entries, sorts them, tracks which files the user
 * has chosen, and sends the chosen paths as a chat message. WebFileItem objects are shared through
 * a path-keyed cache, so the same object can sit in currentFiles and selectedFiles and its
 * selected flag shows in both. Item details are read from the file system once per item, and
 * formatted text is computed lazily and cached. When an adapter is set, it is notified after a
 * directory is listed and refreshed per item on selection changes.
 */
package com.norraVik.objmgr.list;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.webdisk.FileSelectAdapter;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ChatMessageRequest;

import java.io.File;
import java.util.ArrayList;

public class FileSelectManager extends BaseViewManager {
    private FileSelectAdapter adapter = null;
    private HashList<String, WebFileItem> cache = null;
    private HashList<String, WebFileItem> currentFiles = null;
    private HashList<String, WebFileItem> selectedFiles = null;
    /**
     * Mode 2, the default, sorts by time; any other value sorts by name. The mode takes effect the
     * next time a directory is listed.
     */
    private int sortMode = 2;

    public static class WebFileItem {
        private String name = "";
        private String path = "";
        private boolean loaded = false;
        private long size = 0;
        private String sizeText = null;
        /**
         * -1 marks the icon type as not yet computed; getFileType fills it from the name on first
         * call.
         */
        private int fileType = -1;
        private int time = 0;
        private String timeText = null;
        private boolean selected = false;
        private boolean isImage = false;
        private boolean directory = false;

        public WebFileItem(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }

        void setDirectory(boolean directory) {
            this.directory = directory;
        }

        public boolean isDirectory() {
            return this.directory;
        }

        public boolean isImage() {
            return this.isImage;
        }

        void setName(String name) {
            this.name = name;
            // Image detection depends on the name's category, so it is recomputed whenever the
            // name is set.
            this.isImage = WebFileParser.getFileCategory(this.name) == 2;
        }

        public String getName() {
            return this.name;
        }

        public int getFileType() {
            if (this.fileType == -1) {
                this.fileType = WebFileParser.getFileIcon(this.name);
            }
            return this.fileType;
        }

        void setSize(long size) {
            this.size = size;
            // The cached size text is dropped so the next getSizeText call formats the new size.
            this.sizeText = null;
        }

        public long getSize() {
            return this.size;
        }

        public String getSizeText() {
            if (this.sizeText == null) {
                this.sizeText = ByteSizeUtils.formatSize(this.size);
            }
            return this.sizeText;
        }

        void setTime(int time) {
            this.time = time;
            // Time is in seconds. The cached text is dropped so getTimeText formats the new value.
            this.timeText = null;
        }

        public int getTime() {
            return this.time;
        }

        public String getTimeText() {
            if (this.timeText == null) {
                this.timeText = TimeUtil.formatTime(this.time, "yyyy-MM-dd HH:mm");
            }
            return this.timeText;
        }

        void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        public void load() {
            // The item counts as loaded even when the path is empty or the file does not exist. It
            // is then not checked again and keeps its default name, size and time.
            setLoaded(true);
            if (!(this.path == null || this.path.equals(""))) {
                File file = new File(this.path);
                if (file.exists()) {
                    setDirectory(file.isDirectory());
                    String name = file
                            .getName();
                    if (isDirectory()) {
                        // Directory names get a trailing slash, and directories report size 0.
                        name = name + "/";
                    }
                    setName(name);
                    if (isDirectory()) {
                        setSize(0);
                    } else {
                        setSize(file.length());
                    }
                    // lastModified is in milliseconds, so dividing by 1000 gives seconds; for
                    // example, 5,000 ms becomes 5.
                    setTime((int) (file.lastModified() / 1000));
                }
            }
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

    public FileSelectManager() {
        this.cache = new HashList();
        this.currentFiles = new HashList();
        this.selectedFiles = new HashList();
    }

    public void setAdapter(FileSelectAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSortMode(int mode) {
        this.sortMode = mode;
    }

    /**
     * Looks the path up in the cache and creates an item if it is absent. Every call then hands
     * the item to addFirst on the cache, so found and new items are both stored under the path.
     */
    private WebFileItem getOrCreateItem(String path) {
        WebFileItem item = this.cache.get(path);
        if (item == null) {
            item = new WebFileItem(path);
        }
        this.cache.addFirst(path, item);
        return item;
    }

    /**
     * Lists the directory at filepath into currentFiles. The list is cleared first, so an empty,
     * missing or non-directory path leaves it empty without notifying the adapter. Items already
     * loaded keep their earlier details.
     */
    public void onMemberDelete(String filepath) {
        this.currentFiles.clear();
        Logger2.debug("FileSelectFG, filepath=" + filepath);
        if (filepath != null && !filepath.equals("")) {
            File dir = new File(filepath);
            if (dir.exists() && !dir.isFile()) {
                String[] filenames = FileUtil3.listFileNames(filepath);
                if (filenames != null) {
                    for (int i = 0; i < filenames.length; i++) {
                        // Entries are keyed by absolute path, so the same file reached again hits
                        // the cache.
                        String path = new File(dir, filenames[i]).getAbsolutePath();
                        WebFileItem item = getOrCreateItem(path);
                        if (!item.isLoaded()) {
                            item.load();
                        }
                        this.currentFiles.append(path, item);
                    }
                    sortCurrentFiles();
                    if (this.adapter != null) {
                        this.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> arr = new ArrayList();
        for (WebFileItem item : this.selectedFiles.values()) {
            arr.add(item.getPath());
        }
        return arr;
    }

    private void sortCurrentFiles() {
        if (this.currentFiles != null && this.currentFiles.size() != 0) {
            // sign gives +1 for a file (index 0) and -1 for a directory (index 1).
            final int[] sign = new int[]{1, -1};
            if (this.sortMode == 2) {
                // Directories first, then newest first
                this.currentFiles.sortByValue(new ObjectComparator<WebFileItem>() {
                    @Override
                    public int compare(WebFileItem o1, WebFileItem o2) {
                        // Each side gets the offset times its sign, so a directory weighs
                        // -1471228928 and a file +1471228928, and the times enter in reverse. For
                        // two files with times 100 and 200, d = 200 - 100 = 100, so the one with
                        // time 100 sorts after. For a directory against a file, the offset part
                        // adds -2942457856 before the time gap.
                        long d = sign[o1.isDirectory() ? 1 : 0] * 1471228928L + o2.getTime() - (sign[o2.isDirectory() ? 1 : 0] * 1471228928L + o1.getTime());
                        return d != 0 ? d < 0 ? -1 : 1 : 0;
                    }
                });
            } else {
                // Directories first, then by name ignoring case
                this.currentFiles.sortByValue(new ObjectComparator<WebFileItem>() {
                    @Override
                    public int compare(WebFileItem o1, WebFileItem o2) {
                        // For a directory o1 and a file o2, i = -1 - 1 = -2, which puts the
                        // directory first. Equal kinds give 0 and fall through to the name
                        // comparison.
                        int i = sign[!o1.isDirectory() ? 0 : 1] - sign[!o2.isDirectory() ? 0 : 1];
                        if (i == 0) {
                            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                        }
                        return i;
                    }
                });
            }
        }
    }

    /**
     * Selecting goes through the cache, so the item's flag is also seen in currentFiles. Selecting
     * the same path again hands it to addFirst once more.
     */
    public void selectFile(String path) {
        WebFileItem item = getOrCreateItem(path);
        item.setSelected(true);
        this.selectedFiles.addFirst(path, item);
        if (this.adapter != null) {
            this.adapter.refreshItem(item);
        }
    }

    public void deselectFile(String path) {
        // Only paths that were selected are reset and refreshed; unknown paths are ignored.
        WebFileItem item = this.selectedFiles.remove(path);
        if (item != null) {
            item.setSelected(false);
            if (this.adapter != null) {
                this.adapter.refreshItem(item);
            }
        }
    }

    public HashList<String, WebFileItem> getCurrentFiles() {
        return this.currentFiles;
    }

    public int getSelectedCount() {
        return this.selectedFiles.size();
    }

    /**
     * Directories add 0, because load sets their size to 0.
     */
    public long getSelectedSize() {
        long size = 0;
        for (int i = 0; i < this.selectedFiles.size(); i++) {
            size += this.selectedFiles.getAt(i).getSize();
        }
        return size;
    }

    public HashList<String, WebFileItem> getSelectedFiles() {
        return this.selectedFiles;
    }

    /**
     * Nothing is sent when the selection is empty. The paths go out in selectedFiles order, and
     * the chat name is the first element of the image selection manager's chat info.
     */
    public void sendSelectedFiles(BaseActivity activity) {
        if (this.selectedFiles != null && this.selectedFiles.size() != 0) {
            String[] files = new String[this.selectedFiles.size()];
            for (int i = 0; i < this.selectedFiles.size(); i++) {
                files[i] = this.selectedFiles.getAt(i).getPath();
            }
            ChatMessageRequest event = ChatMessageRequest.fromSubCmd((byte) 4);
            event.setImages(files);
            event.setName(activity.getMainApp().getImageSelectManager().getChatInfo()[0]);
            activity.sendMessage(event);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Only the three collections are emptied; the adapter and sort mode survive reset.
        this.cache.clear();
        this.currentFiles.clear();
        this.selectedFiles.clear();
    }

    public void clearSelection() {
        // Flags are cleared before the list is emptied, so cached items no longer show as
        // selected. No adapter refresh is made here.
        for (WebFileItem item : this.selectedFiles.values()) {
            item.setSelected(false);
        }
        this.selectedFiles.clear();
    }
}
