/*
 * Shows the app's main popup menu of six icon entries with position 4 hidden. Each tap becomes an
 * activity launch, a voice-channel call or a chat switch. The constructor reads a guide flag once
 * to decide the red hint on the scan entry, and tapping scan clears that guide and the main view's
 * tab hint. The activity passed in must be a MainActivity, since the constructor casts it.
 */
package com.norraVik.widget.menu.expandmenu;

import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.serialization.QRScan.QRScanBase;
import com.norraVik.serialization.selectMember.CreateDisGroupItem;
import com.norraVik.viewData.PictureViewData;

public class MainMenu extends BaseExpandMenu {

    /**
     * titleIds and iconIds share positions, so both must keep the same length and order;
     * getItemCount uses titleIds alone.
     */
    private static final int[] titleIds = new int[]{
            R.string.create_discuss_group,  // 0 创建讨论组
            R.string.rtv_conference,        // 1 多人会议
            R.string.add_relative_friend,   // 2 添加好友
            R.string.scan_qr_code,          // 3 扫一扫
            R.string.scan_namecard,         // 4 名片识别
            R.string.send_msg_to_computer   // 5 传文件到电脑
    };

    private static final int[] iconIds = new int[]{
            R.drawable.menu_discuss,        // 0 创建讨论组
            R.drawable.menu_conf_call,      // 1 多人会议
            R.drawable.menu_add,            // 2 添加好友
            R.drawable.menu_qr_scan,        // 3 扫一扫
            R.drawable.menu_scan_name,      // 4 名片识别
            R.drawable.menu_send_to_computer// 5 传文件到电脑
    };

    private MainActivity mainActivity = null;
    private PictureViewData scanTarget = null;                //名片识别

    /**
     * Computed once in the constructor from the account manager's guide flag and not read again
     * while the menu exists.
     */
    private boolean hasQrScanFlag = false;                    // 红点

    /**
     * show main menu
     */
    public static MainMenu create(BaseActivity activity, View root) {
        MainMenu menu = new MainMenu(activity);
        menu.showAtLocation(root);
        return menu;
    }

    private MainMenu(BaseActivity activity) {
        super(activity);
        mainActivity = (MainActivity) activity;
        hasQrScanFlag = activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "1/");
    }

    @Override
    protected boolean isItemShown(int position) {
        // Only position 4 is hidden; every other position, including any beyond the arrays,
        // reports shown.
        boolean isShown = true;
        switch (position) {
            case 4:
                isShown = false;
                break;
        }

        return isShown;
    }

    @Override
    public int getItemCount() {
        return titleIds.length;
    }

    @Override
    public boolean hasIcon(int position) {
        return true;
    }

    @Override
    public int getIconRes(int position) {
        return iconIds[position];
    }

    @Override
    public void bindLabel(TextView labelView, int position) {
        labelView.setText(titleIds[position]);
    }

    @Override
    public boolean hasRedHint(int position) {
        switch (position) {
            case 3:
                return hasQrScanFlag;
        }
        return false;
    }

    @Override
    public boolean onItemClick(int position) {
        MainApp app = mainActivity.getMainApp();
        switch (position) {
            case 0: // 创建讨论组
                // Discussion group and add-friend use the same three-way check: state 3 records a
                // statistics event and opens the screen, 0 shows the net-error toast, and any
                // other value the please-wait toast.
                int netState = app.getNetworkState().getState();
                if (netState == 3) {
                    StatisticsHelper.recordEvent(10243, 0);
                    ActivitySwitcher.openSelectMember(mainActivity, new CreateDisGroupItem());
                } else if (netState == 0) {
                    mainActivity.showToast(mainActivity.getStringRes(R.string.net_error_please_check));
                } else {
                    mainActivity.showToast(mainActivity.getStringRes(R.string.msg_loading_please_hold_on));
                }
                break;
            case 1:// 多人会议
                StatisticsHelper.recordEvent(10242, 0);
                // Unlike the entries around it, this calls createOrEnterRtvChannel with null and 1
                // without looking at the network state.
                mainActivity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(mainActivity, null, 1);
                break;
            case 2:// 添加好友
                netState = app.getNetworkState().getState();
                if (netState == 3) {
                    StatisticsHelper.recordEvent(10241, 0);
                    ActivitySwitcher.openAddContacts(mainActivity);
                } else if (netState == 0) {
                    mainActivity.showToast(mainActivity.getStringRes(R.string.net_error_please_check));
                } else {
                    mainActivity.showToast(mainActivity.getStringRes(R.string.msg_loading_please_hold_on));
                }
                break;
            case 3:// 扫一扫
                StatisticsHelper.recordEvent(10240, 0);
                // The guide is marked shown and tab 2's red hint cleared only while the flag is
                // set; the scan screen opens either way.
                if (hasQrScanFlag) {
                    mainActivity.getMainApp().getAccountMgr().setGuideShown(mainActivity, "1/");
                    mainActivity.getMainView().setTabRedHint(2, false);
                }
                ActivitySwitcher.openQRCodeScan(mainActivity, new QRScanBase());
                break;
            case 4: // 名片识别
                if (!activity.getMainApp().checkHasEnterprise() && scanTarget != null) {
                    app.getContactSdk().startScanActivity(activity);
                    if (app.getNetworkState().getState() != 3) {
                        app.getContactSdk().setAccountInfo(app.getEnterpriseData().getAccount(), null);
                    } else {
                        app.getMemberMgr().requestAccessToken(mainActivity);
                    }
                }

                break;
            case 5:// 传文件到电脑
                StatisticsHelper.recordEvent(10239, 0);
                // Opens the chat whose key is makeHashKey(0, 5), titled with the my_computer
                // string.
                String tabID = BaseChatObject.makeHashKey(0, 5);
                String tabName = mainActivity.getResources().getString(R.string.my_computer);
                ActivitySwitcher.switchToChat(mainActivity, tabID, tabName);
                break;
        }

        return true;
    }
}
