/*
 * Hosts a member picker set up from the serializable extra under the key "1/". The picker is
 * attached through the selection base class. A search icon is added as the first options item. The
 * picker's data is refreshed on every resume, and back handling is delegated entirely to the
 * picker view.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSelection;
import com.norraVik.serialization.selectMember.SelectMemberItemBase;
import com.norraVik.view.selectObject.SelectMemberView;
import com.norraVik.viewData.ImageViewData;

public class SelectMemberActivity extends BaseActivityWithSelection<ImageViewData> {
    private SelectMemberView memberView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectMemberActivity.class);
        super.onCreate(savedInstanceState);
        // On from the start, so backAndRelease does not need to set it.
        setReleaseOnSwitchOut(true);
        this.memberView = SelectMemberView.newInstance(this, (SelectMemberItemBase) getIntent().getSerializableExtra("1/"));
        // attachView is used here instead of showContentView.
        attachView(this.memberView);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void setSecondTitle(String title) {
        // Second titles are shown as the main title text.
        setTitleText(title);
    }

    @Override
    public void initContent() {
        // Options item 0 shows the search icon.
        this.optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base resume, on the first resume and each later one.
        this.memberView.refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped after the base destroy; later calls that use the view need it to be non-null.
        this.memberView = null;
    }

    @Override
    public void backAndRelease() {
        // The default back action of the picker's configuration.
        this.memberView.handleBackPressed(true);
    }
}
