/*
 * Backs a fragment-style screen inflated from fake_left and bound to a BaseSlideExitActivity. On
 * creation it decides whether the logo area shows by consulting the main app's logo flags. When
 * hidden it gives swiping back to the activity's slide helper by enabling sliding and clearing the
 * fake-view-shown flag.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.BaseSlideExitActivity;

@SuppressLint("ValidFragment")
public class FakeView extends BaseView {

    private BaseSlideExitActivity activity = null;
    private RelativeLayout leftLayout = null;
    private RelativeLayout logoLayout = null;

    public FakeView() {
        super();
        setLayoutResId(R.layout.fake_left);
    }

    public static FakeView create(BaseActivity activity) {
        FakeView fakeView = new FakeView();
        fakeView.attachActivity(activity);
        return fakeView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        leftLayout = (RelativeLayout) rootView.findViewById(R.id.fake_left);
        logoLayout = (RelativeLayout) rootView.findViewById(R.id.logo);
        // A pending logo request takes priority and is recorded as shown on the main app first;
        // otherwise an already-shown logo is shown again, and only when neither holds is it
        // hidden.
        if (activity.getMainApp().needShowLogo()) {
            activity.getMainApp().setLogoShown(true);
            showLogo();
        }else if(activity.getMainApp().isLogoShown()){
            showLogo();
        } else {
            hideLogo();
        }
        return rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity is skipped; any other activity must be a
        // BaseSlideExitActivity or the cast throws ClassCastException.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (BaseSlideExitActivity) activity;
        }
    }

    @Override
    public void onHide() {
        activity.getSlideHelper().setSlideEnabled(true);
        activity.getSlideHelper().setFakeViewShown(false);
    }

    public void showLogo() {
        // Before onCreateView has produced rootView this does nothing, so logo state only takes
        // effect once the layouts have been looked up.
        if (rootView != null) {
            leftLayout.setBackgroundResource(R.drawable.cc_bg_white);
            logoLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLogo() {
        if (rootView != null) {
            leftLayout.setBackgroundResource(R.color.no_color);
            logoLayout.setVisibility(View.INVISIBLE);
        }
    }

}
