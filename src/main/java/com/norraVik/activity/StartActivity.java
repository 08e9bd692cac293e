/*
 * Boot entry activity that shows the boot layout. On every start it closes a leftover photo
 * preview, may send saved-login messages, and routes the launching intent. updateLoginState jumps
 * straight to a target screen when an activity is already tracked on top. Otherwise it records the
 * target in the app's shared JumpInfo for later, or it falls back to queryFlag. queryFlag opens
 * the initialization screen or restarts the last tracked intent.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.config.ConfigSettingActivity;
import com.norraVik.annotation.NotPushToActivityStack;
import com.norraVik.core.CoService;
import com.norraVik.misc.JumpInfo;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.UserInfoData;
import com.norraVik.processPM.UserProfileData;
import com.norraVik.serialization.selectMember.transponder.appShare.AppShareItemBase;

@NotPushToActivityStack
public class StartActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.boot);
    }

    @Override
    public void  onStart(){
        super.onStart();
        // These steps run in onStart, not onCreate, so every time the activity becomes visible
        // again it repeats the cleanup, the login attempt and the routing.
        this.initScaledDensity ();
        this.startCoService ();
        this.updateLoginState ();
    }

    @Override protected boolean shouldRefreshMisc() {
        return false;
    }

    /**
     * Two independent steps follow. First, when a service instance exists and the user history
     * saved under the MISC path has a password, a UserInfoData message is sent with the name, the
     * digit id and this class name.
     */
    private void startCoService() {
        if (CoService.getInstance() != null) {
            HistoryLoginUser his =
                    HistoryLoginUser.load(getMainApp().getPathManager().getPath("MISC"));

            if (his != null && his.hasPassword()) {
                UserInfoData ud = UserInfoData.create();
                ud.setUserName(his.getName());
                String id = his.getDigitId();
                // A null digit id is replaced by an empty string, so the message never carries
                // null.
                if (id == null) {
                    id = "";
                }
                ud.setDigitId(id);
                ud.setClassName(this.getActivityClassName());
                sendMessage(ud);
            }
        }
        // start a.k.a. try to log in
        String curAct = getMainApp().getActivityTracker().getTopName();
        // A login attempt is sent only when the tracked top activity has a name, is none of the
        // three listed classes, and the network state equals 0.
        if (!TextUtils.isEmpty(curAct)
                && !curAct.equals(LoginActivity.class.getName())
                && !curAct.equals(WebBroswerActivity.class.getName())
                && !curAct.equals(ConfigSettingActivity.class.getName())
                && getMainApp().getNetworkState().getState() == 0 ) {
            // This reads the app's history user rather than the record loaded from the MISC path
            // above.
            HistoryLoginUser his = getMainApp().getHistoryUserData();
            if (his != null) {
                UserProfileData up = UserProfileData.create();
                up.setTextTen(this.getActivityClassName());
                up.setTextTwo(his.getDisplayAccount());
                up.setTextThree(his.getPassword());
                up.setFlagFifteen(true);
                up.setTextTwelve(his.getDigitId());
                // Dynamic-password accounts send login type 2, and all others send 0.
                int loginType = his.isDynaPass() ? 2 : 0;
                up.setIntFourteen(loginType);
                Logger2.verbose("StartActivity, tryLogin, isDynaPass: " + his.isDynaPass());
                sendMessage(up);
            }
            // This log line runs whenever the attempt condition holds, even when no history user
            // exists.
            Logger2.info("loginInfo", "startActivity_tryLogin, curAct=" + curAct + ", his=" + his);

        }

    }

    private void initScaledDensity(){
        // The top tracked activity is closed only when it is a PhotoPreviewActivity. When no
        // activity is tracked, or the top one is another class, nothing happens.
        String name = this.getMainApp().getActivityTracker().getTopName();
        if( name != null){
            BaseActivity act = this.getMainApp().getActivityTracker().getActivity(name);
            if( act != null && PhotoPreviewActivity.class.getName().equals(act.getActivityClassName()) )
                act.closeActivity();
        }
    }

    private void updateLoginState() {
        Intent intent = this.getIntent();
        Bundle b = intent.getExtras();

        // The flags are logged both in decimal and as eight hex digits.
        Logger2.verbose("jumpInfo", "StartActivity(processIntent) flag: " + intent.getFlags() + " , " + String.format("%08x",intent.getFlags()));
        // constAct is true when the tracker has a top activity, and direct jumps below happen only
        // then. mainAct additionally needs the service instance and a tracked MainActivity.
        boolean constAct = this.getMainApp().getActivityTracker ().getTopActivity() != null;
        this.getMainApp().getActivityTracker().logStack();
        boolean mainAct = CoService.getInstance() != null && this.getMainApp().getActivityTracker().containsName(MainActivity.class.getName());
        boolean loginAble = false;
        HistoryLoginUser his = this.getMainApp().getHistoryUserData();
        // loginAble needs a history user whose settings are ready and which has a stored password.
        if( his != null && his.isSettingsReady(this.getMainApp()) && his.hasPassword ())
            loginAble = true;
        JumpInfo jumpInfo = this.getMainApp().getJumpInfo();

        // Without extras, queryFlag(false) may restore the last screen. A "service_killed" launch
        // calls queryFlag(true), which always opens initialization and ignores any saved intent.
        if (b == null) {
            Logger2.info("jumpInfo", "startAct, no bundle jump.");
            this.queryFlag( false );
            return;
        } else if (b.getBoolean("service_killed", false)) {
            Logger2.info("jumpInfo", "startAct, service killed jump.");
            this.queryFlag(true);
            return;
        }
        // App-share intents are handled before any notify type. When constAct and mainAct both
        // hold, member selection opens directly. Otherwise the share is stored in jumpInfo, and if
        // constAct and loginAble hold, LoginActivity is marked current and the main screen opens.
        // Failing that, queryFlag(false) runs.
        AppShareItemBase appShareItemBase = AppShareItemBase.parseIntent(this, intent);
        if( appShareItemBase != null ){
            this.setReleaseOnSwitchOut(true);
            if( constAct && mainAct) {
                Logger2.info("jumpInfo", " AppShareItemBase startAct, app Share, , loginAble=" + loginAble);
                ActivitySwitcher.openSelectMember(this, appShareItemBase);
            }
            else {
                jumpInfo.setAppShare( appShareItemBase );
                Logger2.info("jumpInfo", "AppShareItemBase startAct, app Share, consAct=" + constAct + ", loginAble=" + loginAble);
                if (constAct && loginAble) {
                    Logger2.info("jumpInfo", "AppShareItemBase startAct, app Share, loginAble, jump");
                    this.getMainApp().getActivityTracker().setCurrentName(LoginActivity.class.getName());
                    ActivitySwitcher.openMainDefault(this);
                } else{
                    Logger2.info("jumpInfo", "AppShareItemBase startAct, app Share, inProper, conAct="+constAct+", loginAble="+loginAble);
                    this.queryFlag( false );
                }
            }
            return;
        }

        // A missing or zero notify type goes straight to queryFlag. Type 7 is handled whatever
        // constAct is: an empty path sends file-progress sub-command 1 and sets state 3, while a
        // non-empty path installs that APK. queryFlag runs in both cases.
        int notifyType = b.getInt("notify", 0);
        Logger2.wtf("jumpInfo", "StartActivity(processIntent) : "+notifyType);
        if (notifyType == 0) {
            Logger2.info("jumpInfo", "startAct, invalid notify jump.");
            this.queryFlag( false );
            return;
        } else if (notifyType == 7) { // update
            String path = b.getString("path");
            if (TextUtils.isEmpty(path)) {
                this.sendMessage(FileProgressMessage.createWithSubCmd(1));
                this.getMainApp().getStateHolder().setState(3);
            } else {
                installApk(path);
            }

            this.queryFlag(false);
            Logger2.info("jumpInfo", "startAct, notify_update, jump. path=" + path);
            return;
        }

        // Type 3 acts only when constAct holds. It sets the voice state and opens a screen by
        // type: 0 single, 1 conference, 2 video. When constAct is false it records nothing and
        // reaches the final queryFlag.
        if (notifyType == 3) {// realTime voice
            String hashKey = b.getString("hashkey");
            int type = b.getInt("rtv_type");
            int state = b.getInt("rtv_state");
            Logger2.info("realTimeVoice ", "StartActivity(processIntent) :  hk="+hashKey + ",state="+state+",type="+type);
            if (constAct) {
                Logger2.info("jumpInfo", "startAct, notify_rtv, jump. hk=" + hashKey + ", state=" + state);

                this.getMainApp().getRealTimeVoice().setRTVState(type, state);
                switch (type) {
                    // single
                    case 0:
                        this.getMainApp().getRealTimeVoice().onMemberDelete(hashKey);
                        ActivitySwitcher.openRTVSingle(this);
                        break;
                    // conference
                    case 1:
                        // In a conference, state 1 deletes the member before opening. States 0 and
                        // 2 open without deleting, and any other state opens nothing but still
                        // returns.
                        if(state == 1){
                            getMainApp().getRealTimeVoice().onMemberDelete( hashKey );
                            ActivitySwitcher.openRTVConferenceCalling(this);
                        } else if (state == 0 ||state==2) {
                            ActivitySwitcher.openRTVConferenceCalling(this);
                        }
                        break;
                    //video call
                    case 2:
                        this.getMainApp().getRealTimeVoice().onMemberDelete(hashKey);
                       ActivitySwitcher.openVideoCall(this, hashKey);
                        break;
                }
                return;
            }
        }else if( notifyType == 1) {// single chat
            // parseHashId picks the target. Ids 7 and 8 first send sub-command 53 with the hash
            // key, then open a verify screen, and 8 also passes the "flag" extra. Ids 9 and 23
            // open their own screens. Any other id resets the chat and opens it with an empty
            // name.
            String hashKey = b.getString("hashkey");
            if (constAct) {
                Logger2.info("jumpInfo", "startAct, notify_singleChat, jump. hk=" + hashKey);
                if(BaseChatObject.parseHashId(hashKey) == 7){
                    ProcessMsgPacket msgPacket=ProcessMsgPacket.ofSubCmd(53);
                    msgPacket.setMsgHashkey(hashKey);
                    this.sendMessage(msgPacket);
                    ActivitySwitcher.openVerifyMember(this);
                }else if(BaseChatObject.parseHashId(hashKey) == 8){
                    ProcessMsgPacket msgPacket=ProcessMsgPacket.ofSubCmd(53);
                    msgPacket.setMsgHashkey(hashKey);
                    this.sendMessage(msgPacket);
                    int isInGroup = b.getInt("flag");
                    ActivitySwitcher.openVerifyNorgroup(this,isInGroup);
                }else if(BaseChatObject.parseHashId(hashKey) == 9){
                    ActivitySwitcher.openVerifyMemberFromFriend(this);
                }else if (BaseChatObject.parseHashId(hashKey) == 23) {
                    ActivitySwitcher.openConfRecord(this);
                }
                else{
                    this.getMainApp().getChatMsgMgr().resetChat();
                    ActivitySwitcher.switchToChat(this, hashKey, "");
                }
                return;
            } else {
                // Without a tracked activity the chat key is kept in jumpInfo and handled after
                // the final queryFlag.
                jumpInfo.setChatKey(hashKey);
            }
        }else if( notifyType == 2 ) {// multi chat
            // Multi-chat jumps to main page 0 only when constAct holds; otherwise nothing is
            // stored.
            if (constAct) {
                Logger2.info("jumpInfo", "startAct, notify_multiChat, jump.");
                ActivitySwitcher.openMainPage(this, 0);
                return;
            }
        }else if(notifyType == 5){// downed file
            if (constAct) {
                Logger2.info("jumpInfo", "startAct, notify_downedFile, jump.");
                // The download directory is passed both as the start path and as the last
                // argument.
                ActivitySwitcher.openFileSelect(this,
                        1,
                        2,
                        getMainApp ().getPathManager().getPath ( "U_DOWNLOAD" ),
                        getString(R.string.downloaded_file),
                        getMainApp ().getPathManager().getPath ( "U_DOWNLOAD" )
                );
                return;
            }
            else jumpInfo.setDownedFile();
        }else if(notifyType == 6){// webfile
            int keyId = b.getInt("id");
            if (constAct) {
                Logger2.info("jumpInfo", "startAct, notify_webfile, jump. keyId=" + keyId);
                ActivitySwitcher.openWebFile(this, keyId);
                return;
            } else jumpInfo.setWebFile( keyId );
        }
        else if(notifyType == 9){
            String fileId = b.getString("id");
            if(constAct){
                Logger2.info("jumpInfo", "startAct, notify_WPfile, jump. keyID=" + fileId);
                ActivitySwitcher.openNetdiskDetail(this,fileId);
                return;
            }else jumpInfo.setWpFile(fileId);
        }
        else if(notifyType == 10){
            if(constAct){
                Logger2.info("jumpInfo", "startAct, notify_WPfile,stop download jump");
                ActivitySwitcher.openNetdiskWithViewType(this,2);
                return;
            }else jumpInfo.setWpFileStopDown();
        }
        // This point is reached when constAct is false for types 1, 2, 3, 5, 6, 9 and 10, or for
        // any unhandled notify type. Types 1, 5, 6, 9 and 10 will have stored their target in
        // jumpInfo.
        Logger2.info("jumpInfo", "startAct, notify delay jump. notifyType=" + notifyType);

        this.queryFlag( false );

    }


    private void queryFlag( boolean ignoreSavedParam ){
        // Pending state is cleared first. With no tracked top intent, or with ignoreSavedParam
        // set, initialization opens. Otherwise an intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT
        // only finishes this activity, and any other intent restarts the saved top intent.
        this.getMainApp().setPendingState(false);
        Intent packageIntent = getMainApp().getActivityTracker().getTopIntent();
        Logger2.debug("pluginInfo", "StartActivity getLastEnterPackageName = " + this.getMainApp().getActivityTracker().getTopName());
        if(packageIntent == null || ignoreSavedParam){
            ActivitySwitcher.openInitialize(this);
        }
        else{
            if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
                finish();
            }else{
                ActivitySwitcher.startIntent(this,packageIntent);
            }
        }
    }

    @Override
    protected void initViews() {

    }
}

//end of file
