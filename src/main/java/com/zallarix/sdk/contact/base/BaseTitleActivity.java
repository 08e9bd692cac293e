/*
 * Puts a subclass's content view below a toolbar inflated from a shared layout, and makes that
 * toolbar the support action bar. Subclasses call setContentLayout or setContentWithToolbar
 * instead of setContentView, and then initActionBar. Before that, getSupportActionBar is null and
 * initActionBar does nothing. The enabled home button then reaches BaseActivity's handler as a
 * back press.
 */
package com.zallarix.sdk.contact.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.sdk.contact.ContactResources.IdRes;
import com.zallarix.sdk.contact.ContactResources.LayoutRes;

public class BaseTitleActivity extends BaseActivity {

    protected RelativeLayout rootLayout;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setContentLayout(int layoutResource) {
        setContentWithToolbar(getLayoutInflater().inflate(layoutResource, null));
    }

    protected void setContentWithToolbar(View contentView) {
        // The toolbar title is blanked, so the action bar shows no default label.
        rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(LayoutRes.sdk_contact_layout_view_toolbar, null);
        toolbar = (Toolbar) rootLayout.findViewById(IdRes.toolbar);
        toolbar.setTitle("");
        //将ToolBar放进Activity的Actionbar中
        setSupportActionBar(toolbar);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the content below the toolbar by its id, filling the remaining space.
        linearLayoutParams.addRule(RelativeLayout.BELOW, toolbar.getId());
        rootLayout.addView(contentView, linearLayoutParams);
        setContentView(rootLayout);
    }

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //添加返回键
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }
}
