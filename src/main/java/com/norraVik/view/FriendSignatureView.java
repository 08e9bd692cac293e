/*
 * Shows a friend's signature text on a page that belongs to a FriendSignatureActivity. The text is
 * copied into the TextView once, in onCreateView, so setSignature must be called before the view
 * is created; a later call does not change the text shown.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.FriendSignatureActivity;

public class FriendSignatureView extends BaseView {
    private FriendSignatureActivity friendSignatureActivity = null;
    // init the view param..
    private TextView tv_signature = null;
    /**
     * Defaults to empty, so the TextView shows blank text when setSignature is never called.
     */
    private String signature = "";

    public static FriendSignatureView newInstance(FriendSignatureActivity activity) {
        FriendSignatureView view = new FriendSignatureView();

        view.attachActivity(activity);

        return view;
    }

    public FriendSignatureView() {
        setLayoutResId(R.layout.friend_signature);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing. Any activity that is not a
        // FriendSignatureActivity makes the cast throw ClassCastException.
        if (friendSignatureActivity != activity) {
            super.attachActivity(activity);
            friendSignatureActivity = (FriendSignatureActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        rootView = super.onCreateView(inflater, viewgroup, bundle);

        tv_signature = (TextView) this.rootView.findViewById(R.id.tv_signature);
        tv_signature.setText(signature);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button closes the page through the activity's own back-and-release.
                friendSignatureActivity.backAndRelease();
                break;
        }

        return true;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }


}
