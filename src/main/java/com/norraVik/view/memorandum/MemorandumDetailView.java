/*
 * Shows one stored memo, taken from MemorandumManager's selected entry when the activity is
 * attached. A progress bar stays visible until fillMemo finds that memo's id in a MemorandumPM
 * result. fillMemo then copies content, urls, spans and reminder fields in, rebuilds the text with
 * MemoContentBuilder, and refreshes the priority icon and reminder label. A Timer runs RefreshTask
 * every 30 seconds, and handler is a RefreshHandler on the main looper. Message id 22 goes to
 * DetailActionHandler. The priority and reminder rows have their own listeners, and showTimePicker
 * edits the reminder time. onDestroy cancels the timer and drops the view and data references.
 */
package com.norraVik.view.memorandum;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.memorandum.MemorandumDetailActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.manager.MemorandumManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.MemoContentBuilder;
import com.norraVik.viewData.MemorandumData;
import com.norraVik.widget.DateTimePicker.DateTimePicker;
import com.norraVik.widget.menu.PopupMenu;

import java.util.Timer;
import java.util.TimerTask;

public class MemorandumDetailView extends BaseView {
    MemorandumDetailActivity activity = null;
    /**
     * Set only when the manager's selected index is above -1, otherwise it stays null.
     */
    MemorandumData memoData = null;

    private TextView updateTimeText = null;
    TextView contentText = null;

    private RelativeLayout priorityLayout = null;
    private ImageView priorityIcon = null;

    private RelativeLayout remindLayout = null;
    private TextView remindTimeText = null;

    ProgressBar progressBar = null;
    Handler handler = null;

    String[] optionLabels = null;
    String[] labels = null;
    private String[] deleteOptions = null;

    /**
     * Each view instance owns one Timer and one task. A TimerTask can be scheduled once, and a
     * cancelled Timer cannot take new work, so onCreateView must not run a second time on the same
     * instance.
     */
    Timer refreshTimer = new Timer();
    TimerTask refreshTask = new RefreshTask(this);

    public MemorandumDetailView() {
        setLayout(R.layout.memorandum_detail_layout);
    }

    public static MemorandumDetailView create(BaseActivity activity) {
        MemorandumDetailView view = new MemorandumDetailView();
        view.attachActivity(activity);
        return view;
    }


