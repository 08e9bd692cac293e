/*
 * Caches the staff of one enterprise for a contact list. It holds the full member list grouped by
 * initial letter, an index from each letter to its first member's position, and search results.
 * Every staff entry comes from one id-keyed table, so later detail replies on command 2 update the
 * same object that appears in both lists. setEnterpriseId must be called before the requests,
 * because the enterprise id is sent with them and is stored as each new entry's position to pick
 * the matching enterprise row from detail replies. registerListeners installs the handlers for
 * commands 11, 2 and 9.
 */
package com.norraVik.objmgr.department;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.viewData.MultiValueViewData;
import com.norraVik.viewData.UserViewData;

import java.util.Hashtable;

public class StaffCache extends BaseViewManager {
    /**
     * All staff entries by id; both companyMembers and searchResults hold objects taken from here.
     */
    private Hashtable<Integer, MultiValueViewData> cachedStaff;
    private HashList<Integer, MultiValueViewData> companyMembers;
    private int enterpriseId;
    /**
     * Maps a letter's character code to the position in companyMembers where members under that
     * letter would start.
     */
    private HashList<Integer, Integer> letterIndex;
    private HashList<Integer, MultiValueViewData> searchResults;

    public StaffCache() {
        // Stays -1 until setEnterpriseId is called.
        this.enterpriseId = -1;
        this.cachedStaff = null;
        this.companyMembers = null;
        this.letterIndex = null;
        this.searchResults = null;
        this.cachedStaff = new Hashtable();
        this.companyMembers = new HashList();
        this.letterIndex = new HashList();
        this.searchResults = new HashList();
    }

    public HashList<Integer, MultiValueViewData> getCompanyMembers() {
        return this.companyMembers;
    }

    public HashList<Integer, Integer> getLetterIndex() {
        return this.letterIndex;
    }

    public HashList<Integer, MultiValueViewData> getSearchResults() {
        return this.searchResults;
    }

    public void clearSearchResults() {
        this.searchResults.clear();
    }

    public void setEnterpriseId(int id) {
        this.enterpriseId = id;
    }

    public int getEnterpriseId() {
        return this.enterpriseId;
    }

    public void requestStaffList(BaseActivity activity) {
        ContactSortPM pm = ContactSortPM.createType3(30);
        pm.setGroupIndex(0, this.enterpriseId);
        activity.sendMessage(pm);
    }

    public void searchStaff(BaseActivity activity, String str) {
        SearchRequest request = SearchRequest.create(13);
        request.setSearchString(str);
        request.setEnterpriseIdAt(0, this.enterpriseId);
        activity.sendMessage(request);
    }

    /**
     * Returns an existing entry whatever the self flag is. A new entry's hash key uses prefix 99
     * for the signed-in user and 0 otherwise, and its position holds the current enterprise id.
     */
    private MultiValueViewData getOrCreateStaff(int staff_id, boolean itsMySelf) {
        MultiValueViewData oldDataf = this.cachedStaff.get(Integer.valueOf(staff_id));
        if (oldDataf != null) {
            return oldDataf;
        }
        String hashKey = BaseChatObject.makeHashKey(itsMySelf ? 99 : 0, staff_id);
        MultiValueViewData dataf = new MultiValueViewData(hashKey);
        dataf.setPosition(this.enterpriseId);
        this.cachedStaff.put(Integer.valueOf(staff_id), dataf);
        return dataf;
    }

    /**
     * Appends in call order, so companyMembers follows the order in which letter groups and their
     * members arrive.
     */
    private void addStaff(int staff_id, String name, String letter, boolean itsMySelf) {
        MultiValueViewData dataf = getOrCreateStaff(staff_id, itsMySelf);
        dataf.setDisplayName(name);
        dataf.setHeadline(letter);
        dataf.setHeadline(letter);
        this.companyMembers.append(Integer.valueOf(staff_id), dataf);
    }

    @Override
    public void reset() {
        this.cachedStaff = null;
        this.companyMembers = null;
        this.letterIndex = null;
        this.searchResults = null;
        super.reset();
    }

