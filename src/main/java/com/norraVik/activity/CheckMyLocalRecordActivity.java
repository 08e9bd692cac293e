/*
 * Shows the local record screen. onCreate installs a CheckMyLocalRecordView under the local-record
 * title and keeps the screen on switch-out; back turns release on and switches to the last
 * activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.CheckMyLocalRecordView;

public class CheckMyLocalRecordActivity extends BaseActivityWithToolBar {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(CheckMyLocalRecordActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);
    // The view is created inline and is not kept in a field.
    this.showContentView(CheckMyLocalRecordView.newInstance(this));
    setTitle(R.string.local_record);
  }

  @Override
  public boolean hasHeadMenu() {
    return false;
  }

  @Override
  public void setupHeadMenuButtons() {
  }

  @Override
  public void backAndRelease() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
  }

  @Override
  protected void initViews() {
  }
}
