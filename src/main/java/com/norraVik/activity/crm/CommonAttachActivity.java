/*
 * Shows and edits an attachment list under a toolbar with a menu button. onCreate shows the view
 * first, then fills it from the intent's "attach_data" list and "type" index. On leaving,
 * backAndRelease reads the list back from the view and hands it to the app's CRM manager before
 * releasing, so the list is kept beyond this activity.
 */
package com.norraVik.activity.crm;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.view.crm.CommonAttachView;

/**
 * The type Common attach activity.
 */
public class CommonAttachActivity extends BaseActivityWithToolBar {
    /**
     * Created in onCreate and read again in backAndRelease, so both rely on it being set.
     */
    private CommonAttachView attachView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        attachView = CommonAttachView.create(this);

        this.showContentView(attachView);
        this.readIntentExtras();
        this.setTitle(R.string.attach);
    }

    /**
     * Copies the intent extras into the view. "attach_data" gives a null list when absent, and
     * "type" defaults to 0.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        AttachListData attachList = (AttachListData) intent.getSerializableExtra("attach_data");
        int attachTypeIndex = intent.getIntExtra("type", 0);
        attachView.setAttachList(attachTypeIndex, attachList);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        headMenu.setMenuItem(0, true, R.drawable.btn_menu);
        headMenu.setItemVisible(0, true);
    }

    @Override
    public void backAndRelease() {
        // Stored before the switch, while the view still holds the current list.
        this.getMainApp().getCrmManager().setAttachList(attachView.getAttachList());
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }

}
