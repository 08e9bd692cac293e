/*
 * Shows a code or password entry page whose layout and title both depend on the integer extra
 * "input_code_mode". The mode reaches the view's createPage before the view is displayed.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SetCodeView;

public class SetCodeActivity extends BaseActivityWithToolBar {
    private SetCodeView codeView = null;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        this.isActivityOf(SetCodeActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.codeView = SetCodeView.create(this);

        // Mode 0 titles the page as password setup, 1 as code change and 2 as password input. Any
        // other value still builds the page with that mode but sets no title. When extras exist
        // but lack the key, getInt returns 0, so the page behaves as mode 0.
        int mMode = getIntent().getExtras().getInt("input_code_mode");
        codeView.createPage(mMode);
        this.showContentView(this.codeView);
        if(mMode == 0 ){
            this.setTitle(R.string.setting_password);
        }else if(mMode == 1){
            this.setTitle(R.string.change_code);
        }else if(mMode == 2){
            this.setTitle(R.string.input_password);
        }
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {

    }

    @Override
    protected void onBaseStop() {

    }

    @Override
    public void backAndRelease(){
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }

}
