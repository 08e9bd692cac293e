/*
 * Hosts the telephone-code picker under a search toolbar. onCreate shows a SelectTelephoneCodeView
 * titled with the telephone-code string, and initContent puts the search icon in menu slot 0.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.SelectTelephoneCodeView;

public class SelectTelephoneCodeActivity extends BaseActivityWithSearchToolbar {
    @Override
    protected void initViews() {

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(SelectTelephoneCodeActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        SelectTelephoneCodeView selectTelephoneCodeView = SelectTelephoneCodeView.create(this);
        this.showContentView(selectTelephoneCodeView);
        this.setTitle(R.string.telephone_code);
    }

    @Override
    public void initContent() {
        optionsMenuHelper.setMenuItem(0,true, R.drawable.btn_search);
    }

    @Override
    public void backAndRelease() {
        // Release stays off while the picker is open and is switched on only here, so the screen
        // is freed once the user returns to the previous activity.
        setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }
}
