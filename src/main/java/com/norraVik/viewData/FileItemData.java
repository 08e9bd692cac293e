/*
 * Holds one entry of a file listing identified by a key. For folder-like entries it also holds the
 * ordered keys of that entry's children. loadFromPacket copies one row of a MemberListPM packet
 * into the fields through private setters, while updateFromPacket and mergeChildren build the
 * child key list from list packets. Children are stored only as keys and are resolved to items
 * through the file sync manager on every getDayItem call. mode, prevMode, hasMore, lastPage and
 * changed carry paging state across successive packets, and getIconResId picks a drawable from the
 * key, the folder flag or the name's extension.
 */
package com.norraVik.viewData;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.FileUtils;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objects.other.TransferTask.TransferTaskComparator;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;

import java.util.Hashtable;

public class FileItemData
{
    /**
     * Maps a lower-case extension with its leading dot to a drawable id; it is shared by all
     * instances and filled lazily by initIconTable.
     */
    private static Hashtable<String, Integer> iconTable = null;
    private MainApp app = null;
    /**
     * The constructor parses fileSize and kind from this key, and getIconResId compares it with
     * fixed keys.
     */
    private String key = "-1";
    private long fileSize = 0;

    private String localPath = "";
    private int folderFlag = 0;
    private int tagType = 0;
    private long timestamp = 0;
    private long sizeValue = 0;
    private String timeText = "";
    private String sizeText = "";
    private String owner = "";
    private int tagCount = 0;

    private int state = 0;
    private int sourceType = -1;
    private boolean paused = false;
    private int progress = 0;
    private String remark = "";

    /**
     * Child keys in display order. The list is null until a packet supplies children, and is set
     * back to null when the first page of source "-1" arrives empty, so every reader checks for
     * null.
     */
    private ConcurrentObjectList<String> children = null;

    private int groupIndex = 0;
    private int subIndex = 0;
    private boolean checked = false;
    private boolean opened = false;
    private String extra = "";

    private int kind = -1;
    /**
     * updateFromPacket sets this to 4 or 0 on a final page and first saves any other value in
     * prevMode.
     */
    private int mode = 0;
    private int prevMode = 0;
    private boolean hasMore = false;
    private boolean lastPage = false;
    private boolean changed = false;

    /**
     * Size and kind are parsed from the key once here; nothing later updates them.
     */
    public FileItemData(MainApp app, String key)
    {
        this.app = app;
        this.key = key;
        this.fileSize = TransferTask.parseKeySize(this.key);
        this.kind = TransferTask.parseKeyType(this.key);
    }

    public String getKey()
    {
        return this.key;
    }

    public long getFileSize()
    {
        return this.fileSize;
    }

    private void setDisplayName(String path)
    {
        // A null or empty path is stored as "", so getFileName never returns null.
        this.localPath = TextUtils.isEmpty(path) ? "" : path;
    }

    public String getFileName()
    {
        return this.localPath;
    }

    private void hasDayItem(int flagFolder)
    {
        this.folderFlag = flagFolder;
    }

    public int getFolderFlag()
    {
        return this.folderFlag;
    }

    private void setTimestamp(long timeStamp)
    {
        // The text is reformatted only when the timestamp changes or no text exists yet; a first
        // call with 0 still formats, because timeText starts empty.
        if ((this.timestamp != timeStamp) || TextUtils.isEmpty(this.timeText))
        {
            this.timestamp = timeStamp;
            this.timeText = ByteSizeUtils.formatSizeWithPattern(timeStamp, "0.00");
        }
    }

    public String getDayItemMap()
    {
        return this.timeText;
    }

    private void findDayItem(int tagCount)
    {
        this.tagCount = tagCount;
    }

    public int getDayTextMap()
    {
        return this.tagCount;
    }

    private void containsDay(int state)
    {
        this.state = state;
    }

    public int getDayKeys()
    {
        return this.state;
    }

    private void getDayText(int tagType)
    {
        this.tagType = tagType;
    }

    public int getDayItems()
    {
        return this.tagType;
    }

    private void setSizeValue(long sizeValue)
    {
        this.sizeValue = sizeValue;
        // Unlike the time text, the size text is rebuilt on every call.
        this.sizeText = ByteSizeUtils.formatSizeWithPattern(sizeValue, "0.00");
    }

    public String getDayCount()
    {
        return this.sizeText;
    }

    private void setFileName(String owner)
    {
        // null becomes "", while an empty string is kept as it is.
        this.owner = (owner == null) ? "" : owner;
    }

