/*
 * Shows the account and security screen. onCreate installs an AccountAndSecurityView with its
 * title and keeps the screen on switch-out; backAndRelease turns release on, switches to the last
 * activity and then calls onBackPressed.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.AccountAndSecurityView;

public class AccountAndSecurityActivity extends BaseActivityWithToolBar {
  private AccountAndSecurityView accountView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // isActivityOf runs before super.onCreate, the same order the sibling screens that call it
    // keep.
    isActivityOf(AccountAndSecurityActivity.class);
    super.onCreate(savedInstanceState);
    setReleaseOnSwitchOut(false);
    accountView = AccountAndSecurityView.newInstance(this);
    showContentView(accountView);
    setTitle(R.string.account_management);
  }

  @Override
  public boolean hasHeadMenu() {
    return false;
  }

  @Override
  public void setupHeadMenuButtons() {

  }

  @Override
  protected void initViews() {

  }

  @Override
  public void backAndRelease() {
    setReleaseOnSwitchOut(true);
    switchToLastActivity();
    onBackPressed();
  }

  @Override
  protected void onBaseStop() {

  }
}
