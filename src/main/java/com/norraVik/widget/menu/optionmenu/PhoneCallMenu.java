/*
 * Offers the ways to call one contact and starts the chosen call. buildItems() always adds network
 * call (0) and video call (3). It adds the mobile entry (1) when phoneNumber is non-null and the
 * work-phone entry (2) when workNumber is non-empty. The dialog receives both items and indexMap.
 * onItemSelected either enters a real-time channel for hashKey or dials through callPhone(), which
 * shows a one-time hint per account before the first dial.
 */
package com.norraVik.widget.menu.optionmenu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.prefs.AppInfoPrefs;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 电话呼叫菜单
 */
public class PhoneCallMenu extends BaseOptionMenu {

    /**
     * null adds no mobile entry; an empty string adds a "not bound" entry instead of a number.
     */
    private String phoneNumber = null;
    private String workNumber = null;
    private String hashKey = null;

    private PhoneCallMenu(BaseActivity activity, String hashKey, String phoneNumber, String workNumber) {
        super(activity);

        this.hashKey = hashKey;
        this.phoneNumber = phoneNumber;
        this.workNumber = workNumber;

        buildItems();

        // Unlike the other menus here, indexMap is passed along with the labels; buildItems()
        // assigns it only for an unbound mobile.
        this.dialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemsWithValues(items, indexMap).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {

            @Override
            public void onIndexChanged(int which) {
                PhoneCallMenu.this.onItemSelected(which);
            }

        }).show();
    }

    public static PhoneCallMenu create(BaseActivity activity, @NonNull String hashKey, @Nullable String phoneNumber, @Nullable String workNumber) {
        return new PhoneCallMenu(activity, hashKey, phoneNumber, workNumber);
    }

    @Override
    protected void onItemSelected(int which) {
        switch (which) {
            case 0:
                PhoneUtil.handlePhoneNumber(activity, hashKey);
                break;

            case 1:
                callPhone(phoneNumber);
                break;

            case 2:
                callPhone(workNumber);
                break;

            case 3:
                // Mode 2 is the same value RecentlyMenu passes for its video-call entry.
                activity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(this.activity, hashKey, 2);
                break;

            default:
                break;
        }
    }

    @Override
    protected void buildItems() {
        items.append(0, activity.getStringRes(R.string.real_time_call));
        items.append(3, activity.getStringRes(R.string.video_call));
        if (phoneNumber != null) {
            // A new map is created here holding the single pair 1 to 1, alongside the "phone not
            // bound" label.
            if ("".equals(phoneNumber)) { // 没有绑定手机
                this.indexMap = new HashList<Integer, Integer>();
                items.append(1, activity.getStringRes(R.string.phone_not_bind));
                indexMap.append(1, 1);
            } else {
                items.append(1, activity.getStringRes(R.string.call_phone) + " " + phoneNumber);
            }
        }

        if (!TextUtils.isEmpty(workNumber)) {
            items.append(2, activity.getStringRes(R.string.call_work_telephone) + " " + workNumber);
        }
    }

    /**
     * Dials the given number directly unless this is the account's first dial from here. The flag
     * is saved before the hint dialog appears, so the hint shows at most once even if the user
     * picks the network-call button. When no enterprise data is loaded, needConfirm stays false
     * and the number is dialed straight away.
     */
    private void callPhone(final String number) {
        final AppInfoPrefs prefs = AppInfoPrefs.create(activity);
        boolean needConfirm = false;
        final UserViewData selfInfo = activity.getMainApp().getEnterpriseData();
        if (selfInfo != null) {
            final String account = selfInfo.getAccount();
            if (!prefs.isClickPhoneInChatView(account)) { // 标记为已显示提示
                prefs.setClickPhoneInChatView(account, true);
                needConfirm = true;
            }
        }
        if (needConfirm) {
            new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setTitleRes(R.string.nomal_call_hint).setConfirmButton(R.string.continue_call, new CommonDialog.OnButtonClickListener() {

                @Override
                public boolean onButtonClick(CommonDialog dialog) {
                    PhoneUtil.callPhone(activity, number);
                    return true;
                }
            }).setCancelButton(R.string.change_to_net_call, new CommonDialog.OnButtonClickListener() {

                @Override
                public boolean onButtonClick(CommonDialog dialog) {
                    PhoneUtil.handlePhoneNumber(activity, hashKey);
                    return true;
                }
            }).show();
        } else {
            PhoneUtil.callPhone(activity, number);
        }
    }

}
