/*
 * Posts, updates and cancels the app's status-bar notifications, grouping them into slots keyed by
 * a notification type and an optional extra such as a chat hash key. init must run first; until
 * then the shared tables are null and most entry points log and return. Each show method builds an
 * Intent to StartActivity with extras and a CoNotification or ProgressNotification, then passes
 * both to buildNotification. That call reuses the slot's NotifyHolder builder and platform id, and
 * showNotify posts the result. Slot ids are also written to NotificationKeyPrefs, so the cancel
 * methods can remove notifications posted by an earlier process.
 */
package com.norraVik.objmgr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zallarix.iminc.R;
import com.norraVik.activity.StartActivity;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.core.CoService;
import com.norraVik.misc.BadgeUtil;
import com.norraVik.misc.ChatTextUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.IntentDeleteReceiver;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.prefs.NotificationKeyPrefs;
import com.norraVik.widget.CoNotification;
import com.norraVik.widget.ProgressNotification;

import java.util.LinkedList;
import java.util.List;

public class NotificationMgr
{
    /**
     * Platform notification service; stays null until init runs, and the show and cancel paths
     * check it before posting.
     */
    static private NotificationManager notificationManager = null;
    /**
     * Maps each slot key ("type,extra") to the holder whose builder and last built Notification
     * belong to that slot; null before init.
     */
    static private HashList<String, NotifyHolder> holderTable = null;
    /**
     * Maps each slot key to the platform notification id used for notify, cancel and the
     * PendingIntent request code; kept alongside holderTable but removed separately.
     */
    static private HashList<String, Integer> notifyIdTable = null;
    /**
     * Last id handed out by nextNotifyId; starts at 0, so the first id issued is 1.
     */
    static private int notifyIdCounter;

    /**
     * Idempotent: only the first call with a null manager creates the tables. Ending with
     * cancelAllNotify(context, null) clears every notification still showing and every persisted
     * id, so a fresh process starts from an empty state.
     */
    public static void init(Context context)
    {
        if (notificationManager == null) {
            Logger2.info("notification", "CCNotificationMgrNew,initNotification. UseSPFlag=true");

            // "notification" is the value of Context.NOTIFICATION_SERVICE.
            notificationManager = (NotificationManager) context.getSystemService("notification");
            NotificationMgr.holderTable = new HashList();
            NotificationMgr.notifyIdTable = new HashList();
            NotificationMgr.notifyIdCounter = 0;
            // Runs after the tables exist, because cancelAllNotify returns early while holderTable
            // is null.
            cancelAllNotify(context, null);
        }
    }

    /**
     * Issues ids in the range 1..Integer.MAX_VALUE. When the counter reaches MAX_VALUE it is reset
     * to 0 before the pre-increment, so the next id is 1 instead of overflowing to a negative
     * number.
     */
    private static int nextNotifyId()
    {
        if (notifyIdCounter == Integer.MAX_VALUE) {
            notifyIdCounter = 0;
        }
        return ++notifyIdCounter;
    }

    /**
     * Builds the slot key as type, a comma, then the extra; an empty or null extra becomes the
     * literal "null". For example, buildKey(1, "abc") gives "1,abc" and buildKey(7, null) gives
     * "7,null".
     */
    private static String buildKey(int type, String extra)
    {
        extra = TextUtils.isEmpty(extra)?"null":extra;
        return type + "," + extra;
    }

    /**
     * Reverses buildKey for the type part only: "7,null" yields 7. It yields -1 for an empty key,
     * a key without a comma, or a prefix that does not parse as an int, such as "x,y".
     */
    private static int parseKeyId(String key)
    {
        int id = -1;
        if (!TextUtils.isEmpty(key) && key.contains(",")) {
            key = key.substring(0, key.indexOf(","));
            try {
                id = Integer.parseInt(key);
            } catch (Exception e) {

            }
        }
        return id;
    }

    /**
     * Removes both push-message slots (types 8 and 2, extra null) and resets the push manager's
     * per-type counts. The context must be a CoService instance, or the cast throws
     * ClassCastException.
     */
    public static void clearPushNotify(Context context)
    {
        cancelNotifyWithExtra(context, 8, null);
        cancelNotifyWithExtra(context, 2, null);
        if (((CoService) context).getPushManager() != null) {
            ((CoService) context).getPushManager().clearTypeCounts();
        }
        Logger2.info("CCNotificationMgrNew, cleanPushNotify,clear notify msg hint");
    }

    /**
     * Synchronized so that two threads cannot create two holders or two ids for the same key.
     * Returns null before init. A new holder also gets a fresh id, stored in memory and persisted,
     * so the notification can still be cancelled by key after a restart.
     */
    private static synchronized NotifyHolder getOrCreateHolder(CoService context, String key)
    {
        if (holderTable == null) {
            return null;
        }

        NotifyHolder holder = holderTable.get(key);
        if (holder == null) {
            holder = new NotifyHolder(context);
            holderTable.append(key, holder);
            int id = nextNotifyId();
            notifyIdTable.append(key, id);
            NotificationKeyPrefs.putValue(context, key, id);
            Logger2.info("notification", "CCNotificationMgrNew generateNotificationHolder key=" + key + ", id=" + id);
        }

        return holder;
    }

    /**
     * Returns the last Notification built for the slot, or null when the slot has no holder. It
     * must be called after init, because holderTable is dereferenced without a null check.
     */
    public static Notification getNotification(int notifyType, String extra)
    {
        String key = buildKey(notifyType, extra);
        NotifyHolder holder = holderTable.get(key);
        return holder == null ? null : holder.notification;
    }

    /**
     * Returns the in-memory id for a key, or -1 when the manager is not initialised, the key is
     * null or empty, or the key has never been assigned an id.
     */
    private static int getNotifyId(String key)
    {
        if (notifyIdTable == null) {
            return -1;
        }
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        if (notifyIdTable.containsKey(key)) {
            return notifyIdTable.get(key);
        }
        return -1;
    }

