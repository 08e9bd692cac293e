/*
 * Keeps per-user ChatSettings entries, keyed by user id, together with a visibility flag and a
 * three-valued state for a floating video view. Entries are created lazily by getOrCreateItem and
 * removed one at a time by removeItem or all together by reset.
 */
package com.norraVik.objmgr;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.misc.HashList;
import com.norraVik.objects.ChatSettings;
import com.norraVik.widget.ccenum.BooleanExtended;

public class VideoFloatManager {
    private static final String TAG = VideoFloatManager.class.getSimpleName();
    private BooleanExtended state = BooleanExtended.UNDEFINE;
    private boolean visible = false;
    private HashList<Integer, ChatSettings> items = new HashList<>();

    private boolean enabled = true;

    public void reset() {
        // Only visibility and the entries are cleared; state and enabled keep their values.
        visible = false;
        items.clear();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAllIdle() {
        // An empty map counts as idle, so this returns true right after reset.
        for (final ChatSettings item : items.values()) {
            if (item.isVibrate()) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public HashList<Integer, ChatSettings> getItems() {
        return items.copy();
    }

    public ChatSettings getOrCreateItem(int userId) {
        // A second call with the same id returns the entry created by the first.
        ChatSettings item = getItem(userId);
        if (item == null) {
            item = new ChatSettings(userId);
            items.append(userId, item);
        }
        return item;
    }

    @Nullable
    public ChatSettings getItem(int userId) {
        return items.get(userId);
    }

    public BooleanExtended getState() {
        return state;
    }

    public void setState(BooleanExtended state) {
        this.state = state;
    }

    public void removeItem(int id) {
        items.remove(id);
    }
}
