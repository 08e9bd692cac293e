/*
 * Holds ten int values in a string-keyed table and converts group data to and from a flat int
 * array in runs of ten consecutive positions. packEntry and packEntryIfPresent fetch a Department
 * from a CCObjectManager by the record's type id and write it with writeEntry. unpack reads the
 * same ten positions back into a new record, with position offset+k landing in slot k+1. Callers
 * must size the array to reach offset+9; getSize gives the stride of ten.
 */
package com.norraVik.objects;

import com.norraVik.objmgr.CCObjectManager;

import java.util.Hashtable;

/**
 * Ten int slots keyed "1" to "10", packed to and unpacked from
 * consecutive positions of a flat int[] array.
 */
public class EntryRecord {
    /**
     * Zero means not yet computed; getSize fills it on its first call.
     */
    private static int cachedSize = 0;
    private Hashtable<String, Integer> slots = null;

    /**
     * Defaults before any unpack: slots 1 and 9 are -1, slot 10 is -2, and the rest are 0.
     */
    public EntryRecord() {
        this.slots = new Hashtable<>();
        this.slots.put("1", Integer.valueOf(-1));
        this.slots.put("2", Integer.valueOf(0));
        this.slots.put("3", Integer.valueOf(0));
        this.slots.put("4", Integer.valueOf(0));
        this.slots.put("5", Integer.valueOf(0));
        this.slots.put("6", Integer.valueOf(0));
        this.slots.put("7", Integer.valueOf(0));
        this.slots.put("8", Integer.valueOf(0));
        this.slots.put("9", Integer.valueOf(-1));
        this.slots.put("10", Integer.valueOf(-2));
    }

    /** Number of slots, computed once from a fresh record. */
    public static int getSize() {
        // Counts the keys of a throwaway record, so it returns 10, the number of keys the
        // constructor inserts.
        if (EntryRecord.cachedSize == 0) {
            EntryRecord tmp = new EntryRecord();
            EntryRecord.cachedSize = tmp.slots.size();
        }

        return cachedSize;
    }

    public int getSlot2() { return this.slots.get("2").intValue(); }

    public int getTypeId() {
        return this.slots.get("1").intValue();
    }

    public void setTypeId(int typeId) {
        this.slots.put("1", Integer.valueOf(typeId));
    }

    public int getSlot4() {
        return this.slots.get("4").intValue();
    }

    public int getSlot5() {
        return this.slots.get("5").intValue();
    }

    public int getSlot6() {
        return this.slots.get("6").intValue();
    }

    public int getSlot9() {
        return this.slots.get("9").intValue();
    }

    public int getSlot3() {
        return this.slots.get("3").intValue();
    }

    public int getSlot7() {
        return this.slots.get("7").intValue();
    }

    public int getSlot8() {
        return this.slots.get("8").intValue();
    }

    public int getSlot10() {
        return this.slots.get("10").intValue();
    }

    /** 打包entry。 */
    public void packEntry(int[] values, int offset, CCObjectManager manager) {
        int i = getTypeId();
        // When the manager has no group for the type id, the array is left untouched.
        if (manager.hasCoGroup(i)) {
            Department group = manager.getCoGroup(i);
            writeEntry(values, offset, group, group.getParentId(), group.getChildCount());
        }

    }

    /** 打包entry。 */
    public void packEntryIfPresent(int[] values, int offset, CCObjectManager manager) {
        int i = getTypeId();
        // A null manager, an unknown id or a null full group each return without writing;
        // otherwise the original parent id and the sorted child count are used instead of
        // packEntry's values.
        if ((manager == null) || (!manager.hasCoGroupPid(i))) {
            return;
        }
        Department group = manager.getFullCoGroup(i);
        if (group == null) {
            return;
        }
        writeEntry(values, offset, group, group.getOriginParentId(), group.getSortedChildCount());
    }

    /** 写入entry。 */
    public static void writeEntry(int[] values, int offset, Department group, int parentId, int childCount) {
        // Round trip with unpack: the group id becomes slot 1 (getTypeId), the depth becomes slot
        // 2, and parentId at offset+9 ends up in slot 10.
        values[(offset + 0)] = group.getId();
        values[(offset + 1)] = group.getDepth();
        values[(offset + 2)] = group.getSortWeight();
        values[(offset + 3)] = group.getComputedLevel();
        values[(offset + 4)] = childCount;
        values[(offset + 5)] = group.getSortKey();
        values[(offset + 6)] = (group.isLoaded() ? 1 : 0);
        values[(offset + 7)] = group.getStatus();
        values[(offset + 8)] = group.resetUnreadCount();
        values[(offset + 9)] = parentId;
    }

    /** 解包entry。 */
    public static EntryRecord unpack(int[] values, int offset) {
        EntryRecord record = new EntryRecord();
        Hashtable<String, Integer> table = record.slots;
        // With offset 20, values[20] becomes the type id and values[29] becomes slot 10.
        record.setTypeId(values[(offset + 0)]);
        table.put("2", Integer.valueOf(values[(offset + 1)]));
        table.put("3", Integer.valueOf(values[(offset + 2)]));
        table.put("4", Integer.valueOf(values[(offset + 3)]));
        table.put("5", Integer.valueOf(values[(offset + 4)]));
        table.put("6", Integer.valueOf(values[(offset + 5)]));
        table.put("7", Integer.valueOf(values[(offset + 6)]));
        table.put("8", Integer.valueOf(values[(offset + 7)]));
        table.put("9", Integer.valueOf(values[(offset + 8)]));
        table.put("10", Integer.valueOf(values[(offset + 9)]));

        return record;
    }
}