    @Override
    public void attachActivity(BaseActivity activity) {
        // memoData is read from the manager only on the first attach of a given activity, so a
        // repeated attach keeps the current data.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (MemorandumDetailActivity) activity;
            MemorandumManager manager = this.activity.getObjMgr().getMemorandumManager();
            if (manager.getSelectedIndex() > -1) {
                this.memoData = manager.getSelectedData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        updateTimeText = (TextView) rootView.findViewById(R.id.memo_update_time);
        contentText = (TextView) rootView.findViewById(R.id.memo_content);

        priorityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_memo_priority);
        priorityIcon = (ImageView) rootView.findViewById(R.id.iv_memo_priority);
        remindLayout = (RelativeLayout) rootView.findViewById(R.id.rl_memo_remind);
        remindTimeText = (TextView) rootView.findViewById(R.id.tv_memo_remind_time);
        contentText.setMovementMethod(LinkMovementUtil.getInstance());
        // Both updates read memoData, so a selected memo must exist by the time the view is
        // created.
        updatePriorityIcon();
        updateRemindText();

        priorityLayout.setOnClickListener(new PriorityClickListener(this));
        remindLayout.setOnClickListener(new RemindClickListener(this));

        progressBar = (ProgressBar) rootView.findViewById(R.id.memo_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // RefreshTask runs on the Timer's own background thread, while handler is bound to the
        // main looper. The 30000 ms first delay means the first refresh comes half a minute after
        // creation, not at once.
        handler = new RefreshHandler(this, activity.getMainLooper());
        // 每 30 秒刷新一次
        refreshTimer.schedule(refreshTask, 30000L, 30000L);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;
            case R.id.item_first: {
                // The one-entry delete label array is built on first use and reused for later
                // popups. DeleteOptionListener receives this view.
                if (deleteOptions == null) {
                    deleteOptions = new String[]{activity.getStringRes(R.string.delete)};
                }
                PopupMenu.show(activity, -1, deleteOptions, new DeleteOptionListener(this));
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Only forces a redraw of the current text and does not reload it. After onDestroy nulls
     * contentText it does nothing.
     */
    public void refreshContent() {
        if (contentText != null) {
            contentText.invalidate();
        }
    }

    @Override
    protected void registerMessageHandler() {
        addHandler(22, new DetailActionHandler(this));
    }

    @Override
    public void onShow() {
        activity.getObjMgr().getEventManager().register(this);
    }

    private void fillMemo(MemorandumPM result) {
        int memoNo = result.getMemoNum();
        // Entries whose id differs from memoData's are skipped, and the first match is applied
        // before the loop breaks. If no id matches, nothing changes and the progress bar stays
        // visible.
        for (int i = 0; i < memoNo; i++) {
            if (memoData.getMemoId() != result.getMemoID(i)) {
                continue;
            }
            progressBar.setVisibility(View.GONE);
            memoData.setContent(result.getContents(i));
            memoData.setUrls(result.getUrls(i));
            memoData.setSpans(result.getSpans(i));
            memoData.setRemindMe(result.getRemindMe(i));
            memoData.setRemindTime(result.getRemindTime(i));
            // The update time shown comes from memoData's own value, because nothing here copies
            // one from the result.
            updateTimeText.setText(TimeUtil.formatTime(memoData.getUpdateTime(), "yyyy-M-d HH:mm"));

            MemoContentBuilder builder = new MemoContentBuilder(this.activity.getObjMgr());
            Logger2.debug("jdoe:", "MemorandumDetailView, GetContent = " + memoData.getContent());
            builder.setContent(memoData.getContent());
            builder.setSpans(memoData.getSpans());
            // The builder's spans replace the ones just copied from the result, so memoData keeps
            // the built form.
            memoData.setSpans(builder.buildSpans());
            contentText.setText(builder.buildText());
            activity.getObjMgr().getEventManager().register(this);
            updatePriorityIcon();
            updateRemindText();
            break;
        }
    }

    final void updatePriorityIcon() {
        // Priority 3 shows the mid icon and 4 or 5 show the high icon. Every other value, such as
        // the create view's default 1, shows the low icon.
        switch (memoData.getPriority()) {
            case 3: {
                priorityIcon.setImageResource(R.drawable.icon_mid);
                break;
            }
            case 4:
            case 5: {
                priorityIcon.setImageResource(R.drawable.icon_high);
                break;
            }
            default:
                priorityIcon.setImageResource(R.drawable.icon_low);
                break;
        }
    }

    /**
     * With the reminder off, the label is cleared.
     */
    final void updateRemindText() {
        boolean remindFlag = memoData.isRemindMe();
        int time = memoData.getRemindTime();
        if (!remindFlag) {
            remindTimeText.setText("");
        } else if (TimeUtil.toDateFields(time)[0] == TimeUtil.toDateFields(TimeUtil.getElapsedSeconds())[0]) {
            remindTimeText.setText(TimeUtil.formatTime(time, "MM/dd HH:mm"));
        } else {
            remindTimeText.setText(TimeUtil.formatTime(time, "yyyy/MM/dd HH:mm"));
        }
    }

    public void showTimePicker() {
        // After onDestroy sets activity to null, this does nothing.
        if (activity != null) {
            // The inherited datePicker is created once and cast back to DateTimePicker on each
            // call. It opens preset to the stored reminder time, and RemindTimeCallback receives
            // this view.
            if (datePicker == null) {
                datePicker = new DateTimePicker(activity);
            }
            ((DateTimePicker) datePicker).setMode(1)
                    .addOption(0, activity.getStringRes(R.string.date_pick_of_less_time))
                    .setValue(memoData.getRemindTime())
                    .setCallback(new RemindTimeCallback(this))
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops future RefreshTask runs, though a run already in progress can still
        // finish.
        refreshTimer.cancel();
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }
        if (contentText != null)
            contentText.setText("");
        if (updateTimeText != null) {
            updateTimeText.setText("");
        }
        if (remindTimeText != null) {
            remindTimeText.setText("");
        }

        // Dropping these references ends the view's hold on widgets, data and the activity. Any
        // later call that reads memoData or the widgets needs its own null check.
        contentText = null;
        updateTimeText = null;
        priorityLayout = null;
        remindLayout = null;
        priorityIcon = null;
        progressBar = null;
        remindTimeText = null;
        optionLabels = null;
        labels = null;
        deleteOptions = null;
        activity = null;
        memoData = null;
        datePicker = null;
    }
}
