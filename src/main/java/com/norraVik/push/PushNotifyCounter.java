package com.norraVik.push;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.BadgeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.NotificationMgr;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PushNotifyCounter {

    private int count = 0;
    private boolean muted = false;
    private boolean active = false;

    private HashMap<String, Integer> typeCounts = null;

    public PushNotifyCounter(Context context) {
        this.typeCounts = new HashMap<String, Integer>();
    }

    public void resetCount() {
        this.count = 0;
    }

    public void incrementCount() {
        this.count++;
    }

    public int getCount() {
        return count;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private void incrementTypeCount(String typeKey) {
        Integer c = this.typeCounts.get(typeKey);
        int newCount = (null == c) ? 1 : c + 1;
        this.typeCounts.put(typeKey, newCount);
    }

    public int getTotalTypeCount() {
        int totalCount = 0;
        for (Integer c: this.typeCounts.values()) {
            totalCount += c;
        }
        return totalCount;
    }

    public int getTypeCount(String key) {
        if (this.typeCounts.containsKey(key)) {
            return this.typeCounts.get(key);
        }
        return 0;
    }

    public void clearTypeCounts() {
        this.typeCounts.clear();
    }

    private void removeTypeCount(String key) {
        this.typeCounts.remove(key);
    }

    public void handlePushData(CoService service, String serializedData) {
        try {

            JSONObject rootObject = new JSONObject(serializedData);
            int dataType = rootObject.optInt("dataType", -1);
            JSONObject dataObject = rootObject.optJSONObject("data");

            if ((-1 == dataType) || (null == dataObject)) {
                // 这个数据不合法, 不处理
                return;
            }

            boolean isIconOnScreen = !service.getBackgroundDataMgr().getDataMgr().displayMsgDetail;

            switch (dataType) {
            case 0:
                {
                    int targetId = dataObject.optInt("target");
                    int type = dataObject.optInt("type");
                    String hashKey = resolveTargetKey(targetId, type);
                    String msg = dataObject.optString("msg");
                    String playAudio = dataObject.optString("nickName");
                    boolean needVibration = (0 != dataObject.optInt("vibrate"));
                    boolean needSound = (0 != dataObject.optInt("voice"));

                    if (!TextUtils.isEmpty(msg)) {
                        this.incrementTypeCount(hashKey);
                        if (isIconOnScreen) {
                            NotificationMgr.showGroupMergedNotify(service, hashKey,
                                    this.typeCounts.size(), this.getTotalTypeCount(), needVibration);
                        } else {
                            NotificationMgr.showContactNotify(service, hashKey, msg, playAudio,
                                    needVibration, needSound);
                        }
                    }

                    return;  // all done
                }
            case 1:
                {
                    int targetId = dataObject.optInt("target");
                    int type = dataObject.optInt("type");
                    String hashKey = resolveTargetKey(targetId, type);
                    this.removeTypeCount(hashKey);
                    if (isIconOnScreen) {
                        NotificationMgr.cancelNotify(service, 10);
                        int typeCount = this.getTotalTypeCount();
                        if (0 == typeCount) {
                            // 已经读完了所有未读消息
                        } else {
                            // 还有未读的消息
                            Iterator<String> keyIt = this.typeCounts.keySet().iterator();
                            String firstKey = keyIt.hasNext() ? keyIt.next() : hashKey;
                            NotificationMgr.showMergedNotify(service, firstKey, this.typeCounts.size(), typeCount);
                        }
                    } else {
                        NotificationMgr.cancelNotifyWithExtra(service, 1, hashKey);
                        BadgeUtil.setBadge(service, 0, null, 0);
                    }

                    return;  // all done
                }
            case 2:
                {
                    int targetId = dataObject.optInt("target");
                    int type = dataObject.optInt("type");
                    String hashKey = resolveTargetKey(targetId, type);
                    String msg = dataObject.optString("msg");
                    String playAudio = dataObject.optString("nickName");
                    boolean needVibration = (0 != dataObject.optInt("vibrate"));
                    boolean needSound = (0 != dataObject.optInt("voice"));

                    NotificationMgr.showVoiceIncomingNotify(service, hashKey, msg,
                            playAudio, needVibration, needSound);
                    return;  // all done
                }
            default:
                return;
            }

        } catch (Exception ignored) {}
    }

    private static String resolveTargetKey(int targetId, int targetType) throws Exception {
        int contactType;
        switch (targetType) {
        case 0:
            contactType = 0;
            break;
        case 1:
            contactType = 3;
            break;
        case 2:
            contactType = 2;
            break;
        case 3:
            contactType = 1;
            break;
        default:
            throw new RuntimeException();
        }

        if (0 == contactType) {
            if (6 == targetId) {
                contactType = 4;
            }
        }

        return BaseChatObject.makeHashKey(contactType, targetId);
    }
}
