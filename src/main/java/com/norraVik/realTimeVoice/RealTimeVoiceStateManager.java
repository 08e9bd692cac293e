package com.norraVik.realTimeVoice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.zallarix.video.VideoClientManager;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.realtimevoice.RTVConferenceCallingActivity;
import com.norraVik.activity.realtimevoice.RTVSingleActivity;
import com.norraVik.activity.realtimevoice.VideoCallActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MiscConstants;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.serialization.selectMember.CreateRTVConferenceItem;
import com.norraVik.viewData.TagViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.RecordTranslate.android.AndroidRecordEngine;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class RealTimeVoiceStateManager extends BaseViewManager {
    // data
    private MainApp app = null;
    private HashList<String, TagViewData> memberList = null;
    private VideoClientManager.Config callInfo;

    private boolean inProgress = false;        // 是否在使用RTV
    private String chatHashKey = null;            // 开启RTV单人通话的HashKey，用于对照
    private boolean permissionFlag = false;    // 是否有录音权限
    private String extraInfo="";

    private int rtvType = -1;
    private int rtvState = -1;
    private int enterMode = 2;            // 是RTV进入前的界面
    private boolean hideAlert = false;   // 点击的返回键，隐藏悬浮窗

    // interface
    public interface RecordCheckCallback {
        public void onResult(boolean success);
    }

    public interface RecordPermissionCallback {
        public void onResult(boolean hasPermission);
    }

    // constructor
    public RealTimeVoiceStateManager(MainApp app) {
        this.app = app;
        this.memberList = new HashList<String, TagViewData>();
    }

    // private
    private void notifyCallingList() {
        setItemFlag("notify_rtv_calling_list", this.memberList.size() > 0);
    }

    private void sendCallingListNotify(String listKey) {
        setItemText(String.valueOf("notify_rtv_calling_list"), listKey);
    }

    // public: operations
    public void setRTVState(int type, int state) {
        Logger2.wtf("realTimeVoice ", "测试 RTVStateMgr(setRTVState) : " + "type=" + type + ",state=" + state);

        rtvType = type;
        rtvState = state;

        if (rtvState == -1) {
            enterMode = 2;
            this.app.getAudioFocusMgr().abandonFocus();
            inProgress = false;
            permissionFlag = false;
        } else {
            this.app.getAudioFocusMgr().requestFocus();
        }

    }

    public int getRTVState() {
        return rtvState;
    }

    public void onMemberDelete(String _hashKey) {
        Logger2.wtf("debugTest", "DBG RTVStateMgr(setChatHashKey) : _hashKey=" + _hashKey);
        Logger2.logCallerStack();
        chatHashKey = _hashKey;
    }

    public String getChatHashKey() {
        return chatHashKey;
    }

    public void setInProgress(boolean _inProgress) {
        inProgress = _inProgress;
    }

    public void refreshItem(String hashKey) {
        sendCallingListNotify(hashKey);
    }

    public void setHideAlert(boolean _isHide) {
        hideAlert = _isHide;
    }

    public void setEnterMode(int mode) {
        enterMode = mode;
    }

    public int getEnterMode() {
        return enterMode;
    }

    private void buildCallInfo(String address, int port, int userId, int targetId) {
        callInfo = new VideoClientManager.Config();
        callInfo.address = address;
        callInfo.targetId = targetId;
        callInfo.userId = userId;
    }

    public VideoClientManager.Config getCallInfo() {
        return callInfo;
    }

    public void setRecording(boolean _permissionFlag) {
        permissionFlag = _permissionFlag;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    // float
    public void showFloatWindow(int type) {
        // 没开启悬浮窗的设置，不显示悬浮窗
        if (hideAlert) {
            return;
        }

        // 不在会中 不显示
        if (rtvState == -1) {
            return;
        }

        if (type == rtvType) {
            //检查权限
            BaseActivity activity = app.getActivityTracker().getTopActivity();
            if (activity == null) {
                Logger2.info("realTimeVoice ", "RTVStateMgr(showFloatWindow) : activity is null");
                return;
            }

            if (checkFloatPermission(activity)) {
                RealTimeVoicePM pm_float = RealTimeVoicePM.createForSubCmd(type == 2 ? 25 : 23);
                activity.sendMessage(pm_float);
            }


        }
    }

    private boolean checkFloatPermission(BaseActivity activity) {

        if (((Build.MANUFACTURER.equalsIgnoreCase("XiaoMi") && Build.VERSION.SDK_INT >= 23)
                && !Settings.canDrawOverlays(activity)) || (Build.VERSION.SDK_INT > 24) && !Settings.canDrawOverlays(activity)) {
            Logger2.wtf("debugTest", "DBG RTVStateMgr(checkFloatPermission) : ");
            // 弹框让用户去开启悬浮窗权限
            new CommonDialog.CommonDialogBuilder(activity).setGravity(2)
                    .setMessageRes(R.string.float_permission_failed).setTitleRes(rtvType == 2 ? R.string.video_permission_failed_content : R.string.float_permission_failed_content)
                    .setConfirmButton(R.string.open_float_permission, new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog dialog) {
                            Logger2.wtf("debugTest", "DBG RTVStateMgr(onClick) : ");
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + app.getPackageName()));
                            activity.startActivity(intent);
                            activity.setNeedsRefresh(true);
                            return true;
                        }
                    }).show();

            return false;
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void sendFloatPM(BaseActivity activity) {
        Logger2.wtf("debugTest", "DBG RTVStateMgr(sendFloatPM) : mIsHideAlertWindow=" + hideAlert);
        // 没开启悬浮窗的设置，不显示悬浮窗
        if (hideAlert) {
            return;
        }
        // 检查悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                RealTimeVoicePM pm_show = RealTimeVoicePM.createForSubCmd(rtvType == 2 ? 25 : 23);
                activity.sendMessage(pm_show);
            }
        }
    }

    // others
    public void updateMemberList(List<String> list) {

        addMemberIfAbsent(this.app.getEnterpriseData().getKey());
        for (String hashKey : list) {
            if (!memberList.containsKey(hashKey)) {
                memberList.append(hashKey, new TagViewData(hashKey));
            }
        }

        if (memberList.size() < 9)
        {
            addMemberIfAbsent(MiscConstants.defaultKey);
        }
    }

    public HashList<String, TagViewData> getMemberList() {
        return memberList;
    }

    public void sendHangupCommand(BaseActivity activity) {
        if (rtvState == 0 ||
                rtvState == 2) {
            RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(5);
            pm.setByte15((byte) 2);
            activity.sendMessage(pm);
        } else if (rtvState == 1) {
            RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(5);
            pm.setByte15((byte) 3);
            activity.sendMessage(pm);
        }

        cleanAllData();
    }

    public void sendMemberCallCommand(BaseActivity activity, int atCount, int count, ArrayList<String> hashKeyList) {
        RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(8);
        pm.setIndex8(atCount);
        pm.setCallState(count);
        pm.setStringList(hashKeyList);
        activity.sendMessage(pm);
    }

    public int checkEnterType(BaseActivity activity, String hashKey, int type) {
        int _enterType = 0;
        if (activity == null) {
            _enterType = -2;
        } else if (type == 0 && (hashKey == null || hashKey.equals(""))) {
            _enterType = -2;
        } else if (PhoneUtil.getCallState(activity) == TelephonyManager.CALL_STATE_OFFHOOK) {
            activity.showToast(activity.getString(R.string.rtv_opp_gsm_offhook));
            _enterType = -4;
        } else if (rtvType != -1) {
            switch (rtvState) {
                case -1:
                    // 正常
                    rtvType = -1;
                    break;
                case 0:
                case 1:
                case 2:
                    if (ValueUtil.contains(rtvType, new int[]{0, 2})) {
                        if (chatHashKey != null && chatHashKey.equals(hashKey)) {
                            // 进入同一聊天界面
                            _enterType = 1;
                        } else {
                            // 进入不同的聊天界面
                            _enterType = 2;
                        }
                    } else {
                        _enterType = 2;
                    }
                    break;
                default:
                    _enterType = -1;
                    break;
            }
        }
        return _enterType;
    }

    public void createOrEnterRtvChannel(BaseActivity activity, String hashKey, int type) {
        // net check
        if (activity.getMainApp().getNetworkState().getState() == 0) {
            activity.showToast(activity.getStringRes(R.string.net_error_please_check));
            return;
        }
        int _enterType = checkEnterType(activity, hashKey, type);
        Logger2.info("realTimeVoice ", "RTVStateMgr(createOrEnterRtvChannel) :" + "m_curRTVType=" + rtvType + ",m_curRTVState=" + rtvState + ",_enterType=" + _enterType);
        switch (_enterType) {
            case 0:
                switch (type) {
                    case 0:
                        rtvType = type;
                        rtvState = 0;
                        chatHashKey = hashKey;
                        ActivitySwitcher.openRTVSingle(activity);
                        break;
                    case 1:
                        if (TextUtils.isEmpty(hashKey)) {
                            CreateRTVConferenceItem _item = new CreateRTVConferenceItem();
                            ActivitySwitcher.openSelectMember(activity, _item);
                        } else {
                            ActivitySwitcher.openAtActivityFromString(activity, hashKey);
                        }
                        break;
                    case 2:
                        rtvType = type;
                        rtvState = 0;
                        chatHashKey = hashKey;
                        ActivitySwitcher.openVideoCall(activity,hashKey);
                        break;
                }
                break;
            case 1:
                if (type == 0) {
                    ActivitySwitcher.openRTVSingle(activity);
                }
                break;
            case 2:
                activity.showToast(activity.getStringRes(R.string.rtv_is_busy));
                break;
            default:
                break;
        }
    }

    public void showRecordPermissionDialog(final BaseActivity activity, final RecordPermissionCallback callback) {
        if (activity == null || !(activity instanceof RTVConferenceCallingActivity || activity instanceof RTVSingleActivity ||activity instanceof VideoCallActivity)) {
            return;
        }
        hideAlert = true;
        new CommonDialog.CommonDialogBuilder(activity).setGravity(0)
                .setTitleRes(R.string.has_no_permission_to_record)
                .setConfirmButton(R.string.settings, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        callback.onResult(true);
                        Intent intent = new Intent("android.settings.SETTINGS");
                        activity.startActivity(intent);
                        return true;
                    }
                }).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(CommonDialog dialog) {
                callback.onResult(false);
                return true;
            }
        }).show();
    }

    @SuppressLint("HandlerLeak")
    public void checkRecordPermission(BaseActivity activity, final RecordCheckCallback callback) {
        String path = activity.getMainApp().getPathManager().getPath("U_AUD");
        final String filePath = path + "temp.amr";
        final AndroidRecordEngine recordEngine = new AndroidRecordEngine();
        final Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                recordEngine.stop();
                boolean isSucceed = recordEngine.isRecordSucceed();
                Logger2.debug("realTimeVoice checkPermission = success ="+isSucceed);

                callback.onResult(isSucceed);
                FileUtil3.deleteFile(filePath);
            }
        };
        try {
            Logger2.debug("realTimeVoice checkPermission start 0");
            recordEngine.start(filePath);
            Logger2.info("realTimeVoice ", "测试 RTVStateMgr(checkPermission) :" + "start 1 ");
            handler.sendEmptyMessageDelayed(0, 500);
            Logger2.info("realTimeVoice ", "测试 RTVStateMgr(checkPermission) :" + "start 2 ");
        } catch (Exception e) {
            Logger2.error("realTimeVoice ", e);
            recordEngine.stop();
            callback.onResult(false);
        }
    }

    public void resetState() {
        setRTVState(-1, -1);
        chatHashKey = "";
        inProgress = false;
        enterMode = 2;
        hideAlert = true;
        callInfo = null;
        memberList.clear();
        permissionFlag = false;
        hideAlert = true;
    }

    private void addMemberIfAbsent(String hashKey) {
        if (!memberList.containsKey(hashKey)) {
            TagViewData member = new TagViewData(hashKey);
            member.setTag((byte) 1);
            memberList.addFirst(hashKey, member);
        }
    }

    public void cleanAllData() {
        Logger2.wtf("debugTest", "DBG RTVStateMgr(cleanAllData) : ");
        super.reset();
        resetState();
    }

    public void registerBackgroundHandlers(BaseActivity activity) {
        // background
        activity.addMessageHandler(14, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(data);
                int subCmd = pm.getSubCMD();

                String debugText = "realTimeVoice RTVStateMgr(onBackGroundMsg) cmd=" + subCmd;

                switch (subCmd) {
                    case 11: {
                        int size = pm.getRoundValue();

                        memberList.clear();
                        UserViewData viewData = app.getEnterpriseData();

                        if (viewData != null) {
                            addMemberIfAbsent(viewData.getKey());
                        } else {
                            Logger2.error("dev_log", "RTVStateMgr:onBackGroundMsg:502: viewData = null");
                        }


                        for (int i = 0; i < size; ++i) {
                            String hashKey = pm.getStringAt(i);
                            TagViewData member = new TagViewData(hashKey);
                            member.setTag(pm.getByteAt(i));
                            memberList.append(hashKey, member);
                        }

                        if (size < 9) {
                            addMemberIfAbsent(MiscConstants.defaultKey);
                        }

                        notifyCallingList();

                        break;
                    }
                    case 12: {

                        byte option = pm.getByte15();
                        int size = pm.getRoundValue();
                        boolean needNotifyCallingList = false;
                        debugText += ",size=" + size + ",opt=" + option + "[";

                        if (option == 0) {  // 加人
                            memberList.remove(MiscConstants.defaultKey);
                            for (int i = 0; i < size; ++i) {
                                String hashKey = pm.getStringAt(i);
                                debugText += ",hashKey=" + hashKey;
                                if (!memberList.containsKey(hashKey)) {
                                    needNotifyCallingList = true;
                                    TagViewData member = new TagViewData(hashKey);
                                    debugText += ",mRTVMemList.size()=" + size + ",size=" + size;
                                    member.setTag((byte) 0);
                                    memberList.append(hashKey, member);
                                }
                            }
                            if (memberList.size() < 9) {
                                addMemberIfAbsent(MiscConstants.defaultKey);
                            }

                            debugText += "]";
                        } else if (option == 1) {   // 删人
                            for (int i = 0; i < size; ++i) {
                                String hashKey = pm.getStringAt(i);
                                if (memberList.containsKey(hashKey)) {
                                    needNotifyCallingList = true;
                                    memberList.remove(hashKey);
                                    if (!memberList.containsKey(MiscConstants.defaultKey)) {
                                        if (memberList.size() < 9) {
                                            addMemberIfAbsent(MiscConstants.defaultKey);
                                        }
                                    }
                                }
                            }
                        } else if (option == 2) { // 跟新状态
                            for (int i = 0; i < size; ++i) {
                                String hashKey = pm.getStringAt(i);
                                byte state = pm.getByteAt(i);
                                if (memberList.containsKey(hashKey)) {
                                    memberList.get(hashKey).setTag(state);
                                    needNotifyCallingList = true;
                                    debugText += ",hashKey=" + hashKey + ",state=" + state;
                                }
                            }
                        }

                        if (needNotifyCallingList) {
                            notifyCallingList();
                        }

                        break;
                    }
                    case 28: {
                        byte deviceAbility = pm.getByte17();
                        if(deviceAbility!= 0){
                            //降级
                            // The call goes on as a voice call.
                            setRTVState(0, rtvState);
                            notifyCallingList();
                        }

                        break;
                    }
                    case 27:
                        Logger2.info("VIDEO_CALL", "VideoCallView(onBackGroundMsg) : SUB_VC_PARAMS");
                        buildCallInfo(pm.getString("18/"), pm.getInt("19/"), app.getEnterpriseData().getIndex(), pm.getInt("20/"));
                        break;
                }
                Logger2.debug(debugText);
            }
        });

        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage itemMsg = ItemListMessage.fromBundle(msg.getData());
                int size = itemMsg.getCount();

                for (int i = 0; i < size; ++i) {
                    String hashKey = itemMsg.getText(i);
                    if (!memberList.containsKey(hashKey)) {
                        continue;
                    }

                    int subCmd = itemMsg.getSubCMD();
                    switch (subCmd) {
                        case 3:
                            TagViewData member = memberList.get(hashKey);
                            member.setTitle(itemMsg.getTitle(i));
                            member.setNickname(itemMsg.getNickname(i));
                            member.setThumbPath(itemMsg.getThumbnail(i));
                            member.setAuthor(itemMsg.getAuthor(i));
                            member.setDescription(itemMsg.getDescription(i));
                            member.setGroupIndex(itemMsg.getStyle(i));
                            member.setTitle3(itemMsg.getCategory(i));
                            member.setPaused(true);
                            sendCallingListNotify(hashKey);
                            break;
                    }

                    continue;
                }
            }
        });

    }

    public void setExtraInfo(String _extraInfo) {
        extraInfo = _extraInfo;
    }
    public String getExtraInfo() {
        return  extraInfo ;
    }

    public boolean isRecording() {
        return permissionFlag;
    }
}
