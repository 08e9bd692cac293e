/*
 * Shows the add-contacts screen. onCreate installs an AddContactsView with the
 * add-relative-or-friend title and keeps it on switch-out until backAndRelease.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.AddContactsView;

public class AddContactsActivity extends BaseActivityWithToolBar {
  private AddContactsView addContactsView;
  private static final String className = AddContactsActivity.class.getSimpleName();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    isActivityOf(AddContactsActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);
    addContactsView = AddContactsView.newInstance(this);
    showContentView(addContactsView);
    setTitle(R.string.add_relative_friend);
  }

  @Override
  protected void initViews() {

  }

  @Override
  public boolean hasHeadMenu() {
    return false;
  }

  @Override
  public void setupHeadMenuButtons() {

  }

  /**
   * Back turns release on and switches to the last activity; unlike the about screen, it does not
   * call onBackPressed afterwards.
   */
  @Override
  public void backAndRelease() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
  }
}
