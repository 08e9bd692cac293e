/*
 * Builds and reads a command message whose fields all live in the inherited bundle under string
 * keys, mostly a fixed "/n/" key or "/n/" plus an index for per-item entries. Static factories
 * create it with command 11, a sub-command and a type, or rebuild it from a received bundle. The
 * classify methods pick a display name for each contact id through the service's object manager,
 * sort the names into 37 initial-character buckets and write only the non-empty buckets out as
 * densely indexed letter entries with a grand total. Other writers pack role sections, id lists
 * and department member data in the same way, and the getters read the same keys back.
 */
package com.norraVik.processPM;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.InitialLetterUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.DepartMemberData;
import com.norraVik.objects.Department;
import com.norraVik.objects.EntryRecord;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.GroupRole;
import com.norraVik.objects.NameGroup;
import com.norraVik.objmgr.CCObjectManager;

import java.util.LinkedList;

/**
 * All state sits in m_bundle from TypedPM, so a message built here and passed on as a bundle can
 * be rebuilt with fromBundle and read with the same getters.
 */
public class ContactSortPM extends TypedPM {
    /**
     * Gives command 11 with type 3 and no option, the same result createDefault produces.
     */
    public static ContactSortPM createType3(int subCmd) {
        ContactSortPM pm = new ContactSortPM(11);
        pm.setSubCMD(subCmd);
        pm.setType(3);
        return pm;
    }

    public static ContactSortPM fromBundle(Bundle soruce) {
        return new ContactSortPM(soruce);
    }

    public static ContactSortPM createType1(int subCmd) {
        ContactSortPM pm = new ContactSortPM(11);
        pm.setSubCMD(subCmd);
        pm.setType(1);
        return pm;
    }

    /**
     * Identical to createType3. The option is never written, so getOption on the result reads the
     * bundle default of 0.
     */
    public static ContactSortPM createDefault(int subCmd) {
        ContactSortPM pm = new ContactSortPM(11);
        pm.setSubCMD(subCmd);
        pm.setType(3);
        return pm;
    }

    public static ContactSortPM createWithTypeAndValue(int type, int value, int subCmd) {
        ContactSortPM pm = new ContactSortPM(11);
        pm.setSubCMD(subCmd);
        pm.setType(type);
        pm.setOption(value);
        return pm;
    }

    /**
     * Sends a type 1 message with sub-command 44 and commandId in the option slot, handed straight
     * to the activity's sendMessage.
     */
    public static void sendPrimaryMode(BaseActivity rootView, int commandId) {
        ContactSortPM pm = createType1(44);
        pm.setOption(commandId);
        rootView.sendMessage(pm);
    }

    /**
     * Same as sendPrimaryMode except for sub-command 47.
     */
    public static void sendSecondaryMode(BaseActivity rootView, int commandId) {
        ContactSortPM pm = createType1(47);
        pm.setOption(commandId);
        rootView.sendMessage(pm);
    }

    /**
     * The array from parseHashKey must hold at least two ints: the first becomes the type and the
     * second the option. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static ContactSortPM fromParsedString(String parseCode, int subCmd) {
        ContactSortPM pm = new ContactSortPM(11);
        pm.setSubCMD(subCmd);
        int[] parsedNumber = BaseChatObject.parseHashKey(parseCode);
        pm.setType(parsedNumber[0]);
        pm.setOption(parsedNumber[1]);
        return pm;
    }

    private ContactSortPM(Bundle soruce) {
        super(soruce);
    }

    private ContactSortPM(int cmd) {
        super(cmd);
    }

    /**
     * Passes type as the group id for a nickname lookup and prefFirst 2. When the nickname is
     * empty, that value skips the remark and entry-name steps and falls straight back to the draft
     * snapshot.
     */
    public void classifyContacts(CoService service, int type, @NonNull ConcurrentObjectList<Integer> idList, boolean isFilterCurrent) {
        buildLetterIndex(service, 2, type, idList, isFilterCurrent);
    }

    /**
     * Group id -1 disables the nickname lookup, so prefFirst alone decides which name chain is
     * used.
     */
    public void classifyContactsByMode(CoService service, int prefFirst, @NonNull ConcurrentObjectList<Integer> idList, boolean isFilterCurrent) {
        buildLetterIndex(service, prefFirst, -1, idList, isFilterCurrent);
    }

