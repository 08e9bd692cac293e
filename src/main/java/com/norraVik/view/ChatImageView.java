/*
 * Shows one chat session's images in a sticky-header grid and lets the user pick images to save to
 * the phone or forward. attachActivity must run before onCreateView, as create does, because it
 * sets the activity and the app-wide ChatImageListManager that onCreateView uses to start loading.
 * The manager reports load states through a callback, and scrolling to the end asks it for more.
 * Save results and load ends arrive as dispatcher messages. Select mode lives in the activity's
 * isChoosing flag; every mode change sets that flag, rewrites header item 0, then calls
 * updateSelectionPanel and refreshAdapter in that order.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatImageActivity;
import com.norraVik.adapter.ChatImageGridAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.objects.ChatImage;
import com.norraVik.objmgr.list.ChatImageListManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.stickygridheaders.StickyGridHeadersGridView;

public class ChatImageView extends BaseView {

    /**
     * Set in attachActivity by a cast, so attaching any BaseActivity that is not a
     * ChatImageActivity throws ClassCastException.
     */
    private ChatImageActivity m_activity = null;
    private TextView m_saveButton = null;
    private TextView m_transmitButton = null;
    private RelativeLayout m_connectErrorLayout = null;
    private TextView m_retryButton = null;
    private ProgressBar m_loadingBar = null;
    private LinearLayout m_photoSelectRoot = null;
    private RelativeLayout m_noDataLayout = null;


    /**
     * Taken from the main app, so it outlives this view; it holds the images, the selection, the
     * session id and the loading flags.
     */
    private ChatImageListManager m_imageManager = null;


    /**
     * Created on the first save and set back to null after a result is shown, so the next save
     * builds a new dialog.
     */
    private LoadingDialog m_saveDialog = null;

    private StickyGridHeadersGridView m_gridView = null;
    private ChatImageGridAdapter m_adapter = null;

    private TextView m_tipsText = null;

    public ChatImageView() {
        setLayoutResId(R.layout.chat_img_view);
    }

    public static ChatImageView create(BaseActivity activity) {
        ChatImageView view = new ChatImageView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        m_activity = (ChatImageActivity) activity;
        m_imageManager = m_activity.getMainApp().getChatImageListManager();
        // The session id comes from the intent extra "hash_key" and is later sent with the save,
        // cancel and forward requests.
        m_imageManager.setSessionId(m_activity.getIntent().getStringExtra("hash_key"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_saveButton = (TextView) rootView.findViewById(R.id.tv_save);
        m_transmitButton = (TextView) rootView.findViewById(R.id.tv_transmit);
        m_loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        m_photoSelectRoot = (LinearLayout) rootView.findViewById(R.id.layout_photo_select_root);
        m_tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        m_gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.gv_content);
        m_tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        m_connectErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_connect_error);
        m_retryButton = (TextView) rootView.findViewById(R.id.tv_btn_retry);
        m_noDataLayout = (RelativeLayout) rootView.findViewById(R.id.noDataPageRl);

        ((ImageView) rootView.findViewById(R.id.noDataIv)).setImageResource(R.drawable.ic_no_image);
        ((TextView) rootView.findViewById(R.id.noDataTextTv)).setText(R.string.no_picture);

        m_adapter = new ChatImageGridAdapter(m_activity);
        // Column count is width divided by a 150 dp tile, plus one: a 1080 px screen where 150 dp
        // is 450 px gives 1080 / 450 = 2, plus 1, so 3 columns. Tiles end up narrower than 150 dp.
        int gridWidth = m_activity.getWindowManager().getDefaultDisplay().getWidth();
        int imgWidth = ScreenInfo.dipToPx(150.0F, m_activity);
        m_gridView.setNumColumns(gridWidth / imgWidth + 1);
        m_gridView.setAdapter(m_adapter);
        // Listeners are bound before loadImages so the load-state callback is in place for the
        // first result. The loading bar stays up until a message 7 with sub-command 70 or 71 hides
        // it.
        bindListeners();
        updateSelectionPanel();
        setLoadingVisible(true);
        m_imageManager.loadImages(m_activity);
        return rootView;
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(22, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                // Toasts for added memos appear only while this activity is on top, so a
                // background view stays silent.
                MemorandumPM memo = MemorandumPM.genProcessMsg(msg.getData());
                switch (memo.getSubCMD()) {
                    case MemorandumPM.SUB_ADD_MEMO:
                        if (memo.getResult()&& memo.isCCAddMemo() && m_activity.getMainApp().getActivityTracker().isTopActivity(m_activity)) {
                            m_activity.showMemoAddedToast(memo.getMemoID(0));
                        }
                        break;
                    case MemorandumPM.SUB_JUMP_TO_DETAIL_FIRST: {
                        if (memo.isNeedToast() && m_activity.getMainApp().getActivityTracker().isTopActivity(m_activity)) {
                            int id = memo.getMemoID(0);
                            m_activity.showMemoAddedToast(id);
                        }

                        break;
                    }
                }
            }
        });

        registerListener(7, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                // Sub-command 33 carries how many images were saved; 70 and 71 only hide the
                // loading bar.
                ProcessMsgPacket packet = ProcessMsgPacket.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 33: {
                        int success = packet.getChatImgSuccess();
                        showSaveResult(success);
                        break;
                    }
                    case 70:
                    case 71: {
                        setLoadingVisible(false);
                        break;
                    }
                }
            }
        });
    }

    private void bindListeners() {
        // onToggle redraws the grid when the manager adds or removes an item; the null check
        // covers a call before the adapter exists.
        m_imageManager.putItem("notify_data_list", new JsEventListener() {
            @Override
            public void onEvent(int msgID, int type, String hashKey) {
            }

            @Override
            public void onToggle(boolean isAdd) {
                if (m_adapter != null) {
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
        m_imageManager.setListener(new ChatImageListManager.OnLoadStateListener() {

            @Override
            public void onLoadStateChanged(int state) {
                // Every state first hides the waiting tip shown by loadMore. State 1 shows the
                // connect-error page and a toast, 2 shows the empty page and hides header item 0,
                // and 3 hides both pages and shows item 0. Any other value only hides the tip.
                showWaitingTip(false);
                switch (state) {
                    case 1: {
                        setConnectErrorVisible(true);
                        setNoDataVisible(false);
                        m_activity.showToastRes(R.string.fail_to_connect_net_and_try_again);
                        break;
                    }
                    case 2: {
                        setConnectErrorVisible(false);
                        setNoDataVisible(true);
                        m_activity.getHeadMenu().setItemVisible(0, false);
                        break;
                    }
                    case 3: {
                        setConnectErrorVisible(false);
                        setNoDataVisible(false);
                        m_activity.getHeadMenu().setItemVisible(0, true);
                        break;
                    }
                }
            }
        });

        m_saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelectedImages();
            }
        });
        m_transmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected URLs are read before select mode is left, because
                // updateSelectionPanel clears the selection.
                CCTransmit transmit = TransponderMsgItem.getImageTransmit(
                        m_imageManager.getSessionId(), m_imageManager.getSelectedUrls());
                TransponderMsgItem item = TransponderMsgItem.getTransponderMsgItem(
                        m_activity, transmit);
                ActivitySwitcher.openSelectMember(m_activity, item);
                m_activity.isChoosing = false;
                m_activity.getHeadMenu().setMenuItem(0, false,
                        R.string.chat_imgage_choose);
                updateSelectionPanel();
                refreshAdapter();
            }
        });
        m_gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //如果滑到头了，就加载新的内容进来
                if (totalItemCount > 0
                        && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // scroll callbacks repeat while the user drags; the isLoading and isReachedEnd
                    // checks keep one loadMore in flight and stop requests after the last page.
                    if (!m_imageManager.isLoading() && !m_imageManager.isReachedEnd()) {
                        showWaitingTip(true);
                        m_imageManager.loadMore(ChatImageView.this.m_activity);
                    }
                }
            }
        });
        m_retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error page and restarts a full load, not loadMore.
                setConnectErrorVisible(false);
                setLoadingVisible(true);
                m_imageManager.loadImages(m_activity);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                m_activity.backAndRelease();
                break;
            case R.id.item_first: {
                toggleSelectMode();
                break;
            }
        }
        // Returns true for every item, so even ids not handled here count as consumed.
        return true;
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // Removes the callback from the app-wide manager so it does not reach this view's widgets
        // after destruction.
        m_imageManager.setListener(null);
    }


    public void toggleSelectMode() {
        // Flipping the flag before updateSelectionPanel matters: that method clears the checks
        // only when the flag is already false.
        m_activity.isChoosing = !m_activity.isChoosing;
        m_activity.getHeadMenu().setMenuItem(0, false,
                m_activity.isChoosing ?
                        R.string.cancel :
                        R.string.chat_imgage_choose);
        updateSelectionPanel();
        refreshAdapter();
    }

    /**
     * 保存到手机
     */
    private void saveSelectedImages() {

        // The request goes out on every tap, before the dialog check; the selected URLs are read
        // here, before clearSelected below empties them.
        ProcessMsgPacket packet = ProcessMsgPacket.ofHashkey33(m_imageManager.getSessionId());
        packet.setChatImgUrls(m_imageManager.getSelectedUrls());
        m_activity.sendMessage(packet);

        // When a save dialog is already showing, the request is still sent, but the selection and
        // select mode are left as they are.
        if (m_saveDialog == null || !m_saveDialog.isShowing()) {
            if (m_saveDialog == null) {
                m_saveDialog = new LoadingDialog(m_activity);
            }
            m_saveDialog.show(m_activity.getStringRes(R.string.image_opt_saving), new LoadingDialog.DismissCondition() {
                @Override
                public boolean onCancel() {
                    // Cancelling sends a hashkey-34 packet for the same session and shows a cancel
                    // toast.
                    ProcessMsgPacket packet = ProcessMsgPacket.ofHashkey34(m_imageManager.getSessionId());
                    m_activity.sendMessage(packet);
                    m_activity.showToast(m_activity.getString(R.string.image_opt_saving_cancel));
                    return true;
                }
            });
            m_imageManager.clearSelected();
            m_activity.isChoosing = false;
            m_activity.getHeadMenu().setMenuItem(0, false,
                    R.string.chat_imgage_choose);
            updateSelectionPanel();
            refreshAdapter();
        }
    }

    private void showSaveResult(int num) {
        // A result is shown only while the dialog is up, so a count arriving with no dialog
        // showing gives no toast. With num 5 the toast is the success_save text, then 5, then the
        // image_number text.
        if (m_saveDialog != null && m_saveDialog.isShowing()) {
            m_saveDialog.dismiss();
            m_activity.showToast(m_activity.getString(R.string.success_save) + num + m_activity.getString(R.string.image_number));
            m_saveDialog = null;
        }
    }


    public void updateSelectionPanel() {
        // Leaving select mode unchecks every image and clears the selection, so a later entry
        // starts with none chosen; the buttons are then recomputed.
        m_photoSelectRoot.setVisibility(m_activity.isChoosing ? View.VISIBLE : View.GONE);
        if (!m_activity.isChoosing) {
            for (ChatImage image : m_imageManager.getImages()) {
                image.setCheck(false);
            }
            m_imageManager.clearSelected();
        }
        updateActionButtons();
    }

    public void updateActionButtons() {
        // With 3 selected both buttons are enabled and read as their labels plus "(3)"; with 0
        // they are disabled and show plain labels.
        int num = m_imageManager.getSelectedCount();
        if (num > 0) {
            m_saveButton.setEnabled(true);
            m_transmitButton.setEnabled(true);
            m_saveButton.setText(m_activity.getString(R.string.save_to_phone) + "(" + num + ")");
            m_transmitButton.setText(m_activity.getString(R.string.transmit) + "(" + num + ")");
        } else {
            m_saveButton.setEnabled(false);
            m_transmitButton.setEnabled(false);
            m_saveButton.setText(m_activity.getString(R.string.save_to_phone));
            m_transmitButton.setText(m_activity.getString(R.string.transmit));
        }
    }


    /**
     * 显示或隐藏没数据页面
     */
    private void setNoDataVisible(boolean isVisible) {
        m_noDataLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    private void setConnectErrorVisible(boolean isVisible) {
        m_connectErrorLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    private void setLoadingVisible(boolean isVisible) {
        m_loadingBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示或隐藏加载提示
     */
    private void showWaitingTip(boolean isVisible) {
        // The text is reset on every call, even when the tip is being hidden.
        m_tipsText.setText(m_activity.getString(R.string.wait_until_data_loaded));
        m_tipsText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    /** Leaves select mode: the panel hides and every image is unchecked. */
    public void exitChooseMode() {
        m_activity.isChoosing = false;
        m_activity.getHeadMenu().setMenuItem(0, false,
                R.string.chat_imgage_choose);
        updateSelectionPanel();
        refreshAdapter();
    }

    /** A long press outside select mode enters it. */
    public void onImageLongClick() {
        // Only enters select mode; a long press while choosing does nothing, so it never leaves
        // the mode.
        if (!m_activity.isChoosing) {
            toggleSelectMode();
        }
    }

    public void refreshAdapter() {
        // The null check covers calls that come before onCreateView has built the adapter.
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }
}