    public String getDisplayName()
    {
        return this.owner;
    }

    private void getDayTextOrDefault(int sourceType)
    {
        this.sourceType = sourceType;
    }

    public int getImageType()
    {
        return this.sourceType;
    }

    private void getDisplayTextOrDay(int progress)
    {
        // Clamps into 0..100: -5 stores 0, 130 stores 100 and 42 stays 42.
        if (progress < 0)
        {
            progress = 0;
        }
        this.progress = (progress > 100) ? 100 : progress;
    }

    public int getBigHeadFileUrl()
    {
        return this.progress;
    }

    private void setCustomText(String remark)
    {
        this.remark = TextUtils.isEmpty(remark) ? "" : remark;
    }

    public String isClickable()
    {
        return this.remark;
    }

    private void setClickable(boolean paused)
    {
        this.paused = paused;
    }

    public boolean getCustomText()
    {
        return this.paused;
    }

    private void setImageType(int groupIndex)
    {
        this.groupIndex = groupIndex;
    }

    public int getDisplayTitle()
    {
        return this.groupIndex;
    }

    private void setLoadState(int page)
    {
        this.subIndex = page;
    }

    public int isExpanded()
    {
        return this.subIndex;
    }

    private void setPaused(boolean checked)
    {
        this.checked = checked;
    }

    public boolean getSortOrder()
    {
        return this.checked;
    }

    private void setOpened(boolean opened)
    {
        this.opened = opened;
    }

    public boolean isPinned()
    {
        return this.opened;
    }

    private void setExtra(String extra)
    {
        // Unlike the other string setters, this one stores null as given.
        this.extra = extra;
    }

    public String getExtra()
    {
        return this.extra;
    }

    public boolean isStopped()
    {
        // True for state 2 or 8 while paused. isRunnable is the same test with paused inverted, so
        // for those two states exactly one of them holds, and for any other state both are false.
        return ((this.state == 2) || (this.state == 8)) && this.paused;
    }

    public boolean isRunnable()
    {
        return ((this.state == 2) || (this.state == 8)) && !this.paused;
    }

    public boolean setExpanded(boolean background)
    {
        // True for state 8. When background is also set, the result becomes the inverse of paused:
        // state 8, paused true and background true give false. Any other state gives false.
        boolean paused = (this.state == 8);
        if (paused && background)
        {
            paused = !this.paused;
        }
        return paused;
    }

    public boolean setPinned(boolean background)
    {
        // Same logic as setExpanded, but keyed on state 2.
        boolean paused = (this.state == 2);
        if (paused && background)
        {
            paused = !this.paused;
        }
        return paused;
    }

    public void updateFromPacket(MemberListPM packet)
    {
        // Only sub-command 1 packets are handled; null and other packets leave the item unchanged.
        if ((packet != null) && (packet.getSubCMD() == 1))
        {
            // Child keys are taken from the packet only when its mode is 0.
            boolean background = packet.getMode() == 0;
            boolean refresh = packet.isLastPage();
            if (refresh)
            {
                // Once a final mode-0 page sets changed, later pages never clear it.
                this.changed = this.changed || background;
                // prevMode keeps the last mode other than 0 and 4, so stopLoading still reports it
                // after the reset below.
                if ((this.mode != 4) && (this.mode != 0))
                {
                    this.prevMode = this.mode;
                }
                // A non-zero packet mode adds no children in this call, so the count comes from
                // earlier packets; 4 marks a final page with no children held, and every other
                // final page resets the mode to 0.
                this.mode = (!background && (getChildCount() == 0)) ? 4 : 0;
            }
            if (background)
            {
                // The first page of source "-1" starts the list over by clearing the old keys.
                if (packet.isFirstPage() && "-1".equals(packet.getSourceName()) && (this.children != null))
                {
                    this.children.clear();
                }
                int count = packet.getCount();
                // On a final page, page count 2, count 300 and total 1500 give 1000 + 300 = 1300 <
                // 1500, so hasMore becomes true.
                if (refresh)
                {
                    // pages hold 1000 entries each
                    this.hasMore = ((packet.getPageCount() - 1) * 1000) + packet.getCount() < packet.getTotalCount();
                    // True when the page is empty or its last row has type 0, e.g. count 3 with
                    // getTypeAt(2) == 0.
                    this.lastPage = (count <= 0) || (packet.getTypeAt(count - 1) == 0);
                }
                // An empty first page of source "-1" drops the list to null instead of keeping an
                // empty one, so getChildCount returns 0 and getDayItem returns null.
                if (packet.isFirstPage() && "-1".equals(packet.getSourceName()) && (count == 0))
                {
                    this.children = null;
                }
                else
                {
                    if (this.children == null)
                    {
                        this.children = new ConcurrentObjectList<String>();
                    }
                    // Keys are appended in packet order after any already held from earlier pages.
                    for (int i = 0; i < count; i++)
                    {
                        this.children.add(packet.getStringAt(i));
                    }
                }
            }
        }
    }