    /**
     * With no group and prefFirst 2, every contact other than the current user is named by its
     * draft snapshot only.
     */
    public void classifyContactsDefault(CoService service, @NonNull ConcurrentObjectList<Integer> idList, boolean isFilterCurrent) {
        buildLetterIndex(service, 2, -1, idList, isFilterCurrent);
    }

    /**
     * Resolves one name per id, fills the 37 buckets, then flushes them into the bundle. An id
     * appearing twice in idList is looked up and added twice.
     */
    private void buildLetterIndex(CoService service, int prefFirst, int groupId, @NonNull ConcurrentObjectList<Integer> idList, boolean isFilterCurrent) {
        ConcurrentObjectList<NameGroup> nameGroups = new ConcurrentObjectList<>();
        // One bucket per character of the key string, each with an id equal to its position: '#'
        // is 0, the digits 1 to 10, and 'A' to 'Z' 11 to 36.
        int groupCount = "#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
        for (int i = 0; i < groupCount; i++) {
            nameGroups.add(new NameGroup("#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(i, i + 1), i));
        }
        int idCount = idList.size();
        int userId = service.getMsgKeyHolder().userId;
        CCObjectManager objectManager = service.getObjectManager();
        for (int i = 0; i < idCount; i++) {
            int contactId = idList.get(i);
            // The signed-in user is listed only when isFilterCurrent is true. It is then named by
            // its draft text and never by a group nickname or remark.
            if (contactId == userId) {
                if (isFilterCurrent) {
                    addToLetterBucket(contactId, objectManager.getUser(contactId).getDraftText(), nameGroups);
                }
            } else {
                FriendEntry friend = objectManager.getUser(contactId);
                String contactName = null;
                // A group id of -1 means no group, so contactName stays null and the fallback
                // chain below supplies the name.
                if (groupId != -1) {
                    contactName = objectManager.getNorGroup(groupId).getNickname(contactId);
                }
                if (TextUtils.isEmpty(contactName)) {
                    // prefFirst -1 or 2 goes straight to the draft snapshot. Any other value tries
                    // the remark, then the entry name for prefFirst, then the snapshot, taking the
                    // next step only when the previous one is null or "".
                    if (prefFirst != -1 && prefFirst != 2) {
                        contactName = friend.getRemark();
                        if (TextUtils.isEmpty(contactName)) {
                            contactName = friend.getEntryName(prefFirst);
                            if (TextUtils.isEmpty(contactName)) {
                                contactName = friend.getDraftSnapshot();
                            }
                        }
                    } else {
                        contactName = friend.getDraftSnapshot();
                    }
                }
                // A name still empty after the chain is dropped inside addToLetterBucket, so that
                // contact appears in no bucket and in no total.
                addToLetterBucket(contactId, contactName, nameGroups);
            }
        }
        // Must run after every contact is added, because it sorts each bucket and assigns the
        // dense letter indexes only once.
        flushLetterBuckets(nameGroups);
    }

    /**
     * Maps the name's initial character to a bucket whose position matches the key string. An
     * empty or null name adds nothing.
     */
    private void addToLetterBucket(int contactId, String contactName, ConcurrentObjectList<NameGroup> nameGroups) {
        if (!TextUtils.isEmpty(contactName)) {
            int codePoint = InitialLetterUtil.getInitialLetter(contactName);
            int index = 0;
            NameGroup nameGroup;
            // bucket 0 is '#', 1-10 are digits, 11-36 are letters
            if (('A' <= codePoint) && codePoint <= 'Z') {
                // Example: initial 'C' gives index 2 and bucket 13, the position of 'C' in the key
                // string. '7' gives bucket 8. Any other code point, including lowercase or
                // non-Latin ones, lands in bucket 0 ('#').
                index = codePoint - 'A';
                nameGroup = nameGroups.get(11 + index);
            } else if (('0' <= codePoint) && codePoint <= '9') {
                index = codePoint - '0';
                nameGroup = nameGroups.get(1 + index);
            } else {
                nameGroup = nameGroups.get(0);
            }
            nameGroup.putName(contactId, contactName);
        }
    }

    /**
     * Writes bucket data in key-string order ('#', then digits, then A to Z), using output indexes
     * that count only non-empty buckets.
     */
    private void flushLetterBuckets(ConcurrentObjectList<NameGroup> nameGroups) {
        int memberLimit = 36;
        int memberCount = 0;
        int groupIndex = 0;
        // The inclusive bound visits all 37 buckets, 0 through 36.
        for (int i = 0; i <= memberLimit; i++) {
            NameGroup nameGroup = nameGroups.get(i);
            nameGroup.sortNames();
            int contactCount = nameGroup.getNameCount();
            // Empty buckets are skipped without advancing groupIndex. Example: if only '#' and 'B'
            // have names, letter 0 is '#' and letter 1 is 'B', and getLetterCount returns 2.
            if (contactCount > 0) {
                setLetterTotal(groupIndex, contactCount);
                setLetterName(groupIndex, nameGroup.getName());
                // Stores the bucket id under /14/. In the example above, letter 1 records 12, so
                // the compact index can be mapped back to its character position.
                setLetterSize(groupIndex, nameGroup.getId());
                putLetterMembers(groupIndex, nameGroup.getNames());
                groupIndex++;
                memberCount += contactCount;
            }
        }
        // The count and total are written after the loop, so they equal the number of non-empty
        // buckets and the sum of their names.
        setLetterCount(groupIndex);
        setTotal(memberCount);
        Logger2.info("companyContact~", "CoGroupInfoPM(putMemberToLetterPM) : " + memberCount);
    }

    public void setType(int type) {
        m_bundle.putInt("/0/", type);
    }

    public int getType() {
        return m_bundle.getInt("/0/");
    }

    public void setOption(int option) {
        m_bundle.putInt("/1/", option);
    }

    public int getOption() {
        return m_bundle.getInt("/1/");
    }

    public void setMode(int mode) {
        m_bundle.putInt("/2/", mode);
    }

    public int getMode() {
        return m_bundle.getInt("/2/");
    }

    public void setEnabled(boolean enabled) {
        m_bundle.putBoolean("/3/", enabled);
    }

    public boolean getEnabled() {
        return m_bundle.getBoolean("/3/");
    }

    public void setExpanded(boolean expanded) {
        m_bundle.putBoolean("/41/", expanded);
    }

    public boolean getExpanded() {
        // Reads true when the flag was never set.
        return m_bundle.getBoolean("/41/", true);
    }

    /**
     * Copies the list into a plain int array because the bundle stores primitive arrays. The key
     * is "4/" as written, and getSelectedIds reads the same key.
     */
    public void setSelectedIds(ConcurrentObjectList<Integer> idList) {
        int idCount = idList.size();
        int[] idArray = new int[idCount];
        for (int i = 0; i < idCount; i++) {
            idArray[i] = idList.get(i);
        }
        m_bundle.putIntArray("4/", idArray);
    }

    public int[] getSelectedIds() {
        return m_bundle.getIntArray("4/");
    }

    public void setExtraIds(int[] ids) {
        m_bundle.putIntArray("/36/", ids);
    }

    public int[] getExtraIds() {
        return m_bundle.getIntArray("/36/");
    }

    private void setTotal(int total) {
        m_bundle.putInt("/21/", total);
    }

    public int getTotal() {
        // Returns 0 until flushLetterBuckets has run.
        return m_bundle.getInt("/21/", 0);
    }

    private void setLetterCount(int letterCount) {
        m_bundle.putInt("/16/", letterCount);
    }

    public int getLetterCount() {
        return m_bundle.getInt("/16/", 0);
    }

    private void setLetterName(int index, String name) {
        m_bundle.putString("/15/" + index, name);
    }

    public String getLetterName(int index) {
        return m_bundle.getString("/15/" + index);
    }

    private void setLetterSize(int index, int value) {
        m_bundle.putInt("/14/" + index, value);
    }

    private void setLetterTotal(int index, int total) {
        m_bundle.putInt("/17/" + index, total);
    }

    public int getLetterTotal(int index) {
        return m_bundle.getInt("/17/" + index);
    }

    /**
     * Writes ids under /19/ and names under /18/ as parallel arrays in the bucket's sorted order,
     * so position i of one matches position i of the other.
     */
    private void putLetterMembers(int index, HashList<Integer, String> names) {
        int count = names.size();
        String[] nameArray = new String[count];
        int[] idArray = new int[count];
        for (int i = 0; i < count; i++) {
            idArray[i] = names.keyAt(i);
            nameArray[i] = names.getAt(i);
        }
        m_bundle.putIntArray("/19/" + index, idArray);
        m_bundle.putStringArray("/18/" + index, nameArray);
    }

    public String[] getLetterMemberNames(int index) {
        return m_bundle.getStringArray("/18/" + index);
    }

    public int[] getLetterMemberIds(int index) {
        return m_bundle.getIntArray("/19/" + index);
    }

    private void setLetterMemberIds(int index, int[] ids) {
        m_bundle.putIntArray("/19/" + index, ids);
    }

    private void setLetterMemberFlags(int index, boolean[] flags) {
        m_bundle.putBooleanArray("/20/" + index, flags);
    }

    private void setMemberAux(int index, int[] ids) {
        m_bundle.putIntArray("/54/" + index, ids);
    }

    public int[] getMemberAux(int index) {
        return m_bundle.getIntArray("/54/" + index);
    }

    public boolean[] getLetterMemberFlags(int index) {
        return m_bundle.getBooleanArray("/20/" + index);
    }

    public int[] getMembers() {
        return m_bundle.getIntArray("/45/");
    }

    public void setMembers(int[] memberIds) {
        m_bundle.putIntArray("/45/", memberIds);
    }

    public int getCapacity() {
        return m_bundle.getInt("/46/", 0);
    }

    public void setCapacity(int capacity) {
        m_bundle.putInt("/46/", capacity);
    }

    public void setChecked(boolean checked) {
        m_bundle.putBoolean("/5/", checked);
    }

    public boolean getChecked() {
        return m_bundle.getBoolean("/5/");
    }

    public void setTitle(String title) {
        m_bundle.putString("/6/", title);
    }

    public String getTitle() {
        return m_bundle.getString("/6/");
    }

    public void setHidden(boolean hidden) {
        m_bundle.putBoolean("/7/", hidden);
    }

    public boolean getHidden() {
        return m_bundle.getBoolean("/7/");
    }

    private void setSectionCount(int count) {
        m_bundle.putInt("/8/", count);
    }

    public int getSectionCount() {
        return m_bundle.getInt("/8/");
    }

    public void setSectionOffset(int sectionIndex, int offset) {
        m_bundle.putInt("/9/" + sectionIndex, offset);
    }

    public int getSectionOffset(int sectionIndex) {
        return m_bundle.getInt("/9/" + sectionIndex);
    }

    private void setSectionTitle(int sectionIndex, String title) {
        m_bundle.putString("/10/" + sectionIndex, title);
    }

    public String getSectionTitle(int sectionIndex) {
        return m_bundle.getString("/10/" + sectionIndex);
    }

    public void setSectionIds(int sectionIndex, int[] ids) {
        m_bundle.putIntArray("/11/" + sectionIndex, ids);
    }

    public int[] getSectionIds(int sectionIndex) {
        return m_bundle.getIntArray("/11/" + sectionIndex);
    }

    /**
     * Writes up to three role sections with dense section indexes and marks the message hidden
     * before doing so.
     */
    public void putSections(HashList<Integer, GroupRole> groups) {
        setHidden(true);
        int sectionIndex = 0;
        // Only keys 2, 0 and 3 are read, in that order, so that order fixes the section order.
        // Other keys in groups are ignored, and a missing key leaves no gap: with only roles 0 and
        // 3 present, they become sections 0 and 1.
        int[] sortedMembers = new int[]{2, 0, 3};
        for (int i = 0; i < 3; i++) {
            GroupRole group = groups.get(sortedMembers[i]);
            if (group != null) {
                group.sortMembers();
                // The offset slot for a section carries the role value, not a position.
                setSectionOffset(sectionIndex, group.getRole());
                setSectionTitle(sectionIndex, group.getRoleName());
                setSectionIds(sectionIndex, group.getMemberIds());
                sectionIndex++;
            }
        }
        setSectionCount(sectionIndex);
    }

    public void setPosition(int position) {
        m_bundle.putInt("/12", position);
    }

    public int getPosition() {
        return m_bundle.getInt("/12");
    }

    public void setOffset(int offset) {
        m_bundle.putInt("/22/", offset);
    }

    public int getOffset() {
        return m_bundle.getInt("/22/");
    }

    public void setPrefix(String prefix) {
        m_bundle.putString("/23/", prefix);
    }

    public String getPrefix() {
        return m_bundle.getString("/23/");
    }

    public void setSuffix(String suffix) {
        m_bundle.putString("/25/", suffix);
    }

    public String getSuffix() {
        return m_bundle.getString("/25/");
    }

    public String getLabel() {
        // Returns "" rather than null when no label was set.
        return m_bundle.getString("/24/", "");
    }

    public void setLabel(String label) {
        m_bundle.putString("/24/", label);
    }

    public void setPriority(int priority) {
        m_bundle.putInt("/26/", priority);
    }

    public int getPriority() {
        return m_bundle.getInt("/26/");
    }

    /**
     * Stores the count under /27/ and each id under /28/ plus its position. An empty list writes
     * nothing, so the count already in the bundle stays in place.
     */
    public void putIdList(LinkedList<Integer> ids) {
        int idCount = ids.size();
        if (idCount != 0) {
            m_bundle.putInt("/27/", idCount);
            for (int i = 0; i < idCount; i++) {
                m_bundle.putInt("/28/" + i, ids.get(i));
            }
        }
    }

    /**
     * Rebuilds the array from the /27/ count. With no count stored the bundle yields 0 and the
     * result is an empty array.
     */
    public int[] getIdList() {
        int idCount = m_bundle.getInt("/27/");
        int[] ids = new int[idCount];
        for (int i = 0; i < idCount; i++) {
            ids[i] = m_bundle.getInt("/28/" + i);
        }
        return ids;
    }

    public void setLevel(int level) {
        m_bundle.putInt("/29/", level);
    }

    public int getLevel() {
        return m_bundle.getInt("/29/");
    }

    public void setRank(int rank) {
        m_bundle.putInt("/30/", rank);
    }

    public int getRank() {
        return m_bundle.getInt("/30/");
    }

    public void setSortable(boolean sortable) {
        m_bundle.putBoolean("/31/", sortable);
    }

    public boolean getSortable() {
        // Defaults to true when never set.
        return m_bundle.getBoolean("/31/", true);
    }

    public void setWidth(int width) {
        m_bundle.putInt("/32/", width);
    }

    public int getWidth() {
        return m_bundle.getInt("/32/");
    }

    public void setHeight(int height) {
        m_bundle.putInt("/33/", height);
    }

    public int getHeight() {
        return m_bundle.getInt("/33/");
    }

    public void setPinned(boolean pinned) {
        m_bundle.putBoolean("/34/", pinned);
    }

    public boolean getPinned() {
        return m_bundle.getBoolean("/34/");
    }

    public void setHeaderVisible(boolean isHeaderVisible) {
        m_bundle.putBoolean("/13/", isHeaderVisible);
    }

    public void setTag(String tag) {
        m_bundle.putString("/52/", tag);
    }

    public String getTag() {
        return m_bundle.getString("/52/");
    }

    public void setSortKey(int sortKey) {
        m_bundle.putInt("/53/", sortKey);
    }

    public void setWeight(int weight) {
        m_bundle.putInt("/35/", weight);
    }

    public int getWeight() {
        return m_bundle.getInt("/35/");
    }

    public void setDepth(int depth) {
        m_bundle.putInt("/37/", depth);
    }

    public int getDepth() {
        return m_bundle.getInt("/37/");
    }

    public void setExtent(int extent) {
        m_bundle.putInt("/38/", extent);
    }

    public int getExtent() {
        return m_bundle.getInt("/38/");
    }

    private void setItemScore(int index, int score) {
        m_bundle.putInt("/56/" + index, score);
    }

    public int getItemScore(int index) {
        return m_bundle.getInt("/56/" + index);
    }

    public void setNote(String note) {
        m_bundle.putString("/40/", note);
    }

    public String getNote() {
        return m_bundle.getString("/40/");
    }

    public void setCode(byte code) {
        m_bundle.putByte("/50/", code);
    }

    /**
     * A reply counts as successful while its result code is 0, the default.
     */
    public boolean isSuccess() {
        return getCode() == 0;
    }

    public byte getCode() {
        return m_bundle.getByte("/50/");
    }

    public boolean getDirty() {
        return m_bundle.getBoolean("/51/");
    }

    public void setDirty(boolean dirty) {
        m_bundle.putBoolean("/51/", dirty);
    }

    public void setUrl(String value) {
        m_bundle.putString("/39/", value);
    }

    public boolean getSynced() {
        return m_bundle.getBoolean("/59/");
    }

    public void setSynced(boolean synced) {
        m_bundle.putBoolean("/59/", synced);
    }

    public String getUrl() {
        return m_bundle.getString("/39/");
    }

    public void setPhase(int mode) {
        m_bundle.putInt("/42/", mode);
    }

    public int getPhase() {
        return m_bundle.getInt("/42/", 0);
    }

    public void setGroupCount(int index, int count) {
        m_bundle.putInt("/43/" + index, count);
    }

    public int getGroupCount(int index) {
        return m_bundle.getInt("/43/" + index, 0);
    }

    public void setGroupIndex(int groupId, int index) {
        m_bundle.putInt("/44/" + groupId, index);
    }

    public int getGroupIndex(int groupId) {
        // Returns -1 for a group id with no stored index.
        return m_bundle.getInt("/44/" + groupId, -1);
    }

    public void setGroupIds(int index, int[] ids) {
        m_bundle.putIntArray("/49/" + index, ids);
    }

    public int[] getGroupIds(int index) {
        return m_bundle.getIntArray("/49/" + index);
    }

    /**
     * Packs one fixed-size record per department into a single int array stored under "m_member",
     * and stores each department's sorted member ids and flags under that department's id.
     */
    public void putIdsAndMembers(boolean includeSelf, HashList<Integer, DepartMemberData> members,
                                 CCObjectManager objectManager) {
        int entryByteSize = EntryRecord.getSize();
        int memberCount = members.size();
        // Record i occupies entries i × size through i × size + size − 1. Example: with a record
        // size of 4 and 3 departments, the array holds 12 ints and department 2 starts at 8.
        int[] packedMembers = new int[memberCount * entryByteSize];
        for (int i = 0; i < memberCount; i++) {
            DepartMemberData departMember = members.getAt(i);
            EntryRecord entryRecord = new EntryRecord();
            int idx = members.keyAt(i);
            entryRecord.setTypeId(idx);
            Department department = objectManager.getCoGroup(idx);
            // Each record gets the department looked up by its key, the constant -2 and that
            // department's member count.
            EntryRecord.writeEntry(packedMembers, entryByteSize * i, department, -2, departMember.getMemberCount());
            HashList<Integer, DepartMemberData.MemberEntry> sortedMembers = departMember.getSortedEntries(includeSelf);
            int sortedCount = sortedMembers.size();
            if (sortedCount > 0) {
                int[] ids = new int[sortedCount];
                boolean[] flags = new boolean[sortedCount];
                for (int j = 0; j < sortedCount; j++) {
                    ids[j] = sortedMembers.keyAt(j);
                    DepartMemberData.MemberEntry member = sortedMembers.getAt(j);
                    flags[j] = member.isFlagged();
                }
                // These per-member arrays are keyed by department id, whereas putMemberFlags keys
                // the same /19/ and /20/ slots by position. A department with no sorted members
                // writes no arrays.
                setLetterMemberIds(idx, ids);
                setLetterMemberFlags(idx, flags);
            }
        }
        m_bundle.putIntArray("m_member", packedMembers);
    }

    /**
     * Writes, for each department at position i, its id under /56/, its raw member list under
     * /54/, and its sorted members with flags under /19/ and /20/. The signed-in user is left out
     * unless includeAll is true.
     */
    public void putMemberFlags(boolean includeSelf, HashList<Integer, DepartMemberData> members, boolean includeAll) {
        int groupCount = members.size();
        setLetterCount(groupCount);
        for (int i = 0; i < groupCount; i++) {
            DepartMemberData departMember = members.getAt(i);
            int idx = members.keyAt(i);
            int count = departMember.getMemberCount();
            int[] depIds = new int[count];
            for (int j = 0; j < count; j++) {
                depIds[j] = departMember.getMemberAt(j);
            }
            // The score slot holds the department id here, so getItemScore(i) returns which
            // department position i belongs to.
            setItemScore(i, idx);
            setMemberAux(i, depIds);
            HashList<Integer, DepartMemberData.MemberEntry> sortedMembers = departMember.getSortedEntries(includeSelf);
            int memberCount = sortedMembers.size();
            int selfId = CoService.getInstance().getMsgKeyHolder().userId;
            // The arrays are sized exactly before filling. Example: 5 sorted entries that include
            // the current user with includeAll false give arrays of length 4.
            if (!includeAll && sortedMembers.containsKey(selfId)) {
                memberCount--;
            }
            int[] memberIds = new int[memberCount];
            boolean[] memberFlags = new boolean[memberCount];
            int nextIdx = 0;
            // Walks every sorted entry while nextIdx advances only for kept members, so the
            // skipped self entry leaves no hole.
            for (int j = 0; j < sortedMembers.size(); j++) {
                int memberId = sortedMembers.keyAt(j);
                if (includeAll || memberId != selfId) {
                    memberIds[nextIdx] = sortedMembers.keyAt(j);
                    DepartMemberData.MemberEntry member = sortedMembers.getAt(j);
                    memberFlags[nextIdx] = member.isFlagged();
                    nextIdx++;
                }
            }
            setLetterMemberIds(i, memberIds);
            setLetterMemberFlags(i, memberFlags);
        }
    }

    /**
     * Unpacks the records written by putIdsAndMembers, one per record-size slice.
     */
    public EntryRecord[] getMemberRecords() {
        int[] entryIds = m_bundle.getIntArray("m_member");
        int entrySize = EntryRecord.getSize();
        // A missing array, or one whose length is not a whole number of records, is logged and
        // returns null, so callers must check for null.
        if ((entryIds == null) || (entryIds.length % entrySize != 0)) {
            Logger2.error("企业群分组成员反序列化失败");
            return null;
        }
        int entryCount = entryIds.length / entrySize;
        EntryRecord[] entries = new EntryRecord[entryCount];
        for (int i = 0; i < entryCount; i++) {
            entries[i] = EntryRecord.unpack(entryIds, i * entrySize);
        }
        return entries;
    }

    public void setGeneration(int generation) {
        m_bundle.putInt("/47/", generation);
    }

    public int getGeneration() {
        return m_bundle.getInt("/47/");
    }

    public void setKey(String key) {
        m_bundle.putString("/48/", key);
    }

    public String getKey() {
        return m_bundle.getString("/48/");
    }

    /**
     * Shares the /27/ key with putIdList, so a value set here changes how many /28/ entries
     * getIdList reads.
     */
    public void setIdCount(int idCount) {
        m_bundle.putInt("/27/", idCount);
    }

    public int getIdCount() {
        return m_bundle.getInt("/27/");
    }

    /**
     * Per-item weights sit under /57/ plus the item index. An index never set reads 0.
     */
    public void setItemWeight(int itemIndex, int weight) {
        m_bundle.putInt("/57/" + itemIndex, weight);
    }

    public int getItemWeight(int itemIndex) {
        return m_bundle.getInt("/57/" + itemIndex);
    }

    /**
     * Column titles are stored under /58/ plus the column index. An unset column reads null.
     */
    public void setColumnTitle(int columnIndex, String title) {
        m_bundle.putString("/58/" + columnIndex, title);
    }

    public String getColumnTitle(int columnIndex) {
        return m_bundle.getString("/58/" + columnIndex);
    }

    public void setLocked(boolean locked) {
        m_bundle.putBoolean("/60/", locked);
    }

    public boolean getLocked() {
        return m_bundle.getBoolean("/60/");
    }
}
