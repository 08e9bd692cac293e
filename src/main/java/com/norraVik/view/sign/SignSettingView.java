/*
 * Shows the settings for one sign-in: two toggles (allow picking a local image, allow changing
 * location) and a range row, and pushes each accepted change both into the enterprise UserViewData
 * and to the server as one ChatGroupCmd. setSettings must run before the first onShow, because
 * onShow copies those fields into the controls only on the first show. While the network state
 * reads 0, a toggle is put back to its stored value and nothing is sent. The range row is visible
 * only while location changes are allowed. A range is picked in a single-choice dialog whose index
 * toMeters turns into meters and toRangeIndex turns back.
 */
package com.norraVik.view.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.sign.SignSettingActivity;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.newDialog.CommonDialog;

public class SignSettingView extends BaseView {
    private SignSettingActivity activity = null;
    private RelativeLayout selectLocalImgLayout = null;
    private ItemSelectedImageCheckBox selectLocalImgCheckBox = null;
    private RelativeLayout modifyLocationLayout = null;
    private ItemSelectedImageCheckBox modifyLocationCheckBox = null;
    private RelativeLayout modifyRangeLayout = null;
    private TextView modifyRangeText = null;
    private boolean canSelectLocalImg = false;
    private boolean canModifyLocation = false;
    /**
     * Range in meters; -1 means unset, which turning the location toggle on replaces with 500.
     */
    private int range = -1;
    /**
     * Stays -1 until setSettings; it is sent with every command and matched in matchesEnterprise.
     */
    private int signId = -1;

    public SignSettingView() {
        super();
        setLayoutResId(R.layout.act_sign_modify_range);
    }

