package com.norraVik.objmgr.list;

import android.content.Context;
import android.os.Message;

import com.amap.api.services.core.PoiItem;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.WebAppExpandableAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.AppLinkRequest;
import com.norraVik.processPM.AppListMessage;
import com.norraVik.viewData.PictureViewData;
import com.norraVik.objects.other.OADefineStyle;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.TextTriple;
import com.norraVik.viewData.UserViewData;
import com.norraVik.viewData.ViewDataList;

/**
 * The data of the main screen's app tab: the apps of each enterprise as the service reports them
 * (AppListMessage 0 for a whole list, 12 for one app), grouped for the list, the board images
 * (AppListMessage 1), the unread counts per enterprise, and the enterprise the tab shows (the
 * "main view type"). It also keeps the day and member the work calendar opens with.
 *
 * An app of AppListMessage slot i becomes a PictureViewData keyed (4, app type): title from the
 * app name, height the unread count, width how it opens (0 built-in page, 1 and 2 web app, 3
 * contact action, from the gid), sort order from the app order, position the last sender id,
 * progress the app's index in the office assistant. Apps not shown are left out; the group is the
 * slot's dynamic id.
 */
public class AppViewDataManager {

    public interface AppViewListener {
        /** the unread count of the shown enterprise changed; hasRedDot when an app asks for a dot */
        void onUnreadChanged(int count, boolean hasRedDot);

        /** whether another enterprise has unread apps */
        void onAllReadChanged(boolean flag);
    }

    private static final String KEY_MAIN_VIEW = "type_main_view_app";

    private MainApp app = null;
    /** the groups of the shown enterprise's apps; the adapter keeps this instance */
    private final HashList<Integer, ViewDataList> groups = new HashList<Integer, ViewDataList>();
    /** every enterprise's apps by key, as last reported */
    private final HashList<Integer, HashList<String, PictureViewData>> appsByEnterprise = new HashList<Integer, HashList<String, PictureViewData>>();
    private final HashList<Integer, Boolean> redDots = new HashList<Integer, Boolean>();
    private final ConcurrentObjectList<TextTriple> boardImages = new ConcurrentObjectList<TextTriple>();
    private int currentBoardIndex = 0;
    private int mainViewType = -1;
    /** the user mainViewType was chosen for */
    private int mainViewUid = -1;

    private WebAppExpandableAdapter adapter = null;
    private AppViewListener listener = null;

    /** the day the work calendar shows first, in seconds */
    private int viewMode = 0;
    /** the member whose calendar opens: the type id and the name */
    private int sourceType = -1;
    private String sourceName = "";
    private RepeatRemindData currentRemindData = null;
    private int tabIndex = 0;
    private PoiItem locationItem = null;
    private HashList<Integer, OADefineStyle> defineStyles = null;

    private static final String PREFS_WORK_CALENDAR = "work_calendar";
    private static final String KEY_HIDE_FINISHED = "hide_finished_task_";

    public AppViewDataManager(MainApp app) {
        this.app = app;
    }

    public HashList<Integer, ViewDataList> getGroups() {
        return this.groups;
    }

    public ConcurrentObjectList<TextTriple> getBoardImages() {
        return this.boardImages;
    }

    public int getBoardImageCount() {
        return this.boardImages.size();
    }

    public int getCurrentBoardIndex() {
        return this.currentBoardIndex;
    }

    /**
     * Moves the board on by one image, wrapping to the first. False when there is nothing to move
     * to.
     */
    public boolean advanceBoardIndex() {
        int count = this.boardImages.size();
        if (count < 2) {
            return false;
        }
        this.currentBoardIndex = (this.currentBoardIndex + 1) % count;
        return true;
    }

