/*
 * Launches the app's screens from one place. Most static methods build an explicit Intent for one
 * Activity class, put their arguments in as extras under string keys that the target reads back,
 * and pass it to the caller's BaseActivity.switchToActivity. Some methods check first: an
 * isFeatureEnabled call that aborts on true, null checks on enterprise or remind data that show a
 * toast, or a check of the top of the activity stack. A few set shared objects before the launch,
 * such as the image picker, the preview avatar, the web file list or the real-time voice state.
 * Methods that take MainApp instead of an activity launch from the tracker's top activity and do
 * nothing when there is none. The only state the class owns is the pending-chat pair: switchToChat
 * sets it, the two chat-if-pending methods consume it, and clearPendingChat drops it.
 */
package com.norraVik.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zallarix.iminc.R;
import com.zallarix.iminc.SinaWBShareActivity;
import com.norraVik.activity.addStaff.ActivateStaffActivity;
import com.norraVik.activity.addStaff.AddStaffByImportActivity;
import com.norraVik.activity.addStaff.AddStaffByInputActivity;
import com.norraVik.activity.addStaff.InvitedStaffActivity;
import com.norraVik.activity.addStaff.InvitedStaffByQrCodeActivity;
import com.norraVik.activity.attendance.AttendanceAddMemberActivity;
import com.norraVik.activity.attendance.AttendanceAppealsActivity;
import com.norraVik.activity.attendance.AttendanceAppealsDetailActivity;
import com.norraVik.activity.attendance.AttendanceAppealsEditActivity;
import com.norraVik.activity.attendance.AttendanceCreateActivity;
import com.norraVik.activity.attendance.AttendanceCreateAddressActivity;
import com.norraVik.activity.attendance.AttendanceDateActivity;
import com.norraVik.activity.attendance.AttendanceMainActivity;
import com.norraVik.activity.attendance.AttendanceManagerListActivity;
import com.norraVik.activity.attendance.AttendanceRecordActivity;
import com.norraVik.activity.attendance.AttendanceSelectAddressActivity;
import com.norraVik.activity.attendance.AttendanceSettingActivity;
import com.norraVik.activity.businessManagement.ApplyEnterpriseVerityActivity;
import com.norraVik.activity.businessManagement.BusinessManagementActivity;
import com.norraVik.activity.businessManagement.CreateDepartmentActivity;
import com.norraVik.activity.businessManagement.DepartmentInfoActivity;
import com.norraVik.activity.businessManagement.DepartmentManagementActivity;
import com.norraVik.activity.businessManagement.EnterpriseDetailActivity;
import com.norraVik.activity.businessManagement.EnterpriseDismissVerifyActivity;
import com.norraVik.activity.businessManagement.MainEnterpriseActivity;
import com.norraVik.activity.businessManagement.SearchEnterpriseDetailActivity;
import com.norraVik.activity.businessManagement.SelectDepartmentActivity;
import com.norraVik.activity.businessManagement.SelectJobActivity;
import com.norraVik.activity.businessManagement.StaffInfoActivity;
import com.norraVik.activity.businessManagement.StaffManagementActivity;
import com.norraVik.activity.config.ConfigSettingActivity;
import com.norraVik.activity.config.GetNormalLogActivity;
import com.norraVik.activity.crm.CRMAllTargetActivity;
import com.norraVik.activity.crm.CRMBusinessDetailActivity;
import com.norraVik.activity.crm.CRMCreateOrEditActivity;
import com.norraVik.activity.crm.CRMCustomDetailActivity;
import com.norraVik.activity.crm.CRMDeliveryManagementActivity;
import com.norraVik.activity.crm.CRMMainActivity;
import com.norraVik.activity.crm.CRMProductListActivity;
import com.norraVik.activity.crm.CRMSelectChargeManActivity;
import com.norraVik.activity.crm.CRMSelectClientActivity;
import com.norraVik.activity.crm.CRMSelectProductActivity;
import com.norraVik.activity.crm.CRMTargetSettingActivity;
import com.norraVik.activity.crm.CommonAttachActivity;
import com.norraVik.activity.crm.CustomAddAndVisitorActivity;
import com.norraVik.activity.crm.ExcellentStaffDetailActivity;
import com.norraVik.activity.crm.ExcellentStaffDetailListActivity;
import com.norraVik.activity.crm.PaymentManagementActivity;
import com.norraVik.activity.crm.StatisticsSaleDetailActivity;
import com.norraVik.activity.location.DetailLocationActivity;
import com.norraVik.activity.location.ShareLocationActivity;
import com.norraVik.activity.memorandum.MemorandumFilterActivity;
import com.norraVik.activity.memorandum.MemorandumIndexActivity;
import com.norraVik.activity.memorandum.MemorandumLabelActivity;
import com.norraVik.activity.memorandum.MemorandumRichEditTextActivity;
import com.norraVik.activity.netdisk.NetDiskPermissionActivity;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.activity.netdisk.NetdiskDetailActivity;
import com.norraVik.activity.netdisk.NetdiskSearchActivity;
import com.norraVik.activity.netdisk.NetdiskSelectDirActivity;
import com.norraVik.activity.realtimevoice.RTVConferenceCallingActivity;
import com.norraVik.activity.realtimevoice.RTVFeedbackActivity;
import com.norraVik.activity.realtimevoice.RTVSingleActivity;
import com.norraVik.activity.realtimevoice.VideoCallActivity;
import com.norraVik.activity.remind.RemindDetailActivity;
import com.norraVik.activity.remind.RemindMainActivity;
import com.norraVik.activity.reportViolation.ReportViolationActivity;
import com.norraVik.activity.reportViolation.ReportViolationEditActivity;
import com.norraVik.activity.reportViolation.ReportViolationMustKnowActivity;
import com.norraVik.activity.sign.SignEditActivity;
import com.norraVik.activity.sign.SignLocationModifyActivity;
import com.norraVik.activity.sign.SignMainActivity;
import com.norraVik.activity.sign.SignReadDeRecordActivity;
import com.norraVik.activity.sign.SignReadUserRecordActivity;
import com.norraVik.activity.sign.SignRecordActivity;
import com.norraVik.activity.sign.SignSettingActivity;
import com.norraVik.activity.verifyMember.VerifyMemberActivity;
import com.norraVik.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.norraVik.activity.verifyNorgroup.VerifyNorgroupDetailActivity;
import com.norraVik.activity.webdisk.FileActivity;
import com.norraVik.activity.webdisk.FileSelectActivity;
import com.norraVik.activity.webdisk.FileSelectVideoAlbumActivity;
import com.norraVik.activity.webdisk.FileSelectVideoSelectActivity;
import com.norraVik.activity.webdisk.LocalFileActivity;
import com.norraVik.activity.webdisk.WebFileListActivity;
import com.norraVik.activity.webdisk.WebFileLocalActivity;
import com.norraVik.activity.webdisk.WebFilePreviewActivity;
import com.norraVik.activity.workCalendar.SelectCogroupForWorkActivity;
import com.norraVik.activity.workCalendar.SelectMemberForWorkActivity;
import com.norraVik.activity.workCalendar.WorkCalendarMainActivity;
import com.norraVik.activity.workCalendar.WorkCalendarSettingsActivity;
import com.norraVik.activity.workCalendar.WorkTaskActivity;
import com.norraVik.activity.workCalendar.WorkTaskRecordActivity;
import com.norraVik.activity.workCalendar.WorkTaskSelectRepeatActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ActivityLaunchTask;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.selectChargeMan.SelectChargeManBase;
import com.norraVik.objects.other.QRCode.QRCodeInfo.QRCodeGroupInfoItem;
import com.norraVik.objects.other.QRCode.QRCodeInfo.QRCodeInfoBaseItem;
import com.norraVik.objects.other.QRCode.QRCodeInfo.QRCodeMyInfoItem;
import com.norraVik.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.ItemData;
import com.norraVik.serialization.QRScan.QRScanBase;
import com.norraVik.serialization.ReportData;
import com.norraVik.serialization.location.DetailLocationItemBase;
import com.norraVik.serialization.location.SelectLocationItemBase;
import com.norraVik.serialization.modifyStringData.ModifyInfo;
import com.norraVik.serialization.selectDepartment.SelectDepartmentItemBase;
import com.norraVik.serialization.selectMember.SelectMemberItemBase;
import com.norraVik.serialization.webShowCallback.BaseWebShowCallback;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.list.JsFunctionHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivitySwitcher {

    /**
     * Holds the activity name from getActivityName() of the screen that began a chat switch, not
     * a chat hash key. Null means no switch is pending. switchToChat sets
     * it. returnToChatIfPending, openChatIfPending and clearPendingChat clear it.
     */
    private static String pendingChatActivityName = null; // 发起聊天跳转的activity名称, 用于比对
    /**
     * Wall-clock milliseconds recorded with pendingChatActivityName in switchToChat.
     * clearPendingChat ignores any request stamped earlier than this, so an old request cannot
     * cancel a newer switch from the same screen. Example: switches at 1000 and then 2000 leave
     * this at 2000, so a request stamped 1000 is ignored. This field is only ever assigned, never
     * reset to 0.
     */
    private static long pendingChatTime = 0;

    /**
     * Restarts at StartActivity with the boolean extra service_killed set to true; no other
     * launcher here sends that key. The info log appends the caller's stack trace, so the log
     * shows which code path triggered the restart.
     */
    static public void switchToStartAfterKill(BaseActivity fromAct) {
        Logger2.info("ActivitySwithcer : switch to start Activity after Coservice is killed" + Logger2.callerStackTrace());
        Intent intent = new Intent();
        intent.putExtra("service_killed", true);
        intent.setClass(fromAct, StartActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens GuidePageActivity with no extras and writes a debug line naming the switch.
     */
    static public void openGuidePage(BaseActivity fromAct) {
        Logger2.debug("ActivitySwithcer : switch to GuidePage Activity");
        Intent intent = new Intent();
        intent.setClass(fromAct, GuidePageActivity.class);
        fromAct.switchToActivity(intent);
    }

    public static void openInitialize(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, InitializeActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * A non-null bundle is changed in place: PAGE is forced to -1 before the bundle is copied into
     * the intent, so any page the caller set is replaced and the caller's own Bundle also holds -1
     * afterwards. With a null bundle the intent carries no extras at all. openMainPage handles the
     * -1 case the other way and leaves PAGE out.
     */
    public static void openMain(BaseActivity fromAct, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(fromAct, MainActivity.class);
        if (bundle != null) {
            bundle.putInt("PAGE", -1);
            intent.putExtras(bundle);
        }
        fromAct.switchToActivity(intent);
    }

    /**
     * The error message goes under the key 1/ and the title under 2/. These positional keys carry
     * no meaning of their own, so SettingPasswordActivity must read each value from the same key
     * it was written to.
     */
    static public void openSettingPassword(BaseActivity fromAct, String errorMsg, String title) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SettingPasswordActivity.class);
        intent.putExtra("1/", errorMsg);
        intent.putExtra("2/", title);
        fromAct.switchToActivity(intent);
    }

    static public void openLogin(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, LoginActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Packs the entrance type and two strings for LoginActivity in one Bundle. The key
     * key_phone_pasword receives the loginUrl argument, and key_md5_password receives the
     * md5Password argument. Key spellings must match the receiver letter for letter, because a
     * mismatched key simply reads back as absent.
     */
    public static void openLoginWithCredentials(BaseActivity fromAct, int entranceType, String loginUrl, String md5Password) {
        Intent intent = new Intent();

        intent.setClass(fromAct, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_entrance_type", entranceType);
        bundle.putString("key_phone_pasword", loginUrl);
        bundle.putString("key_md5_password", md5Password);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens the share screen without title, content or URL extras; the receiver sees all three
     * keys as absent.
     */
    static public void openSinaWBShare(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SinaWBShareActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The path argument is stored under key_url, and the title and content go under key_title and
     * key_content. Any of them may be null, because nothing here checks them before they are
     * stored.
     */
    static public void openSinaWBShareContent(BaseActivity fromAct, String title, String content, String path) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SinaWBShareActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_content", content);
        intent.putExtra("key_url", path);
        fromAct.switchToActivity(intent);
    }

    /**
     * Calls errorWithStack before every launch, so each call leaves an error-level log entry with
     * the caller's stack. The intent is built with the two-argument constructor and carries no
     * extras.
     */
    static public void openPersonalAccount(BaseActivity fromAct) {
        Logger2.errorWithStack("personalAccount");

        Intent intent = new Intent(fromAct, PersonalIndexActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens AdvertGuideActivity directly with the (context, class) constructor and no extras.
     */
    static public void openAdvertGuide(BaseActivity fromAct) {
        Intent intent = new Intent(fromAct, AdvertGuideActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens CreateCompanyActivity with no extras.
     */
    static public void openCreateCompany(BaseActivity fromAct) {
        Intent intent = new Intent(fromAct, CreateCompanyActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Delegates with -1, which openMainPage treats as no page: the resulting intent carries no
     * PAGE extra.
     */
    public static void openMainDefault(BaseActivity fromAct) {
        openMainPage(fromAct, -1);
    }

    /**
     * Only an index other than -1 is written as PAGE. For example, 2 gives PAGE=2, while -1 sends
     * an intent with no extras at all. Unlike openMain, this method never sends PAGE=-1.
     */
    public static void openMainPage(BaseActivity fromAct, int fragmentIndex) {
        Intent intent = new Intent();
        intent.setClass(fromAct, MainActivity.class);
        if (-1 != fragmentIndex) {
            Bundle bundle = new Bundle();
            bundle.putInt("PAGE", fragmentIndex);
            intent.putExtras(bundle);
        }
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens RemindMainActivity with no extras.
     */
    public static void openRemindMain(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, RemindMainActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens the remark-name editor without a hashkey extra; openModifyFriendRemarkNameWithKey is
     * the variant that names the friend.
     */
    public static void openModifyFriendRemarkName(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ModifyFriendRemarkNameActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Same screen as openModifyFriendRemarkName, plus the friend's key under the all-lowercase key
     * hashkey. The bundle is attached before the class is set; the order makes no difference,
     * because both only fill the same intent.
     */
    public static void openModifyFriendRemarkNameWithKey(BaseActivity fromAct, String friendHashKey) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("hashkey", friendHashKey);
        intent.putExtras(bundle);

        intent.setClass(fromAct, ModifyFriendRemarkNameActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * mode is derived from remindId: -1 gives mode 0 and any other id gives mode 1. For example,
     * 37 sends mode 1 with remind_id 37, and -1 sends mode 0 with remind_id -1. remind_id is
     * always written, even for the -1 case.
     */
    public static void openRemindDetail(BaseActivity fromAct, int remindId) {
        Intent intent = new Intent();

        intent.setClass(fromAct, RemindDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", (remindId == -1) ? 0 : 1);
        bundle.putInt("remind_id", remindId);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }

    /**
     * Takes the view data's key as the chat hash key and its title as the chat name. All checks
     * and state changes happen in switchToChat, so a view data with an empty key only produces a
     * log line.
     */
    public static void openChatWithViewData(BaseActivity fromAct, ImageViewData viewData) {
        ActivitySwitcher.switchToChat(fromAct, viewData.getKey(), viewData.getTitle());
    }

    /**
     * Opens the chat for chatHashKey. An empty or null key only logs and returns, before any state
     * is touched. When the key differs from the current session, the chat manager is reset first.
     * The pending pair is then stamped, and ChatActivity is launched through
     * returnToChatIfPending. The remaining setup runs only when the key differs from the session
     * key read after that reset. Reopening the chat already in session therefore only brings the
     * screen up; it sets no chat object and sends no jump packet.
     */
    public static void switchToChat(BaseActivity fromAct, String chatHashKey, String chatName) {
        if(TextUtils.isEmpty(chatHashKey))
        {
            Logger2.info("ActivitySwitcher, preSwitchToChatActivity, hashKey is null");
            return;
        }

        MainApp app = fromAct.getMainApp();
        ChatMsgManager chatMsgMgr = app.getChatMsgMgr();
        // The reset runs only when switching to another key, so an existing session for the same
        // key keeps its messages and settings.
        if (chatHashKey.equals(chatMsgMgr.getSessionKey()) == false) {
            chatMsgMgr.resetChat();
        }

        // The pair must be stamped before returnToChatIfPending, which compares
        // pendingChatActivityName with fromAct's class name. If the order were reversed, that call
        // would see the old value, log an error and skip the launch.
        pendingChatActivityName = fromAct.getActivityClassName();
        pendingChatTime = System.currentTimeMillis();

        // 记录现在的聊天窗口key
        String srcHashKey = chatMsgMgr.getSessionKey();

        // pendingChatActivityName was just set to fromAct's own name, so this call always matches here.
        // It clears the pending name and starts ChatActivity with IS_FROM_MAIN true.
        returnToChatIfPending(fromAct);

        // Empty keys have already returned above, so the null test always passes here; the branch
        // depends on whether the key differs from srcHashKey.
        if (chatHashKey != null && (chatHashKey.equals(srcHashKey) == false)) {
            UserViewData userData = app.getEnterpriseData();
            // parseHashKey splits the key into an int array; only elements 0 and 1 are read below.
            int[] ids = BaseChatObject.parseHashKey(chatHashKey);
            // getEnterpriseData can return null, and openCompanyContacts treats null as data still
            // loading. The pending index is therefore set only when the data exists, ids[0] is 0
            // and ids[1] equals the user's index.
            if ((userData != null) && (ids[0] == 0) && (ids[1] == userData.getIndex())) {
                // 与自己的账号聊天时切换聊天模式
                chatMsgMgr.setPendingIndex(2);
            }

            // 初始化聊天信息
            String name = chatName;
            // When ids[1] is 5, the caller's chatName is replaced by the my_computer string
            // resource. Otherwise chatName passes through unchanged, even when it is null.
            if (ids[1] == 5) {
                name = fromAct.getStringRes(R.string.my_computer);
            }

            // The chat object gets the key with the name that may have been replaced above. This
            // happens after the launch request, inside the same call, before control returns to
            // the message loop.
            chatMsgMgr.setChatObject(chatHashKey, name);

            // 监听切换到聊天界面
            ProcessMsgPacket pm = ProcessMsgPacket.ofHashkeyJump(chatHashKey, true);
            // A jump packet for this key is built with its flag set to true and sent through the
            // caller's sendMessage, after setChatObject.
            fromAct.sendMessage(pm);

            // 3s后超时
            fromAct.postDelayedOnView(new ActivityLaunchTask(pendingChatActivityName, pendingChatTime), 3000L);
        }
    }

    /**
     * Opens DepartmentGroupActivity with no extras.
     */
    public static void openDepartmentGroup(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, DepartmentGroupActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * A null enterprise data shows the loading toast and returns without launching. Otherwise
     * checkLimits is called with the caller before CompanyContactsActivity opens. The empty intent
     * is created before the check, and is simply dropped on the early return.
     */
    public static void openCompanyContacts(BaseActivity fromAct) {
        Intent intent = new Intent();
        UserViewData udata = fromAct.getMainApp().getEnterpriseData();
        if (udata == null) {
            fromAct.showToast(fromAct.getStringRes(R.string.msg_loading_please_hold_on));
            return;
        }

        udata.checkLimits(fromAct);
        intent.setClass(fromAct, CompanyContactsActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens NormalGroupActivity with no extras.
     */
    public static void openNormalGroup(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NormalGroupActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens CreateNormalGroupActivity with no extras.
     */
    public static void openCreateNormalGroup(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, CreateNormalGroupActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens DisGroupActivity with no extras.
     */
    public static void openDisGroup(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, DisGroupActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Clears the pending name only when all three conditions hold: a switch is pending,
     * pendingChatKey equals the stored activity name, and time is not earlier than
     * pendingChatTime. Example with stored name A at 5000: (A, 4999) is ignored, (A, 5000) and (A,
     * 6000) clear it, and (B, 6000) is ignored. pendingChatTime is left as it was.
     */
    public static void clearPendingChat(String pendingChatKey, long time) {
        if (pendingChatActivityName == null) {
            return;
        }

        if (pendingChatActivityName.equals(pendingChatKey) == false) {
            return;
        }
        if (time < pendingChatTime) {
            return;
        }
        pendingChatActivityName = null;
    }

    /**
     * Opens ChatActivity with no IS_FROM_MAIN extra and without reading or clearing the pending
     * pair.
     */
    public static void openChat(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ChatActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Works like returnToChatIfPending but sends IS_FROM_MAIN false. It launches only when the
     * pending name equals this activity's class name. The name is cleared before the launch, so a
     * second call from the same screen only logs an error.
     */
    public static void openChatIfPending(BaseActivity fromAct, int chatLst) {
        if (pendingChatActivityName != null && pendingChatActivityName.equals(fromAct.getActivityClassName())) {
            pendingChatActivityName = null; // clear data
            Intent intent = new Intent();
            intent.putExtra("IS_FROM_MAIN", false);
            intent.setClass(fromAct, ChatActivity.class);
            fromAct.switchToActivity(intent);
        } else {
            Logger2.error("ActivitySwitcher, switch to chat activity-- direct return");
        }
    }

    /**
     * Consumes a pending switch. The stored name must be non-null and equal to fromAct's class
     * name; it is set to null before the launch, and ChatActivity receives IS_FROM_MAIN true.
     * switchToChat calls this right after stamping the name, where it always matches. A repeat
     * call, or a call from a screen with another name, only logs an error.
     */
    public static void returnToChatIfPending(BaseActivity fromAct) {
        if (pendingChatActivityName != null && pendingChatActivityName.equals(fromAct.getActivityClassName())) {
            pendingChatActivityName = null; // clear data
            Intent intent = new Intent();
            intent.putExtra("IS_FROM_MAIN", true);
            intent.setClass(fromAct, ChatActivity.class);
            fromAct.switchToActivity(intent);
        } else {
            Logger2.error("ActivitySwitcher, switch to chat activity-- direct return");
        }
    }

    /**
     * Opens SecurityManagementActivity with no extras.
     */
    public static void openSecurityManagement(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SecurityManagementActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens AccountAndSecurityActivity with no extras.
     */
    public static void openAccountAndSecurity(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, AccountAndSecurityActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens SecurityCodeActivity with no extras.
     */
    public static void openSecurityCode(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SecurityCodeActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The mode goes under input_code_mode as an int, so the receiver must read it as an int.
     */
    public static void openSetCode(BaseActivity fromAct, int mode) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SetCodeActivity.class);
        intent.putExtra("input_code_mode", mode);
        fromAct.switchToActivity(intent);
    }

    /**
     * verify_opt is always written as a null Serializable. The key is present in the extras but
     * maps to null, so a containsKey check on the receiving side returns true while the value read
     * back is null.
     */
    public static void openInputCode(BaseActivity fromAct) {
        Intent intent = new Intent();

        String srcAct = null;
        Bundle bundle = new Bundle();
        bundle.putSerializable("verify_opt", srcAct);
        intent.putExtras(bundle);

        intent.setClass(fromAct, InputCodeActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens AboutActivity with no extras.
     */
    public static void openAbout(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, AboutActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens OpenSourceDescriptionActivity with no extras.
     */
    public static void openOpenSourceDescription(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, OpenSourceDescriptionActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The boolean goes under show_emoji; the receiver must read it with the boolean getter to see
     * the value.
     */
    public static void openEmoticonManager(BaseActivity fromAct, boolean showEmoji) {
        Intent intent = new Intent();
        intent.setClass(fromAct, EmoticonManagerActivity.class);
        intent.putExtra("show_emoji", showEmoji);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens PhotoAlbumActivity with no extras.
     */
    public static void openPhotoAlbum(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, PhotoAlbumActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens PhotoSelectActivity with no extras.
     */
    public static void openPhotoSelect(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, PhotoSelectActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * preview_type is fixed at 0. preview_opt copies type only when type is 0 or 1. Any other
     * value, say 2, leaves preview_opt out of the bundle entirely, so the receiver gets whatever
     * default it asks for on a missing key.
     */
    public static void openPhotoPreview(BaseActivity fromAct, int type, int index) {
        Intent intent = new Intent();
        intent.setClass(fromAct, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", index);
        bundle.putInt("preview_type", 0);
        switch (type) {
            case 0:
                bundle.putInt("preview_opt", 0);
                break;

            case 1:
                bundle.putInt("preview_opt", 1);
                break;
        }
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Uses the same preview_opt rule as openPhotoPreview: 0 and 1 are copied and other values are
     * left out. preview_type is 3, and the chat key and name are added.
     */
    public static void openChatPhotoPreview(BaseActivity fromAct, int type, int index, String chatHashKey, String chatName) {
        Intent intent = new Intent();
        intent.setClass(fromAct, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", index);
        bundle.putString("chat_hash_key", chatHashKey);
        bundle.putString("chat_name", chatName);
        bundle.putInt("preview_type", 3);

        switch (type) {
            case 0:
                bundle.putInt("preview_opt", 0);
                break;

            case 1:
                bundle.putInt("preview_opt", 1);
                break;
        }
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * setFlags puts FLAG_ACTIVITY_NEW_TASK on the new intent, replacing any flags it had.
     * from_type 1 and is_chat_img true go with the index; the images themselves are not in the
     * extras.
     */
    public static void openImagePreviewFromChat(BaseActivity fromAct, int curIndex) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ImagePreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", curIndex);
        bundle.putBoolean("is_chat_img", true);  //  聊天发送的图片
        bundle.putInt("from_type", 1);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Uses from_type 4 with is_chat_img false. Unlike the chat variant, the file ids travel in the
     * extras under attach_fileIDs, and image_index is the index the preview opens on.
     */
    public static void openImagePreviewWithFiles(BaseActivity fromAct, int index, ArrayList<String> stringArrayList) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ImagePreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", index);
        bundle.putBoolean("is_chat_img", false);
        bundle.putStringArrayList("attach_fileIDs", stringArrayList);
        bundle.putInt("from_type", 4);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Launches from the tracker's top activity and does nothing when there is none. An existing
     * ImagePreviewActivity is finished first, so the new preview replaces it instead of stacking a
     * second copy. This preview sends from_type 2 and carries only the index.
     */
    public static void openImagePreviewFromStack(MainApp app, int curIndex) {
        BaseActivity act = app.getActivityTracker().getTopActivity();
        if (act != null) {
            ActivityStackManager stackMgr = app.getActivityTracker();
            if (stackMgr.containsName(ImagePreviewActivity.class.getName())) {
                stackMgr.finishByName(ImagePreviewActivity.class.getName());
            }

            Intent intent = new Intent();
            intent.setClass(act, ImagePreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_type", 2);
            bundle.putInt("image_index", curIndex);
            intent.putExtras(bundle);
            act.switchToActivity(intent);
        }
    }

    /**
     * Sends preview_type 2 with the chat key and name, without image_index or preview_opt.
     */
    public static void openPhotoPreviewForChat(BaseActivity fromAct, String chatHashKey, String chatName) {
        Intent intent = new Intent();
        intent.setClass(fromAct, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("preview_type", 2);
        bundle.putString("chat_hash_key", chatHashKey);
        bundle.putString("chat_name", chatName);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The local named should is the tracker's top activity; without one, nothing is built or
     * launched. The intent's target is resolved with the application as its context and carries
     * FLAG_ACTIVITY_NEW_TASK. The launch runs through switchToActivityWithTransition with
     * clickImageView as the view the transition starts from.
     */
    public static void openChatPhotoPreviewView(View clickImageView, MainApp app, String fp, String hk, String chatName,
                                                int msgIndex, ArrayList<String> listFn, ArrayList<Integer> listOriSize, int previewType) {
        BaseActivity should = app.getActivityTracker().getTopActivity();

        if (should != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("preview_type", previewType);
            bundle.putString("finger_print", fp);
            bundle.putString("chat_hash_key", hk);
            bundle.putString("chat_name", chatName);
            bundle.putInt("msg_index", msgIndex);
            bundle.putStringArrayList("list_fn", listFn);
            // The name list and original-size list travel as separate ArrayLists.
            bundle.putIntegerArrayList("list_ori_size", listOriSize);

            Intent intent = new Intent();
            intent.setClass(app, ChatPhotoPreviewViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);

            Logger2.info("ActivitySwitcher, fromAct " + should.getActivityClassName() + " changeToAct " + ChatPhotoPreviewViewActivity.class);

            should.switchToActivityWithTransition(intent, clickImageView);
        }
    }

    /**
     * msg_index is put twice, first 0 and then msgIndex; a Bundle keeps the last value for a key,
     * so msgIndex is what arrives. preview_type is 1, and the start time and duration go as longs.
     * The intent is built before the top activity is looked up, and it is discarded if no activity
     * is tracked.
     */
    public static void openSnapPhotoPreview(MainApp app, String fp, String hk, String chatName, int msgIndex,
                                            ArrayList<String> listFn, long curTime, long totalTime) {
        Intent intent = new Intent();
        intent.setClass(app, ChatPhotoPreviewViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putInt("preview_type", 1);
        bundle.putString("finger_print", fp);
        bundle.putString("chat_hash_key", hk);
        bundle.putString("chat_name", chatName);
        bundle.putInt("msg_index", 0);
        bundle.putLong("snap_start_time", curTime);
        bundle.putLong("snap_duration", totalTime);
        bundle.putInt("msg_index", msgIndex);
        bundle.putStringArrayList("list_fn", listFn);
        intent.putExtras(bundle);

        BaseActivity should = app.getActivityTracker().getTopActivity();
        if (should != null) {
            should.switchToActivity(intent);
        }
    }

    /**
     * showType becomes preview_type, and the images go as a String array extra with the starting
     * index. No flags are set, unlike the other ChatPhotoPreviewViewActivity launchers.
     */
    public static void openChatPhotoPreviewViewArray(BaseActivity fromAct, int curIndex, String[] images,
                                                     int showType) {
        Intent bootIt = new Intent();
        bootIt.setClass(fromAct, ChatPhotoPreviewViewActivity.class);
        bootIt.putExtra("preview_type", showType);
        bootIt.putExtra("image_index", curIndex);
        bootIt.putExtra("images", images);
        fromAct.switchToActivity(bootIt);
    }

    /**
     * The avatar data goes through MainApp's preview avatar, not the extras. It is stored before
     * the launch so the preview finds it when it opens.
     */
    public static void openHeadPhotoPreview(BaseActivity fromAct, AvatarViewData data) {
        Intent intent = new Intent();
        fromAct.getMainApp().setPreviewAvatar(data);
        intent.setClass(fromAct, HeadPhotoPreviewActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The key goes under hash_key (snake case) for ChatImageActivity.
     */
    public static void openChatImage(BaseActivity fromAct, String hashKey) {
        Intent mIntent = new Intent();
        mIntent.setClass(fromAct, ChatImageActivity.class);
        mIntent.putExtra("hash_key", hashKey);
        fromAct.switchToActivity(mIntent);
    }

    /**
     * The URL array and starting index use the same image_index and images keys as
     * openChatPhotoPreviewViewArray, but target WebImagePreviewActivity.
     */
    public static void openWebImagePreview(BaseActivity fromAct, int curIndex, String[] listImageUrl) {
        Intent bootIt = new Intent();
        bootIt.setClass(fromAct, WebImagePreviewActivity.class);
        bootIt.putExtra("image_index", curIndex);
        bootIt.putExtra("images", listImageUrl);
        fromAct.switchToActivity(bootIt);
    }

    /**
     * Opens SettingActivity with no extras.
     */
    public static void openSetting(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SettingActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Delegates with type 0, so MainEnterpriseActivity always receives a type extra from this
     * entry.
     */
    public static void openEnterpriseMain(BaseActivity fromAct) {
        openMainEnterprise(fromAct, 0);
    }

    /**
     * A null caller is ignored without a log. The type goes under the generic key type.
     */
    public static void openMainEnterprise(BaseActivity fromAct, int type) {
        if (fromAct != null) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.setClass(fromAct, MainEnterpriseActivity.class);
            fromAct.switchToActivity(intent);
        }
    }

    /**
     * The id goes under enterprise_id.
     */
    public static void openApplyEnterpriseVerify(BaseActivity fromAct, int enterpriseId) {
        Intent intent = new Intent();
        intent.putExtra("enterprise_id", enterpriseId);
        intent.setClass(fromAct, ApplyEnterpriseVerityActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends both enterprise_id and enterprise_type.
     */
    public static void openEnterpriseDetail(BaseActivity fromAct, int enterpriseId, int type) {
        Intent intent = new Intent();
        intent.putExtra("enterprise_id", enterpriseId);
        intent.setClass(fromAct, EnterpriseDetailActivity.class);
        intent.putExtra("enterprise_type", type);
        fromAct.switchToActivity(intent);
    }

    /**
     * Delegates with version -1, which is stored under the key type.
     */
    public static void openSearchEnterpriseDetail(BaseActivity fromAct, SearchedEnterprise item) {
        openSearchEnterpriseDetailWithType(fromAct, item, -1);
    }

    /**
     * The SearchedEnterprise goes through putExtra under item, so it must be Parcelable or
     * Serializable. The version argument is stored under type, not under a key named version.
     */
    public static void openSearchEnterpriseDetailWithType(BaseActivity fromAct, SearchedEnterprise item, int version) {
        Intent intent = new Intent();
        intent.putExtra("item", item);
        intent.putExtra("type", version);
        intent.setClass(fromAct, SearchEnterpriseDetailActivity.class);
        fromAct.switchToActivity(intent);
    }

    public static void openEnterpriseDismissVerify(BaseActivity fromAct, int enterpriseId) {
        Intent intent = new Intent();
        intent.putExtra("enterprise_id", enterpriseId);
        intent.setClass(fromAct, EnterpriseDismissVerifyActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * enterpriseId goes under 1/ here, while the staff launchers use enterprise_id. Each target
     * reads its own key, so the keys cannot be swapped between screens.
     */
    public static void openBusinessManagement(BaseActivity fromAct, int enterpriseId) {
        Intent intent = new Intent();
        intent.putExtra("1/", enterpriseId);
        intent.setClass(fromAct, BusinessManagementActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The id goes under enterprise_id, unlike the business and department management launchers,
     * which use 1/.
     */
    public static void openStaffManagement(BaseActivity fromAct, int enterpriseId) {
        Intent intent = new Intent();
        intent.setClass(fromAct, StaffManagementActivity.class);
        intent.putExtra("enterprise_id", enterpriseId);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens StaffInfoActivity with no extras.
     */
    public static void openStaffInfo(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, StaffInfoActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The id goes under 1/.
     */
    public static void openDepartmentManagement(BaseActivity fromAct, int enterpriseId) {
        Intent intent = new Intent();
        intent.putExtra("1/", enterpriseId);
        intent.setClass(fromAct, DepartmentManagementActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens DepartmentInfoActivity with no extras.
     */
    public static void openDepartmentInfo(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, DepartmentInfoActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The id goes under 1/, like openDepartmentManagement.
     */
    public static void openCreateDepartment(BaseActivity fromAct, int enterpriseId) {
        Intent intent = new Intent();
        intent.setClass(fromAct, CreateDepartmentActivity.class);
        intent.putExtra("1/", enterpriseId);
        fromAct.switchToActivity(intent);
    }

    /**
     * The selection config goes under 1/ as a Serializable, so it is written out when the intent
     * is parceled and the receiver gets a separate instance back.
     */
    public static void openSelectDepartment(BaseActivity fromAct, SelectDepartmentItemBase item) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SelectDepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("1/", item);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * modifyType goes under modify_type, the same key openModifyNickName uses.
     */
    public static void openSelectJob(BaseActivity fromAct, int modifyType) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SelectJobActivity.class);
        intent.putExtra("modify_type", modifyType);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens MyInformationActivity without the chat extras, so the receiver sees isFromChat as
     * absent.
     */
    public static void openMyInformation(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, MyInformationActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * @param personName       要跟聊天的对象名字
     * @param personHashKey    要跟聊天的对象HashKey
     */
    public static void openMyInformationWithExtras(BaseActivity fromAct, String personName, String personHashKey) {
        // The keys are MyInformationActivity's own constants, so writer and reader share one
        // spelling. The chat flag is set to true along with the name and key.
        Intent intent = new Intent();
        intent.setClass(fromAct, MyInformationActivity.class);
        intent.putExtra(MyInformationActivity.isFromChatExtra, true);
        intent.putExtra(MyInformationActivity.chatNameExtra, personName);
        intent.putExtra(MyInformationActivity.chatHashkeyExtra, personHashKey);

        fromAct.switchToActivity(intent);
    }

    /**
     * path_type 1 is sent here; the camera variant sends 0 to the same screen.
     */
    public static void openModifyMyHeadFromAlbum(BaseActivity fromAct) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("path_type", 1);
        intent.putExtras(bundle);

        intent.setClass(fromAct, ModifyMyHeadActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * path_type 0 is sent; the album variant sends 1.
     */
    public static void openModifyMyHeadFromCamera(BaseActivity fromAct) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("path_type", 0);
        intent.putExtras(bundle);

        intent.setClass(fromAct, ModifyMyHeadActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends the modify type and the current nick name.
     */
    public static void openModifyNickName(BaseActivity fromAct, int modifyType, String nickName) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ModifyNickNameActivity.class);
        intent.putExtra("modify_type", modifyType);
        intent.putExtra("nick_name", nickName);
        fromAct.switchToActivity(intent);
    }

    /**
     * The ModifyInfo goes as a Serializable under modify_info.
     */
    public static void openModifyStringData(BaseActivity fromAct, ModifyInfo modifyInfo) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ModifyStringDataActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("modify_info", modifyInfo);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The current signature goes under signature, the same key that openFriendSignature uses for
     * another screen.
     */
    public static void openModifySignature(BaseActivity fromAct, String signature) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ModifySignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("signature", signature);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }


    /**
     * Delegates with uid 0, stored as gender_uid.
     */
    public static void openModifyGender(BaseActivity fromAct, int gender) {

        openModifyGenderWithUid(fromAct, 0, gender);
    }

    /**
     * The uid and gender go as ints under gender_uid and gender_type.
     */
    public static void openModifyGenderWithUid(BaseActivity fromAct, int uid, int gender) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ModifyGenderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("gender_uid", uid);
        bundle.putInt("gender_type", gender);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The department names go as a String array under departments.
     */
    public static void openReviewDepartment(BaseActivity fromAct, String[] departmentStrings) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ReviewDepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("departments", departmentStrings);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Takes a SettingActivity rather than any BaseActivity, so only a SettingActivity or a
     * subclass can call it; openPrivacySetting has the same restriction.
     */
    public static void openMsgPromptSetting(SettingActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, MsgPromptSettingActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens PrivacySettingActivity with no extras; callable only with a SettingActivity.
     */
    public static void openPrivacySetting(SettingActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, PrivacySettingActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens ContactBlackListActivity with no extras.
     */
    public static void openContactBlackList(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ContactBlackListActivity.class);
        fromAct.switchToActivity(intent);
    }


    /**
     * Opens CommonSettingActivity with no extras.
     */
    public static void openCommonSetting(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, CommonSettingActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens ClearMemoryDataActivity with no extras.
     */
    public static void openClearMemoryData(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ClearMemoryDataActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens CheckMyLocalRecordActivity with no extras.
     */
    public static void openCheckMyLocalRecord(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, CheckMyLocalRecordActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The booleans become ints: isFromChatting sets is_from_chating to 1 or 0, and isThird sets
     * web_browser_style to 2 or 0. Example: (url, title, 3, true, false) sends type 3, style 2 and
     * is_from_chating 0.
     */
    public static void openWebBrowser(BaseActivity fromAct, String url, String title, int btnType, boolean isThird,
                                      boolean isFromChatting) {
        Intent intent = new Intent();
        intent.setClass(fromAct, WebBroswerActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("web_browser_type", btnType);
        bundle.putInt("is_from_chating", isFromChatting ? 1 : 0);
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putInt("web_browser_style", isThird ? 2 : 0);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends raw content instead of a URL, with type 1 and style 2 fixed. fromApp true gives
     * is_from_chating 1 and false gives 0. No title is sent.
     */
    public static void openWebContent(BaseActivity fromAct, String content, boolean fromApp) {
        Intent intent = new Intent();
        intent.setClass(fromAct, WebBroswerActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("web_browser_type", 1);
        bundle.putString("web_content", content);
        bundle.putInt("web_browser_style", 2);
        bundle.putInt("is_from_chating", !fromApp ? 0 : 1);

        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }


    /**
     * Delegates with the request seq, app id and approval flag all set to -1 and a null callback,
     * so the guard in openWebAppWithCallback can still stop the launch.
     */
    public static void openWebBrowserByType(BaseActivity fromAct, int enterpriseId, String appHashKey) {
       openWebAppWithCallback(fromAct, enterpriseId,appHashKey, -1, -1, -1,null);
    }

    /**
     * Sends type 15 and the group id. The title comes from the normal_group_info resource,
     * resolved through getString at call time.
     */
    public static void openNormalGroupInfoWeb(BaseActivity fromAct,int groupId) {
        Intent intent = new Intent();
        intent.setClass(fromAct, WebBroswerActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("web_browser_type", 15);
        bundle.putInt("group_id", groupId);
        bundle.putString("web_title", fromAct.getString(R.string.normal_group_info));
        bundle.putInt("web_browser_style", 0);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);

    }

    /**
     * When parseHashId of appHashKey is 1, enterpriseId is overwritten with 2 and the
     * isFeatureEnabled check is skipped. Otherwise a true isFeatureEnabled result returns without
     * launching. Example: parseHashId gives 1 and the caller passes 17, so enterprise_id 2 is
     * sent.
     */
    public static void openWebAppWithEnterprise(BaseActivity fromAct, int enterpriseId, String appHashKey, int appId, String urlFix) {
        if(BaseChatObject.parseHashId(appHashKey)==1) {
            enterpriseId = 2;
        }
        else
        {
            if(fromAct.isFeatureEnabled(enterpriseId)){
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(fromAct, WebBroswerActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("web_browser_type", 9);
        bundle.putInt("enterprise_id", enterpriseId);
        // The fixed values differ from openWebAppWithCallback: is_from_chating is 1, request_seq
        // is 4 and approval_flag is -1. Only this variant adds url_fix.
        bundle.putInt("is_from_chating",1);
        bundle.putString("web_app_hash_key", appHashKey);
        bundle.putString("web_url", "");
        bundle.putString("web_title","");
        bundle.putInt("web_browser_style", 1);
        bundle.putInt("request_seq", 4);
        bundle.putInt("app_id", appId);
        bundle.putInt("approval_flag", -1);
        bundle.putString("url_fix", urlFix);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }

    /**
     * Uses the same override and guard as openWebAppWithEnterprise. The callback is stored as a
     * Serializable under web_show_callback, so a null callback is stored as a null value.
     * Everything the callback refers to must be serializable for the extras to be parceled.
     */
    public static void openWebAppWithCallback(BaseActivity fromAct, int enterpriseId, String appHashKey,
                                              int requestSeq,int appId, int approvalFlag, BaseWebShowCallback callback) {
        if(BaseChatObject.parseHashId(appHashKey)==1) {
            enterpriseId = 2;
        }
        else
        {
            if(fromAct.isFeatureEnabled(enterpriseId)){
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(fromAct, WebBroswerActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("web_browser_type", 9);
        bundle.putInt("enterprise_id", enterpriseId);
        bundle.putSerializable("web_show_callback", callback);
        bundle.putInt("is_from_chating",0);
        bundle.putString("web_app_hash_key", appHashKey);
        bundle.putString("web_url", "");
        bundle.putString("web_title","");
        bundle.putInt("web_browser_style", 1);
        bundle.putInt("request_seq", requestSeq);
        bundle.putInt("app_id", appId);
        bundle.putInt("approval_flag", approvalFlag);

        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }


    /**
     * Sends an empty URL and title with style 1. The caller's type goes straight into
     * web_browser_type.
     */
    public static void openWebBrowserStyle(BaseActivity fromAct, int type, boolean isFromChatting) {
        Intent intent = new Intent();
        intent.setClass(fromAct, WebBroswerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("web_browser_type", type);
        bundle.putInt("is_from_chating", isFromChatting ? 1 : 0);
        bundle.putString("web_url", "");
        bundle.putString("web_title","");
        bundle.putInt("web_browser_style", 1);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends the same extras as openMyInformationWithExtras, but takes the key before the name and
     * launches from the tracker's top activity. Nothing launches when no activity is tracked.
     */
    public static void openMyInformationFromApp(MainApp app, String personHashKey, String personName) {
        Intent intent = new Intent();
        intent.setClass(app, MyInformationActivity.class);
        intent.putExtra(MyInformationActivity.isFromChatExtra, true);
        intent.putExtra(MyInformationActivity.chatNameExtra, personName);
        intent.putExtra(MyInformationActivity.chatHashkeyExtra, personHashKey);

        BaseActivity should = app.getActivityTracker().getTopActivity();
        if (should != null) {
            should.switchToActivity(intent);
        }
    }

    /**
     * The name and key go under ChatDetailActivity's own constants.
     */
    public static void openChatDetail(BaseActivity fromAct, String hashKey, String chatName) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ChatDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ChatDetailActivity.EXTRA_CHAT_NAME, chatName);
        bundle.putString(ChatDetailActivity.EXTRA_HASH_KEY, hashKey);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }

    /**
     * Wraps the bare key in a new ItemData, so FriendDetailActivity gets the same Parcelable type
     * under extra_data as it does from openFriendDetail.
     */
    public static void openFriendDetailByKey(BaseActivity mAct, String hk) {
        ItemData itemData = new ItemData(hk);
        Intent intent = new Intent();
        intent.setClass(mAct, FriendDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_data", itemData);
        intent.putExtras(bundle);

        mAct.switchToActivity(intent);
    }


    /**
     * The ItemData is stored as a Parcelable under extra_data.
     */
    public static void openFriendDetail(BaseActivity fromAct, ItemData itemData) {
        Intent intent = new Intent();
        intent.setClass(fromAct, FriendDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_data", itemData);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }

    /**
     * verifyMsg is stored under spNameExtra, so the receiver finds it under that constant next to
     * the two hash keys.
     */
    public static void openSendFriendApply(BaseActivity fromAct, String hk, String spHashkey, String verifyMsg) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SendFriendApplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SendFriendApplyActivity.hashKeyExtra, hk);
        bundle.putString(SendFriendApplyActivity.spHashKeyExtra, spHashkey);
        bundle.putString(SendFriendApplyActivity.spNameExtra, verifyMsg);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The name and key go under SpecialAccountDetailActivity's constants.
     */
    public static void openSpecialAccountDetail(BaseActivity fromAct, String hashKey, String hkName) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SpecialAccountDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SpecialAccountDetailActivity.chatNameExtra, hkName);
        bundle.putString(SpecialAccountDetailActivity.detailHashKeyExtra, hashKey);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The signature goes under signature.
     */
    public static void openFriendSignature(BaseActivity fromAct, String signature) {
        Intent intent = new Intent();
        intent.setClass(fromAct, FriendSignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("signature", signature);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens SpManagerActivity with no extras.
     */
    public static void openSpManager(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, SpManagerActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The key goes under DepartmentGroupInfoActivity.KEY_HASH_KEY.
     */
    public static void openDepartmentGroupInfo(BaseActivity fromAct, String key) {
        Intent intent = new Intent();
        intent.setClass(fromAct, DepartmentGroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(DepartmentGroupInfoActivity.KEY_HASH_KEY, key);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The key goes under NorGroupInfoActivity.detailHashkeyExtra.
     */
    public static void openNorGroupInfo(BaseActivity fromAct, String srcHashKey) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NorGroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(NorGroupInfoActivity.detailHashkeyExtra, srcHashKey);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }

    /**
     * The group key goes under hashKey (camel case) and the transfer-host flag under
     * transfer_host.
     */
    public static void openGroupMember(BaseActivity fromAct, String gpHashKey,
                                       boolean isFromTransferHost) {
        Intent intent = new Intent();
        intent.setClass(fromAct, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hashKey", gpHashKey);
        bundle.putBoolean("transfer_host", isFromTransferHost);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }

    /**
     * The parameter names and keys differ: srcName goes under announcement, isEditVisible under
     * isEditable, size under type and num under enterprise. Callers must pass values in the order
     * these keys expect.
     */
    public static void openModifyCoGroupMaterial(BaseActivity fromAct, String hashKey,
                                                 String srcName,
                                                 boolean isEditVisible, int size,
                                                 int num) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ModifyCoGroupMaterialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hashKey", hashKey);
        bundle.putString("announcement", srcName);
        bundle.putBoolean("isEditable", isEditVisible);
        bundle.putInt("type", size);
        bundle.putInt("enterprise", num);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The key goes under the lowercase key hashkey.
     */
    public static void openDisGroupDetail(BaseActivity fromAct, String hashKey) {
        Intent intent = new Intent();
        intent.setClass(fromAct, DisGroupDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hashkey", hashKey);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The key and name go under disgroup_hashkey and disgroup_name.
     */
    public static void openModifyDisgroupName(BaseActivity fromAct, String disgroupHashKey, String disgroupName) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ModifyDisgroupNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("disgroup_hashkey", disgroupHashKey);
        bundle.putString("disgroup_name",disgroupName);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);

    }

    /**
     * The selection config goes as a Serializable under 1/, the same key openSelectDepartment
     * uses.
     */
    public static void openSelectMember(BaseActivity fromAct, SelectMemberItemBase item){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("1/", item);
        intent.putExtras(bundle);
        intent.setClass(fromAct, SelectMemberActivity.class);
        fromAct.switchToActivity(intent);
    }

    public static void openQRCodeScan(BaseActivity fromAct, @NonNull QRScanBase qrScanBase) {
        Intent intent = new Intent();
        intent.setClass(fromAct, QRCodeScanActivity.class);
        intent.putExtra("scanExtra", qrScanBase);
        fromAct.switchToActivity(intent);
    }

    /**
     * The login item goes under item.
     */
    public static void openQRCodeLogin(BaseActivity fromAct, QRCodeBaseItem item) {
        Intent intent = new Intent();
        intent.setClass(fromAct, QRCodeLoginActivity.class);
        intent.putExtra("item", item);
        fromAct.switchToActivity(intent);
    }

    /**
     * The group id, name and join type go under id, name and verify_type.
     */
    public static void openGroupJoinDetail(BaseActivity fromAct, int gid, String gname, int joinType) {
        Intent intent = new Intent();
        intent.setClass(fromAct, GroupJoinDetailActivity.class);
        intent.putExtra("id", gid);
        intent.putExtra("name", gname);
        intent.putExtra("verify_type", joinType);
        fromAct.switchToActivity(intent);
    }

    /**
     * Shared by openQRCodeMyInfo and openQRCodeGroupInfo. The two differ only in the concrete item
     * passed under item.
     */
    private static void openQRCodeDetail(BaseActivity fromAct, QRCodeInfoBaseItem item) {
        Intent intent = new Intent();
        intent.putExtra("item", item);
        intent.setClass(fromAct, QRCodeDetailActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Passes a new QRCodeMyInfoItem, built with no arguments.
     */
    public static void openQRCodeMyInfo(BaseActivity fromAct) {
        openQRCodeDetail(fromAct, new QRCodeMyInfoItem());
    }

    /**
     * Passes a QRCodeGroupInfoItem built from the group key.
     */
    public static void openQRCodeGroupInfo(BaseActivity fromAct, String hashKey) {
        openQRCodeDetail(fromAct, new QRCodeGroupInfoItem(hashKey));
    }

    /**
     * If the real-time voice object reports a session in progress, the intent goes through
     * bringToForeground; otherwise it goes through switchToActivity.
     */
    public static void openRTVSingle(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, RTVSingleActivity.class);

        MainApp app = fromAct.getMainApp();
        if (app.getRealTimeVoice().isInProgress()) {
            fromAct.bringToForeground(intent);
        } else {
            fromAct.switchToActivity(intent);
        }
    }

    /**
     * Order matters here. The member list and setRTVState(1, 0) are applied to the shared
     * real-time voice object before openRTVConferenceCalling checks isInProgress, so that check
     * sees the updated state.
     */
    public static void openRTVConferenceWithList(BaseActivity fromAct, List<String> hashKeyList) {
        MainApp app = fromAct.getMainApp();
        app.getRealTimeVoice().updateMemberList(hashKeyList);
        app.getRealTimeVoice().setRTVState(1, 0);
        openRTVConferenceCalling(fromAct);
    }

    /**
     * Uses the same in-progress choice as openRTVSingle: bringToForeground during a session,
     * switchToActivity otherwise.
     */
    public static void openRTVConferenceCalling(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, RTVConferenceCallingActivity.class);
        MainApp app = fromAct.getMainApp();
        if (app.getRealTimeVoice().isInProgress()) {
            fromAct.bringToForeground(intent);
        } else {
            fromAct.switchToActivity(intent);
        }
    }

    /**
     * Returns quietly for a null activity. The hashKey is stored under
     * RTVFeedbackActivity.contentKey, and source under sourceKey.
     */
    public static void openRTVFeedback(BaseActivity fromAct, int source, String hashKey) {
        if (fromAct == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(fromAct, RTVFeedbackActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(RTVFeedbackActivity.sourceKey, source);
        bundle.putString(RTVFeedbackActivity.contentKey, hashKey);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends a sub-command 53 packet keyed with makeHashKey(0, 23) before launching
     * ConfRecordActivity. openVerifyMemberFromFriend sends the same sub-command with another key.
     */
    public static void openConfRecord(BaseActivity fromAct) {
        // 监听刷新网络通话记录
        ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(53);
        String ofSubKey = BaseChatObject.makeHashKey(0, 23);
        pm.setMsgHashkey(ofSubKey);
        fromAct.sendMessage(pm);

        Intent intent = new Intent();
        intent.setClass(fromAct, ConfRecordActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * registerFeedbackFilter runs before the launch, so RTVFeedbackActivity instances on the stack
     * are offered to finishByHandler before the call screen starts.
     */
    public static void openVideoCall(final BaseActivity fromAct, String key) {
        registerFeedbackFilter(fromAct);

        Intent intent = new Intent();
        intent.setClass(fromAct, VideoCallActivity.class);
        intent.putExtra("hashKey", key);
        fromAct.switchToActivity(intent);
    }

    /**
     * Passes finishByHandler a predicate that is true only for RTVFeedbackActivity's fully
     * qualified class name. The predicate assumes activityName is non-null, because it calls
     * equals on it.
     */
    private static void registerFeedbackFilter(final BaseActivity fromAct) {
        ActivityStackManager stackManager = fromAct.getMainApp().getActivityTracker();
        stackManager.finishByHandler(new JsFunctionHandler() {
            @Override
            public boolean handle(String activityName) {
                return activityName.equals(RTVFeedbackActivity.class.getName());
            }
        });
    }

    /**
     * The search text goes under search_string, the same key openAddNorGroup uses.
     */
    public static void openFindFriend(BaseActivity fromAct, String searchString) {
        Intent i = new Intent();
        i.setClass(fromAct, FindFriendActivity.class);
        Bundle b = new Bundle();
        b.putString("search_string", searchString);
        i.putExtras(b);
        fromAct.switchToActivity(i);
    }

    /**
     * count is fixed at 1, and hk0 holds the parsed id of the source key, so the receiver gets
     * exactly one entry. The destination key goes under sp_hk, and the flag under
     * is_first_move_sp.
     */
    public static void openChangeFriendSpMoveFirst(String srcSpHashKey, String destSpHashKey, BaseActivity fromAct,
                                                   boolean isFirstMoveSp) {
        Intent i = new Intent();
        i.setClass(fromAct, ChangeFriendSpActivity.class);
        Bundle b = new Bundle();
        b.putString("sp_hk", destSpHashKey);
        b.putInt("count", 1);
        b.putInt("hk0", BaseChatObject.parseHashId(srcSpHashKey));
        b.putBoolean("is_first_move_sp", isFirstMoveSp);
        i.putExtras(b);

        fromAct.switchToActivity(i);
    }

    /**
     * Same as openChangeFriendSpMoveFirst, but sets is_from_verify true and leaves out
     * is_first_move_sp.
     */
    public static void openChangeFriendSpFromVerify(String srcSpHashKey, String destSpHashKey, BaseActivity fromAct) {
        Intent i = new Intent();
        i.setClass(fromAct, ChangeFriendSpActivity.class);
        Bundle b = new Bundle();
        b.putString("sp_hk", destSpHashKey);
        b.putInt("count", 1);
        b.putInt("hk0", BaseChatObject.parseHashId(srcSpHashKey));
        b.putBoolean("is_from_verify", true);
        i.putExtras(b);

        fromAct.switchToActivity(i);
    }

    /**
     * Passes a caller-built intent straight to switchToActivity.
     */
    public static void startIntent(BaseActivity fromAct, Intent intent) {
        fromAct.switchToActivity(intent);
    }

    /**
     * The key and name go under hash_key and name.
     */
    public static void openTakePhotoTmp(BaseActivity fromAct, String hashKey, String hashKeyName) {
        Intent i = new Intent();
        i.setClass(fromAct, TakePhotoTmpActivity.class);

        Bundle b = new Bundle();
        b.putString("hash_key", hashKey);
        b.putString("name", hashKeyName);
        i.putExtras(b);

        fromAct.switchToActivity(i);
    }

    /**
     * Opens TakePhotoTmpActivity without the key or name extras.
     */
    public static void openTakePhotoTmpEmpty(BaseActivity fromAct) {
        Intent i = new Intent();
        i.setClass(fromAct, TakePhotoTmpActivity.class);
        fromAct.switchToActivity(i);
    }

    /**
     * Same extras as openTakePhotoTmp, but targets TakePhotoTmpActivity2.
     */
    public static void openTakePhotoTmp2(BaseActivity fromAct, String hashKey, String hashKeyName) {
        Intent i = new Intent();
        i.setClass(fromAct, TakePhotoTmpActivity2.class);

        Bundle b = new Bundle();
        b.putString("hash_key", hashKey);
        b.putString("name", hashKeyName);
        i.putExtras(b);

        fromAct.switchToActivity(i);
    }

    /**
     * The same bundle is added twice; putExtras merges by key, so the second call leaves the
     * extras as they were. FLAG_ACTIVITY_NEW_TASK is set, and the launch uses a transition that
     * starts from clickImageView.
     */
    public static void openShortVideoPlayWithTransition(BaseActivity fromAct, String videoPath,
                                                        String imagePath, long videoDuration, int keyId,
                                                        boolean isMutePlay, View clickImageView) {
        Bundle b = new Bundle();
        b.putString("video_path", videoPath);
        b.putString("image_path", imagePath);
        b.putLong("video_duration", videoDuration);
        b.putInt("key_id", keyId);
        b.putBoolean("is_mute_play", isMutePlay);
        Intent intent = new Intent();
        intent.putExtras(b);
        intent.setClass(fromAct, ShortVideoPlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(b);

        Logger2.info("ActivitySwitcher, fromAct " + fromAct.getActivityClassName() + " changeToAct " + ShortVideoPlayActivity.class);

        fromAct.switchToActivityWithTransition(intent, clickImageView);
    }

    /**
     * Sends the same five extras as the transition variant, with no flag and no transition.
     */
    public static void openShortVideoPlay(BaseActivity fromAct, String videoPath, String imagePath,
                                          long videoDuration, int keyId, boolean isMutePlay) {
        Intent i = new Intent();
        i.setClass(fromAct, ShortVideoPlayActivity.class);

        Bundle b = new Bundle();
        b.putString("video_path", videoPath);
        b.putString("image_path", imagePath);
        b.putLong("video_duration", videoDuration);
        b.putInt("key_id", keyId);
        b.putBoolean("is_mute_play", isMutePlay);
        i.putExtras(b);

        fromAct.switchToActivity(i);
    }

    /**
     * The chat key goes under hashKey.
     */
    public static void openGetNameCard(BaseActivity fromAct, String chatHashKey) {
        Intent i = new Intent();
        i.setClass(fromAct, GetNameCardActivity.class);

        Bundle b = new Bundle();
        b.putString("hashKey", chatHashKey);
        i.putExtras(b);

        fromAct.switchToActivity(i);
    }

    /**
     * The selection data goes as a Serializable under share_location_data.
     */
    public static void openShareLocation(BaseActivity fromAct, SelectLocationItemBase data) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ShareLocationActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("share_location_data", data);
        intent.putExtras(b);
        fromAct.switchToActivity(intent);
    }

    /**
     * The location goes as a Serializable under location_data.
     */
    public static void openDetailLocation(BaseActivity fromAct, DetailLocationItemBase data) {
        Intent intent = new Intent();
        intent.setClass(fromAct, DetailLocationActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("location_data", data);
        intent.putExtras(b);
        fromAct.switchToActivity(intent);
    }


    /**
     * Sets mode 2 under 3/ and sends only the key under 1/. openAtActivity uses mode 1 and adds
     * isFromLast under 2/ and time under 4/.
     */
    public static void openAtActivityFromString(BaseActivity fromAct, String hashKey) {
        Intent i = new Intent();
        i.putExtra("1/", hashKey);
        i.putExtra("3/", 2);
        i.setClass(fromAct, AtActivity.class);
        fromAct.switchToActivity(i);
    }

    /**
     * Key 3/ holds mode 1. isFromLast is a boolean and time an int, so each must be read with its
     * matching getter.
     */
    public static void openAtActivity(BaseActivity fromAct, String hashKey, int time, boolean isFromLast) {
        Intent i = new Intent();
        i.putExtra("1/", hashKey);
        i.putExtra("2/", isFromLast);
        i.putExtra("4/", time);
        i.putExtra("3/", 1);
        i.setClass(fromAct, AtActivity.class);
        fromAct.switchToActivity(i);
    }

    /**
     * Opens SelectConfRecordMemberActivity with no extras.
     */
    public static void openSelectConfRecordMember(BaseActivity fromAct) {
        Intent i = new Intent();
        i.setClass(fromAct, SelectConfRecordMemberActivity.class);
        fromAct.switchToActivity(i);
    }

    /**
     * 用外部浏览器打开url, 使用MainApp的Context发起
     */
    public static void openUrlExternal(MainApp app, String url) {
        Uri uri;
        // Uri.parse only wraps the string; it does not check it, so an unusable URL shows up only
        // when no activity resolves the intent.
        uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
        	app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	// When no installed app can handle the URI, a toast is shown on the top activity, if
        	// one exists. Any other exception is caught and dropped without a log.
        	BaseActivity activity = app.getActivityTracker().getTopActivity();
        	if (null != activity) {
                activity.showToast(activity.getStringRes(R.string.current_environment_not_support_open_url));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens WebBroswerActivity with no extras.
     */
    public static void openWebBroswerEmpty(BaseActivity fromAct) {
        Intent i = new Intent();
        i.setClass(fromAct, WebBroswerActivity.class);
        fromAct.switchToActivity(i);
    }

    /**
     * The group id, name and host name go under group_id, group_name and host_name.
     */
    public static void openAddNorGroupVerify(BaseActivity fromAct, int groupId, String groupName, String hostName) {
        Intent intent = new Intent();
        intent.setClass(fromAct, AddNorGroupVerifyActivity.class);
        Bundle b = new Bundle();
        b.putInt("group_id", groupId);
        b.putString("group_name", groupName);
        b.putString("host_name", hostName);
        intent.putExtras(b);
        fromAct.switchToActivity(intent);
    }

    /**
     * The caller's keyType goes under key_type.
     */
    public static void openLocalFile(BaseActivity fromAct, int keyType) {
        Intent intent = new Intent();
        intent.setClass(fromAct, LocalFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", keyType);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * key_type is fixed at 5 and the PDL flag goes under key_isPDL.
     */
    public static void openLocalFilePdl(BaseActivity fromAct, boolean isPDL) {
        Intent intent = new Intent();
        intent.setClass(fromAct, LocalFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", 5);
        bundle.putBoolean("key_isPDL", isPDL);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends fileType 1 with the key id; openFileWebData opens the same FileActivity with fileType
     * 2.
     */
    public static void openWebFile(BaseActivity fromAct, int webfileKeyID) {
        Intent intent = new Intent();
        intent.setClass(fromAct, FileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("webfileKeyID", webfileKeyID);
        bundle.putInt("fileType", 1);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The fileType argument is stored under folderType, and the local path under filePath (camel
     * case).
     */
    public static void openWebFileLocal(BaseActivity fromAct, String localPath, int fileType, String rootFolderPath,
                                        String rootFolderName, String curFolderPath) {
        Intent intent = new Intent();
        intent.setClass(fromAct, WebFileLocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", localPath);
        bundle.putInt("folderType", fileType);
        bundle.putString("rootFolderPath", rootFolderPath);
        bundle.putString("rootFolderName", rootFolderName);
        bundle.putString("curFolderPath", curFolderPath);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends type 1 with a key id. openWebFilePreviewByPath uses type 0 with a lowercase filepath
     * key for the same screen.
     */
    public static void openWebFilePreviewById(BaseActivity fromAct, int keyID) {
        Intent intent = new Intent();
        intent.setClass(fromAct, WebFilePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("webfileKeyID", keyID);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends type 0 with the path under filepath, all lowercase.
     */
    public static void openWebFilePreviewByPath(BaseActivity fromAct, String filePath) {
        Intent intent = new Intent();
        intent.setClass(fromAct, WebFilePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putString("filepath", filePath);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * folderIndex goes under filePath, folderTip under filePathName and currentFileId under
     * currentFilePath, so the keys do not match the parameter names.
     */
    public static void openFileSelect(BaseActivity activity, int type, int folderType, String folderIndex, String
                                      folderTip, String currentFileId) {
        Intent intent = new Intent();
        intent.setClass(activity, FileSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("folderType", folderType);
        bundle.putString("filePath", folderIndex);
        bundle.putString("filePathName", folderTip);
        bundle.putString("currentFilePath", currentFileId);
        intent.putExtras(bundle);
        activity.switchToActivity(intent);
    }

    /**
     * Opens DownloadedFileActivity with no extras.
     */
    public static void openDownloadedFile(BaseActivity mAct) {
        Intent intent = new Intent();
        intent.setClass(mAct, DownloadedFileActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens MemorandumIndexActivity with no extras.
     */
    public static void openMemorandumIndex(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MemorandumIndexActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * Opens MemorandumLabelActivity with no extras.
     */
    public static void openMemorandumLabel(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MemorandumLabelActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The label id goes under label_id.
     */
    public static void openMemorandumFilter(BaseActivity activity, int label_id) {
        Intent intent = new Intent();
        intent.setClass(activity, MemorandumFilterActivity.class);
        intent.putExtra("label_id", label_id);
        activity.switchToActivity(intent);
    }

    /**
     * staff_item_department is written only when index is not -1. For example, (-1, 9, "Sales", 0)
     * sends index, type and enterprise id but no department.
     */
    public static void openAddStaffByInput(BaseActivity activity, int index, int enterpriseId, String depart, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, AddStaffByInputActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("staff_item_index", index);
        if (index != -1) {
            bundle.putString("staff_item_department", depart);
        }
        bundle.putInt("type", type);
        bundle.putInt("enterprise_id", enterpriseId);
        intent.putExtras(bundle);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under enterprise_id.
     */
    public static void openActivateStaff(BaseActivity activity, int enterpriseId) {
        Intent intent = new Intent();
        intent.setClass(activity, ActivateStaffActivity.class);
        intent.putExtra("enterprise_id", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under enterprise_id.
     */
    public static void openAddStaffByImport(BaseActivity activity, int enterpriseId) {
        Intent intent = new Intent();
        intent.setClass(activity, AddStaffByImportActivity.class);
        intent.putExtra("enterprise_id", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under enterprise_id.
     */
    public static void openInvitedStaff(BaseActivity activity, int enterpriseId) {
        Intent intent = new Intent();
        intent.setClass(activity, InvitedStaffActivity.class);
        intent.putExtra("enterprise_id", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The URL, company name and int deadline go under qr_url, company_name and deadline.
     */
    public static void openInvitedStaffByQrCode(BaseActivity activity, String url, String name, int time){
        Intent intent = new Intent();
        intent.setClass(activity, InvitedStaffByQrCodeActivity.class);
        intent.putExtra("qr_url", url);
        intent.putExtra("company_name", name);
        intent.putExtra("deadline", time);
        activity.switchToActivity(intent);
    }

    /**
     * type is written as a byte (0), so the receiver must use getByteExtra. A Bundle read with
     * another numeric type returns that getter's default instead.
     */
    public static void openVerifyMember(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyMemberActivity.class);
        intent.putExtra("type", (byte) 0);
        activity.switchToActivity(intent);
    }

    /**
     * The launch comes first, then a jump packet for makeHashKey(0, 8) is sent through the same
     * activity.
     */
    public static void openVerifyNorgroup(BaseActivity activity, int flag) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyNorgroupActivity.class);
        intent.putExtra("key_flag", flag);
        activity.switchToActivity(intent);

        ProcessMsgPacket pm = ProcessMsgPacket.ofHashkeyJump(BaseChatObject.makeHashKey(0, 8), true);
        activity.sendMessage(pm);
    }

    /**
     * The apply id and type go under apply_id and apply_type.
     */
    public static void openVerifyNorgroupDetail(BaseActivity activity, int applyType, int applyId) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyNorgroupDetailActivity.class);
        intent.putExtra("apply_id", applyId);
        intent.putExtra("apply_type", applyType);
        activity.switchToActivity(intent);
    }

    /**
     * Sends byte type 1, then a sub-command 53 packet keyed with makeHashKey(0, 9), the same key
     * that openVerifyFriendDetail's jump packet uses.
     */
    public static void openVerifyMemberFromFriend(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyMemberActivity.class);
        intent.putExtra("type", (byte) 1);
        activity.switchToActivity(intent);

        ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(53);
        String ofSubKey = BaseChatObject.makeHashKey(0, 9);
        pm.setMsgHashkey(ofSubKey);
        activity.sendMessage(pm);
    }

    /**
     * The id goes under key_id.
     */
    public static void openVerifyMemberDetail(BaseActivity activity, int id) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyMemberDetailActivity.class);
        intent.putExtra("key_id", id);
        activity.switchToActivity(intent);
    }

    /**
     * After the launch, sends a jump packet for makeHashKey(0, 9).
     */
    public static void openVerifyFriendDetail(BaseActivity activity, int id) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyFriendDetailActivity.class);
        intent.putExtra("key_id", id);
        activity.switchToActivity(intent);

        ProcessMsgPacket pm = ProcessMsgPacket.ofHashkeyJump(BaseChatObject.makeHashKey(0, 9), true);
        activity.sendMessage(pm);
    }

    /**
     * The key, enterprise id and date string go under hash_key, enterprise_id and date_data.
     */
    public static void openSelectDate(BaseActivity activity, int enterpriseId, String hashKey, String date) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectDateActivity.class);
        intent.putExtra("hash_key", hashKey);
        intent.putExtra("enterprise_id", enterpriseId);
        intent.putExtra("date_data", date);
        activity.switchToActivity(intent);
    }

    /**
     * A true isFeatureEnabled(enterpriseId) result returns with no toast or log. Many of the sign,
     * attendance and work-calendar launchers below start with this same guard.
     */
    public static void openSignMain(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, SignMainActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * No feature check and no enterprise id; openSignEditWithEnterprise adds both.
     */
    public static void openSignEdit(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SignEditActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openSignEditWithEnterprise(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, SignEditActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openSignRecord(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, SignRecordActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openSignSetting(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, SignSettingActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openSignReadDeRecord(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, SignReadDeRecordActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The keys run opposite to the parameter order: id goes under 1/ and position under 2/. There
     * is no feature check here.
     */
    public static void openSignLocationModify(BaseActivity activity, int position, int id) {
        Intent intent = new Intent();
        intent.setClass(activity, SignLocationModifyActivity.class);
        intent.putExtra("1/", id);
        intent.putExtra("2/", position);
        activity.switchToActivity(intent);
    }

    /**
     * The date defaults to TimeUtil.getElapsedSeconds() read at call time, and is passed on as the
     * int current_date.
     */
    public static void openSignReadUserRecordDefaultDate(BaseActivity activity, String hashKey, int enterpriseId) {
        openSignReadUserRecord(activity, hashKey, enterpriseId, TimeUtil.getElapsedSeconds());
    }

    /**
     * Uses named keys (hashKey, current_date, enterprise_id) rather than the numbered ones used by
     * the other sign launchers.
     */
    public static void openSignReadUserRecord(BaseActivity activity, String hashKey, int enterpriseId, int
            currentDate) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("hashKey", hashKey);
        intent.putExtra("current_date", currentDate);
        intent.putExtra("enterprise_id", enterpriseId);
        intent.setClass(activity, SignReadUserRecordActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openAttendanceMain(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, AttendanceMainActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The image picker is prepared before the screen starts: reset, mode 5, and a pick limit of
     * 4. A true isFeatureEnabled result returns before any of this state is touched.
     */
    public static void openAttendanceAppealsEdit(BaseActivity activity, int enterpriseId, int id) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }
        // 先reset状态, 再进入activity
        ImageSelectManager imgMgr = activity.getMainApp().getImageSelectManager();
        imgMgr.reset();
        // Both setters run after reset(), so they apply to the freshly reset picker.
        imgMgr.setSourceType(5);
        // maxSelectCount is a static field on ImageSelectManager. This value stays for every later
        // reader until another caller sets it.
        ImageSelectManager.maxSelectCount = 4;

        Intent intent = new Intent();
        intent.putExtra("1/", enterpriseId);
        intent.putExtra("2/", id);
        intent.setClass(activity, AttendanceAppealsEditActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * Opens the edit screen with no extras and does not touch the image picker, so the picker
     * keeps whatever state an earlier caller left.
     */
    public static void openAttendanceAppealsEditEmpty(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AttendanceAppealsEditActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * Sends the enterprise id, date and id under 1/, 2/ and 3/.
     */
    public static void openAttendanceRecord(BaseActivity activity, int enterpriseId, int date, int id) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("1/", enterpriseId);
        intent.putExtra("2/", date);
        intent.putExtra("3/", id);
        intent.setClass(activity, AttendanceRecordActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openAttendanceAppeals(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, AttendanceAppealsActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * Sends the enterprise id, key and appeal id under 1/, 2/ and 3/.
     */
    public static void openAttendanceAppealsDetail(BaseActivity activity, int enterpriseId, String hashKey, int
            appealId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, AttendanceAppealsDetailActivity.class);
        intent.putExtra("1/", enterpriseId);
        intent.putExtra("2/", hashKey);
        intent.putExtra("3/", appealId);
        activity.switchToActivity(intent);
    }

    /**
     * Uses enterprise_id, unlike most attendance launchers here, which use 1/.
     */
    public static void openAttendanceSetting(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("enterprise_id", enterpriseId);
        intent.setClass(activity, AttendanceSettingActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * Opens AttendanceSelectAddressActivity with no extras.
     */
    public static void openAttendanceSelectAddress(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AttendanceSelectAddressActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openAttendanceAddMember(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("1/", enterpriseId);
        intent.setClass(activity, AttendanceAddMemberActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openAttendanceManagerList(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("1/", enterpriseId);
        intent.setClass(activity, AttendanceManagerListActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ with no feature check, unlike the attendance launchers around it.
     */
    public static void openAttendanceCreateAddress(BaseActivity activity, int enterpriseId) {
        Intent intent = new Intent();
        intent.putExtra("1/", enterpriseId);
        intent.setClass(activity, AttendanceCreateAddressActivity.class);
        activity.switchToActivity(intent);
    }


    /**
     * Opens AttendanceDateActivity with no extras.
     */
    public static void openAttendanceDate(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AttendanceDateActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The enterprise id is set with putExtra and the rule data in a Bundle merged by putExtras;
     * both end up in the same extras, and a null rule is stored as null.
     */
    public static void openAttendanceCreate(BaseActivity activity, int enterpriseId, AttendanceRuleData data) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("attendance_data", data);
        intent.putExtra("enterprise_id", enterpriseId);
        intent.putExtras(bundle);

        intent.setClass(activity, AttendanceCreateActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openWorkCalendarMain(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, WorkCalendarMainActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openWorkCalendarSettings(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, WorkCalendarSettingsActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * Needs the member manager's current remind data. If it is null, a toast asks the user to
     * retry and nothing launches. The feature check receives data.getRemindTime() instead of an
     * enterprise id, and only the isEdit flag goes into the intent, under 1/.
     */
    public static void openWorkTask(BaseActivity activity, boolean isEdit) {
        RepeatRemindData data = activity.getMainApp().getMemberMgr().getCurrentRemindData();
        if (data == null) {
            activity.showToast(activity.getStringRes(R.string.task_error_exit_and_try));
            return;
        }
        if (activity.isFeatureEnabled(data.getRemindTime())) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("1/", isEdit);
        intent.setClass(activity, WorkTaskActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * Opens WorkTaskActivity with no remind-data check and no extras.
     */
    public static void openWorkTaskEmpty(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WorkTaskActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * Uses the same null and feature guards as openWorkTask, then launches with no extras.
     */
    public static void openWorkTaskSelectRepeat(BaseActivity activity) {
        RepeatRemindData data = activity.getMainApp().getMemberMgr().getCurrentRemindData();

        if (data == null) {
            activity.showToast(activity.getStringRes(R.string.task_error_exit_and_try));
            return;
        }
        if (activity.isFeatureEnabled(data.getRemindTime())) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, WorkTaskSelectRepeatActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The id goes under 1/ once the feature check passes.
     */
    public static void openSelectCogroupForWork(BaseActivity activity, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, SelectCogroupForWorkActivity.class);
        intent.putExtra("1/", enterpriseId);
        activity.switchToActivity(intent);
    }

    /**
     * type goes under 1/ and the enterprise id under 2/, whereas openSelectCogroupForWork puts the
     * id under 1/.
     */
    public static void openSelectMemberForWork(BaseActivity activity, int type, int enterpriseId) {
        if (activity.isFeatureEnabled(enterpriseId)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("1/", type);
        intent.putExtra("2/", enterpriseId);
        intent.setClass(activity, SelectMemberForWorkActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * Uses the same null and feature guards as openWorkTask.
     */
    public static void openWorkTaskRecord(BaseActivity activity) {
        RepeatRemindData data = activity.getMainApp().getMemberMgr().getCurrentRemindData();

        if (data == null) {
            activity.showToast(activity.getStringRes(R.string.task_error_exit_and_try));
            return;
        }
        if (activity.isFeatureEnabled(data.getRemindTime())) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, WorkTaskRecordActivity.class);
        activity.switchToActivity(intent);
    }

    /**
     * The caller's type goes under type.
     */
    public static void openFileSelectVideoAlbum(BaseActivity activity, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, FileSelectVideoAlbumActivity.class);
        Bundle b = new Bundle();
        b.putInt("type", type);
        intent.putExtras(b);
        activity.switchToActivity(intent);
    }

    /**
     * The folderId is stored under type, not under a folder key.
     */
    public static void openFileSelectVideoSelect(BaseActivity activity, int folderId) {
        Intent intent = new Intent();
        intent.setClass(activity, FileSelectVideoSelectActivity.class);
        Bundle b = new Bundle();
        b.putInt("type", folderId);
        intent.putExtras(b);
        activity.switchToActivity(intent);
    }

    /**
     * 打开Chatting页面的聊天图片
     */
    public static void openChatImageWithStats(BaseActivity fromAct, String hashKey) {
    	// Records statistics event 10158 before delegating, so the event is logged even though
    	// openChatImage does no checks.
    	StatisticsHelper.recordEvent(10158, 0);
        openChatImage(fromAct, hashKey);
    }

    /**
     * The content and resource id go under msg_content and msg_resource.
     */
    public static void openMsgExcerpt(BaseActivity fromAct, String content, int resId) {
        Intent intent = new Intent();
        intent.setClass(fromAct, MsgExcerptActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("msg_content", content);
        bundle.putInt("msg_resource", resId);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Sends an empty hash_key and from_act -1 and records no statistics event, unlike
     * openWebFileList.
     */
    public static void openWebFileListEmpty(BaseActivity fromAct) {
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", "");
        bundle.putInt("from_act", -1);

        openWebFileListWithBundle(fromAct, bundle);
    }

    /**
     * Records event 10157, then passes replaceChatImg through as from_act.
     */
    public static void openWebFileList(BaseActivity fromAct, String hashKey, int replaceChatImg) {
    	StatisticsHelper.recordEvent(10157, 0);

        Bundle bundle = new Bundle();
        bundle.putString("hash_key", hashKey);
        bundle.putInt("from_act", replaceChatImg);

        openWebFileListWithBundle(fromAct, bundle);
    }

    /**
     * Resets the shared web file list state before every launch, so both public entries start the
     * screen from a reset state.
     */
    private static void openWebFileListWithBundle(BaseActivity fromAct, Bundle bundle) {
        fromAct.getMainApp().getWebFileListFG().resetState();

        Intent intent = new Intent();
        intent.setClass(fromAct, WebFileListActivity.class);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The search text goes under search_string.
     */
    public static void openAddNorGroup(BaseActivity activity, String searchString) {
        Intent intent = new Intent();
        intent.setClass(activity, AddNorGroupActivity.class);
        Bundle b = new Bundle();
        b.putString("search_string", searchString);
        intent.putExtras(b);
        activity.switchToActivity(intent);
    }

    /**
     * Opens ConfigSettingActivity with no extras.
     */
    public static void openConfigSetting(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, ConfigSettingActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens GetNormalLogActivity with no extras.
     */
    public static void openGetNormalLog(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, GetNormalLogActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens FontSettingActivity with no extras.
     */
    public static void openFontSetting(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, FontSettingActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * fromType goes under from_type.
     */
    public static void openMemorandumRichEditText(BaseActivity fromAct, int fromType) {
        Intent intent = new Intent();
        intent.setClass(fromAct, MemorandumRichEditTextActivity.class);
        Bundle b = new Bundle();
        b.putInt("from_type", fromType);
        intent.putExtras(b);
        fromAct.switchToActivity(intent);
    }

    /**
     * Uses fileType 2. from_type goes under attach_type, path under fileID, and webData as a
     * Serializable.
     */
    public static void openFileWebData(BaseActivity fromAct, int from_type, String path, WebDataHolder webData) {
        Intent intent = new Intent();
        intent.setClass(fromAct, FileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fileType", 2);
        bundle.putInt("attach_type", from_type);
        bundle.putString("fileID", path);
        bundle.putSerializable("webData", webData);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens GroupsMsgSettingActivity with no extras.
     */
    public static void openGroupsMsgSetting(BaseActivity fromAct) {
        Intent intent = new Intent();
        intent.setClass(fromAct, GroupsMsgSettingActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Uses the camel-case keys groupID, userRank and groupName, alongside enterprise_id.
     */
    public static void openNormalGroupManager(BaseActivity fromAct, int groupId, int userRank,String groupName,int enterpriseId) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NormalGroupManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("groupID", groupId);
        bundle.putInt("userRank", userRank);
        bundle.putString("groupName", groupName);
        bundle.putInt("enterprise_id", enterpriseId);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The id, freeze flag and config go under the department_group_ prefixed keys.
     */
    public static void openDepartmentGroupManager(BaseActivity fromAct, int id, boolean isFreeze, int whichConfig) {
        Intent intent = new Intent();
        intent.setClass(fromAct, DepartmentGroupManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("department_group_id", id);
        bundle.putBoolean("department_group_is_freeze", isFreeze);
        bundle.putInt("department_group_config", whichConfig);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The path and edit type go under file_path and photo_edit_type.
     */
    public static void openEditPhoto(BaseActivity fromAct, String imgPath, int type) {
        Intent intent = new Intent();
        intent.setClass(fromAct, EditPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_path", imgPath);
        bundle.putInt("photo_edit_type", type);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * If the netdisk is already the top screen, nothing happens. Otherwise NetdiskActivity is
     * (re)opened; the netdisk data manager keeps the folder it was showing.
     */
    public static void openNetdisk(BaseActivity fromAct) {
        // Compares getName(), the fully qualified class name, with the tracker's top name, so the
        // check does not depend on which screen calls.
        if (NetdiskActivity.class.getName().equals(fromAct.getMainApp().getActivityTracker().getTopName())) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(fromAct, NetdiskActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Has no top-of-stack check, so it launches even when the netdisk is already on top.
     */
    public static void openNetdiskWithViewType(BaseActivity fromAct, int viewType) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NetdiskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("view_type", viewType);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The id stack goes as a String array under id_stacks, next to view_type.
     */
    public static void openNetdiskWithStacks(BaseActivity fromAct, int viewType, String[] idStacks) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NetdiskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("view_type", viewType);
        bundle.putStringArray("id_stacks", idStacks);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The parent id goes under netdiskKeyID.
     */
    public static void openNetdiskDetail(BaseActivity fromAct, String parentId) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NetdiskDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("netdiskKeyID", parentId);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }

    /**
     * Delegates with forUpload true.
     */
    public static void openNetdiskSelectDirForUpload(BaseActivity fromAct) {
        openNetdiskSelectDir(fromAct, true);
    }

    /**
     * The flag goes under key_is_for_upload.
     */
    public static void openNetdiskSelectDir(BaseActivity fromAct, boolean forUpload) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NetdiskSelectDirActivity.class);
        intent.putExtra("key_is_for_upload", forUpload);
        fromAct.switchToActivity(intent);
    }

    /**
     * The current id goes under netdisk_search_current_keyid.
     */
    public static void openNetdiskSearch(BaseActivity fromAct, String parentId) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NetdiskSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("netdisk_search_current_keyid", parentId);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The id goes under cur_eid.
     */
    public static void openNetDiskPermission(BaseActivity fromAct, int eid) {
        Intent intent = new Intent();
        intent.setClass(fromAct, NetDiskPermissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("cur_eid", eid);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Uses the short keys hk and fp.
     */
    public static void openMsgReadState(BaseActivity fromAct, String hashKey, String fingerPrint) {
        Intent intent = new Intent();
        intent.setClass(fromAct, MsgReadStateActivity.class);
        intent.putExtra("hk", hashKey);
        intent.putExtra("fp", fingerPrint);
        fromAct.switchToActivity(intent);
    }

    /**
     * The key goes under hashkey and the flag under msg_hint_flag.
     */
    public static void openMsgReceiveSetting(BaseActivity fromAct, String hashKey, int flag) {
        Intent intent = new Intent();
        intent.setClass(fromAct, MsgReceiveSettingActivity.class);
        intent.putExtra("hashkey", hashKey);
        intent.putExtra("msg_hint_flag", flag);
        fromAct.switchToActivity(intent);
    }

    /**
     * The status goes under start_status.
     */
    public static void openSearchEnterprise(BaseActivity fromAct, int status) {

        Intent intent = new Intent();
        intent.setClass(fromAct, SearchEnterpriseActivity.class);
        intent.putExtra("start_status", status);
        fromAct.switchToActivity(intent);
    }

    /**
     * Records event 10156 before launching; openSearchChatMsgByMember records the same id and adds
     * member_id.
     */
    public static void openSearchChatMsg(BaseActivity fromAct, String hashKey) {
    	StatisticsHelper.recordEvent(10156, 0);

        Intent intent = new Intent();
        intent.setClass(fromAct, SearchChatMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", hashKey);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * Uses the same statistics event and hash_key as openSearchChatMsg, plus member_id.
     */
    public static void openSearchChatMsgByMember(BaseActivity fromAct, String hashKey, int memberId) {
    	StatisticsHelper.recordEvent(10156, 0);

        Intent intent = new Intent();
        intent.setClass(fromAct, SearchChatMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hash_key", hashKey);
        bundle.putInt("member_id", memberId);
        intent.putExtras(bundle);
        fromAct.switchToActivity(intent);
    }

    /**
     * The fingerprint and key go under locate_msg_fingerprint and locate_hash_key.
     */
    public static void openChatMsgRecord(BaseActivity fromAct, String fingerPrint, String hashKey) {
        Intent intent = new Intent(fromAct, ChatMsgRecordActivity.class);
        intent.putExtra("locate_msg_fingerprint", fingerPrint);
        intent.putExtra("locate_hash_key", hashKey);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens AddContactsActivity with no extras.
     */
    public static void openAddContacts(BaseActivity fromAct) {
        Intent intent = new Intent(fromAct, AddContactsActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * The key goes under FriendDetailMoreActivity.KEY_HASH_KEY.
     */
    public static void openFriendDetailMore(BaseActivity fromAct, String hk) {
        Intent intent = new Intent(fromAct, FriendDetailMoreActivity.class);
        intent.putExtra(FriendDetailMoreActivity.KEY_HASH_KEY, hk);
        fromAct.switchToActivity(intent);
    }

    /**
     * The id goes under enterprise_id.
     */
    public static void openMyEnterpriseInformation(BaseActivity fromAct, int enterpriseId) {
        Intent intent = new Intent(fromAct, MyEnterpriseInformationActivity.class);
        intent.putExtra("enterprise_id", enterpriseId);
        fromAct.switchToActivity(intent);
    }

    /**
     * Delegates with null data and type 0, so attach_data is present but null.
     */
    public static void openCommonAttachEmpty(BaseActivity fromAct) {
        openCommonAttach(fromAct, (AttachListData) null, 0);
    }

    /**
     * data goes through putExtra under attach_data, and type under type.
     */
    public static void openCommonAttach(BaseActivity fromAct, AttachListData data, int type) {
        Intent intent = new Intent(fromAct, CommonAttachActivity.class);
        intent.putExtra("attach_data", data);
        intent.putExtra("type", type);
        fromAct.switchToActivity(intent);
    }

    /**
     * selectCrm runs first, and it runs even when the launch is then refused. getPriFlagChecked -1
     * shows the data-initialising toast and 0 shows the no-permission toast, and both return. Any
     * other value falls through the switch, so 3, for example, opens CRMMainActivity.
     */
    public static void openCRMMain(BaseActivity fromAct, int flag) {
        MainApp mainApp = fromAct.getMainApp();
        CrmMainManager crmMainManager = mainApp.getCrmManager();

        crmMainManager.selectCrm(fromAct, flag);

        switch (crmMainManager.getPriFlagChecked(fromAct)) {
            case -1:
                fromAct.showToastRes(R.string.data_is_initing);
                return;

            case 0:
                fromAct.showToastRes(R.string.no_limit_call_admin_please);
                return;
        }

        Intent intent = new Intent(fromAct, CRMMainActivity.class);
        fromAct.switchToActivity(intent);
    }

    public static void openCRMSelectProduct(BaseActivity fromAct) {
        Intent intent = new Intent(fromAct, CRMSelectProductActivity.class);
        fromAct.switchToActivity(intent);
    }

    /**
     * Uses the upper-case keys ACT_TYPE, VIEW_TYPE and CRM_ID; the id is stored as a Serializable.
     */
    public static void openCRMCreateOrEdit(BaseActivity fromAct, int optType, int viewType, Serializable id) {
        Intent intent = new Intent(fromAct, CRMCreateOrEditActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("ACT_TYPE", optType);
        bundle.putInt("VIEW_TYPE", viewType);
        bundle.putSerializable("CRM_ID", id);
        intent.putExtras(bundle);

        fromAct.switchToActivity(intent);
    }


    /**
     * The position goes under CRMBusinessDetailActivity_index and the item under business_data.
     */
    public static void openCRMBusinessDetail(BaseActivity fromAct, CRMBusinessItemData item, int pos) {
        Intent intent = new Intent(fromAct, CRMBusinessDetailActivity.class);
        intent.putExtra("CRMBusinessDetailActivity_index", pos);
        intent.putExtra("business_data", item);
        fromAct.switchToActivity(intent);
    }

    /**
     * Opens StatisticsSaleDetailActivity with no extras.
     */
    public static void openStatisticsSaleDetail(BaseActivity mAct) {
        Intent intent = new Intent(mAct, StatisticsSaleDetailActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens CustomAddAndVisitorActivity with no extras.
     */
    public static void openCustomAddAndVisitor(BaseActivity mAct) {
        Intent intent = new Intent(mAct, CustomAddAndVisitorActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens ExcellentStaffDetailListActivity with no extras.
     */
    public static void openExcellentStaffDetailList(BaseActivity mAct) {
        Intent intent = new Intent(mAct, ExcellentStaffDetailListActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * The staff id goes under 1/.
     */
    public static void openExcellentStaffDetail(BaseActivity mAct, int staffId) {
        Intent intent = new Intent(mAct, ExcellentStaffDetailActivity.class);
        intent.putExtra("1/", staffId);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens CRMDeliveryManagementActivity with no extras.
     */
    public static void openCRMDeliveryManagement(BaseActivity mAct) {
        Intent intent = new Intent(mAct, CRMDeliveryManagementActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens PaymentManagementActivity with no extras.
     */
    public static void openPaymentManagement(BaseActivity mAct) {
        Intent intent = new Intent(mAct, PaymentManagementActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * The id goes under customId.
     */
    public static void openCRMCustomDetail(BaseActivity mAct, int customId) {
        Intent intent = new Intent(mAct, CRMCustomDetailActivity.class);
        intent.putExtra("customId", customId);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens CRMSelectClientActivity with no extras.
     */
    public static void openCRMSelectClient(BaseActivity mAct) {
        Intent intent = new Intent(mAct, CRMSelectClientActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens InputAddressActivity with no extras.
     */
    public static void openInputAddress(BaseActivity mAct) {
        Intent intent = new Intent(mAct, InputAddressActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * The selection base goes under data/, which ends with a slash.
     */
    public static void openCRMSelectChargeMan(BaseActivity mAct, SelectChargeManBase base) {
        Intent intent = new Intent(mAct, CRMSelectChargeManActivity.class);
        intent.putExtra("data/", base);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens CRMAllTargetActivity with no extras.
     */
    public static void openCRMAllTarget(BaseActivity mAct) {
        Intent intent = new Intent(mAct, CRMAllTargetActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens CRMTargetSettingActivity with no extras.
     */
    public static void openCRMTargetSetting(BaseActivity mAct) {
        Intent intent = new Intent(mAct, CRMTargetSettingActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * Opens CRMProductListActivity with no extras.
     */
    public static void openCRMProductList(BaseActivity mAct) {
        Intent intent = new Intent(mAct, CRMProductListActivity.class);
        mAct.switchToActivity(intent);
    }

    /**
     * The report data goes under ReportViolationActivity.reportDataKey.
     */
    public static void openReportViolation(BaseActivity fromAct, ReportData data) {
        Intent i = new Intent(fromAct, ReportViolationActivity.class);
        i.putExtra(ReportViolationActivity.reportDataKey, data);
        fromAct.switchToActivity(i);
    }

    /**
     * Opens ReportViolationMustKnowActivity with no extras.
     */
    public static void openReportViolationMustKnow(BaseActivity fromAct) {
        Intent i = new Intent(fromAct, ReportViolationMustKnowActivity.class);
        fromAct.switchToActivity(i);
    }

    /**
     * The path argument goes under hashKey and the theme under themeType.
     */
    public static void openReportViolationEdit(BaseActivity fromAct, String path, int theme) {
        Intent i = new Intent(fromAct, ReportViolationEditActivity.class);
        i.putExtra("hashKey", path);
        i.putExtra("themeType", theme);
        fromAct.switchToActivity(i);
    }

    /**
     * Opens the edit screen without the hashKey or themeType extras.
     */
    public static void openReportViolationEditEmpty(BaseActivity fromAct) {
        Intent i = new Intent(fromAct, ReportViolationEditActivity.class);
        fromAct.switchToActivity(i);
    }
}
