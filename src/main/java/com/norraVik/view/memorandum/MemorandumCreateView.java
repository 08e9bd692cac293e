/*
 * Builds the screen for writing a new memo around a draft MemorandumData with id -1 and priority
 * 1. The content field and the priority and reminder rows get listener objects that are given this
 * view. submit() copies the draft's content, priority and reminder flag into slot 0 of a
 * MemorandumPM, adding the reminder time only when the flag is set, and hands it to
 * MemorandumCreateActivity.submitMemo. While isCreating is set, further submits only show a toast,
 * and a reused LoadingDialog covers the wait. Messages with id 22 go to MemoActionHandler.
 */
package com.norraVik.view.memorandum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.memorandum.MemorandumCreateActivity;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.MemorandumData;
import com.norraVik.widget.LoadingDialog;

public class MemorandumCreateView extends BaseView {
    /**
     * Typed copy of the attached activity, used for toasts, string lookup, closing the soft
     * keyboard, saving on exit and submitting.
     */
    MemorandumCreateActivity activity = null;
    /**
     * The draft is created anew only in attachActivity, and submit() reads everything it sends
     * from it.
     */
    MemorandumData memoData = null;

    RelativeLayout priorityLayout = null;
    ImageView priorityIcon = null;

    RelativeLayout remindLayout = null;
    TextView remindTimeText = null;

    EditText contentEdit = null;

    String[] pendingLabels = null;
    /**
     * Becomes true on the first submit that passes the empty-content check. While it stays true,
     * submit() shows the creating_memo toast instead of sending.
     */
    boolean isCreating = false;
    private LoadingDialog loadingDialog = null;

    public MemorandumCreateView() {
        setLayout(R.layout.act_memo_create);
    }

    public static MemorandumCreateView create(BaseActivity activity) {
        MemorandumCreateView view = new MemorandumCreateView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The identity check keeps a repeated attach of the same activity from replacing the draft
        // and losing what was typed.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (MemorandumCreateActivity) activity;
            this.memoData = new MemorandumData(-1);
            // Priority 1 falls into the default branch of the detail view's priority switch, so a
            // new memo shows the low icon there.
            this.memoData.setPriority(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass sets rootView, which every findViewById below reads, so this call must
        // come first.
        super.onCreateView(inflater, container, savedInstanceState);

        priorityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_memo_priority);
        priorityIcon = (ImageView) rootView.findViewById(R.id.iv_memo_priority);
        remindLayout = (RelativeLayout) rootView.findViewById(R.id.rl_memo_remind);
        remindTimeText = (TextView) rootView.findViewById(R.id.tv_memo_remind_time);
        contentEdit = (EditText) rootView.findViewById(R.id.et_memo_content);

        // Listeners are bound only after all the views are looked up, because bindListeners
        // dereferences contentEdit and both rows.
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        contentEdit.addTextChangedListener(new MemoContentWatcher(this));

        // One listener instance is shared by the priority and reminder rows.
        MemoToggleClickListener listener = new MemoToggleClickListener(this);

        priorityLayout.setOnClickListener(listener);
        remindLayout.setOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled actions close the keyboard on contentEdit first. Home saves and exits, and
        // item_first submits. Returning true marks every item as handled, unknown ids included.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.closeSoftInput(contentEdit);
                activity.saveAndExit();
                break;
            case R.id.item_first:
                activity.closeSoftInput(contentEdit);
                submit();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onShow() {
    }

    private void submit() {
        // TextUtils.isEmpty is true for null and "", so a missing draft text stops here before
        // isCreating or the loading dialog are touched.
        if (TextUtils.isEmpty(memoData.getContent())) {
            activity.showToast(activity.getStringRes(R.string.content_is_null));
            return;
        }
        if (isCreating) {
            activity.showToast(activity.getString(R.string.creating_memo));
        } else {
            isCreating = true;
            showLoading(true);
            // Only index 0 of the PM is filled, so each request carries exactly one memo.
            MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_INFO);
            pm.setContents(0, memoData.getContent());
            pm.setPrio(0, memoData.getPriority());
            pm.setRemindMe(0, memoData.isRemindMe());
            // When no reminder is set, the PM's reminder time is left as it was.
            if (memoData.isRemindMe()) {
                pm.setRemindTime(0, memoData.getRemindTime());
            }
            activity.submitMemo(pm);
        }
    }

    @Override
    protected void registerMessageHandler() {
        addHandler(22, new MemoActionHandler(this));
    }
    
    public void showLoading(boolean show) {
        if (show) {
            // The dialog is created once and reused on later calls.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            // The isShowing check keeps a second call from restarting a dialog that is already up,
            // together with its 10000 argument and LoadingTimeoutCallback.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show(activity.getStringRes(R.string.company_contacts_loading), 10000, new LoadingTimeoutCallback(this));
            }
        } else {
            // Hiding does nothing when no dialog was ever created.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
