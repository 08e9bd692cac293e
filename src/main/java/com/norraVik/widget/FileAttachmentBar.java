/*
 * Drives a footer of up to eight action rows for a file. Each show method turns the file's state
 * into an ordered list of action tags and hands it to applyState. applyState skips a state equal
 * to the current one, shows the first count rows, labels each row from labelIds by its tag and
 * stores the tag on the row. The shared click listener reads that tag to learn the chosen action.
 * showWebFileItem may then replace one row's label with text that includes the file name.
 */
package com.norraVik.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objmgr.list.WebFileListFG;

import java.util.LinkedList;

/**
 * 文件处理栏
 */
public class FileAttachmentBar {

    /**
     * The label of each row tag: 0/3 download, 2 pause, 4 open, 7 pause sending, 9/12 continue
     * or resend, 10 cancel sending, 13 send, 14/20 open, 16 forward, 17 remove, 18 delete, 25
     * more. Tags without a row keep 0.
     */
    private static final int[] labelIds = {
            R.string.web_file_btn_download, 0, R.string.web_file_btn_pause, R.string.web_file_btn_download_again,
            R.string.web_file_btn_open, 0, 0, R.string.web_file_btn_pause_send, 0, R.string.continue_send,
            R.string.cancel_send, 0, R.string.resend, R.string.web_file_btn_send, R.string.web_file_btn_open, 0,
            R.string.transmit, R.string.remove, R.string.delete, 0, R.string.web_file_btn_open, 0, 0, 0, 0,
            R.string.more
    };

    private BaseActivity activity = null;
    /**
     * The last state requested; it is used only to skip redraws that would change nothing.
     */
    private FileState currentState = null;

    private LinearLayout footerLayout = null;
    /**
     * Fixed at eight rows, so at most eight actions can show; each show method cuts extra tags off
     * with its min.
     */
    private FileRow[] fileRows = null;

    /**
     * 构造函数
     *
     * @param root 文件处理栏所在的布局
     */
    public FileAttachmentBar(View root, BaseActivity act)
    {
        this.activity = act;

        this.footerLayout = (LinearLayout) root.findViewById(R.id.ll_foot);

        this.fileRows = new FileRow[8];
        this.fileRows[0] = new FileRow(root, R.id.rl_file_1, R.id.tv_file_1, R.id.iv_file_1);
        this.fileRows[1] = new FileRow(root, R.id.rl_file_2, R.id.tv_file_2, R.id.iv_file_2);
        this.fileRows[2] = new FileRow(root, R.id.rl_file_3, R.id.tv_file_3, R.id.iv_file_3);
        this.fileRows[3] = new FileRow(root, R.id.rl_file_4, R.id.tv_file_4, R.id.iv_file_4);
        this.fileRows[4] = new FileRow(root, R.id.rl_file_5, R.id.tv_file_5, R.id.iv_file_5);
        this.fileRows[5] = new FileRow(root, R.id.rl_file_6, R.id.tv_file_6, R.id.iv_file_6);
        this.fileRows[6] = new FileRow(root, R.id.rl_file_7, R.id.tv_file_7, R.id.iv_file_7);
        this.fileRows[7] = new FileRow(root, R.id.rl_file_8, R.id.tv_file_8, R.id.iv_file_8);

        // The initial hidden state only hides the footer, and the first real call then differs
        // from it and redraws.
        this.applyState(new FileState(false, 0, new int[] {0,0,0,0,0}));
    }

    /**
     * 设置点击监听器，点击时通过tag获取选项
     */
    public void setRowClickListener(View.OnClickListener onClickListener)
    {
        // One listener serves all rows; it should read the clicked container's tag, an Integer
        // action id, to tell which action was picked.
        for (int i = 0; i < this.fileRows.length; i++) {

            this.fileRows[i].setClickListener(onClickListener);
        }
    }

    /**
     * 按tag设置对应行的文字
     */
    private void setRowTextByTag(int tag, String text)
    {
        // 查找对应的FileRow
        FileRow targetFileRow = null;
        for (int i = 0; i < this.fileRows.length; i++) {

            // Takes the first row whose container tag equals the id and skips rows that have never
            // been tagged.
            if (this.fileRows[i].getRowTag() != null && this.fileRows[i].getRowTag().intValue() == tag) {
                targetFileRow = this.fileRows[i];
                break;
            }
        }

        // 设置内容区域
        if (targetFileRow != null) {
            targetFileRow.setLabelText(text);
        }
    }

