/*
 * Builds the "more" page shown inside the main activity: a profile header with head image,
 * nickname and digit ID, plus rows that open settings, about, system messages, a recruitment page,
 * a product web page and an OA assistant app. attachActivity must run before the view is created,
 * because onCreateView and the click handlers read m_mainAct. Data comes back asynchronously:
 * clicks and onShow post request messages, and the handlers registered in registerMessageHandler
 * apply each reply to the widgets and shared fields. The recruitment and security-center rows
 * share one wait dialog and a "preparing" flag per row, which the URL reply checks before opening
 * anything.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.CCApkUtil;
import com.norraVik.misc.CCConfig;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.CCUpdateManger;
import com.norraVik.processPM.MyInfomationPM;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.processPM.SimplePM;
import com.norraVik.processPM.UpdateFlagPM;
import com.norraVik.processPM.WebUrlPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.FriendViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.WaitDialog;

@SuppressLint("ValidFragment")
public class VpMoreView extends BaseView {
    private static final int RES_ID = R.layout.vp_more;

    /**
     * Set once per distinct activity in attachActivity; it also serves as the guard that stops
     * initView from running again for the same activity.
     */
    private MainActivity m_mainAct = null;

    private RelativeLayout m_rlBriefIntro = null;
    private ImageView m_ivHead = null;
    private TextView m_tvName = null;
    private TextView m_tvDigitID = null;

    private RelativeLayout layout_systemMsg = null;// 系统消息空间
    private RelativeLayout layout_aboutCC = null;
    private ImageView m_updateLabel = null;
    private RelativeLayout layout_setting = null;
    private RelativeLayout layout_recruitment = null;
    private RelativeLayout layout_line5 = null;
    private RelativeLayout layout_zallarix_product = null;
    private RelativeLayout layout_securityCenter = null;

    private RelativeLayout layout_oaAssist = null;
    /**
     * Placeholder for the system-message contact; its hash key is used both to request its data
     * and to pick it out of the ObjectDataPM reply.
     */
    private FriendViewData m_systemInfo = null;
    /**
     * Last recruitment URL received; it starts as the empty string, and an empty value never opens
     * a page.
     */
    private String m_recruitmentUrl = "";
    /**
     * Shared by the recruitment and security-center rows; each click replaces it, so only the
     * latest dialog is dismissed by a reply.
     */
    private WaitDialog m_waitDialog = null;
    /**
     * Starts true and is set true again on each recruitment click; cancelling the wait dialog
     * clears it, so a late URL reply is ignored.
     */
    private boolean m_isPrepareForRecruitment = true;
    /**
     * Set only by a security-center click and cleared by cancel or by the first matching reply, so
     * one click opens the page at most once.
     */
    private boolean m_isPrepareForSecurityCenter = false;
    /**
     * Set when a full profile refresh reply arrives.
     */
    private boolean flag_isLoaded = false;

    public static final String CHINA_TEL_URL = "http://203.0.113.10:8088/Default.aspx?type=";
    public static final String CHINA_UNI_URL = "http://203.0.113.20:8088/Default.aspx?type=";
    public static final String ZALLARIX_PRODUCT_SITE = "http://yd.vendor.example/Default.aspx?type=";
    /**
     * Appended after the type value that follows each site prefix above.
     */
    public static final String URL_END = "&equip=1";

    public VpMoreView() {
        setResID(RES_ID);
        m_systemInfo = new FriendViewData(0);
    }

    public static VpMoreView newVpMoreView(BaseActivity _act) {
        VpMoreView _ret = new VpMoreView();
        _ret.attachActivity(_act);
        return _ret;
    }

    /**
     * The system-info request is posted on every call, even for the same activity, so each attach
     * asks for fresh data; the cast and view setup happen only when the activity changes.
     */
    @Override
    public void attachActivity(BaseActivity _activity) {
        _activity.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET,
                m_systemInfo.getHashKey()));
        if (!(m_mainAct == _activity)) {
            super.attachActivity(_activity);
            m_mainAct = (MainActivity) _activity;

            this.initView();
        }
    }

    /**
     * Runs each time the page is shown. The update dot is only ever turned on here, never hidden,
     * and the OA row follows the flag stored in the app.
     */
    @Override
    public void onShow() {
        m_mainAct.getSlidingMenu().enableLeft2RightDrag(false);
        m_mainAct.getSlidingMenu().enableRight2LeftDrag(CCConfig.SHOW_RIGHT_SLIDING_MENU);

        if (m_mainAct.getMainApp().getUpdateMgr().isUpdateFlagShow()) {
            m_updateLabel.setVisibility(View.VISIBLE);
        }

        this.refreshHeadUI();

        // A full profile refresh is requested only on the first show; later shows rely on replies
        // already received.
        if (isShowFirstTime()) {
            MyInfomationPM _myInfoPm = MyInfomationPM.genProcessMsg(MyInfomationPM.SUB_REFRESH_ALL);
            m_mainAct.sendMessage(_myInfoPm);
        }
        int _visible = m_mainAct.getMainApp().isShowOa() ? View.VISIBLE : View.GONE;
        this.layout_oaAssist.setVisibility(_visible);
    }

    /**
     * Finds the widgets and wires the click listeners. Because it calls m_mainAct.getMainApp(), it
     * fails if attachActivity has not run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        m_rlBriefIntro = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_brief_intro);
        m_ivHead = (ImageView) m_view.findViewById(R.id.imageView_head);
        m_tvName = (TextView) m_view.findViewById(R.id.textView_name);
        m_tvDigitID = (TextView) m_view.findViewById(R.id.textView_digit_id);

        layout_setting = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_settings);
        layout_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToSettingActivity(m_mainAct, 1);
            }
        });

        // 系统消息
        layout_systemMsg = (RelativeLayout) this.m_view.findViewById(R.id.relativeLayout_system_msg);
        layout_systemMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens chat with m_systemInfo as currently filled in; before the ObjectDataPM
                // reply arrives it still holds only what the constructor gave it.
                ActivitySwitcher.preSwitchToChatActivity(m_mainAct, m_systemInfo);
            }
        });

        RelativeLayout _line2 = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_separator_line2);
        RelativeLayout _rlLayoutPassProtect = (RelativeLayout) m_view
                .findViewById(R.id.relativeLayout_password_protect);
        RelativeLayout _line3 = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_separator_line3);
        RelativeLayout _rlLayoutFeature = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_features);
        // Hides the password-protect and features rows with their separators; they stay hidden,
        // since nothing in this class shows them again.
        _line2.setVisibility(View.GONE);
        _rlLayoutPassProtect.setVisibility(View.GONE);
        _line3.setVisibility(View.GONE);
        _rlLayoutFeature.setVisibility(View.GONE);
        layout_recruitment = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_recruitment);
        layout_recruitment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 发请求获得url
                m_isPrepareForRecruitment = true;
                m_waitDialog = new WaitDialog();
                m_waitDialog.showCancelable(m_mainAct, m_mainAct.getString(R.string.signing_on),
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                m_isPrepareForRecruitment = false;
                            }
                        });
                WebUrlPM _pm = WebUrlPM.genProcesMsg(0);
                m_mainAct.sendMessageToBackGroundProcess(_pm);
            }
        });// 招聘助手
        layout_line5 = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_separator_line5);
        // Initial visibility comes from the value stored in the app; a later reply with
        // sub-command 1 can change it.
        showRecruitmentLayout(m_mainAct.getMainApp().isRecruitmentVisible());

        layout_securityCenter = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_security_center);
        layout_securityCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any global state other than 3 is treated as no network: a toast is shown and no
                // request is sent.
                if (m_mainAct.getMainApp().getCCGlobalStateFG().getCurrentState() != 3) {
                    m_mainAct.showToast(m_mainAct.getStringRes(R.string.net_error_please_check));
                    return;
                }

                // 发请求获得url
                m_isPrepareForSecurityCenter = true;
                m_waitDialog = new WaitDialog();
                m_waitDialog.showCancelable(m_mainAct, m_mainAct.getStringRes(R.string.signing_on),
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                m_isPrepareForSecurityCenter = false;
                            }
                        });
                // Requests the URL with sub-command 4; the reply is handled in case 4 of the
                // key-19 handler.
                WebUrlPM _pm = WebUrlPM.genProcesMsg(4);
                m_mainAct.sendMessageToBackGroundProcess(_pm);
            }
        });

        // The security-center row and its separator start hidden and nothing in this class makes
        // them visible.
        layout_securityCenter.setVisibility(View.GONE);
        RelativeLayout _rlLine7 = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_separator_line7);
        _rlLine7.setVisibility(View.GONE);

        layout_zallarix_product = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_zallarix_product);
        layout_zallarix_product.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserViewData _data = m_mainAct.getMainApp().getEnterpriseData();
                // Missing user data counts as not family. The product site address is followed by
                // "2&equip=1" for a family user and "1&equip=1" otherwise.
                boolean _isFamily = _data == null ? false : _data.isFamily();
                String _url = ZALLARIX_PRODUCT_SITE + (_isFamily ? "2" : "1");

                // The chosen suffix plus URL_END completes the address passed to the web browser
                // activity.
                ActivitySwitcher.switchToWebBroswerActivity(m_mainAct, _url + URL_END,
                        m_mainAct.getString(R.string.zallarix_product), true);
            }
        });

        layout_aboutCC = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_about_cc);
        layout_aboutCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToAboutActivity(m_mainAct, 1);
            }
        });

        m_updateLabel = (ImageView) m_view.findViewById(R.id.about_cc_update_label);

        m_rlBriefIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToMyInfomationActivity(m_mainAct, 1, false);
            }
        });

        layout_oaAssist = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_oa_assist);
        layout_oaAssist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** 1. 如果本地有oa assist, 启动oa assist */
                /** 2. 如果本地没有oa assist, 下载, 并安装 */
                // package name of the oa assist
                String packageName = "com.zallarix.oaassistant";
                // An installed app is launched directly, with a toast if the launch fails;
                // otherwise the APK address is opened in the browser activity, but only when the
                // global state is 3.
                boolean flag_isAppInstalled = CCApkUtil.isAppInstalled(m_mainAct, packageName);
                if (flag_isAppInstalled) {
                    /** 1. 如果本地有oa assist, 启动oa assist */
                    boolean flag_isSuccess = m_mainAct.startAnotherApp(packageName);
                    if (!flag_isSuccess) {
                        m_mainAct.showToast(m_mainAct.getStringRes(R.string.fail_to_start_another_app));
                    }
                    return;

                }
                /** 2. 如果本地没有oa assist, 下载, 并安装 */
                boolean flag_isNetOk = m_mainAct.getMainApp().getCCGlobalStateFG()
                        .getCurrentState() == 3;
                if (!flag_isNetOk) {
                    // 网络不可用
                    m_mainAct.showToast(m_mainAct.getStringRes(R.string.fail_to_connect_net));
                    return;
                }

                // 下载, 并安装
                ActivitySwitcher.switchToWebBrowserActivity(m_mainAct.getMainApp(),
                        "https://im.vendor.example:883/pub/open/apk/OAAssistant.apk");
            }
        });

        return m_view;
    }

    /**
     * Toggles the recruitment row and its separator line together, so the list never shows an
     * orphan separator.
     */
    private void showRecruitmentLayout(boolean _show) {
        if (_show) {
            layout_recruitment.setVisibility(View.VISIBLE);
            layout_line5.setVisibility(View.VISIBLE);
        } else {
            layout_recruitment.setVisibility(View.GONE);
            layout_line5.setVisibility(View.GONE);
        }
    }

    /**
     * Registers callbacks keyed by message type. Each callback parses the message's data bundle
     * into the matching process-message class and updates widgets or shared fields.
     */
    @Override
    protected void registerMessageHandler() {
        this.registerBackGroundMsgHandler(2, new CCActivityControllerMsgHandler.BackGroundMsgCallBack() {
            @Override
            public void onBackGroundMsg(Message _msg) {
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(_msg.getData());
                int _objNum = _pm.getObjectNum();
                // Scans every object in the reply and copies name, heads and an online mark only
                // into the entry whose hash key matches the system-info key.
                for (int i = 0; i < _objNum; i++) {
                    if (m_systemInfo.getHashKey().equals(_pm.getHashKey(i))) {
                        m_systemInfo.setName(_pm.getName(i));
                        m_systemInfo.setDefaultHead(_pm.getDefaultHead(i));
                        m_systemInfo.setHeadFile(_pm.getSelfHead(i));
                        m_systemInfo.setIsOnline(true);
                    }
                }
            }
        });
        this.registerBackGroundMsgHandler(17, new CCActivityControllerMsgHandler.BackGroundMsgCallBack() {
            @Override
            public void onBackGroundMsg(Message _msg) {
                UpdateFlagPM pm = UpdateFlagPM.genProcessMsg(_msg.getData());
                CCUpdateManger updateMgr = m_mainAct.getMainApp().getUpdateMgr();
                // 不需要提示升级，显示小圆点
                switch (pm.getSubCMD()) {
                    case UpdateFlagPM.SUB_UPDATE_FLAG_INSTALL: {
                        String updatePath = pm.getUpadateFilePath();
                        updateMgr.setUpdateFlag(1);
                        updateMgr.setUpdateFilePath(updatePath);
                        m_updateLabel.setVisibility(View.VISIBLE);
                        break;
                    }
                    case UpdateFlagPM.SUB_UPDATE_FLAG_DOWNLOAD: {
                        updateMgr.setUpdateFlag(2);
                        m_updateLabel.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        // 招聘助手
        this.registerBackGroundMsgHandler(19, new CCActivityControllerMsgHandler.BackGroundMsgCallBack() {

            @Override
            public void onBackGroundMsg(Message _msg) {
                WebUrlPM _pm = WebUrlPM.genProcesMsg(_msg.getData());
                switch (_pm.getSubCMD()) {
                    case 0: {
                        m_recruitmentUrl = _pm.getUrl();
                        // Both conditions must hold: a non-empty URL, and a recruitment click that
                        // was not cancelled. The page is then opened with an ACTION_VIEW intent.
                        if (!m_recruitmentUrl.equals("") && m_isPrepareForRecruitment) {
                            if (m_waitDialog != null) {
                                m_waitDialog.dismiss();
                            }

                            Intent _intent = new Intent(Intent.ACTION_VIEW);
                            _intent.setData(Uri.parse(m_recruitmentUrl));
                            m_mainAct.startActivity(_intent);
                        }
                        break;
                    }
                    case 1: {
                        // Stores the visibility in the app so the next onCreateView starts from
                        // it, then applies it to the current view.
                        m_mainAct.getMainApp().setIsRecruitmentVisible(_pm.IsReceiveHireAss());
                        showRecruitmentLayout(_pm.IsReceiveHireAss());
                        CCLog.i("VpMoreView 招聘助手 setVisible = " + _pm.IsReceiveHireAss());
                        break;
                    }
                    case 4: {
                        boolean _result = _pm.getResult();
                        String _url = _pm.getUrl();

                        // The reply is used only while a security-center click is pending. The
                        // flag is cleared before the result is checked, so a failed result just
                        // closes the dialog and opens nothing.
                        if (m_isPrepareForSecurityCenter) {
                            m_isPrepareForSecurityCenter = false;
                            if (m_waitDialog != null) {
                                m_waitDialog.dismiss();
                            }

                            if (_result) {
                                ActivitySwitcher.switchToWebBroswerActivity(m_mainAct, _url, "", true);
                                return;
                            }
                        }
                        break;
                    }
                }
            }
        });

        // Messages with key 0 only trigger a head-image refresh; their content is not read.
        this.registerBackGroundMsgHandler(0, new CCActivityControllerMsgHandler.BackGroundMsgCallBack() {
            @Override
            public void onBackGroundMsg(Message _msg) {
                refreshHeadUI();
            }
        });

        this.registerBackGroundMsgHandler(8, new CCActivityControllerMsgHandler.BackGroundMsgCallBack() {
            @Override
            public void onBackGroundMsg(Message _msg) {
                MyInfomationPM _myinfo = MyInfomationPM.genProcessMsg(_msg.getData());
                switch (_myinfo.getSubCMD()) {
                    // Only the full-refresh reply updates the header text; other sub-commands are
                    // ignored.
                    case MyInfomationPM.SUB_REFRESH_ALL: {
                        flag_isLoaded = true;
                        refreshUI(_myinfo);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        this.registerBackGroundMsgHandler(6, new CCActivityControllerMsgHandler.BackGroundMsgCallBack() {

            @Override
            public void onBackGroundMsg(Message _msg) {
                SimplePM _tmp = SimplePM.genProcessMsg(_msg.getData());
                int _cmd = _tmp.getSubCMD();
                switch (_cmd) {
                    // Sub-command 16 records the OA flag in the app, so later onShow calls keep
                    // the row visible, and shows the row at once.
                    case 16:
                        // 显示oa assist
                        CCLog.d("VpMoreView received oa assist pm");
                        m_mainAct.getMainApp().setIsShowOa(true);
                        layout_oaAssist.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * 取我名片中的信息
     */
    protected void refreshUI(MyInfomationPM _myinfo) {
        // Fills the name and digit ID text views from a full-refresh reply.
        m_tvName.setText(_myinfo.getNickName());
        m_tvDigitID.setText(_myinfo.getDigitID());
    }

    /**
     * Does nothing when the app has no user data. Otherwise it shows the drawable returned at
     * once, and the callback sets the drawable it receives once loading finishes.
     */
    private void refreshHeadUI() {
        // 改变头像显示
        UserViewData _user = m_mainAct.getMainApp().getEnterpriseData();
        if (_user != null) {
            m_ivHead.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Drawable _dr = _user.postLoadHeadDrawable(m_mainAct, new OnHeadLoadFinish() {

                @Override
                public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
                    m_ivHead.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    m_ivHead.setImageDrawable(_dr);
                }
            });
            m_ivHead.setImageDrawable(_dr);
        }
    }
}
