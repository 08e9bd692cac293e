/*
 * Detail page for a netdisk file that shows its name, icon, size and upload time, with a progress
 * panel used here only for red status text. attachActivity sets the activity and the file sync
 * manager, and newInstance then calls createView, so onCreateView runs with both in place.
 * setFileId must supply a real id before refreshContent shows anything. onShow may request a fresh
 * child list, then always calls refreshContent.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskDetailActivity;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.viewData.FileItemData;

public class NetdiskDetailDefaultView extends NetdiskDetailViewBase {
    private NetdiskDetailActivity detailActivity = null;
    private NetdiskFileListFG fileData = null;
    /**
     * "-1" means no file chosen yet; refreshContent does nothing while it holds this value.
     */
    private String fileId = "-1";

    private NetdiskDetailDefaultView.ProgressPanel progressPanel = null;
    private View hintLayout = null;
    private ImageView iconView = null;
    private TextView nameText = null;
    private TextView sizeText = null;
    private TextView timeText = null;

    public NetdiskDetailDefaultView() {
        super();
        setLayoutResId(R.layout.netdisk_detail_page_default);
    }

    public static NetdiskDetailDefaultView newInstance(BaseActivity activity)
    {
        NetdiskDetailDefaultView view = new NetdiskDetailDefaultView();
        view.attachActivity(activity);
        view.createView();

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.detailActivity = (NetdiskDetailActivity) activity;
        this.fileData = this.detailActivity.getMainApp().getFileSyncMgr();
        afterAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Built after super.onCreateView because ProgressPanel looks its views up in rootView.
        this.progressPanel = new ProgressPanel();

        this.hintLayout = this.rootView.findViewById(R.id.rl_hint);
        this.iconView = (ImageView) this.rootView.findViewById(R.id.iv);
        this.nameText = (TextView) this.rootView.findViewById(R.id.tv_name);
        this.sizeText = (TextView) this.rootView.findViewById(R.id.tv_file_size);
        this.timeText = (TextView) this.rootView.findViewById(R.id.tv_file_time);
        return this.rootView;
    }

    @Override
    public void setFileId(String id) {
        this.fileId = id;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The child list is requested again only when the visible-state flag is set, and
        // markInvisible then clears it.
        if (this.isVisibleState()) {

            // 更新列表(重新获取)
            this.fileData.requestChildListRefresh(this.detailActivity, this.fileId, true);
            this.markInvisible();
        }

        refreshContent();
    }

    @Override
    public void refreshContent() {
        if (!"-1".equals(this.fileId)) {
            boolean hintVisibility = true;
            // The status comes from getDayKeys and ownership from getSortOrder; together they pick
            // the panel state below.
            FileItemData data = this.fileData.onMemberDelete(this.fileId);
            int state = data.getDayKeys();
            boolean owner = data.getSortOrder();

            this.nameText.setText(data.getFileName());
            this.iconView.setImageResource(data.getIconResId());
            this.sizeText.setText(data.getDayItemMap());
            this.timeText.setText(TimeUtil.formatMillisTime(data.getDayTextMap(), "yyyy-MM-dd HH:mm") + this.detailActivity.getStringRes(R.string.upload));
            // Checks run in this order: owner with isRunnable hides the panel; owner without it
            // shows red file_is_inexist text; otherwise a true result from setPinned(true) hides
            // it; otherwise status 3 shows red download-failure text, any status other than 1
            // hides it, and status 1 leaves the panel as it was.
            if (owner && data.isRunnable()) {
                this.progressPanel.hide();
            } else if (owner && !data.isRunnable()) {
                this.progressPanel.show(true, this.detailActivity.getStringRes(R.string.file_is_inexist));
            } else if (data.setPinned(true)) {
                this.progressPanel.hide();
            } else if (state != 1) {
                if (state == 3) {
                    this.progressPanel.show(true, this.detailActivity.getStringRes(R.string.net_down_download_fail));
                } else {
                    this.progressPanel.hide();
                }
            }

            // The hint shows when the owner case is runnable or the status is not 1;
            // hintVisibility true hides it, so with status 1 it stays hidden unless the file is
            // the owner's and runnable.
            if ((owner && data.isRunnable()) || state != 1) {
                hintVisibility = false;
            }

            this.hintLayout.setVisibility(hintVisibility ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public String getUrl() {
        return null;
    }

    private class ProgressPanel {
        private View progressLayout = null;
        private ProgressBar progressBar = null;
        private TextView progressText = null;

        ProgressPanel() {
            this.progressLayout = NetdiskDetailDefaultView.this.rootView.findViewById(R.id.rl_progress);
            this.progressBar = (ProgressBar) NetdiskDetailDefaultView.this.rootView.findViewById(R.id.progress);
            this.progressText = (TextView) NetdiskDetailDefaultView.this.rootView.findViewById(R.id.tv_progress);
        }

        void hide() {
            this.progressLayout.setVisibility(View.GONE);
        }

        /**
         * Always hides the progress bar and shows the text; hintText true colours it red, false
         * gray.
         */
        void show(boolean hintText, String text) {
            this.progressLayout.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.INVISIBLE);
            this.progressText.setVisibility(View.VISIBLE);
            this.progressText.setTextColor(NetdiskDetailDefaultView.this.detailActivity.getColorRes(hintText ? R.color.red : R.color.gray));
            this.progressText.setText(text);
        }
    }
}