    private void applyState(FileState state)
    {
        if (state == null) {
            return;
        }

        boolean hasChange = true;
        // isSameAs compares visibility, count and the full ids arrays, including their lengths and
        // the padding slot.
        if (this.currentState != null && this.currentState.isSameAs(state)) {
            hasChange = false;
        }

        // 同步
        this.currentState = state;

        if (!hasChange) {

            return;
        }

        // The footer shows only for a visible state with at least one action; a visible state with
        // count 0 hides it yet still runs the row loop below.
        this.footerLayout.setVisibility(state.visible && state.count != 0 ? View.VISIBLE : View.GONE);
        if (!state.visible) {

            // A hidden state leaves the rows, labels and tags as they were.
            return;
        }

        // 重置
        for (int i = 0; i < this.fileRows.length; i++) {

            this.fileRows[i].setContainerVisibility(i < state.count ? View.VISIBLE 	: View.GONE);
            // The icon shows on every visible row except the last: with count 3, rows 0 and 1 show
            // it and row 2 does not.
            this.fileRows[i].setIconVisibility(i < (state.count - 1) ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < state.count; i++) {

            // Each id must be an index into labelIds, from 0 to 25, or this throws
            // ArrayIndexOutOfBoundsException.
            this.fileRows[i].setLabelRes(FileAttachmentBar.labelIds[state.ids[i]]);
            this.fileRows[i].setRowTag(state.ids[i]);
        }
    }

    public void showFileNotice (String groupName)
    {
        boolean visible = true ;
        LinkedList<Integer> ids = new LinkedList<Integer>();
        // A null or empty group name hides the footer.
        if(groupName == null || groupName.equals("")) {
            visible = false;
        }
        if(!visible) {
            this.applyState(new FileState(false, 0, new int[] {0,0,0,0}));
            return;
        }else {
            // Two rows in this order, open (14) then send (13), which gives ids {14, 13, 0}.
            ids.add(14);
            ids.add(13);
            int count = this.fileRows.length > ids.size() ? ids.size() : this.fileRows.length;
            // The array is one slot longer than count, so it ends with an unused 0; every show
            // method pads the same way, which keeps lengths equal for isSameAs.
            int[] idsInt = new int[count + 1];
            for (int i = 0; i < count; i++) {

                idsInt[i] = ids.get(i);
            }
            this.applyState(new FileState(visible, count, idsInt));
        }
    }

    public void showWebAttachment(WebAttachment webAttachment)
    {
        // A null attachment leaves the bar unchanged.
        if(null != webAttachment) {
            LinkedList<Integer> ids = new LinkedList<Integer>();
            boolean visible = false;
            int action = webAttachment.getState();

            // State 0, 3 or 4 offers download, state 2 offers pause and state 1 offers open. At
            // most one of these matches, so count is 0 or 1, and any other state gives count 0,
            // which hides the footer.
            visible = (action == 0
                    || action == 3
                    || action == 4) ? true : false;
            if (visible) {
                ids.add(0);
            }

            visible = (action == 2) ? true : false;
            if (visible) {
                ids.add(2);
            }

            visible = (action == 1) ? true : false;
            if (visible) {
                ids.add(20);
            }

            int count = this.fileRows.length > ids.size() ?
                    ids.size() : this.fileRows.length;
            int[] idsInt = new int[count + 1];
            for (int i = 0; i < count; i++) {

                idsInt[i] = ids.get(i);
            }

            this.applyState(new FileState(true, count, idsInt));
        }
    }

    public void showWebFileItem(WebFileListFG.WebFileItem webfile)
    {
        if (null == webfile) {

            return;
        }

        // Read as they stand: role comes from getShareDays, action from getCount and spermit from
        // getShareLevel.
        int role = webfile.getShareDays();
        int action = webfile.getCount();
        int spermit = webfile.getShareLevel();

        LinkedList<Integer> ids = new LinkedList<Integer>();

        boolean visible = false;

        // The bar shows only when action is not 5 and role is not 3, and role is 1 or 5, or role
        // is 0 with spermit of at least 0.
        if(action != 5 && role != 3 &&
                (role == 1 || role == 5 || (role == 0 && spermit >=0 ))){
            visible = true ;
        }

        if (!visible) {
            this.applyState(new FileState(false, 0, new int[] {0,0,0,0}));

            return;
        }

        // Each check below appends one tag when action matches, so their order is the row order.
        // Action 0 gives tags 0, 16, 25 (download, forward, more), action 7 gives 9, 10, and
        // action 13 gives 17, 18.
        visible = (action == 0 || action == 4) ? true : false;
        if (visible) {

            ids.add(0);
        }

        visible = (action == 2) ? true : false;
        if (visible) {

            ids.add(2);
        }

        visible = (action == 3) ? true : false;
        if (visible) {

            ids.add(3);
        }
        visible = (action == 6) ? true : false;
        if (visible) {

            ids.add(7);
        }
        visible = (action == 7) ? true : false;
        if (visible) {

            ids.add(9);
        }

        visible = (action == 9) ? true : false;
        if (visible) {

            ids.add(12);
        }

        visible = (action == 7
                || action == 9
                || action == 6
                || action == 10
        ) ? true : false;
        if (visible) {

            ids.add(10);
        }

        visible = (action == 1 || action == 8) ? true : false;
        if (visible) {

            ids.add(4);
        }

        visible = (action == 1
                || action == 2
                || action == 3
                || action == 0
                || action == 4
                || action == 8
        ) ? true : false;
        if (visible) {

            ids.add(16);
        }

        visible = (action == 13) ? true : false;
        if (visible) {

            ids.add(17);
        }

        visible = (action == 12 || action == 13) ? true : false;
        if (visible) {

            ids.add(18);
        }

        visible = (action == 1
                || action == 2
                || action == 3
                || action == 0
                || action == 4
                || action == 8
        ) ? true : false;
        if (visible) {

            ids.add(25);
        }

        // 拷贝到处理栏的item

        int count = this.fileRows.length > ids.size() ? ids.size() : this.fileRows.length;
        int[] idsInt = new int[count + 1];
        for (int i = 0; i < count; i++) {

            idsInt[i] = ids.get(i);
        }

        this.applyState(new FileState(true, count, idsInt));

        // Must run after applyState, which resets each label from labelIds. For action 0, the row
        // tagged 0 becomes the download text followed by the file name in parentheses; action 4
        // reuses tag 0 with the continue-download text.
        switch (action) {
            case 0:
                this.setRowTextByTag(0, this.activity.getString(R.string.web_file_btn_download) + "(" + webfile.getFileName() + ")");
                break;
            case 3:
                this.setRowTextByTag(3, this.activity.getString(R.string.web_file_btn_download_again) + "(" + webfile.getFileName() + ")");
                break;
            case 4:
                this.setRowTextByTag(0, this.activity.getString(R.string.web_file_btn_continue_download));
                break;
            default:

                break;
        }
    }

    /**
     * Holds the container, label and icon views of one footer row.
     */
    static class FileRow {

        private RelativeLayout container = null;
        private TextView label = null;
        private View icon = null;

        /**
         * 构造函数
         */
        FileRow(View view, int containerId, int labelId, int iconId)
        {
            this.container =  (RelativeLayout) view.findViewById(containerId);
            this.label = (TextView) view.findViewById(labelId);
            this.icon = view.findViewById(iconId);
        }

        /**
         * 设置label显示内容
         */
        void setLabelRes(int labelRes)
        {
            this.label.setText(labelRes);
        }

        void setLabelText(String text)
        {
            this.label.setText(text);
        }

        void setRowTag(int tagId)
        {
            // The tag is set on both the container and the label, but getRowTag reads only the
            // container's.
            this.container.setTag(Integer.valueOf(tagId));
            this.label.setTag(Integer.valueOf(tagId));
        }

        Integer getRowTag()
        {
            // Returns null for an untagged row or for a tag that is not an Integer.
            return this.container.getTag() == null || !(this.container.getTag() instanceof Integer) ?
                    null : (Integer)this.container.getTag();
        }

        void setClickListener(View.OnClickListener onClickListener)
        {
            this.container.setOnClickListener(onClickListener);
        }

        void setContainerVisibility(int visibility)
        {
            this.container.setVisibility(visibility);
        }

        void setIconVisibility(int visibility)
        {
            this.icon.setVisibility(visibility);
        }
    }

    /**
     * A requested footer layout: whether it is visible, how many rows show and the tag id for each
     * row.
     */
    private class FileState {

        boolean visible = false;
        int count = 0;
        int[] ids = null;

        FileState(boolean visible, int count, int[] ids)
        {
            this.visible = visible;
            this.count = count;
            this.ids = ids;
        }

        boolean isSameAs(FileState another)
        {
            boolean isSame = true;
            // Two states whose ids are both null count as the same; a null and a non-null one do
            // not.
            if (another == null) {
                isSame = false;
            }
            else if (this.visible != another.visible || this.count != another.count
                    || (this.ids == null && another.ids != null)
                    || (this.ids != null && another.ids == null)) {
                isSame = false;
            }
            else if (this.ids == null && another.ids == null) {
                isSame = true;
            }
            else if (this.ids.length != another.ids.length) {
                isSame = false;
            }
            else {
                for (int i = 0; i < this.ids.length; i++) {

                    if (this.ids[i] != another.ids[i]) {

                        isSame = false;
                        break;
                    }
                }
            }

            return isSame;
        }
    }
}