    public static SignSettingView newInstance(BaseActivity baseActivity) {
        SignSettingView signSettingView = new SignSettingView();
        signSettingView.attachActivity(baseActivity);
        return signSettingView;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        // The cast requires a SignSettingActivity; any other BaseActivity throws
        // ClassCastException here.
        this.activity = (SignSettingActivity) baseActivity;
        super.attachActivity(baseActivity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // super.onCreateView fills rootView, which every lookup below depends on; bindListeners
        // must come last because it uses all six views.
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.selectLocalImgLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_could_select_local_img);
        this.selectLocalImgCheckBox = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.cb_could_select_local_img);
        this.modifyLocationLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_could_modify_location);
        this.modifyLocationCheckBox = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.cb_could_modify_location);
        this.modifyRangeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_modify_range);
        this.modifyRangeText = (TextView) this.rootView.findViewById(R.id.tv_modify_range);
        bindListeners();
        return this.rootView;
    }

    /**
     * Only stores the values and does not touch the UI; the controls pick them up on the first
     * onShow, so a later call does not refresh them.
     */
    public void setSettings(int signId, boolean canSelectLocalImg, boolean canModifyLocation, int range) {
        this.signId = signId;
        this.canSelectLocalImg = canSelectLocalImg;
        this.canModifyLocation = canModifyLocation;
        this.range = range;
    }

    @Override
    public boolean matchesEnterprise(int i) {
        // The view matches when given the same id that was passed to setSettings.
        return this.signId == i;
    }

    private void bindListeners() {
        // Clicking the row forwards to the check box, so a tap anywhere on the row runs the same
        // change listener.
        this.selectLocalImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignSettingView.this.selectLocalImgCheckBox.performClick();
            }
        });
        this.selectLocalImgCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox baseImageCheckBox, boolean z) {
                // With network state 0 the change is refused: a toast is shown, and the box is
                // reset only if it moved away from the stored value.
                if (SignSettingView.this.activity.getMainApp().getNetworkState().getState() == 0) {
                    SignSettingView.this.activity.showToast(SignSettingView.this.activity.getStringRes(R.string.net_error_please_check));
                    if (z != SignSettingView.this.canSelectLocalImg) {
                        SignSettingView.this.selectLocalImgCheckBox.setChecked(SignSettingView.this.canSelectLocalImg);
                    }
                    return;
                }
                // The flag is stored before the enterprise data lookup, so if that data is missing
                // the local state keeps the new value but nothing is sent.
                SignSettingView.this.canSelectLocalImg = z;
                UserViewData userViewData = SignSettingView.this.activity.getMainApp().getEnterpriseData();
                if (userViewData == null) {
                    SignSettingView.this.activity.showToast(SignSettingView.this.activity.getStringRes(R.string.not_get_enterprise_info));
                    return;
                }
                userViewData.setAbleSelectLocalImg(SignSettingView.this.signId, SignSettingView.this.canSelectLocalImg);
                // sendSettings sends all four values, not just the one that changed.
                SignSettingView.this.sendSettings();
            }
        });
        this.modifyLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignSettingView.this.modifyLocationCheckBox.performClick();
            }
        });
        this.modifyLocationCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox baseImageCheckBox, boolean z) {
                if (SignSettingView.this.activity.getMainApp().getNetworkState().getState() == 0) {
                    SignSettingView.this.activity.showToast(SignSettingView.this.activity.getStringRes(R.string.net_error_please_check));
                    if (z != SignSettingView.this.canModifyLocation) {
                        SignSettingView.this.modifyLocationCheckBox.setChecked(SignSettingView.this.canModifyLocation);
                    }
                    return;
                }
                SignSettingView.this.canModifyLocation = z;
                // Enabling shows the range row; an unset range becomes 500, so range -1 is shown
                // as 500 formatted with n_meter.
                if (SignSettingView.this.canModifyLocation) {
                    SignSettingView.this.modifyRangeLayout.setVisibility(View.VISIBLE);
                    if (SignSettingView.this.range == -1) {
                        SignSettingView.this.range = 500;
                    }
                    SignSettingView.this.modifyRangeText.setText(String.format(SignSettingView.this.activity.getStringRes(R.string.n_meter), new Object[]{Integer.valueOf(SignSettingView.this.range)}));
                } else {
                    SignSettingView.this.modifyRangeLayout.setVisibility(View.GONE);
                }
                UserViewData userViewData = SignSettingView.this.activity.getMainApp().getEnterpriseData();
                if (userViewData == null) {
                    SignSettingView.this.activity.showToast(SignSettingView.this.activity.getStringRes(R.string.not_get_enterprise_info));
                    return;
                }
                // The enterprise cache receives the toggle flag here; the range value itself is
                // stored only from the dialog.
                userViewData.setAbleModifyRange(SignSettingView.this.signId, SignSettingView.this.canModifyLocation);
                SignSettingView.this.sendSettings();
            }
        });
        this.modifyRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps do nothing but show the toast; the dialog never opens.
                if (SignSettingView.this.activity.getMainApp().getNetworkState().getState() == 0) {
                    SignSettingView.this.activity.showToast(SignSettingView.this.activity.getStringRes(R.string.net_error_please_check));
                    return;
                }
                // Five options in ascending order, 50, 100, 500, 1000 and 1500 meters; position i
                // in this array is the value toMeters(i) returns.
                String[] strArr = {String.format(SignSettingView.this.activity.getStringRes(R.string.n_meter), new Object[]{50}), String.format(SignSettingView.this.activity.getStringRes(R.string.n_meter), new Object[]{100}), String.format(SignSettingView.this.activity.getStringRes(R.string.n_meter), new Object[]{500}), String.format(SignSettingView.this.activity.getStringRes(R.string.n_meter), new Object[]{1000}), String.format(SignSettingView.this.activity.getStringRes(R.string.n_meter), new Object[]{1500})};
                // The preselected index comes from the current range, e.g. 100 gives index 1; a
                // range of -1 falls to index 3.
                new CommonDialog.CommonDialogBuilder(SignSettingView.this.activity).setGravity(2).setSingleChoice(new int[]{SignSettingView.toRangeIndex(SignSettingView.this.range)}, strArr, 1).setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                    @Override
                    public void onMultiChoice(int[] iArr) {
                        // iArr[0] is the chosen index, e.g. 4 becomes 1500; choosing the range
                        // already stored changes and sends nothing.
                        int rangeMeter = SignSettingView.toMeters(iArr[0]);
                        if (SignSettingView.this.range != rangeMeter) {
                            SignSettingView.this.range = rangeMeter;
                            SignSettingView.this.modifyRangeText.setText(String.format(SignSettingView.this.activity.getStringRes(R.string.n_meter), new Object[]{Integer.valueOf(SignSettingView.this.range)}));
                            UserViewData userViewData = SignSettingView.this.activity.getMainApp().getEnterpriseData();
                            if (userViewData == null) {
                                SignSettingView.this.activity.showToast(SignSettingView.this.activity.getStringRes(R.string.not_get_enterprise_info));
                                return;
                            }
                            userViewData.setModifyRange(SignSettingView.this.signId, SignSettingView.this.range);
                            SignSettingView.this.sendSettings();
                        }
                    }
                }).show();
            }
        });
    }

    private void sendSettings() {
        // One command carries the sign id, both flags and the range, so the server always receives
        // the whole setting set.
        this.activity.sendMessage(ChatGroupCmd.createFlagged(this.signId, this.canSelectLocalImg, this.canModifyLocation, this.range));
    }

    @Override
    public void onShow() {
        // The controls are seeded only on the first show, so later shows keep whatever the user
        // has toggled since.
        if (isFirstShow()) {
            if (this.canModifyLocation) {
                this.modifyLocationCheckBox.setChecked(true);
                this.modifyRangeLayout.setVisibility(View.VISIBLE);
                this.modifyRangeText.setText(String.format(this.activity.getStringRes(R.string.n_meter), new Object[]{Integer.valueOf(this.range)}));
            } else {
                this.modifyLocationCheckBox.setChecked(false);
                this.modifyRangeLayout.setVisibility(View.GONE);
            }
            this.selectLocalImgCheckBox.setChecked(this.canSelectLocalImg);
        }
        super.onShow();
    }

    /**
     * Indices 0 to 4 match the dialog options; any other index falls back to 500.
     */
    private static int toMeters(int i) {
        switch (i) {
            case 0:
                return 50;
            case 1:
                return 100;
            case 2:
                return 500;
            case 3:
                return 1000;
            case 4:
                return 1500;
            default:
                return 500;
        }
    }

    /**
     * Reverse of toMeters for 50, 100, 500 and 1500; 1000 and every other value, including -1,
     * give index 3.
     */
    private static int toRangeIndex(int i) {
        switch (i) {
            case 50:
                return 0;
            case 100:
                return 1;
            case 500:
                return 2;
            case 1500:
                return 4;
            default:
                return 3;
        }
    }
}
