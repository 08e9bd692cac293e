/*
 * Builds and immediately shows a choice dialog for a shared large-file link identified by a
 * message id. The constructor fetches (or creates) the file's record from the app's web file list.
 * buildItems then fills items from the record's count, its status compared with the logged-in
 * account's index, and the hash type parsed from its share key. The labels go to a CommonDialog
 * whose index callback calls onItemSelected, which passes the message id to the web file list or
 * to another screen. buildItems must run before the builder reads items.
 */
package com.norraVik.widget.menu.optionmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.widget.menu.OptionSelectListener;
import com.norraVik.widget.menu.TwoOptionMenu;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 群、组的大文件链接，点击后弹出该菜单
 */
public class SharedFileOptionMenu extends BaseOptionMenu {

    // -----与labels对应的数组的序号---------
    final private int item_reSave = 0;			// 重存
    /**
     * Each key is stored with its label by items.append, and onItemSelected compares the dialog's
     * reported index against these keys. They are final and set from constants, so they can be
     * used as switch case labels.
     */
    final private int item_checkDownloaded = 1;	// 查看已下载
    final private int item_saveSharedFile = 2;
    final private int item_drawback = 3;	// 撤回该文件

    // ------------------------------------

    private WebFileListFG fileManager = null;

    private int messageId = -1;	// 文件ID也就是消息ID
    /**
     * Read only once, at construction, so the entries reflect the file's state when the menu was
     * opened, not later changes.
     */
    private WebFileListFG.WebFileItem fileInfo = null;


    private SharedFileOptionMenu(BaseActivity act, int msgId) {

        super(act);
        messageId = msgId;

        fileManager = act.getMainApp().getWebFileListFG();
        // Must be fetched before buildItems, which reads fileInfo throughout.
        fileInfo = fileManager.getOrCreateFileItem(msgId);

        buildItems();


        // The dialog is shown as part of construction, so newInstance both creates and displays
        // the menu.
        dialog = new CommonDialog.CommonDialogBuilder(act)
                .setGravity(2)
                .setItemLabels(items)
                .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int index) {
                        onItemSelected(index);
                    }
                })
                .show();
    }


    public static SharedFileOptionMenu newInstance(BaseActivity act, int msgId){
        return new SharedFileOptionMenu(act, msgId);
    }


    /**
     * 处理点击事件
     * @param itemIndex 操作项序号
     */
    @Override
    protected void onItemSelected(int itemIndex) {
        // Each case hands messageId, not fileInfo, to the web file list, so the action works on
        // the file's current record rather than the snapshot used to build the entries.
        switch(itemIndex){
            // 重存
            case item_reSave:
            {
                // 直接保存到网盘
                fileManager.requestSaveToWebDisk(activity, messageId);
            }
            break;
            // 查看下载文件
            case item_checkDownloaded: {
                // The download directory from the path manager's "U_DOWNLOAD" entry is passed
                // twice to the file selector, on either side of the title.
                String path = activity.getMainApp().getPathManager().getPath("U_DOWNLOAD");
                String title = activity.getStringRes(R.string.downloaded_file);
                ActivitySwitcher.openFileSelect(activity,
                        1, 2,
                        path, title, path);
            }
            break;
            // 保存到群、讨论组
            case item_saveSharedFile:
            {
                fileManager.showSaveMenu(activity, messageId, -1);
            }
            break;
            // 撤回该文件
            case item_drawback: {
                // 消息提示框
                TwoOptionMenu.create(activity,
                        activity.getStringRes(R.string.whether_to_drawback_this_file),
                        activity.getStringRes(R.string.confirm),
                        activity.getStringRes(R.string.cancel),
                        new OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int idx) {
                                // Index 0 is the first option, labelled confirm; choosing cancel
                                // leaves the file unchanged.
                                if(idx == 0) {
                                    fileManager.requestSetShareTime(activity, messageId, 3, -1);
                                }
                            }
                        });
            }
            break;
        }
    }


    /**
     * 根据当前的状态来创建恰当的操作项
     */
    @Override
    protected void buildItems() {
        // count is the only file state used for the save and recall entries. For example, count 5
        // matches none of the lists below, so items stays empty.
        int count = fileInfo.getCount();

        // With no enterprise data, mid stays -1, and the ownership checks below compare the file's
        // status against -1.
        int mid = -1;
        if (activity.getMainApp().getEnterpriseData() != null) {
            mid = activity.getMainApp().getEnterpriseData().getIndex();// 当前登录账号的id
        }

        // 文件所属会话的类型
        int hashType = BaseChatObject.parseHashType(fileInfo.getShareKey());

        if (activity.getMainApp().getEnterpriseData() == null){}

        // 保存到网盘
        boolean l_save_web_disk =
                count == 1
                || count == 2
                || count == 3
                || count == 0
                || count == 4
                || count == 8;
        // Counts 0, 1, 2, 3, 4 and 8 each add this entry. For example, count 1 yields save and
        // view-downloaded, plus recall when status equals mid.
        if (l_save_web_disk) {
            items.append(item_reSave, activity.getStringRes(R.string.save_to_wangpan));
        }


        // 查看已下载文件
        if (count == 1) {
            // Only count 1 offers viewing the downloaded files.
            items.append(item_checkDownloaded, activity.getStringRes(R.string.check_downloaded_file));
        }

        // 设置分享时间
        boolean l_save_shared_fg =
                count == 1
                || count == 2
                || count == 3
                || count == 0
                || count == 4
                || count == 8;
        // Requires the same counts, plus ownership (status equals mid) and a parsed hash type of 1
        // or 3. Selecting it calls showSaveMenu with -1.
        if (l_save_shared_fg && fileInfo.getStatus() == mid && (hashType == 3 || hashType == 1)) {
            items.append(item_saveSharedFile, activity.getStringRes(R.string.set_sharing_time));
        }

        // 撤回
        boolean l_drawback =
                count == 1
                || count == 2
                || count == 3
                || count == 0
                || count == 4
                || count == 8;
        // Recall needs only the count list and ownership; the hash type is not checked here.
        if (l_drawback && fileInfo.getStatus() == mid) {
            items.append(item_drawback, activity.getStringRes(R.string.recall));
        }


    }
}
