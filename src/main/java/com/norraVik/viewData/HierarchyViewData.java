/*
 * Models one row of an indented tree that is stored flat in a HashList, where each row's level
 * gives its depth and a row's descendants follow it in list order. Expand and collapse go through
 * applyExpand. It first records the state in the static levelStates table via updateExpandState.
 * It then walks forward from the row and sets levelVisible on its descendants. The same table is
 * read by setLevel, so a row given a level later takes its visibility from whatever was last
 * recorded for that depth. The class also decides whether sending is blocked by a frozen flag and
 * chat type.
 */
package com.norraVik.viewData;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ValueUtil;

import java.util.Hashtable;

public class HierarchyViewData extends ListItemData2 {

    /**
     * Shared by every instance and keyed by level, not by row. It holds whether rows at that depth
     * are currently shown, so the last expand or collapse at a depth decides it for all rows
     * there.
     */
    private static Hashtable<Integer, Boolean> levelStates = new Hashtable<>();

    private int displayIndex;
    private int level = 0;
    private int order = 0;
    private boolean expanded = false;
    private boolean levelVisible = false;

    private int chatType = 0;
    private boolean frozen = false;
    private int targetId = -1;

    public HierarchyViewData(int kind) {
        super(3, kind);
    }

    private boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Levels below 1 are ignored and leave both level and levelVisible unchanged.
     */
    public void setLevel(int level) {
        if (level < 1) {
            return;
        } else {
            this.level = level;
        }

        // Top-level rows are always visible. A deeper row copies the stored state for its own
        // level, and if none is stored the row is hidden: for example, a level-3 row with no entry
        // for 3 gets false.
        if (level == 1) {
            levelVisible = true;
        } else {
            // If the table was cleared to null, it is recreated, but this call leaves levelVisible
            // as it was.
            if (levelStates != null) {
                if (levelStates.get(level) != null) {
                    levelVisible = levelStates.get(level);
                } else {
                    levelVisible = false;
                }
            } else {
                levelStates = new Hashtable<>();
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 0 means collapse and any other value means expand. The state is stored for the depth below
     * this row (level + 1), because that is the depth this row's children occupy.
     */
    public void updateExpandState(int nextExpandState) {
        if (this.getLevel() < 1) {
            return;
        }

        if (levelStates == null) {
            levelStates = new Hashtable<>();
        }

        if (nextExpandState == 0) {
            expanded = false;
            levelStates.put(this.getLevel() + 1, false);
        } else {
            expanded = true;
            // A top-level expand always shows the next depth. A deeper expand passes on the stored
            // state of its own depth, so a level-2 row expanding under a hidden level 2 still
            // records level 3 as hidden.
            if (this.getLevel() == 1) {
                levelStates.put(this.getLevel() + 1, true);
            } else {
                Boolean mstate = levelStates.get(this.getLevel());
                if (mstate != null) {
                    levelStates.put(this.getLevel() + 1, mstate);
                } else {
                    levelStates.put(this.getLevel() + 1, false);
                }
            }
        }
    }

    /**
     * pos must be this row's own index in list, because the walk starts at pos + 1. The shared
     * table is updated before the walk so that rows given a level afterwards agree with the
     * result.
     */
    public void applyExpand(boolean expanded, HashList<String, HierarchyViewData> list, int pos) {
        this.updateExpandState(expanded ? 1 : 0);
        this.applyExpandRecursive(expanded, list, pos + 1, this);
    }

    /**
     * this and parent are always the same row here, because both the top call and the recursive
     * call pass the receiver. The walk stops at the first following row whose level is not deeper,
     * which marks the end of the subtree.
     */
    private void applyExpandRecursive(boolean expanded, HashList<String, HierarchyViewData> list, int pos,
            HierarchyViewData parent) {
        int num = list.size();

        // Expanding shows each direct child and then recurses with that child's own expanded flag.
        // A collapsed child therefore hides its own descendants again. For levels [1,2,3,2,1]
        // expanded from index 0: index 1 is shown, index 2 follows index 1's state, index 3 is
        // shown, and index 4 ends the walk.
        if (expanded) {
            for (int i = pos; i < num; i++) {
                HierarchyViewData info = list.getAt(i);
                if (this.getLevel() >= info.getLevel()) {
                    break;
                } else {
                    // only direct children are shown; deeper ones follow their own parent's state
                    if (info.getLevel() - parent.getLevel() != 1) {
                        continue;
                    }

                    info.setLevelVisible(true);
                    info.applyExpandRecursive(info.isExpanded(), list, i + 1, info);
                }
            }
        } else {
            // Collapsing hides every deeper row in the subtree, whatever its own expanded flag
            // says.
            for (int i = pos; i < num; i++) {
                HierarchyViewData info = list.getAt(i);
                if (parent.getLevel() >= info.getLevel()) {
                    break;
                } else {
                    info.setLevelVisible(false);
                }
            }
        }
    }

    public boolean isLevelVisible() {
        return levelVisible;
    }

    private void setLevelVisible(boolean levelVisible) {
        this.levelVisible = levelVisible;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    /**
     * Chat types 3 and 4 count as group chats, and these are exempt from the frozen block.
     */
    private boolean isGroupChatType() {
        return ValueUtil.contains(this.chatType, new int[] { 3, 4 });
    }

    public boolean isTargetAllowed(BaseActivity activity) {
        return activity.isFeatureEnabled(this.getTargetId());
    }

    /**
     * Returns true, after showing a toast, only when the row is frozen and its chat type is
     * neither 3 nor 4. Callers use a true result to stop the send.
     */
    public boolean notifyIfFrozen(BaseActivity activity) {
        if (isFrozen() && !isGroupChatType()) {
            activity.showToastRes(R.string.norcogroup_is_freezed_not_send_msg);
            return true;
        } else {
            return false;
        }
    }
}
