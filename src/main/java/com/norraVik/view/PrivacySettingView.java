/*
 * Privacy settings screen with two rows. One opens the contact blacklist. The other picks a
 * friend-verification mode from a four-choice dialog. The chosen mode is kept as the Integer tag
 * of the mode row, and both the dialog's preselection and sendVerifyMode read it from there.
 * onShow loads the stored mode from the last login user's preferences while the view is visible,
 * and sendVerifyMode packs the tag into a LoginSettingsMessage for the activity to send.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.PrivacySettingActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.Arrays;

/**
 * The verification mode row's tag is the only holder of the current mode within this view.
 */
public class PrivacySettingView extends BaseView {
    private PrivacySettingActivity privacyActivity = null;

    private CommonViewRL verifyModeView = null;
    private CommonViewRL blackListView = null;

    public PrivacySettingView() {
        this.setLayoutResId(R.layout.privacy_setting);
    }

    /**
     * attachActivity runs at creation, so privacyActivity is set before onCreateView and onShow
     * use it.
     */
    public static PrivacySettingView create(PrivacySettingActivity act) {
        PrivacySettingView privacyView = new PrivacySettingView();
        privacyView.attachActivity(act);

        return privacyView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.verifyModeView = (CommonViewRL) this.rootView.findViewById(R.id.cvPrivacyMode);
        this.blackListView = (CommonViewRL) this.rootView.findViewById(R.id.cvBlackList);

        this.setupListeners();

        return this.rootView;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        // Attaching the same activity again is a no-op; a different one re-runs the base attach
        // and replaces the cast reference.
        if (this.privacyActivity != act) {
            super.attachActivity(act);
            this.privacyActivity = (PrivacySettingActivity) act;
        }
    }

    private void setupListeners() {
        this.verifyModeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrivacySettingView.this.showVerifyModeDialog();
            }
        });
        this.blackListView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitySwitcher.openContactBlackList(PrivacySettingView.this.activity);
            }

        });
    }

    private void showVerifyModeDialog() {
        // The array order matches the mode numbers used by showVerifyMode, so the chosen index can
        // be used directly as the mode: index 0 is all agree and index 3 is refuse.
        String[] verifyModeArray = new String[]{this.privacyActivity.getStringRes(R.string.all_agree), this.privacyActivity.getStringRes(R.string.only_external_contact_need_check), this.privacyActivity.getStringRes(R.string.all_need_check), this.privacyActivity.getStringRes(R.string.refuse_any_one_add_me)};

        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(this.privacyActivity);
        builder.setGravity(2);
        builder.setMessageRes(R.string.verify_mode);
        // The tag is cast straight to Integer, so showVerifyMode must have run, through onShow,
        // before the row is clicked.
        int mode = (Integer) this.verifyModeView.getTag();
        builder.setSingleChoice(mode, verifyModeArray);
        builder.setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {

            @Override
            public void onMultiChoice(int[] indexArray) {
                Logger2.trace("debugTest", "PrivacySettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
                // A single-choice pick arrives as an array; only exactly one index updates the
                // row, and anything else is logged and leaves the mode unchanged.
                if (indexArray.length == 1) {
                    PrivacySettingView.this.showVerifyMode(indexArray[0]);
                } else {
                    Logger2.error("debugTest", "PrivacySettingView:onListSelection:99:indexArray error");
                }
            }

        });
        builder.show();
    }

    private void initLocalData() {
        // Defaults to 1 when there is no history user or no preferences, and 1 is also the
        // fallback passed to getFriendVerifyMode.
        int mode = 1;

        HistoryLoginUser hsUserData = this.privacyActivity.getMainApp().getHistoryUserData();
        if (hsUserData != null) {
            CcSettingPrefs prefs = CcSettingPrefs.getInstance(this.privacyActivity.getMainApp(), hsUserData.getDigitId(), false);
            if (prefs != null) {
                mode = prefs.getFriendVerifyMode(1);
            }
        }

        Logger2.trace("debugTest", "PrivacySettingView:initLocalData:111:verifyMode=" + mode);
        this.showVerifyMode(mode);
    }

    private void showVerifyMode(int mode) {
        // 0, 2 and 3 get their own labels; 1 and any other value fall back to the external-contact
        // label, while the raw value is still stored in the tag.
        int textId = R.string.only_external_contact_need_check;
        switch (mode) {
            case 0:
                textId = R.string.all_agree;
                break;

            case 2:
                textId = R.string.all_need_check;
                break;

            case 3:
                textId = R.string.refuse_any_one_add_me;
                break;

            default:
                break;
        }

        this.verifyModeView.setTag(mode);
        this.verifyModeView.setRightContentHint(textId);
    }

    public void sendVerifyMode() {
        // Sends whatever mode the tag holds, whether it was loaded from preferences or picked in
        // the dialog.
        int mode = (Integer) this.verifyModeView.getTag();

        Logger2.trace("debugTest", "PrivacySettingView:notifyBGModifyInfo mode=" + mode);

        LoginSettingsMessage message = LoginSettingsMessage.create(0);
        // The message carries a one-element int array with 16 alongside the mode.
        message.setIntArray(new int[]{16});
        message.setFriendVerifyMode(mode);
        this.privacyActivity.sendMessage(message);
    }

    @Override
    public void onShow() {
        // Preferences are reread only when the view is in its visible state, which also resets any
        // unsent pick in the dialog.
        if (this.isVisibleState()) {
            this.initLocalData();
        }
    }

}
