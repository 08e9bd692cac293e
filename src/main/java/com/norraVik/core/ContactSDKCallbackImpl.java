package com.norraVik.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.serialization.selectMember.transponder.ShareClientNameCardItem;
import com.zallarix.sdk.contact.ContactSDKCallback;

/**
 * The app's side of the contact SDK ("My customers"): the SDK's screens, which are not
 * BaseActivity, are kept in the activity tracker's list of other activities, and sharing a card
 * opens the member picker, whose ShareClientNameCardItem hands the chosen targets back to
 * ContactSDK.share.
 */
public class ContactSDKCallbackImpl implements ContactSDKCallback {
    private final MainApp app;

    public ContactSDKCallbackImpl(MainApp app) {
        this.app = app;
    }

    @Override
    public void pushActivity(Activity activity) {
        app.getActivityTracker().putOtherActivity(activity);
    }

    @Override
    public void popActivity(Activity activity) {
        app.getActivityTracker().removeOtherActivity(activity);
    }

    @Override
    public void startShareFromContact(Activity activity) {
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("1/", new ShareClientNameCardItem());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