    /**
     * Posts a notification only if it was produced by one of this class's holders. The holder's
     * key is the only route to the platform id, and any notification not found that way is dropped
     * silently.
     */
    synchronized public static void showNotify(Notification notify, boolean needDeleteFlag)
    {
        Logger2.wtf("debugTest", "CCNotificationMgrNew,showNotify, " + Logger2.callerStackTrace());

        if ((holderTable == null) || (notificationManager == null) || (notify == null)) {
            Logger2.error("errorPoint", "CCNotificationMgrNew, showNotify, not init. table=" + holderTable + ", notifyMgr=" + notificationManager + ", notify=" + notify);
            return;
        }
        // Linear scan that relies on NotifyHolder.equals comparing the argument with the holder's
        // most recently built notification; the matching key is kept in extra.
        String extra = null;
        for (int i = 0; i < holderTable.size(); i++) {
            if (holderTable.getAt(i).equals(notify)) {
                extra = holderTable.keyAt(i);
                break;
            }
        }

        int id = getNotifyId(extra);
        // Also covers an unrecognised notification: extra stays null, and getNotifyId returns -1
        // for an empty key.
        if (id == -1) {
            return;
        }

        try {
            // Cancelling first makes the platform post the notification anew instead of updating
            // the existing one in place; callers pass false only for the running-voice update.
            if (needDeleteFlag) {
                notificationManager.cancel(id);
            }
            notificationManager.notify(id, notify);
        } catch (Exception e) {

        }
    }

    /**
     * Shorthand for the slot of a type that has no extra part, i.e. key "type,null".
     */
    public static void cancelNotify(Context context, int notifyType)
    {
        cancelNotifyWithExtra(context, notifyType, null);
    }

    /**
     * Cancels one slot by its key from two sources. The in-memory id is cancelled and dropped from
     * both tables. The persisted id is also cancelled, because it may have been issued by an
     * earlier process whose in-memory tables are gone. The persisted entry itself is only read
     * here, not removed.
     */
    public static void cancelNotifyWithExtra(Context context, int notifyType, String extra)
    {
        if ((holderTable == null) || (notificationManager == null)) {
            Logger2.error("errorPoint", "CCNotificationMgrNew, cancelNotify, not init. table=" + holderTable + ", notifyMgr=" + notificationManager + ", type=" + notifyType + ", extra=" + extra);
            return;
        }

        String key = buildKey(notifyType, extra);
        Integer id = null;

        if (notifyIdTable.containsKey(key)) {
            id = notifyIdTable.get(key);
            try {
                notificationManager.cancel(id);
            } catch (Exception e) {

            }
            holderTable.remove(key);
            notifyIdTable.remove(key);
        }

        Integer spID = NotificationKeyPrefs.getValue(context, key);
        if (spID != null) {
            try {
                notificationManager.cancel(spID);
            } catch (Exception e) {

            }

        }

        // Logs only when at least one of the two sources knew the key, so cancelling an unknown
        // slot produces no info line.
        if ((id != null) || (spID != null)) {
            Logger2.info("notification", "CCNotificationMgrNew cancelSingleNotify key=" + key +
                    ", cacheID=" + id + ", spID=" + spID);
        }
    }

    /**
     * A null filter cancels everything the platform shows for this app and wipes every persisted
     * id. A non-null filter cancels only the keys for which accept(key, type) returns true, both
     * in memory and in prefs, where type comes from parseKeyId.
     */
    public static void cancelAllNotify(Context context, NotifyFilter filter)
    {
        if ((holderTable == null) || (notificationManager == null)) {
            Logger2.error("errorPoint", "CCNotificationMgrNew, cancelAllNotify, not init. table=" + holderTable + ", notifyMgr=" + notificationManager);
            return;
        }

        String logInfo = "tableSize=" + holderTable.size() + ", SPStoreFlag=true";


        if (filter == null) {
            holderTable.clear();
            try {
                notificationManager.cancelAll();
            } catch (Exception e) {
                Logger2.error("CCNotificationMgrNew cancelAll have Exception");
                e.printStackTrace();
            }
        } else {
            // Iterates from the end so that removeAt(i) never shifts entries that have not been
            // visited yet. A holder whose key has no id in notifyIdTable stays in the table even
            // if the filter accepts it.
            for (int i = holderTable.size() - 1; i >= 0; i--) {
                String key = holderTable.keyAt(i);
                int notifyType = parseKeyId(key);
                if (filter.accept(key, notifyType)) {
                    Integer id = notifyIdTable.get(key);
                    if (id != null) {
                        try {
                            notificationManager.cancel(id);
                        } catch (Exception e) {

                        }
                        holderTable.removeAt(i);
                    }
                }
            }
        }

        // ids that were persisted, possibly by an earlier process
        HashList<String, Integer> spMap = NotificationKeyPrefs.getCache(context);
        // Collects the accepted persisted keys so that only those are removed from prefs when a
        // filter is given; spSize and removeList.size() feed the log line.
        List<String> removeList = new LinkedList();
        int spSize = 0;
        if (spMap != null) {
            spSize = spMap.size();
            for (int i = 0; i < spSize; i++) {
                String key = spMap.keyAt(i);
                // With no filter every persisted id is cancelled; otherwise each persisted key is
                // tested against the same filter rule as the in-memory keys.
                boolean needRemove = filter == null || filter.accept(key, parseKeyId(key));
                if (needRemove) {
                    try {
                        notificationManager.cancel(spMap.getAt(i));
                    } catch (Exception e) {

                    }
                    removeList.add(key);
                }
            }
        }

        if (filter == null) {
            NotificationKeyPrefs.clearAll(context);
        } else {
            NotificationKeyPrefs.removeValues(context, removeList);
        }

        logInfo = logInfo + ", spSize=" + spSize + ", spDelSize=" + removeList.size();

        Logger2.info("notification", "CCNotificationMgrNew cancelNotify, lser=" + filter + ", " + logInfo);
    }

    /**
     * Builds a CoNotification value holding the icons, title, content and time. largeIconRes goes
     * to setIconRes and iconRes to setSmallIconRes; buildNotification later reads the title,
     * content, icon and bitmap back from it.
     */
    private static CoNotification buildRemoteViews(CoService srv, int largeIconRes, int iconRes, String tickerText, String txt, int msgTime)
    {
        return CoNotification.builder(srv).setIconRes(largeIconRes).setSmallIconRes(iconRes).setTitle(tickerText)
                .setContent(txt).setTime(msgTime).build();
    }

    /**
     * Creates a ProgressNotification starting at progress 0; buildNotification sets it as the
     * custom content view instead of reading title and text from it.
     */
    private static ProgressNotification buildEmptyRemoteViews(CoService srv)
    {
        return ProgressNotification.builder(srv).setProgress(0).build();
    }