    public void registerListeners(final BaseActivity activity) {
        activity.addMessageHandler(11, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                int i;
                String letter;
                int personCnt;
                ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    // Rebuilds the member list and letter index from scratch. Groups whose letter
                    // is outside A..Z go under "#". For an A..Z group, every letter from the next
                    // unfilled one up to that group's letter maps to the group's first position.
                    // Example: groups "#" (2), "B" (3), "D" (1) give A and B position 2, C and D
                    // position 5, and E through Z position 6.
                    case 30:
                        StaffCache.this.companyMembers.clear();
                        StaffCache.this.letterIndex.clear();
                        int cnt = pm.getLetterCount();
                        char c = 'A';
                        // '#' (non-letter names) always starts at position 0
                        StaffCache.this.letterIndex.append(Integer.valueOf(35), Integer.valueOf(0));
                        Logger2.wtf("debugTest", "StaffMgrFG(onBackGroundMsg, SUB_GET_COMPANY_MEMBER) : " + cnt);
                        // The signed-in user's index decides which member gets the self hash-key
                        // prefix; -1 is used when no enterprise data is present.
                        UserViewData my = activity.getMainApp().getEnterpriseData();
                        int my_id = -1;
                        if (my != null) {
                            my_id = my.getIndex();
                        }
                        personCnt = 0;
                        for (i = 0; i < cnt; i++) {
                            letter = pm.getLetterName(i);
                            String[] names = pm.getLetterMemberNames(i);
                            int[] ids = pm.getLetterMemberIds(i);
                            int total = pm.getLetterTotal(i);
                            char A = letter.charAt(0);
                            personCnt += total;
                            if ('A' > A || A > 'Z') {
                                for (int j = 0; j < total; j++) {
                                    StaffCache.this.addStaff(ids[j], names[j], "#", ids[j] == my_id);
                                }
                            } else {
                                // every letter up to this one points at the first member of this group
                                while (c <= A) {
                                    StaffCache.this.letterIndex.append(Integer.valueOf(c), Integer.valueOf(personCnt - total));
                                    c = (char) (c + 1);
                                }
                                for (int j = 0; j < total; j++) {
                                    StaffCache.this.addStaff(ids[j], names[j], letter, ids[j] == my_id);
                                }
                            }
                        }
                        // Letters after the last group point one past the final member.
                        while (c <= 'Z') {
                            StaffCache.this.letterIndex.append(Integer.valueOf(c), Integer.valueOf(personCnt));
                            c = (char) (c + 1);
                        }
                        StaffCache.this.checkItem("notify_contact_list");
                        return;
                    default:
                        return;
                }
            }
        });
        // Detail replies: each item is applied only to an entry that is already cached and whose
        // type matches the reply; unknown ids are skipped.
        activity.addMessageHandler(2, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage pm = ItemListMessage.fromBundle(msg.getData());
                int size = pm.getCount();
                for (int index = 0; index < size; index++) {
                    int obj_id = pm.getMeasuredHeight(index);
                    MultiValueViewData dataf = StaffCache.this.cachedStaff.get(obj_id);
                    if (dataf != null && dataf.getType() == pm.getMeasureWidth(index)) {
                        // Cases 0 and 99 are the two prefixes that getOrCreateStaff puts into hash
                        // keys.
                        switch (pm.getMeasuredWidth(index)) {
                            case 0:
                            case 99:
                                dataf.setDisplayName(pm.getTitle(index));
                                dataf.setThumbPath(pm.getThumbnail(index));
                                dataf.setFileName(pm.getAuthor(index));
                                dataf.setFilePath(pm.getDescription(index));
                                dataf.setNote(pm.getTag(index));
                                // The name in the enterprise (summary) comes from the rows only: a
                                // packet written without them keeps it.
                                dataf.setPaused(true);
                                // Rows carry per-enterprise details. Only the row whose value
                                // equals the entry's position, the enterprise id set at creation,
                                // is applied, and its sub cells replace the entry's previous
                                // values.
                                int row = pm.getRowCount(index);
                                int position = dataf.getPosition();
                                for (int i = 0; i < row; i++) {
                                    if (pm.getCellValue(index, i) == position) {
                                        dataf.setSummary(pm.getCellNote(index, i));
                                        int col = pm.getCellSpan(index, i);
                                        dataf.clearValues();
                                        dataf.setRank(pm.getCellWidth(index, i));
                                        dataf.setExtra(pm.getCellLabel(index, i));
                                        for (int k = 0; k < col; k++) {
                                            dataf.putValue(pm.getSubCellValue(index, i, k), pm.getSubCellText(index, i, k));
                                        }
                                        dataf.setNote(pm.getCellColor(index, i));
                                        dataf.setLabel(pm.getCellIcon(index, i));
                                    }
                                }
                                // The contact list is notified about this id only when it is a
                                // member, while the search list is flagged for every applied item.
                                if (StaffCache.this.companyMembers.containsKey(Integer.valueOf(obj_id))) {
                                    StaffCache.this.setItemText("notify_contact_list", String.valueOf(obj_id));
                                }
                                StaffCache.this.setItemFlag("notify_search_list", false);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Search replies of type 5 replace the results wholesale. Each hash key is parsed back to
        // a staff id, so results share their entries with the member list and later detail replies
        // update both.
        activity.addMessageHandler(9, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                SearchRequest pm = SearchRequest.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        if (pm.getSearchType() == 5) {
                            StaffCache.this.clearSearchResults();
                            int size = pm.getResultCount();
                            int my_id = -1;
                            UserViewData my = activity.getMainApp().getEnterpriseData();
                            if (my != null) {
                                my_id = my.getIndex();
                            }
                            for (int i = 0; i < size; i++) {
                                int staff_id = BaseChatObject.parseHashId(pm.getObjHashKeyAt(i));
                                MultiValueViewData data = StaffCache.this.getOrCreateStaff(staff_id, staff_id == my_id);
                                data.setDisplayName(pm.getObjNameAt(i));
                                StaffCache.this.searchResults.append(Integer.valueOf(staff_id), data);
                            }
                            Logger2.wtf("debugTest", "StaffMgrFG(onBackGroundMsg, SUB_SEARCH_RESULT) : " + size);
                            StaffCache.this.checkItem("notify_search_list");
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }
}
