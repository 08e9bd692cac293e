/*
 * Keeps the device's push identity (device id and encryption key) and its group subscriptions. It
 * loads them from a multi-process SharedPreferences file, or from a register endpoint tried across
 * a pool of server URLs when no stored identity is found or a forced sync is flagged. recoverData
 * is the entry point: once identity is known it marks the manager ready, sends pending group joins
 * and quits to the server through syncGroupSubscription, and answers bind requests the service
 * queued while not ready. joinGroups and quitGroups only change local status and persist it, so
 * the server is told on the next sync. Every change to the groups map is written back as one
 * serialized string under KEY_GROUPS.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zallarix.androiddns.DnsConfig;
import com.zallarix.androiddns.DnsResolver;
import com.zallarix.pushservice.sdk.PollingPool;
import com.zallarix.pushservice.sdk.global.apidata.APIJoinGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIQuitGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIRegisterResponse;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GlobalDeviceManager {

    /**
     * 保存设备信息
     */
    public static final String KEY_FORCE_SYNC = "force_sync";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_ENCRYPTION_KEY = "encryption_key";
    public static final String KEY_GROUPS = "key_groups";
    /**
     * ZallarixPushService.onCreate opens this same file name in multi-process mode, so flags it
     * stores there sit beside the identity and groups written here.
     */
    public static final String PREFERENCE_STORAGE_NAME = "ZALLARIX_PUSH_STORAGE";

    /**
     * Null until recovered from storage or from the register response; it is the only value copied
     * into the info handed to bound applications.
     */
    String deviceId;


    /**
     * Recovery from storage counts as successful only when both this and deviceId are non-null.
     */
    String encryptionKey;

    // Format: androidId + "_" + Build.SERIAL
    String deviceName;

    // Application package name.
    String packageName;

    // Group status: 1 = waiting to join, 2 = quit not synced, 4 = joined, 5 = quit synced.
    Map<String, GroupInfo> groups;

    /**
     * Indicates the device is ready to go (Get device data).
     */
    boolean isReady;

    /**
     * Owner service; this class adds to and drains the service's queuedBindingApplicationPackages
     * set.
     */
    ZallarixPushService mPushService;

    private SharedPreferences mSharedPreferences;

    DnsResolver mZallarixDNSClient;

    /**
     * Ordered list of API base URLs for the register call; a failed attempt advances the pool's
     * current index, so a later recovery starts from the last URL that worked or was reached.
     */
    private PollingPool mRegisterPool;

    /**
     * Only deviceId is filled in; the result becomes the BOUNDED_APPLICATION_INFO extra of the
     * bind-success broadcast.
     */
    public BoundApplicationInfo getRegisteredDeviceInfo(String requesterAppName) {
        BoundApplicationInfo info = new BoundApplicationInfo();
        info.deviceId = this.deviceId;
        return info;
    }

    /**
     * groups is a ConcurrentHashMap because the sync and clear loops remove entries through their
     * iterators while other calls may add entries, and its iterators do not throw
     * ConcurrentModificationException.
     */
    public GlobalDeviceManager(ZallarixPushService pushService) {
        this.mPushService = pushService;
        this.isReady = false;

        groups = new ConcurrentHashMap<String, GroupInfo>();

        mZallarixDNSClient = new DnsResolver(new DnsConfig(), mPushService);

        mRegisterPool = new PollingPool(0);
        // PushSettings.DEBUG is assigned in ZallarixPushService.onCreate before this constructor
        // runs, so debug mode gets one URL and release mode gets two, tried in order.
        if (PushSettings.DEBUG) {
            mRegisterPool.setUrls(new String[]{PushSettings.API_SERVER_URL_BASE_0});
        } else {
            mRegisterPool.setUrls(new String[]{PushSettings.API_SERVER_URL_BASE_1,
                    PushSettings.API_SERVER_URL_BASE_2});
        }
    }

    /**
     * Goes to the network when the force-sync flag is set or local data is incomplete, otherwise
     * uses stored data; either success path clears the flag, syncs groups, then sends the queued
     * bind replies. If the network attempt fails, isReady keeps its prior value (false after
     * construction or a shouldReload call). An IOException from syncGroupSubscription escapes
     * after isReady is set and the flag cleared but before queued apps are answered.
     */
    public boolean recoverData() throws IOException {
        if (mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).
                getBoolean(KEY_FORCE_SYNC, false) || !recoverFromSharedPreference()) {

            if (recoverFromNetwork()) {
                this.isReady = true;
                mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean(KEY_FORCE_SYNC, false).commit();
                // Sync group subscription
                syncGroupSubscription();

                onSuccessRecover();
            }

        } else {
            this.isReady = true;
            mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit()
                    .putBoolean(KEY_FORCE_SYNC, false).commit();
            // Sync group subscription
            syncGroupSubscription();

            onSuccessRecover();
        }

        return this.isReady;
    }

    /**
     * Only clears the ready flag, so bind requests are queued until the next recoverData, which
     * reads storage unless the force-sync flag is set.
     */
    public void shouldReloadDataFromStorage() {
        this.isReady = false;
    }

    /**
     * The flag is committed to shared storage, so the next recoverData skips local data even if
     * the process restarts first.
     */
    public void shouldReloadDataFromNetwork() {
        this.isReady = false;
        mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(KEY_FORCE_SYNC, true).commit();
    }

    /**
     * 读取存储，获取设备信息
     *
     * @return
     */
    private boolean recoverFromSharedPreference() {
        mSharedPreferences = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS);

        // Try with shared preference first.
        if (mSharedPreferences.contains(KEY_DEVICE_ID)) {
            this.deviceId = mSharedPreferences.getString(KEY_DEVICE_ID, null);
            this.encryptionKey = mSharedPreferences.getString(KEY_ENCRYPTION_KEY, null);
            String groupString = mSharedPreferences.getString(KEY_GROUPS, null);
            if (groupString != null) {
                try {
                    CCLog.e("recoverFromSharedPreference groupString =" + groupString);
                    // Parsed groups are merged into the existing map, and a parse failure is only
                    // printed, leaving the groups as they were while identity can still succeed.
                    this.groups.putAll(GroupInfo.parse(groupString));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        if (this.deviceId == null || this.encryptionKey == null) {
            CCLog.i("Basic Push data is not found in local storage. Will connect internet to obtain.");
            return false;
        } else {
            CCLog.i("Basic Push data is recovered from local storage.");
            return true;
        }
    }

    /**
     * 从服务器获取设备信息
     *
     * @return
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    private boolean recoverFromNetwork() throws IOException {

        // INIT basic info
        String hardwareId = Settings.Secure.getString(mPushService.getContentResolver(), Settings.Secure.ANDROID_ID) + '_' + Build.SERIAL;
        // Device name is ANDROID_ID, an underscore, then Build.SERIAL.
        this.deviceName = hardwareId;
        this.packageName = mPushService.getPackageName();

        // INIT HTTP client
        OkHttpClient client = ZallarixHttpClient.getClient();

        String results = null;

        CCLog.i("Bound recover form network");
        // Tries at most one pass over the pool, starting at its current index; for example, with
        // two URLs, if the first fails the index moves to the second, and if that succeeds the
        // loop breaks with the index left on it.
        for (int i = 0; i < mRegisterPool.getSize(); i++) {
            // to query deviceId
            CCLog.i("query deviceId from : " + mRegisterPool.getUrl());
            // The resolved base URL plus register path is followed by deviceName and packageName
            // joined with no separator between them.
            Request req = new Request.Builder().url(mZallarixDNSClient.resolve(mRegisterPool.getUrl() +
                    PushSettings.API_URL_REGISTER_DEVICE) +
                    "?deviceName=" + this.deviceName + this.packageName).build();
            try {
                Response resp = client.newCall(req).execute();
                if (resp == null || !resp.isSuccessful()) {
                    // An unsuccessful response moves on to the next URL.
                    if (resp != null) {
                        // Closing the body releases the connection before moving on to the next
                        // URL.
                        resp.body().close();
                    }
                } else {
                    results = resp.body().string();
                }
            } catch (Exception e) {
            }
            // results is set only by a successful response, so any exception or empty body leaves
            // it empty and advances the pool.
            if (!TextUtils.isEmpty(results)) {
                break;
            } else {
                mRegisterPool.moveIndexToNext();
            }
        }

        // Parse the register response
        Gson gson = new Gson();
        boolean isRecovered = false;
        // Gson returns null for a null input string, so when every URL failed the else branch
        // below runs and nothing is stored.
        APIRegisterResponse result = gson.fromJson(results,
                APIRegisterResponse.class);
        if (result != null) {
            this.deviceId = result.deviceId;
            this.encryptionKey = result.encryptionKey;
            // 更新所有group的status
            Map<String, GroupInfo> freshGroups = new HashMap<>();
            // Server groups overwrite local entries with status 4 and their server keys, and local
            // entries the server no longer lists become 5; for example local {A:1, B:4} with
            // server [B, C] gives A:5, B:4, C:4. A null group array leaves local groups untouched.
            if (result.groups != null) {
                for (int i = 0; i < result.groups.length; i++) {
                    GroupInfo groupInfo = new GroupInfo(result.groups[i].id,
                            4, result.groups[i].encryptionKey);
                    freshGroups.put(groupInfo.id, groupInfo);
                    this.groups.put(groupInfo.id, groupInfo);
                }

                for (Map.Entry<String, GroupInfo> entry : this.groups.entrySet()) {
                    if (!freshGroups.containsKey(entry.getKey())) {
                        this.groups.get(entry.getKey()).status = 5;
                    }
                }
            }

            // Simply save all of the information.
            SharedPreferences.Editor editor = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                    Context.MODE_MULTI_PROCESS).edit();
            editor.putString(KEY_ENCRYPTION_KEY, this.encryptionKey);
            editor.putString(KEY_DEVICE_ID, this.deviceId);
            // Convert group list into string.
            editor.putString(KEY_GROUPS, GroupInfo.serialize(groups));
            // commit writes synchronously, so the identity is on disk before recoverData reports
            // success.
            editor.commit();
            CCLog.i("Basic Push data is recovered from network.");
            PushSettings.resetWakeUpNetworkRetryInterval();

            isRecovered = true;
        } else {
            CCLog.i("Basic Push data failed to recover from network. Will retry when network is available.");
        }
        return isRecovered;
    }

    /**
     * Sends an explicit broadcast, restricted by setPackage to the requesting app;
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it reach apps in the stopped state, and the extras carry
     * the device info and the package hosting this service.
     */
    private void sendBoundApplicationInfo(String packageName) {
        CCLog.i("Sending bound info to " + packageName);
        Intent bindingSuccessIntent = new Intent();
        bindingSuccessIntent.setAction("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS");
        bindingSuccessIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        bindingSuccessIntent.putExtra("BOUNDED_APPLICATION_INFO",
                mPushService.mGlobalDeviceManager.getRegisteredDeviceInfo(packageName));
        bindingSuccessIntent.putExtra("BOUNDED_APPLICATION_PACKAGE_NAME",
                mPushService.getPackageName());
        bindingSuccessIntent.setPackage(packageName);
        BroadcastUtil.sendBroadcast(mPushService, bindingSuccessIntent);
    }

    /**
     * Answers every bind request queued while not ready, then empties the queue so none is
     * answered twice.
     */
    private void onSuccessRecover() {
        if (mPushService.queuedBindingApplicationPackages.size() != 0) {
            for (String packageName : mPushService.queuedBindingApplicationPackages) {
                sendBoundApplicationInfo(packageName);
            }

            mPushService.queuedBindingApplicationPackages.clear();
        }
    }

    /**
     * Receive bindApplication request from other Application.
     * If device is ready, directly send information back.
     * Other wise, store the application name.
     *
     * @param packageName
     */
    public void bindApplication(String packageName) {
        // While not ready the package is only queued; recoverData's success path later sends the
        // reply through onSuccessRecover.
        if (this.isReady) {
            sendBoundApplicationInfo(packageName);
        } else {
            mPushService.queuedBindingApplicationPackages.add(packageName);
        }
    }

    /**
     * Sends a join request for each group in status 1 and a quit request for each in status 2 to
     * the resolved PushSettings endpoints, updates status from the reply and persists the whole
     * map after each request. An IOException from a request aborts the sync and propagates to the
     * caller.
     */
    private void syncGroupSubscription() throws IOException {
        CCLog.i("Start syncing group subscription.");
        OkHttpClient client = ZallarixHttpClient.getClient();
        List<String> failedQuits = new ArrayList<String>();

        for (Iterator<Map.Entry<String, GroupInfo>> it = groups.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, GroupInfo> entry = it.next();
            GroupInfo group = entry.getValue();
            Request req = null;
            // Groups already joined (4) or quit on the server (5) need no request.
            if (group.status == 4) {
                continue;
            }

            if (group.status == 5) {
                continue;
            }

            switch (group.status) {
                case 1:
                    req = new Request.Builder().url(mZallarixDNSClient.resolve(
                            PushSettings.API_URL_JOIN_GROUP) + "?deviceId=" + this.deviceId + "&groupId="
                            + group.id).build();
                    break;
                case 2:
                    req = new Request.Builder().url(mZallarixDNSClient.resolve(
                            PushSettings.API_URL_QUIT_GROUP) + "?deviceId=" + this.deviceId + "&groupId="
                            + group.id).build();
                    break;
            }

            if (req != null) {
                Response resp = client.newCall(req).execute();
                Gson gson = new Gson();

                switch (group.status) {
                    case 1:
                        APIJoinGroupResponse joinResult = gson.fromJson(
                                resp.body().string(), APIJoinGroupResponse.class);
                        // A successful join stores the group's key and marks it joined; a failed
                        // join drops the entry through the iterator, so the app must ask to join
                        // again.
                        if (joinResult != null && joinResult.success) {
                            CCLog.i("Successfully joined group: " + joinResult.id);
                            group.encryptionKey = joinResult.encryptionKey;
                            group.status = 4;
                        } else {
                            it.remove();
                            CCLog.w("Failed to join group: " + group.id
                                    + ", error: " + (joinResult != null ? joinResult.error : null));
                        }
                        break;
                    case 2:
                        APIQuitGroupResponse quitResult = gson.fromJson(
                                resp.body().string(), APIQuitGroupResponse.class);
                        // A failed quit keeps status 2 for the next sync and is recorded so the
                        // check below does not re-run this sync for it.
                        if (quitResult != null && quitResult.success) {
                            CCLog.i("Successfully quit group: " + quitResult.id);
                            group.status = 5;
                        } else {
                            failedQuits.add(group.id);
                            CCLog.d("Failed to quit group: " + group.id
                                    + ", error: " + (quitResult != null ? quitResult.error : null));
                        }
                        break;
                }

                mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit()
                        .putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
            }
        }

        // Check if group subscription is changed.
        boolean isSubscriptionChanged = false;

        // Any group still pending that is not a recorded quit failure, such as one added by
        // joinGroups during the loop, triggers a recursive sync with a fresh failure list.
        for (Iterator<Map.Entry<String, GroupInfo>> it = groups.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, GroupInfo> entry = it.next();
            GroupInfo group = entry.getValue();
            if (group.status != 4 && group.status != 5 && !failedQuits.contains(group.id)) {
                isSubscriptionChanged = true;
                break;
            }
        }
        if (isSubscriptionChanged) {
            CCLog.i("Group subscription changed while syncing, will sync again.");
            syncGroupSubscription();
        }

        CCLog.i("Group subscription synced");
    }

    /**
     * Remove quit groups from local storage.
     */
    public void clearQuitGroups() {
        // Removes every group marked 5 and persists the map, even when nothing was removed.
        for (Iterator<Map.Entry<String, GroupInfo>> it = groups.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, GroupInfo> entry = it.next();
            GroupInfo group = entry.getValue();
            if (group.status == 5) {
                it.remove();
            }
        }
        CCLog.i("Clearing quit group information.");
        mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit()
                .putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
    }

    /**
     * Collects ids of groups marked 5; the order follows ConcurrentHashMap iteration and is
     * unspecified.
     */
    public List<String> getQuitGroups() {
        List<String> groupIds = new ArrayList<String>();
        for (Map.Entry<String, GroupInfo> entry : this.groups.entrySet()) {
            if (entry.getValue().status == 5) {
                groupIds.add(entry.getKey());
            }
        }
        return groupIds;
    }

    /**
     * Adds only ids not already present, with status 1 and no key, so an id in any existing status
     * (even 2 or 5) is left unchanged; persists and returns true only if something was added. A
     * null array returns false, and a null id makes the ConcurrentHashMap lookup throw
     * NullPointerException.
     */
    public boolean joinGroups(String[] groupIds) {
        boolean isChanged = false;
        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                if (!groups.containsKey(groupIds[i])) {
                    GroupInfo group = new GroupInfo(groupIds[i], 1, null);
                    groups.put(group.id, group);
                    isChanged = true;
                }
            }

            if (isChanged) {
                CCLog.i("Adding groups to local storage.");
                mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit()
                        .putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
            }
        }
        return isChanged;
    }

    /**
     * Marks every known id as 2 whatever its current status, so a pending join (1) becomes a
     * pending quit; unknown ids are ignored, and storage is written only when at least one id
     * matched.
     */
    public boolean quitGroups(String[] groupIds) {
        boolean isChanged = false;

        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                if (groups.containsKey(groupIds[i])) {
                    GroupInfo group = groups.get(groupIds[i]);
                    group.status = 2;
                    isChanged = true;
                }
            }
            if (isChanged) {
                CCLog.i("Removing groups from local storage.");
                mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_MULTI_PROCESS).edit()
                        .putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
            }
        }

        return isChanged;
    }

}