    /**
     * Fills the slot's shared builder and returns the built Notification, or null if the manager
     * is not initialised, the PendingIntent cannot be created, or no notification has ever been
     * built. Because the builder is reused per key, values set by earlier calls for that key, such
     * as the large icon, stay in place unless overwritten.
     */
    private static Notification buildNotification(CoService srv, String key, int normalIcon, String textInfo, int flags, Intent intent, RemoteViews rviews)
    {
        NotifyHolder holder = getOrCreateHolder(srv, key);
        if (holder == null) {
            return null;
        }

        NotificationCompat.Builder builder = holder.builder;

        builder.setTicker(textInfo);
        // The when timestamp comes from TimeUtil.getElapsedMillis on every call, not from the
        // message time carried in the CoNotification.
        builder.setWhen(TimeUtil.getElapsedMillis());
        Integer id = notifyIdTable.get(key);
        // Restores an id when the holder exists but its id entry is gone, for example after a
        // filtered cancelAllNotify removed the holder path differently; the new id is persisted as
        // in getOrCreateHolder.
        if (id == null) {
            id = nextNotifyId();
            notifyIdTable.append(key, id);
            NotificationKeyPrefs.putValue(srv, key, id.intValue());
        }

        PendingIntent pi;
        try {
            // The slot id doubles as the request code, so each slot gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent for the same id rather
            // than keeping stale ones.
            pi = PendingIntent.getActivity(srv, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            return null;
        }

        builder.setContentIntent(pi);

        int icon = R.drawable.notification_icon_new;
        // A CoNotification is shown through the standard title, text and small-icon fields. Any
        // other RemoteViews, such as ProgressNotification, is set as custom content, and the small
        // icon stays notification_icon_new.
        if ((rviews != null) && (rviews instanceof CoNotification)) {
            builder.setContentTitle(((CoNotification) rviews).getTitle());
            builder.setContentText(((CoNotification) rviews).getContent());
            icon = ((CoNotification) rviews).getIconRes();
        } else {
            builder.setContent(rviews);
        }

        builder.setSmallIcon(icon);

        // The large icon is set once per holder. After the first success, later calls for the same
        // key keep that bitmap even if they pass a different CoNotification or normalIcon.
        if (!holder.iconSet) {
            Bitmap largeBmp = null;
            if ((rviews != null) && (rviews instanceof CoNotification)) {
                largeBmp = ((CoNotification) rviews).getIconBitmap();
            }
            // Falls back to decoding the normalIcon resource when the CoNotification has no bitmap
            // or the views are not a CoNotification. If that also yields null, iconSet stays false
            // and the next call tries again.
            if (largeBmp == null)
            {
                largeBmp = BitmapFactory.decodeResource(srv.getResources(), normalIcon);
            }

            if (largeBmp != null) {
                builder.setLargeIcon(largeBmp);
                holder.iconSet = true;
            }
        }

        Notification notification = holder.build();
        if (notification == null) {
            return null;
        }
        // Assignment replaces every flag the builder computed with the caller's flags value, so
        // the flags argument alone decides the notification's flags.
        notification.flags = flags;
        return notification;
    }

    /**
     * Returns the chat object's draft snapshot used as a display name, or "" when srv is null or
     * hashKey is empty. For type 2 objects, names longer than 10 characters are cut to 10 plus
     * "...", so a 14-character name becomes its first 10 characters followed by "...".
     */
    private static String getDisplayName(CoService srv, String hashKey)
    {
        String name = "";
        if ((srv != null) && (!TextUtils.isEmpty(hashKey))) {
            BaseChatObject obj = srv.getObjectManager().getObjectByKey(hashKey);
            name = obj.getDraftSnapshot();
            if ((name.length() > 10) && (obj.getType() == 2)) {
                name = name.substring(0, 10) + "...";
            }
        }
        return name;
    }

    /**
     * Sets a fixed LED pattern of 200 ms on and 1000 ms off; a null notification is ignored, so it
     * is safe to chain after buildNotification.
     */
    private static void setLedLight(Notification notification)
    {
        if (notification != null) {
            notification.ledARGB = -16711936;
            notification.ledOnMS = 200;
            notification.ledOffMS = 1000;
        }
    }

    private static void setSound(CoService context, Notification notification, int resId)
    {
        if (notification != null) {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        }
    }

    /**
     * Builds a platform vibrate pattern, where entries alternate between wait and vibrate
     * durations. Each loop adds a 500 ms wait followed by a period-ms vibration, so loopCount 20
     * with period 500 gives 40 entries. loopCount 0 or less yields {0}, a pattern with no
     * vibration phase.
     */
    private static void setVibrate(Notification notification, int period, int loopCount)
    {
        if (notification == null) {
            return;
        }

        if (loopCount <= 0) {
            notification.vibrate = new long[] {0L};
        } else {
            long[] vibrateSet = new long[loopCount * 2];
            for (int i = 0; i < vibrateSet.length; i += 2) {
                vibrateSet[i] = 500L;
                vibrateSet[(i + 1)] = period;
            }
            notification.vibrate = vibrateSet;
        }
    }

    /**
     * Uses the single type 7 slot that the update and download notifications share, so each of
     * them replaces the other. The intent carries notify=7 and the path of the downloaded file for
     * StartActivity.
     */
    public static void showApkUpdateNotify(CoService context, String filePath)
    {
        String key = buildKey(7, null);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 7);
        bundle.putString("path", filePath);
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);