    public String[] getChildKeys()
    {
        String[] keys = new String[getChildCount()];
        for (int i = 0; i < keys.length; i++)
        {
            // Each key is read from the item resolved by getDayItem, not from the stored list
            // itself.
            keys[i] = getDayItem(i).getKey();
        }
        return keys;
    }

    public int getChildCount()
    {
        return (this.children == null) ? 0 : this.children.size();
    }

    public FileItemData getDayItem(int position)
    {
        if (this.children == null)
        {
            return null;
        }
        // The stored key is passed to the file sync manager's onMemberDelete, and the item it
        // returns is the result.
        String key = this.children.get(position);
        return (key == null) ? null : this.app.getFileSyncMgr().onMemberDelete(key);
    }

    public int indexOfChild(String key)
    {
        if (this.children != null)
        {
            // A linear scan with equals; returns -1 when the key is absent or no list exists.
            for (int i = 0; i < this.children.size(); i++)
            {
                if (this.children.get(i).equals(key))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean hasChild(String key)
    {
        return (this.children == null) ? false : this.children.contains(key);
    }

    public void setTag(String key)
    {
        // Removing from a list that was never created is a no-op.
        if (this.children == null)
        {
            return;
        }
        this.children.remove(key);
    }

    public void mergeChildren(MemberListPM packet)
    {
        // Only sub-command 10 packets merge. The list is created when missing, so an empty packet
        // here leaves an empty list rather than null.
        if ((packet != null) && (packet.getSubCMD() == 10))
        {
            if (this.children == null)
            {
                this.children = new ConcurrentObjectList<String>();
            }
            NetdiskFileListFG netdiskMgr = this.app.getFileSyncMgr();
            for (int i = 0; i < packet.getCount(); i++)
            {
                String key = packet.getStringAt(i);
                FileItemData item = netdiskMgr.onMemberDelete(key);
                // Every row refreshes its item's fields, even when the key is already a child; for
                // a known key only the positional insert is skipped.
                item.loadFromPacket(i, packet);
                if (!this.children.contains(key))
                {
                    // The new item is compared in turn with each existing child's dir info using
                    // TransferTaskComparator.
                    for (int j = 0; j < this.children.size(); j++)
                    {
                        // At the first child that compares at or after the new item, replaceAt
                        // inserts the key there; later entries in the packet are still handled.
                        if (TransferTaskComparator.compareItems(item, netdiskMgr.getDirInfo(this.children.get(j))) <= 0)
                        {
                            this.children.replaceAt(j, key);
                            break;
                        }
                    }
                    // Places the item when it sorts after every existing child, or the list is
                    // empty; add skips a key already placed above.
                    this.children.add(key);
                }
            }
        }
    }

    public boolean isChanged()
    {
        return this.changed;
    }

    public boolean isLastPage()
    {
        return this.lastPage;
    }

    public boolean hasMore()
    {
        return this.hasMore;
    }

    public void getOrCreateDayItem(int mode)
    {
        // Sets the mode directly, without saving the old value into prevMode.
        this.mode = mode;
    }

    public int startLoading()
    {
        return this.mode;
    }

    public int stopLoading()
    {
        // Holds the last mode other than 0 and 4 saved by updateFromPacket, and 0 until one is
        // saved.
        return this.prevMode;
    }

    /**
     * Copies row i of the packet into this item; which field each setter fills is shown in that
     * setter's body, and the setters apply the null and range handling above.
     */
    public void loadFromPacket(int i, MemberListPM netdiskFileList)
    {
        setDisplayName(netdiskFileList.getNameAt(i));
        hasDayItem(netdiskFileList.getTypeAt(i));
        findDayItem(netdiskFileList.getFlagAt(i));
        containsDay(netdiskFileList.getUidAt(i));
        setTimestamp(netdiskFileList.getTimeAt(i));
        setSizeValue(netdiskFileList.getSizeAt(i));
        getDisplayTextOrDay(netdiskFileList.getLevelAt(i));
        setCustomText(netdiskFileList.getRemarkAt(i));
        getDayText(netdiskFileList.getIndexAt(i));
        setFileName(netdiskFileList.getTagAt(i));
        getDayTextOrDefault(netdiskFileList.getRankAt(i));
        setClickable(netdiskFileList.getEnabledAt(i));
        setImageType(netdiskFileList.getScoreAt(i));
        setLoadState(netdiskFileList.getCountAt(i));
        setPaused(netdiskFileList.getCheckedAt(i));
        setOpened(netdiskFileList.getVisibleAt(i));
        setExtra(netdiskFileList.getOwnerNameAt(i));
    }

    public int getIconResId()
    {
        // Fixed keys are tested first, then keys TransferTask accepts as valid, then the folder
        // flag, and only then the extension, so a folder never gets an extension icon.
        if ("-2&-200&0".equals(this.key))
        {
            return R.drawable.ico_netdisk;
        }
        else if ("-2&-201&0".equals(this.key))
        {
            return R.drawable.ico_im_savelist;
        }
        else if ("-2&-203&0".equals(this.key))
        {
            return R.drawable.ico_share;
        }
        else if ("-2&-202&0".equals(this.key))
        {
            return R.drawable.ico_offline_filelist;
        }
        else if (("-2&-204&0").equals(this.key))
        {
            return R.drawable.ico_favorite;
        }
        else if (TransferTask.isValidKey(this.key))
        {
            return R.drawable.msg_hint_transparent;
        }
        else if (this.folderFlag != 0)
        {
            return R.drawable.icon_small_folder;
        }
        else
        {
            return getIconForName(this.localPath);
        }
    }

    public boolean notifyListeners()
    {
        // True for modes 1, 2 and 3; false for 0, 4 and any other value.
        return (this.mode == 1) || (this.mode == 2) || (this.mode == 3);
    }

    private static void initIconTable()
    {
        // The table is built on first use; later calls return without changes.
        if (iconTable == null)
        {
            iconTable = new Hashtable<String, Integer>();
            String[][] iconList = {
                    {"2130837968", ".apk"},
                    {"2130837969", ".torrent"},
                    {"2130837970", ".doc", ".docx", ".wps"},
                    {"2130837972", ".html", ".htm"},
                    {"2130837973", ".jpg", ".png", ".jpeg", ".bmp", ".gif", ".tiff", ".tif", ".png"},
                    {"2130837974", ".mp3", ".amr", ".ape", ".flac", ".wav", ".aac", ".wma", ".m4a"},
                    {"2130837975", ".pdf"},
                    {"2130837976", ".ppt", ".pptx", ".dps"},
                    {"2130837977", ".txt"},
                    {"2130837979", ".vcf"},
                    {"2130837980", ".mp4", ".mkv", ".avi", ".wmv", ".mpg", ".flv", ".rmvb", ".mpeg", ".mov", ".rm", ".3gp"},
                    {"2130837981", ".vsd"},
                    {"2130837982", ".xls", ".xlsx", ".et"},
                    {"2130837983", ".zip", ".rar", ".7z"},
            };
            for (int i = 0; i < iconList.length; i++)
            {
                // The first string of each row is parsed into the id stored for every suffix that
                // follows it in that row.
                int resId = Integer.parseInt(iconList[i][0]);
                for (int j = 1; j < iconList[i].length; j++)
                {
                    iconTable.put(iconList[i][j], resId);
                }
            }
        }
    }

    private static int getIconForName(String name)
    {
        initIconTable();
        // The unknown icon is kept for a null or empty name and for any suffix the table lacks.
        Integer resId = R.drawable.icon_small_unknow;
        if (!TextUtils.isEmpty(name))
        {
            String[] fullName = FileUtils.splitExtension(name);
            // Lower-casing lets "Photo.JPG" find ".jpg", provided splitExtension returns the
            // suffix with the leading dot that the table keys carry.
            String suffix = fullName[1].toLowerCase();
            resId = iconTable.get(suffix);
            if (resId == null)
            {
                resId = R.drawable.icon_small_unknow;
            }
        }
        return resId;
    }

    public boolean isImageFile()
    {
        boolean result = false;
        String[] pics = {".jpg", ".png", ".jpeg", ".bmp", "gif"};
        for (int i = 0; i < pics.length; i++)
        {
            // A case-insensitive suffix test on the local path that stops at the first match.
            if (this.localPath.toLowerCase().endsWith(pics[i]))
            {
                result = true;
                break;
            }
        }
        return result;
    }
}
