/*
 * Tracks guide objects per app id with their versions, filled by message 36 replies, and shows one
 * through AppGuideDialog when it passes getValidGuideObject's checks. Sub-command 0 replaces the
 * whole set, while sub-command 2 adds, replaces or removes single entries. showNextGuide shows at
 * most one guide per reset, and showGuideById shows a specific one. When DebugSettings.appGuide is
 * set, a shown guide is reported and removed; reset clears all state.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.VersionUtils;
import com.norraVik.misc.debug.DebugSettings;
import com.norraVik.objects.other.AppGuideObject;
import com.norraVik.processPM.PropagandaCommand;
import com.norraVik.widget.dialog.AppGuideDialog;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AppGuideManager extends BaseViewManager {

    private MainApp mainApp = null;

    /**
     * Version per app id, compared against lastCheckTime.
     */
    private Hashtable<Integer, Long> updateTimes = null;
    private Hashtable<Integer, AppGuideObject> guideObjects = null;

    /**
     * Set to the app's version code in the constructor.
     */
    private long lastCheckTime = 0;
    /**
     * Update version taken from the app id 0 entry, or -1 when there is none. It replaces the
     * stored version for flagged objects checked with view type 1.
     */
    private long lastUpdateTime = -1;
    private boolean guideShown = false;//是否已经显示过

    public AppGuideManager(MainApp mainApp) {
        this.mainApp = mainApp;
        lastCheckTime = VersionUtils.getVersionCode(this.mainApp);
        updateTimes = new Hashtable<>();
        guideObjects = new Hashtable<>();
    }

    /**
     * Returns the object only if all of these hold. It exists. Its version is present and below
     * lastCheckTime; for flagged objects with viewType 1, lastUpdateTime is used instead. viewType
     * equals its timing type. It has at least one tab, every tab with a url has a non-empty image
     * file, and it has at least one button. E.g. version 5 against lastCheckTime 10 passes the
     * version check; version 10 does not.
     */
    private AppGuideObject getValidGuideObject(int appID, int viewType) {
        AppGuideObject obj = guideObjects.get(appID);
        if (obj == null) {
            Logger2.info("debugTest", "AppGuideInfoFG, getObject, no Obj. ");
            return null;
        }
        Long updateTime = updateTimes.get(appID);
        // A lastUpdateTime of -1 is below any lastCheckTime of 0 or more, so on its own it does
        // not block the object.
        if (obj.isUpdateFlag() && viewType == 1) {
            updateTime = lastUpdateTime;
        }

        if (updateTime == null || updateTime >= lastCheckTime || viewType != obj.getTimingType()) {
            Logger2.info("debugTest", "AppGuideInfoFG, getObject, no Obj. " + updateTime + ", " + lastCheckTime + " , " + viewType + " , " + obj.getTimingType());
            return null;
        }

        List<AppGuideObject.TabItem> tabList = obj.getTabList();
        if (tabList == null || tabList.size() == 0) {
            Logger2.wtf("debugTest", "AppGuideInfoFG, getObject, no tabs.");
            return null;
        }
        for (AppGuideObject.TabItem tabItem : tabList) {
            if (!TextUtils.isEmpty(tabItem.m_url) && !FileManager.isFileNonEmpty(tabItem.getImagePath(this.mainApp.getPathManager()))) {
                Logger2.wtf("debugTest", "AppGuideInfoFG, getObject, image is not ready. path=" + tabItem.getImagePath(this.mainApp.getPathManager()));
                return null;
            }
        }

        List<AppGuideObject.ButtonItem> btnList = obj.getBtnList();
        if (btnList == null || btnList.size() == 0) {
            Logger2.wtf("debugTest", "AppGuideInfoFG, getObject, no btns.");
            return null;
        }

        Logger2.wtf("debugTest", "AppGuideInfoFG, getObject, obj is ok. " + obj);
        return obj;
    }

    /**
     * Returns the first object valid for view type 1 in Hashtable iteration order, which is not
     * insertion order; null when none qualifies.
     */
    private AppGuideObject getNextGuideObject() {

        AppGuideObject obj = null;
        for (Map.Entry<Integer, AppGuideObject> entry : guideObjects.entrySet()) {
            int appID = entry.getKey();
            obj = getValidGuideObject(appID, 1);
            if (obj != null) {
                break;
            }
        }

        return obj;
    }

    @Override
    public void reset() {
        super.reset();
        clearAll();
        lastUpdateTime = -1;
        guideShown = false;
    }

    private void clearAll() {
        updateTimes.clear();
        guideObjects.clear();
    }

    /**
     * Uses view type 2 and ignores guideShown, so it can show a guide even after showNextGuide has
     * shown one.
     */
    public boolean showGuideById(BaseActivity activity, int appID) {
        AppGuideObject obj = getValidGuideObject(appID, 2);
        if (obj == null) {
            return false;
        }

        AppGuideDialog.show(activity, obj);

        if (DebugSettings.appGuide) {
            reportGuideShown(activity, appID, obj);
            guideObjects.remove(appID);
            updateTimes.remove(appID);
        }

        return true;
    }

    public boolean showNextGuide(BaseActivity activity) {

        // guideShown limits automatic display to one guide until reset.
        if (guideShown) {
            return false;
        }

        AppGuideObject obj = getNextGuideObject();
        if (obj == null) {
            return false;
        }

        guideShown = true;
        AppGuideDialog.show(activity, obj);

        if (DebugSettings.appGuide) {
            reportGuideShown(activity, obj.getAppID(), obj);
            guideObjects.remove(obj.getAppID());
            updateTimes.remove(obj.getAppID());
            // Removing the app id 0 entry also drops lastUpdateTime, as the removal path in
            // sub-command 2 does.
            if (obj.getAppID() == 0) {
                lastUpdateTime = -1;
            }
        }

        return true;
    }

    /**
     * Sends sub-command 1 with the app id and object id in slot 0.
     */
    private void reportGuideShown(BaseActivity activity, int appID, AppGuideObject obj) {
        PropagandaCommand cmd = PropagandaCommand.newWithSubCmd(1);
        cmd.setAppId(0, appID);
        cmd.setObjId(0, obj.getID());
        activity.sendMessage(cmd);
    }

    public void registerMessageListener(BaseActivity activity) {
        activity.addMessageHandler(36, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                PropagandaCommand cmd = PropagandaCommand.fromBundle(msg.getData());


                switch (cmd.getSubCMD()) {
                    case 0:
                        // Full refresh: state is cleared first, so entries missing from the reply
                        // disappear. Entries with a null object are skipped.
                        clearAll();
                        lastUpdateTime = -1;

                        Logger2.wtf("debugTest", "AppGuideInfoFG, onBackGroundMsg, size=" + cmd.getBoxSize());
                        for (int i = 0; i < cmd.getBoxSize(); ++i) {
                            int appID = cmd.getAppId(i);
                            long version = cmd.getMaxVersion(i);
                            AppGuideObject obj = cmd.getAppGuideObject(i);

                            if (obj != null) {
                                if (appID == 0) {
                                    lastUpdateTime = cmd.getMaxUpdateVersion(i);
                                }
                                updateTimes.put(appID, version);
                                guideObjects.put(appID, obj);
                                Logger2.wtf("debugTest", "AppGuideInfoFG, onBackGroundMsg, id=" + appID + ", ver=" + version + ", " + lastUpdateTime + " , " + obj);
                            }
                        }
                        break;

                    case 2:
                        // Partial refresh: a null object removes that app id; otherwise the entry
                        // and its version are replaced.
                        for (int i = 0; i < cmd.getBoxSize(); ++i) {
                            int appID = cmd.getAppId(i);
                            long version = cmd.getMaxVersion(i);
                            AppGuideObject obj = cmd.getAppGuideObject(i);
                            if (obj == null) {
                                updateTimes.remove(appID);
                                guideObjects.remove(appID);
                                if (appID == 0) {
                                    lastUpdateTime = -1;
                                }
                                Logger2.wtf("debugTest", "AppGuideInfoFG, onBackGroundMsg, SUB_REFRESH_SOME, remove GuideObj, appID=" + appID);
                                continue;
                            }
                            updateTimes.put(appID, version);
                            guideObjects.put(appID, obj);
                            if (appID == 0) {
                                lastUpdateTime = cmd.getMaxUpdateVersion(i);
                            }
                            Logger2.wtf("debugTest", "AppGuideInfoFG, onBackGroundMsg, SUB_REFRESH_SOME, add GuideObj, appID=" + appID + ", obj=" + obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