        CoNotification updateViews = buildRemoteViews(context, R.drawable.update_icon, R.drawable.update_icon, context.getResources().getString(R.string.find_new_cc),
                context.getResources().getString(R.string.please_click_to_update), TimeUtil.getElapsedSeconds());
        Notification notification = buildNotification(context, key, R.drawable.update_icon,
                context.getResources().getString(R.string.find_new_cc), 16, intent, updateViews);
        showNotify(notification, true);
    }

    /**
     * Same slot and intent as the APK update notify but without a file path, with text prompting
     * the user to download the update.
     */
    public static void showDownloadUpdateNotify(CoService context)
    {
        String key = buildKey(7, null);
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 7);
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);
        CoNotification updateViews = buildRemoteViews(context, R.drawable.update_icon, R.drawable.update_icon, context.getResources().getString(R.string.find_new_cc),
                context.getResources().getString(R.string.please_click_to_download_update), TimeUtil.getElapsedSeconds());
        Notification updateNotify = buildNotification(context, key, R.drawable.update_icon,
                context.getResources().getString(R.string.find_new_cc), 16, intent, updateViews);
        showNotify(updateNotify, true);
    }

    /**
     * Reports a failed update download in the shared type 7 slot, again with notify=7 and no path.
     */
    public static void showDownloadFailNotify(CoService context)
    {
        String key = buildKey(7, null);
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 7);
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);
        CoNotification updateViews = buildRemoteViews(context, R.drawable.update_icon, R.drawable.update_icon, context.getResources().getString(R.string.download_update_fail),
                context.getResources().getString(R.string.new_version_fail_to_download_please_check), TimeUtil.getElapsedSeconds());
        Notification updateNotify = buildNotification(context, key, R.drawable.update_icon,
                context.getResources().getString(R.string.download_update_fail), 16, intent, updateViews);
        showNotify(updateNotify, true);
    }

    /**
     * Shows an empty progress view in the type 7 slot with an intent that has no extras. It
     * returns the posted notification, or null when buildNotification failed, in which case
     * showNotify did nothing.
     */
    @Nullable
    public static Notification showDownloadingNotify(CoService context)
    {
        String key = buildKey(7, null);
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        ProgressNotification updateViews = buildEmptyRemoteViews(context);
        Notification updateNotify = buildNotification(context, key, R.drawable.update_icon,
                context.getResources().getString(R.string.downloading_update), 34, intent, updateViews);
        showNotify(updateNotify, true);
        return updateNotify;
    }

    /**
     * state 1 selects the "in conference" text and any other state the "out" text; rtv_type 1 is
     * passed on to showVoiceNotify.
     */
    public static void showConferenceVoiceNotify(CoService context, String hashKey, int state)
    {
        int curRes = state == 1 ? R.string.rtv_in_conference_voice : R.string.rtv_out_conference_voice;

        showVoiceNotify(context, hashKey, 1, state, curRes);
    }

    /**
     * Same as the conference variant, but with realtime-voice strings and rtv_type 0.
     */
    public static void showRealtimeVoiceNotify(CoService context, String hashKey, int state)
    {
        int curRes = state == 1 ? R.string.rtv_in_realtime_voice : R.string.rtv_out_realtime_voice;
        showVoiceNotify(context, hashKey, 0, state, curRes);
    }
    /**
     * All voice and video notices share the type 3 slot with a null extra, so only one call notice
     * is shown at a time. The id parameter is a string resource, not a notification id; the chat's
     * display name becomes the CoNotification title.
     */
    private static void showVoiceNotify(CoService context, String hashKey, int type, int state, int id)
    {

        String key = buildKey(3, null);
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 3);
        bundle.putString("hashkey", hashKey);
        bundle.putInt("rtv_type", type);
        bundle.putInt("rtv_state", state);

        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);

        String text = context.getResources().getString(id);
        Notification notification = buildNotification(context, key, R.drawable.notification_large_icon, text, 34, intent, buildRemoteViews(context, R.drawable.ic_launcher, R.drawable.phone_out, getDisplayName(context, hashKey), text, TimeUtil.getElapsedSeconds()));
        showNotify(notification, true);
    }

    /**
     * Updates the shared type 3 slot to the running state (rtv_state 2). It passes false to
     * showNotify, so the existing notification is updated rather than cancelled and reposted.
     */
    public static void showVoiceRunningNotify(CoService context, String hashKey, String order_id, int rtvType)
    {
        String key = buildKey(3, null);
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 3);
        bundle.putString("hashkey", hashKey);
        bundle.putInt("rtv_type", rtvType);
        bundle.putInt("rtv_state", 2);

        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);

        int id;
        // rtvType 0 and any unknown value use the generic running text, 1 uses the conference
        // text, and 2 uses the video-call text.
        switch (rtvType) {
            case 0:
                id = R.string.rtv_is_running_on;
                break;
            case 1:
                id = R.string.rtv_conference_running_on;
                break;
            case 2:
                id = R.string.video_call;
                break;
            default:
                id = R.string.rtv_is_running_on;
        }
        // Appends the order id in parentheses when present; for example, order_id "42" gives
        // "<running text>(42)", and null or empty adds nothing.
        String text = context.getResources().getString(id) + (TextUtils.isEmpty(order_id) ? "" : new StringBuilder().append("(").append(order_id).append(")").toString());
        CoNotification remoteView = buildRemoteViews(context, R.drawable.ic_launcher, R.drawable.phone_in, getDisplayName(context, hashKey), text, TimeUtil.getElapsedSeconds());

        // The ticker always uses the generic running text, while the CoNotification content shows
        // the type-specific text built above.
        Notification notification = buildNotification(context, key, R.drawable.notification_large_icon, context.getResources().getString(R.string.rtv_is_running_on), 34, intent, remoteView);
        showNotify(notification, false);
    }

    /**
     * callType 1 picks the incoming hint, and every other value keeps the outgoing hint; the break
     * after case 0 ends the switch. callType is also forwarded as the state, with rtv_type 2.
     */
    public static void showVideoCallNotify(CoService context, String hashKey, int callType)
    {
        int curRes = R.string.video_call_out_hint;
        switch (callType) {
            case 1:
                curRes = R.string.video_call_in_hint;
            case 0:
            default:
                break;
        }
        showVoiceNotify(context, hashKey, 2, callType, curRes);
    }

    /**
     * Does nothing while CoService reports the service as not ready. It reloads the misc settings
     * before reading the vibrate preference, so a changed setting is picked up.
     */
    public static void showPushNotify(CoService context, String pushKey, int unreadMsgCount)
    {
        if (!CoService.isServiceReady()) {
            Logger2.error("CCNotificationMgrNew 登录状态,不显示推送");
            return;
        }
        context.getBackgroundDataMgr().loadMiscData(null);
        boolean vibrate = context.getBackgroundDataMgr().getDataMgr().msgVibrate;
        boolean sound = true;
        // the first character of the push key tells whether to play a sound
        if ((pushKey != null) && (pushKey.length() > 0)) {
            // For example, "1abc" gives sound on with key "abc", "0abc" gives sound off with key
            // "abc", and a null or empty key keeps sound on and stays unchanged.
            sound = pushKey.charAt(0) == '1';
            pushKey = pushKey.substring(1);
        }
        showPushMsgNotify(context, pushKey, vibrate, sound, unreadMsgCount);
    }

    /**
     * Call notices use the type 8 slot and other push messages the type 2 slot, the same two slots
     * clearPushNotify cancels. With displayMsgDetail on, the ticker and content show the push key
     * text itself; otherwise they show a generic line.
     */
    private static void showPushMsgNotify(CoService context, String hashKey, boolean vibrate, boolean sound, int unreadMsgCount)
    {
        boolean visualConfig = context.getBackgroundDataMgr().getDataMgr().displayMsgDetail;
        boolean isCallNotice = ChatTextUtils.isCallNotice(hashKey);
        String key = buildKey(isCallNotice ? 8 : 2, null);

        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);

        int iconRes = isCallNotice ? R.drawable.phone_out : R.drawable.notification_icon_new;
        String text;
        // One or zero unread messages use the single-message string; more use prefix + count +
        // postfix, so 5 gives prefix followed by "5" and then the postfix.
        if (unreadMsgCount <= 1) {
            text = context.getResources().getString(R.string.receive_push_msg);
        } else {
            text = context.getResources().getString(R.string.receive_push_msg_prefix) + unreadMsgCount + context.getResources().getString(R.string.receive_push_msg_postfix);
        }

        Notification notification = buildNotification(context, key, iconRes, visualConfig ? hashKey : text,
                19, intent, buildRemoteViews(context, R.drawable.notification_large_icon, iconRes, text, visualConfig ? hashKey : text, TimeUtil.getElapsedSeconds()));
        setLedLight(notification);
        if (sound) {
            setSound(context, notification, isCallNotice ? R.raw.alert_ring : R.raw.msg_sound);
        } else {
            // Turning sound off leaves a call notice's sound unset, because null skips setSound,
            // while a normal message gets the silent resource.
            setSound(context, isCallNotice ? null : notification, R.raw.silent);
        }
        if (vibrate) {
            // With vibration on, a call notice vibrates 20 cycles of 500 ms and a message vibrates
            // once for 200 ms. With it off, a call notice is left untouched and a message gets the
            // {0} pattern.
            setVibrate(notification, isCallNotice ? 500 : 200, isCallNotice ? 20 : 1);
        } else {
            setVibrate(isCallNotice ? null : notification, isCallNotice ? 500 : 200, 0);
        }
        // The badge count is applied to the notification before it is posted, so it travels with
        // this notification.
        BadgeUtil.setBadge(context, unreadMsgCount, notification, unreadMsgCount);
        showNotify(notification, true);
    }

    /**
     * Uses the type 12 slot, which it shares with the file download and upload notices, and sends
     * notify=10 to StartActivity.
     */
    public static void showNetdiskErrorNotify(CoService context)
    {
        String key = buildKey(12, null);
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 10);

        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);

        String title = context.getResources().getString(R.string.netdisk);
        String content = context.getResources().getString(R.string.net_error_download_stop);
        Notification notification = buildNotification(context, key, R.drawable.ic_launcher, content, 16, intent, buildRemoteViews(context, R.drawable.ic_launcher, R.drawable.notification_icon_new, title, content, TimeUtil.getElapsedSeconds()));
        showNotify(notification, true);
    }

    /**
     * Uses the type 5 slot. Success opens with notify=5, and failure with notify=6 plus the
     * message id. The content line names the sender through getDisplayName on the message's
     * account name.
     */
    public static void showFileResultNotify(CoService context, ChatMessageBase msg, boolean success)
    {
        String key = buildKey(5, null);
        Bundle bundle = new Bundle();
        if (success) {
            bundle.putInt("notify", 5);
        } else {
            bundle.putInt("notify", 6);
            bundle.putInt("id", msg.getMsgId());
        }
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);

        String info = context.getResources().getString(success ? R.string.download_done : R.string.download_fail) + "" + ":" + msg.getFilePath();

        Notification notification = buildNotification(context, key, R.drawable.notification_large_icon, info, 16, intent, buildRemoteViews(context, R.drawable.ic_launcher, R.drawable.notification_icon_new, info, context.getResources().getString(R.string.come_from) + getDisplayName(context, msg.getAccountName()), TimeUtil.getElapsedSeconds()));
        showNotify(notification, true);
    }

    /**
     * Uses the type 6 slot with an intent that has no extras; the text is the result string
     * followed by ":" and the file path.
     */
    public static void showSendResultNotify(CoService context, ChatMessageBase msg, boolean success)
    {
        String key = buildKey(6, null);
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);

        String info = context.getResources().getString(success ? R.string.send_done : R.string.send_fail) + ":" + msg.getFilePath();
        Notification notification = buildNotification(context, key, R.drawable.notification_large_icon, info, 16, intent, buildRemoteViews(context, R.drawable.ic_launcher, R.drawable.notification_icon_new, info, context.getResources().getString(R.string.send_to) + NotificationMgr.getDisplayName(context, msg.getAccountName()), TimeUtil.getElapsedSeconds()));
        showNotify(notification, true);
    }

    /**
     * Gives each chat its own slot, type 1 keyed by the chat's hash key, so chats are notified
     * separately. Unread details come from msg only when it is at least as new as the chat's max
     * message id; otherwise the chat's stored status text and last chat are used.
     */
    public static void showChatMsgNotify(CoService srv, ChatObject chatObj, ChatMsg msg) {
        int type = chatObj.getType();
        int unreadCount = chatObj.getUnreadCount();
        boolean newMsgIsUnReadMsg = (msg != null) && (msg.getServerTime() >= chatObj.getMaxMsgId());
        String chatName = chatObj.getDraftSnapshot();
        // With no draft snapshot, a type 0 chat uses the new message's sender name or the stranger label.
        // Other types use stranger_object.
        if (TextUtils.isEmpty(chatName)) {
            if ((newMsgIsUnReadMsg) && (chatObj.getType() == 0) && (!TextUtils.isEmpty(msg.getSourceName()))) {
                chatName = msg.getSourceName();
            } else if (chatObj.getType() == 0) {
                chatName = srv.getResources().getString(R.string.stranger);
            } else {
                chatName = srv.getResources().getString(R.string.stranger_object);
            }
        }
        // When the new message is used, lastMsg holds its source name, which group chats print
        // before the message text.
        String lastMsg;
        if (newMsgIsUnReadMsg) {
            lastMsg = msg.getSourceName();
        } else {
            lastMsg = chatObj.getLastChat();
        }
        // Types 1, 2 and 3 get the "sender: " prefix and group-style ticker; they also pick their
        // own head icon in the switch below.
        boolean isGroupOrConference = (type == 3) || (type == 2) || (type == 1);
        boolean visualConfig = srv.getBackgroundDataMgr().getDataMgr().displayMsgDetail;

        String key = buildKey(1, chatObj.getHashKey());

        Bundle bundle = new Bundle();
        bundle.putInt("notify", 1);
        bundle.putString("hashkey", chatObj.getHashKey());
        Intent intent = new Intent();
        intent.setClass(srv, StartActivity.class);
        intent.putExtras(bundle);

        int iconRes = R.drawable.notification_large_icon;
        switch (type)
        {
            case 1:
                iconRes = R.drawable.head_norgroup;
                break;
            case 3:
                iconRes = R.drawable.head_cogroup;
                break;
            case 2:
                iconRes = R.drawable.head_disgroup;
                break;
            case 4:
                iconRes = R.drawable.head_webapp_default;
                break;
        }
        String info;
        if (newMsgIsUnReadMsg) {
            info = msg.getContent().getDisplayText(srv);
        } else {
            info = chatObj.getStatusText();
        }
        // The time shown is the message's server time when msg is used, otherwise the chat's max
        // message id.
        int msgTime = newMsgIsUnReadMsg ? msg.getServerTime() : chatObj.getMaxMsgId();
        int lenLimit = 100;
        if (info.length() > lenLimit) {
            info = info.substring(0, lenLimit);
        }
        if ((type == 2) && (chatName.length() > 10)) {
            chatName = chatName.substring(0, 10) + "...";
        }
        String unReadMsgCntHint = "";
        // Shows a count only above one: 5 unread gives "[5条] ", 150 gives "[99+] ", and 0 or 1
        // gives nothing.
        if (unreadCount > 1) {
            unReadMsgCntHint = "[" + (unreadCount > 99 ? "99+" : new StringBuilder().append(unreadCount).append("条").toString()) + "] ";
        }
        // With details on, the content reads hint + optional "sender: " + info, for example "[5条]
        // Ann: hello"; with details off, only the generic new-message string is shown.
        CoNotification remoteView = buildRemoteViews(srv, iconRes, R.drawable.notification_icon_new, chatName,
                visualConfig ? unReadMsgCntHint + (isGroupOrConference ? !TextUtils.isEmpty(lastMsg) ? new StringBuilder().append(lastMsg).append(": ").toString() : "" : "") + info : srv.getResources().getString(R.string.receive_new_msg), msgTime);

        // With details on, the ticker reads "[chat]:sender:info" for groups with a sender, and
        // "chat:info" otherwise.
        Notification notification = buildNotification(srv, key, R.drawable.notification_large_icon,
                visualConfig ? (isGroupOrConference ? !TextUtils.isEmpty(lastMsg) ? new StringBuilder().append("[").append(chatName).append("]:").append(lastMsg).append(":").toString() : new StringBuilder().append(chatName).append(":").toString() : new StringBuilder().append(chatName).append(":").toString()) + info : srv.getResources().getString(R.string.receive_new_msg)
                , 17, intent, remoteView);
        setLedLight(notification);

        if (notification != null) {
            // The delete intent carries the slot id, which buildNotification has already assigned,
            // plus the chat key and message time, so dismissal can be reported for this chat.
            notification.deleteIntent = IntentDeleteReceiver.buildMsgDeleteIntent(srv, getNotifyId(key), chatObj.getHashKey(), msgTime);

            BadgeUtil.setBadge(srv, chatObj.getUnreadCount(), notification, chatObj.getUnreadCount());

            showNotify(notification, true);
        }
    }

    /**
     * Uses a separate slot per chat, type 13 keyed by the hash key, so send failures do not
     * replace that chat's message notification. It sets no delete intent and no badge.
     */
    public static void showSendFailNotify(CoService srv, BaseChatObject chatObj) {
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 1);
        bundle.putString("hashkey", chatObj.getHashKey());

        Intent intent = new Intent();
        intent.setClass(srv, StartActivity.class);
        intent.putExtras(bundle);

        int iconRes = 0;
        // Types -1, 0 and any unlisted type fall back to the default large icon.
        switch (chatObj.getType())
        {
            case 1:
                iconRes = R.drawable.head_norgroup;
                break;
            case 3:
                iconRes = R.drawable.head_cogroup;
                break;
            case 2:
                iconRes = R.drawable.head_disgroup;
                break;
            case 4:
                iconRes = R.drawable.head_webapp_default;
                break;
            case -1:
            case 0:
            default:
                iconRes = R.drawable.notification_large_icon;
                break;
        }
        String name = chatObj.getDraftSnapshot();
        // Uses the stranger label when the chat has no draft snapshot.
        CoNotification remoteView = buildRemoteViews(srv, iconRes, R.drawable.notification_icon_new, TextUtils.isEmpty(name) ? srv.getStringResource(R.string.stranger) : name,
                srv.getStringResource(R.string.there_are_some_send_fail_messages), TimeUtil.getElapsedSeconds());

        Notification notification = buildNotification(srv, buildKey(13, chatObj.getHashKey()), R.drawable.notification_large_icon, srv.getStringResource(R.string.there_are_some_send_fail_messages), 17, intent,
                remoteView);
        setLedLight(notification);

        showNotify(notification, true);
    }

    /**
     * Same flow and slot as showChatMsgNotify, so either replaces the other for a chat. The only
     * difference is the added "flag" extra holding the message's store flag, or 0 when msg is
     * null.
     */
    public static void showChatMsgNotifyWithFlag(CoService srv, ChatObject chatObj, ChatMsg msg)
    {
        int type = chatObj.getType();
        int unreadCount = chatObj.getUnreadCount();
        boolean newMsgIsUnReadMsg = (msg != null) && (msg.getServerTime() >= chatObj.getMaxMsgId());
        String chatName = chatObj.getDraftSnapshot();
        if (TextUtils.isEmpty(chatName)) {
            if ((newMsgIsUnReadMsg) && (chatObj.getType() == 0) && (!TextUtils.isEmpty(msg.getSourceName()))) {
                chatName = msg.getSourceName();
            } else if (chatObj.getType() == 0) {
                chatName = srv.getResources().getString(R.string.stranger);
            } else {
                chatName = srv.getResources().getString(R.string.stranger_object);
            }
        }
        String lastMsg;
        if (newMsgIsUnReadMsg) {
            lastMsg = msg.getSourceName();
        } else {
            lastMsg = chatObj.getLastChat();
        }
        boolean isGroupOrConference = (type == 3) || (type == 2) || (type == 1);
        boolean visualConfig = srv.getBackgroundDataMgr().getDataMgr().displayMsgDetail;

        String key = buildKey(1, chatObj.getHashKey());

        Bundle bundle = new Bundle();
        bundle.putInt("notify", 1);
        bundle.putString("hashkey", chatObj.getHashKey());
        // Because of FLAG_UPDATE_CURRENT in buildNotification, this flag replaces the one in any
        // earlier intent for the same chat slot.
        bundle.putInt("flag", msg != null ? msg.getStoreFlag() : 0);
        Intent intent = new Intent();
        intent.setClass(srv, StartActivity.class);
        intent.putExtras(bundle);

        int iconRes = R.drawable.notification_large_icon;
        switch (type)
        {
            case 1:
                iconRes = R.drawable.head_norgroup;
                break;
            case 3:
                iconRes = R.drawable.head_cogroup;
                break;
            case 2:
                iconRes = R.drawable.head_disgroup;
                break;
            case 4:
                iconRes = R.drawable.head_webapp_default;
                break;
        }
        String info;
        if (newMsgIsUnReadMsg) {
            info = msg.getContent().getDisplayText(srv);
        } else {
            info = chatObj.getStatusText();
        }
        int msgTime = newMsgIsUnReadMsg ? msg.getServerTime() : chatObj.getMaxMsgId();
        int lenLimit = 100;
        if (info.length() > lenLimit) {
            info = info.substring(0, lenLimit);
        }
        if ((type == 2) && (chatName.length() > 10)) {
            chatName = chatName.substring(0, 10) + "...";
        }
        String unReadMsgCntHint = "";
        if (unreadCount > 1) {
            unReadMsgCntHint = "[" + (unreadCount > 99 ? "99+" : new StringBuilder().append(unreadCount).append("条").toString()) + "] ";
        }
        CoNotification remoteView = buildRemoteViews(srv, iconRes, R.drawable.notification_icon_new, chatName,
                visualConfig ? unReadMsgCntHint + (isGroupOrConference ? !TextUtils.isEmpty(lastMsg) ? new StringBuilder().append(lastMsg).append(": ").toString() : "" : "") + info : srv.getResources().getString(R.string.receive_new_msg), msgTime);

        Notification notification = buildNotification(srv, key, R.drawable.notification_large_icon,
                visualConfig ? (isGroupOrConference ? !TextUtils.isEmpty(lastMsg) ? new StringBuilder().append("[").append(chatName).append("]:").append(lastMsg).append(":").toString() : new StringBuilder().append(chatName).append(":").toString() : new StringBuilder().append(chatName).append(":").toString()) + info : srv.getResources().getString(R.string.receive_new_msg)
                , 17, intent, remoteView);
        setLedLight(notification);

        if (notification != null) {
            notification.deleteIntent = IntentDeleteReceiver.buildMsgDeleteIntent(srv, getNotifyId(key), chatObj.getHashKey(), msgTime);

            BadgeUtil.setBadge(srv, chatObj.getUnreadCount(), notification, chatObj.getUnreadCount());

            showNotify(notification, true);
        }
    }

    /**
     * All merged summaries share the type 10 slot. With one chat or fewer the intent opens that
     * chat (notify=1 and hash key); with more it uses notify=2.
     */
    public static void showMergedNotify(CoService context, String hashKey, int chatCount, int msgCount)
    {
        String key = buildKey(10, null);
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);

        Bundle bundle = new Bundle();
        if (chatCount <= 1) {
            bundle.putInt("notify", 1);
            bundle.putString("hashkey", hashKey);
        } else {
            bundle.putInt("notify", 2);
        }
        intent.putExtras(bundle);

        String text;
        if (chatCount <= 1) {
            // The single-chat format receives only msgCount, and the multi-chat format receives
            // chatCount then msgCount, in that order.
            text = String.format(context.getResources().getString(R.string.merged_msg_single_format), new Object[] {Integer.valueOf(msgCount)});
        } else {
            text = String.format(context.getResources().getString(R.string.merged_msg_multi_format), new Object[] {Integer.valueOf(chatCount), Integer.valueOf(msgCount)});
        }

        Notification notification = buildNotification(context, key, R.drawable.notification_large_icon,
                text, 17, intent, buildRemoteViews(context, R.drawable.notification_large_icon, R.drawable.notification_icon_new, context.getResources().getString(org.xutils.R.string.app_name), text, TimeUtil.getElapsedSeconds()));

        if (notification != null) {
            // The delete intent carries only the slot id, because a merged summary has no single
            // chat or message time.
            notification.deleteIntent = IntentDeleteReceiver.buildNotifyDeleteIntent(context, getNotifyId(key));

            BadgeUtil.setBadge(context, msgCount, notification, msgCount);

            showNotify(notification, true);
        }
    }

    /**
     * Shows a message notice from push-manager counts rather than a ChatObject. It returns early
     * unless the login state id is 0, and it keys the slot by hash key like showChatMsgNotify.
     */
    public static void showContactNotify(CoService srv, String hashKey, String lastMsg, String chatName, boolean vibrate, boolean sound) {
        boolean isLogin = srv.getLoginStateManager().getCurrentStateId() == 0;
        if (!isLogin) {
            Logger2.error("CCNotificationMgrNew 登录状态,不显示推送");
            return;
        }

        int type = BaseChatObject.parseHashType(hashKey);

        // The per-chat count drives the "[n条]" prefix, while the total count across types drives
        // the badge.
        int curChatUnReadMsgCount = srv.getPushManager().getTypeCount(hashKey);

        int unreadCount = srv.getPushManager().getTotalTypeCount();

        boolean visualConfig = srv.getBackgroundDataMgr().getDataMgr().displayMsgDetail;

        String key = buildKey(1, hashKey);

        Bundle bundle = new Bundle();
        bundle.putInt("notify", 1);
        bundle.putString("hashkey", hashKey);
        Intent intent = new Intent();
        intent.setClass(srv, StartActivity.class);
        intent.putExtras(bundle);

        int iconRes = R.drawable.notification_large_icon;
        switch (type)
        {
            case 1:
                iconRes = R.drawable.head_norgroup;
                break;
            case 3:
                iconRes = R.drawable.head_cogroup;
                break;
            case 2:
                iconRes = R.drawable.head_disgroup;
                break;
            case 4:
                iconRes = R.drawable.head_webapp_default;
        }
        String info = lastMsg;
        int lenLimit = 100;
        // Truncation to 100 characters happens before the unread prefix is added, so the final
        // text can exceed 100 characters.
        if (info.length() > lenLimit) {
            info = info.substring(0, lenLimit);
        }
        String chatNameStr = chatName;
        if ((type == 2) && (chatName.length() > 10)) {
            chatNameStr = chatName.substring(0, 10) + "...";
        }
        if (curChatUnReadMsgCount > 1) {
            info = "[" + (curChatUnReadMsgCount > 99 ? "99+" : new StringBuilder().append(curChatUnReadMsgCount).append("条").toString()) + "] " + info;
        }
        CoNotification remoteView = buildRemoteViews(srv, iconRes, R.drawable.notification_icon_new, chatNameStr, visualConfig ? info : srv.getResources().getString(R.string.receive_new_msg), TimeUtil.getElapsedSeconds());

        Notification notification = buildNotification(srv, key, R.drawable.notification_large_icon,
                visualConfig ? info : srv.getResources().getString(R.string.receive_new_msg)
                , 17, intent, remoteView);
        setLedLight(notification);
        setSound(srv, notification, sound ? R.raw.msg_sound : R.raw.silent);
        // With vibration on, the phone vibrates once for 200 ms; with it off, it gets the {0}
        // pattern. Sound uses the message sound or the silent resource.
        setVibrate(notification, 200, vibrate ? 1 : 0);

        if (notification != null) {
            // Uses the current elapsed seconds as the message time, since no message object is
            // available here.
            notification.deleteIntent = IntentDeleteReceiver.buildMsgDeleteIntent(srv, getNotifyId(key), hashKey, TimeUtil.getElapsedSeconds());

            BadgeUtil.setBadge(srv, unreadCount, notification, unreadCount);

            showNotify(notification, true);
        }
    }

    /**
     * Same slot and intent rules as showMergedNotify. It plays the message sound and a single
     * vibration only when isbeAitedInfo is true; otherwise it sets the silent sound and no
     * vibration.
     */
    public static void showGroupMergedNotify(CoService context, String hashKey, int chatCount, int msgCount, boolean isbeAitedInfo) {
        String key = buildKey(10, null);
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);

        Bundle bundle = new Bundle();
        if (chatCount <= 1) {
            bundle.putInt("notify", 1);
            bundle.putString("hashkey", hashKey);
        } else {
            bundle.putInt("notify", 2);
        }
        intent.putExtras(bundle);
        String text;
        if (chatCount <= 1) {
            text = String.format(context.getResources().getString(R.string.merged_msg_single_format), new Object[] {Integer.valueOf(msgCount)});
        } else {
            text = String.format(context.getResources().getString(R.string.merged_msg_multi_format), new Object[] {Integer.valueOf(chatCount), Integer.valueOf(msgCount)});
        }

        Notification notification = buildNotification(context, key, R.drawable.notification_large_icon,
                text, 17, intent, buildRemoteViews(context, R.drawable.notification_large_icon,R.drawable.notification_icon_new, context.getResources().getString(org.xutils.R.string.app_name), text, TimeUtil.getElapsedSeconds()));
        setSound(context, notification, isbeAitedInfo ? R.raw.msg_sound : R.raw.silent);
        setVibrate(notification, 200, isbeAitedInfo ? 1 : 0);

        if (notification != null) {
            notification.deleteIntent = IntentDeleteReceiver.buildNotifyDeleteIntent(context, getNotifyId(key));

            BadgeUtil.setBadge(context, msgCount, notification, msgCount);

            showNotify(notification, true);
        }
    }

    /**
     * Shares the type 12 slot. Success opens with notify=5. A failed task of kind 0 opens with
     * notify=9 and the task key, and other failures send an empty bundle.
     */
    public static void showFileDownloadNotify(CoService context, TransferTask task, boolean success)
    {
        String key = buildKey(12, null);
        Bundle bundle = new Bundle();
        if (success) {
            bundle.putInt("notify", 5);
        } else if (task.getKind() == 0) {
            bundle.putInt("notify", 9);
            bundle.putString("id", task.getKey());
        }
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);

        String info = context.getResources().getString(success ? R.string.download_done : R.string.download_fail);
        Notification not = buildNotification(context, key, R.drawable.ic_launcher, info, 16, intent, buildRemoteViews(context, R.drawable.ic_launcher, R.drawable.notification_icon_new, info, task.getFileName(), TimeUtil.getElapsedSeconds()));
        showNotify(not, true);
    }

    /**
     * Shares the type 12 slot. Success opens with notify=9 and the task key, while failure sends
     * an empty bundle.
     */
    public static void showFileUploadNotify(CoService context, TransferTask task, boolean success)
    {
        String key = buildKey(12, null);
        Bundle bundle = new Bundle();
        if (success) {
            bundle.putInt("notify", 9);
            bundle.putString("id", task.getKey());
        }
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);
        String info = context.getResources().getString(success ? R.string.upload_done : R.string.upload_fail);
        Notification not = buildNotification(context, key, R.drawable.notification_large_icon, info, 16, intent, buildRemoteViews(context, R.drawable.ic_launcher, R.drawable.notification_icon_new, info, task.getFileName(), TimeUtil.getElapsedSeconds()));
        showNotify(not, true);
    }

    /**
     * Uses the shared type 3 call slot in the incoming state (rtv_state 1). rtv_type is 1 when
     * parseHashId returns 23 and 0 otherwise. The ring sound and 20 cycles of 500 ms vibration are
     * set only when the matching flag is true.
     */
    public static void showVoiceIncomingNotify(CoService context, String hashKey, String info, String name, boolean vibrate, boolean sound)
    {
        String key = buildKey(3, null);
        Bundle bundle = new Bundle();
        bundle.putInt("notify", 3);
        bundle.putString("hashkey", hashKey);
        bundle.putInt("rtv_type", (BaseChatObject.parseHashId(hashKey) == 23) ? 1 : 0);

        bundle.putInt("rtv_state", 1);
        Intent intent = new Intent();
        intent.setClass(context, StartActivity.class);
        intent.putExtras(bundle);
        Notification notification = buildNotification(context, key, R.drawable.notification_large_icon, info, 34, intent, buildRemoteViews(context, R.drawable.ic_launcher, R.drawable.phone_out, name, info, TimeUtil.getElapsedSeconds()));

        setSound(context, sound ? notification : null, R.raw.alert_ring);
        setVibrate(vibrate ? notification : null, 500, 20);
        showNotify(notification, true);
    }

    /**
     * Used by cancelAllNotify: returning true cancels the notification for that key, and
     * notifyType is the parsed type, or -1 when it cannot be parsed.
     */
    public static abstract interface NotifyFilter
    {
        public abstract boolean accept(String key, int notifyType);
    }

    /**
     * Holds one slot's reusable builder, its most recently built notification and whether the
     * large icon has been set.
     */
    private static class NotifyHolder
    {
        private Notification notification = null;
        private boolean iconSet = false;
        private NotificationCompat.Builder builder;

        NotifyHolder(CoService srv)
        {
            this.builder = new NotificationCompat.Builder(srv);
        }

        /**
         * If builder.build throws NullPointerException, the previously built notification is
         * returned. The result is null only when no build for this holder has ever succeeded.
         */
        @Nullable
        Notification build()
        {
            try {
                this.notification = this.builder.build();
            } catch (NullPointerException e) {

            }
            return this.notification;
        }

        /**
         * For a Notification argument, this returns the result of that notification's equals
         * against the holder's last built notification, which is what showNotify's key lookup
         * depends on. Other arguments use Object equality.
         */
        @Override
        public boolean equals(Object o)
        {
            if ((o != null) && ((o instanceof Notification))) {
                return o.equals(this.notification);
            }
            return super.equals(o);
        }
    }
}