    public void setAdapter(WebAppExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearAdapter() {
        this.adapter = null;
    }

    public void setListener(AppViewListener listener) {
        this.listener = listener;
        this.notifyUnread();
    }

    /**
     * The enterprise the app tab shows: the one saved for it, else the user's default one. It is
     * chosen again for another user, and the default waits (-1) until the user's enterprises
     * arrived.
     */
    public int getMainViewType() {
        UserViewData user = this.app.getEnterpriseData();
        if (this.mainViewType == -1 || this.mainViewUid != user.getIndex()) {
            this.mainViewType = -1;
            this.mainViewUid = user.getIndex();
            int saved = this.app.getEnterpriseIdByKey(KEY_MAIN_VIEW);
            if (saved != -1 && user.containsDay(saved)) {
                this.mainViewType = saved;
            } else if (user.isLoggedIn()) {
                this.mainViewType = user.getDefaultIndex();
            }
        }
        return this.mainViewType;
    }

    public void saveMainViewType(BaseActivity activity, int enterpriseId) {
        this.mainViewType = enterpriseId;
        this.mainViewUid = this.app.getEnterpriseData().getIndex();
        this.app.setSelectedEnterpriseId(KEY_MAIN_VIEW, enterpriseId);
        this.rebuildGroups();
    }

    /**
     * The summed unread count of an enterprise's apps.
     */
    public int getUnreadCount(int enterpriseId) {
        HashList<String, PictureViewData> apps = this.appsByEnterprise.get(enterpriseId);
        int count = 0;
        if (apps != null) {
            for (PictureViewData data : apps.values()) {
                count += Math.max(0, data.getHeight());
            }
        }
        return count;
    }

    /**
     * Asks the service for the apps of the enterprise and shows what is held meanwhile.
     */
    public void refreshAppData(BaseActivity activity, int enterpriseId) {
        if (enterpriseId != -1) {
            AppListMessage msg = AppListMessage.createWithSubCmd(10);
            msg.setEnterpriseId(0, enterpriseId);
            activity.sendMessage(msg);
        }
        this.rebuildGroups();
    }

    /**
     * Group index, child index and flat list position of the app with the key; null when it is
     * not shown.
     */
    public int[] locateApp(String key) {
        int flat = 0;
        for (int g = 0; g < this.groups.size(); g++) {
            ViewDataList list = this.groups.getAt(g);
            // the group row itself takes one position
            flat++;
            int c = list.indexOfKey(key);
            if (c >= 0) {
                return new int[]{g, c, flat + c};
            }
            flat += list.size();
        }
        return null;
    }

    /**
     * Asks the service for the contact SDK's access token (web app 20000); the answer (AppLinkRequest
     * 9) hands the account and token to the SDK.
     */
    public void requestAccessToken(BaseActivity activity) {
        AppLinkRequest req = AppLinkRequest.fromSubCmd(9);
        req.setTitle(BaseChatObject.makeHashKey(4, 20000));
        req.setPriority(this.getMainViewType());
        req.setAppType(20000);
        // Request 4: the reply (WebUrlProtocol 0x573 sub 7) then carries the app type the
        // listener below checks for.
        req.setRequestSeq(4);
        activity.sendMessage(req);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getViewMode() {
        return this.viewMode;
    }

    public void setSource(int sourceType, String sourceName) {
        this.sourceType = sourceType;
        this.sourceName = sourceName;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    /**
     * The app of the shown enterprise with the key (4, app type); null when it is not held.
     */
    public PictureViewData getViewData(String key) {
        HashList<String, PictureViewData> apps = this.appsByEnterprise.get(this.getMainViewType());
        return apps == null ? null : apps.get(key);
    }

    /**
     * Names of the apps held for all enterprises, keyed by app type, for the office assistant
     * filter. An app type held by several enterprises keeps the first name.
     */
    public synchronized HashList<Integer, String> getApplicationNames() {
        HashList<Integer, String> names = new HashList<Integer, String>();
        for (HashList<String, PictureViewData> apps : this.appsByEnterprise.values()) {
            for (PictureViewData data : apps.values()) {
                if (!names.containsKey(data.getIndex())) {
                    names.append(data.getIndex(), data.getTitle());
                }
            }
        }
        return names;
    }

    /** the task the work task pages open with and edit */
    public void setCurrentRemindData(RepeatRemindData task) {
        this.currentRemindData = task;
    }

    public RepeatRemindData getCurrentRemindData() {
        return this.currentRemindData;
    }

    /** the discussion group a new task is made from; read once by the task page */
    public void setTabIndex(int groupId) {
        this.tabIndex = groupId;
    }

    public int getTabIndex() {
        return this.tabIndex;
    }

    /**
     * The work calendar hides finished tasks when this is on. Kept on the device, per user.
     */
    public boolean isOptionEnabled(Context context) {
        UserViewData user = this.app.getEnterpriseData();
        int uid = user == null ? 0 : user.getIndex();
        return context.getSharedPreferences(PREFS_WORK_CALENDAR, Context.MODE_PRIVATE)
                .getBoolean(KEY_HIDE_FINISHED + uid, false);
    }

    public void setOptionEnabled(Context context, boolean enabled) {
        UserViewData user = this.app.getEnterpriseData();
        int uid = user == null ? 0 : user.getIndex();
        context.getSharedPreferences(PREFS_WORK_CALENDAR, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_HIDE_FINISHED + uid, enabled).apply();
    }

    /** the place the sign-in page located or the user picked */
    public void setLocationItem(PoiItem locationItem) {
        this.locationItem = locationItem;
    }

    public PoiItem getLocationItem() {
        return this.locationItem;
    }

    /**
     * The office-assistant state label styles by app type, as the service sent them (sub-command
     * 13); null before they arrive.
     */
    public HashList<Integer, OADefineStyle> getDefineStyles() {
        return this.defineStyles;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.addMessageHandler(32, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                AppListMessage pm = AppListMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        updateApps(pm, true);
                        break;
                    case 12:
                        updateApps(pm, false);
                        break;
                    case 1:
                        updateBoard(pm);
                        break;
                    case 13:
                        defineStyles = pm.getStyles();
                        break;
                    default:
                        break;
                }
            }
        });
        activity.addMessageHandler(19, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                AppLinkRequest pm = AppLinkRequest.fromBundle(msg.getData());
                if (pm.getSubCMD() == 9 && pm.getAppType() == 20000) {
                    UserViewData user = app.getEnterpriseData();
                    if (user != null) {
                        app.getContactSdk().setAccountInfo(user.getAccount(), pm.getRemark());
                    }
                }
            }
        });
    }

    private synchronized void updateApps(AppListMessage pm, boolean wholeList) {
        int enterpriseId = pm.getEnterpriseId(0);
        HashList<String, PictureViewData> apps = this.appsByEnterprise.get(enterpriseId);
        if (apps == null || wholeList) {
            apps = new HashList<String, PictureViewData>();
            this.appsByEnterprise.put(enterpriseId, apps);
        }
        boolean redDot = false;
        int size = wholeList ? pm.getAppSize() : 1;
        for (int i = 0; i < size; i++) {
            String key = BaseChatObject.makeHashKey(4, pm.getAppType(i));
            if (!pm.isAppShow(i)) {
                apps.remove(key);
                continue;
            }
            PictureViewData data = apps.get(key);
            if (data == null) {
                data = new PictureViewData(key);
                apps.append(key, data);
            }
            data.setTitle(pm.getAppName(i));
            data.setHeight(pm.getNotReadNum(i));
            data.setWidth(pm.getGid(i));
            data.setSortOrder(pm.getAppOrder(i));
            data.setPosition(pm.getSendId(i));
            data.setProgress(pm.getAppIndexInOffice(i));
            data.setFileName(pm.getImageIco(i));
            data.setOrientation(pm.getDynamicId(i));
            redDot |= pm.isShowJidiRedDot(i);
        }
        this.redDots.put(enterpriseId, redDot);
        Logger2.info("appList", "AppViewDataManager, apps of " + enterpriseId + ": " + apps.size());
        if (enterpriseId == this.getMainViewType()) {
            this.rebuildGroups();
        }
        this.notifyUnread();
    }

    private void updateBoard(AppListMessage pm) {
        this.boardImages.clear();
        int size = pm.getAppBoardImageSize();
        for (int i = 0; i < size; i++) {
            TextTriple t = new TextTriple();
            t.setFirst(pm.getAppBoardTitle(i));
            t.setSecond(pm.getAppBoardImage(i));
            t.setThird(pm.getAppBoardDetail(i));
            this.boardImages.add(t);
        }
        if (this.currentBoardIndex >= size) {
            this.currentBoardIndex = 0;
        }
    }

    /**
     * Refills the groups the list shows from the shown enterprise's apps, each group sorted by
     * app order.
     */
    private synchronized void rebuildGroups() {
        this.groups.clear();
        HashList<String, PictureViewData> apps = this.appsByEnterprise.get(this.getMainViewType());
        if (apps != null) {
            for (PictureViewData data : apps.values()) {
                int group = data.getOrientation();
                ViewDataList list = this.groups.get(group);
                if (list == null) {
                    list = new ViewDataList();
                    this.groups.append(group, list);
                }
                list.put(data.getKey(), data);
            }
            for (ViewDataList list : this.groups.values()) {
                list.sortByLevel();
            }
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void notifyUnread() {
        if (this.listener == null) {
            return;
        }
        int shown = this.getMainViewType();
        Boolean dot = this.redDots.get(shown);
        this.listener.onUnreadChanged(this.getUnreadCount(shown), dot != null && dot.booleanValue());
        boolean others = false;
        for (int enterpriseId : this.appsByEnterprise.keys()) {
            if (enterpriseId != shown && this.getUnreadCount(enterpriseId) > 0) {
                others = true;
                break;
            }
        }
        this.listener.onAllReadChanged(others);
    }
}
