/*
 * Holds the data behind a screen for picking chat members to mention. setHashKey fixes the target
 * conversation. requestAtMembers and sendRequestKey then send requests through the activity, and
 * the handlers installed by registerListeners fill the member list, letter index, nickname table
 * and search results from the replies. After each update they signal the list views registered
 * under "1/" and "2/" through the base class. Every MentionViewData comes from one cache keyed by
 * hash key, so a profile update reaches an entry whether it sits in the member list, the search
 * results or both; confirmSelection turns the selection into a batch message and returns to the
 * chat.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.viewData.MentionViewData;
import com.norraVik.viewData.UserViewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class AtFunctionFG extends BaseViewManager {

    /**
     * View data cache keyed by hash key, shared by every list here. Entries are created on demand
     * and reused across reloads, so state set on a member persists between replies.
     */
    private Hashtable<String, MentionViewData> cacheByKey = null;

    //@列表成员
    private HashList<String, MentionViewData> atMembers = null;

    //搜索结果列表成员
    private HashList<String, MentionViewData> friendMembers = null;

    //已选中成员列表
    private HashList<String, MentionViewData> selectedMembers = null;

    /**
     * Maps a character code ('@', '#', 'A' to 'Z') to the position of its first member in
     * atMembers, counted without the leading "all" row; getLetterPosition adds that row back when
     * needed.
     */
    private HashList<Integer, Integer> letterIndex = null;

    //字母表变更监听
    private LetterListener letterListener = null;

    //搜索请求关键字
    private String requestKey = null;

    /**
     * Per-conversation nicknames keyed by member index, filled by sub-command 44 replies;
     * getDisplayName prefers them over the member's own display text.
     */
    private HashList<Integer, String> nickNames;

    /**
     * Member list version taken from the sort reply's rank; it is set only for hashType 1 and
     * stays -1 otherwise.
     */
    private int version = -1;

    private final String key;

    /**
     * Conversation type and id parsed from the hash key, with -1 meaning unset. While hashType is
     * -1 or hashId is negative, requestAtMembers sends nothing, sendRequestKey returns early and
     * confirmSelection takes its error branch.
     */
    private int hashType = -1;
    private int hashId = -1;

    /**
     * Passed to getDisplayTextOrDay when a member has no nickname.
     */
    private int nameType = -1;

    /**
     * Forwarded unchanged as the atAll flag of the batch sent by confirmSelection.
     */
    private boolean atAll = false;

    /**
     * When false, the list starts with the synthetic "all" row; toggleExpanded and the member
     * reply keep that row in step with this flag.
     */
    private boolean expanded = false;

    public AtFunctionFG(String key) {
        this.key = key;
        this.cacheByKey = new Hashtable<>();
        this.atMembers = new HashList<>();
        this.selectedMembers = new HashList<>();
        this.friendMembers = new HashList<>();
        this.letterIndex = new HashList<>();
        this.nickNames = new HashList<>();
    }

    public String getKey() {
        return key;
    }

    /**
     * @Function 打开页面请求
     *
     * @Param activity
     */
    public void requestAtMembers(BaseActivity activity) {
        // Sends only when setHashKey has stored a valid type and id; otherwise the call is dropped
        // without notice.
        if (this.hashType != -1 && this.hashId >= 0) {
            //群成员数据
            ContactSortPM pm = ContactSortPM.createWithTypeAndValue(this.hashType, this.hashId, 36);
            pm.setExpanded(true);
            activity.sendMessage(pm);

            // Type 1 conversations also get a separate sendPrimaryMode request for the same id.
            if (this.hashType == 1) {
                ContactSortPM.sendPrimaryMode(activity, this.hashId);
            }
        }
    }

    /**
     * @Function 搜索请求
     *
     * @Param activity
     * @Param requestKey
     */
    public void sendRequestKey(BaseActivity activity, String requestKey) {
        SearchRequest req = null;
        // 按会话类型选择搜索命令
        switch (hashType) {
            case 1: {
                req = SearchRequest.create(8);
                break;
            }
            case 2: {
                req = SearchRequest.create(4);
                break;
            }
            case 3: {
                req = SearchRequest.create(3);
                break;
            }
            default: {
                return;
            }
        }
        // Stored before sending, because the search handler discards any reply whose search string
        // differs; only the latest request's results get shown.
        this.requestKey = requestKey;
        req.setSearchString(requestKey);
        req.setObjHashKey(BaseChatObject.makeHashKey(hashType, hashId));
        activity.sendMessage(req);
    }

    /**
     * @Function 确认选择成员
     *
     * @Param activity
     * @Param target
     */
    public void confirmSelection(BaseActivity activity, MentionViewData target) {
        // An empty member list means no member reply has been applied yet, so nothing is sent.
        if (this.atMembers.size() < 1) return;

        ArrayList<String> members = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();

        // A single target takes precedence over the checked set. When the checked count equals the
        // list size, only the "all" entry is sent in place of individual members.
        if (target != null) {
            members.add(target.getKey());
            names.add(getDisplayName(target));
        } else if (selectedMembers.size() == atMembers.size()) {
            // 全选
            MentionViewData allMember = getAllMember();
            members.add(allMember.getKey());
            names.add(allMember.getTitle());
        } else if (selectedMembers.size() < 1) {
            // 未选择任何人
            return;
        } else {
            for (MentionViewData member : selectedMembers.values()) {
                members.add(member.getKey());
                names.add(getDisplayName(member));
            }
        }

        // Sends keys and names as one batch, opens the chat for this conversation and closes this
        // screen. Without a valid conversation it logs, shows an error toast and opens the main
        // screen instead.
        if (this.hashType != -1 && this.hashId >= 0) {
            ProcessMsgPacket.sendBatchToActivity(activity, members, true, atAll, names);
            ActivitySwitcher.switchToChat(activity, BaseChatObject.makeHashKey(this.hashType, this.hashId), "");
            activity.onBackPressed();
        } else {
            Logger2.error("at~", "AtFunctionFG(confirmSelectMember) :group hashKey error ");
            activity.showToast(activity.getStringRes(R.string.chat_obj_info_error));
            ActivitySwitcher.openMainDefault(activity);
        }
    }

    /**
     * @Function 设置HashKey
     *
     * @Param hashKey
     */
    public void setHashKey(String hashKey, int nameType) {
        // An empty key is only logged, leaving the previous type, id and nameType in place.
        if (TextUtils.isEmpty(hashKey)) {
            Logger2.error("at~", "AtFunctionFG(setHashKey) : set hashKey error 1: " + hashKey);
        } else {
            // Index 0 of the parsed array is read as the type and index 1 as the id.
            int[] temp = BaseChatObject.parseHashKey(hashKey);
            this.hashType = temp[0];
            this.hashId = temp[1];
            this.nameType = nameType;
        }
    }

    /**
     * @Function 设置是否@所有人
     *
     * @Param atAll
     */
    public void setAtAll(boolean atAll) {
        this.atAll = atAll;
    }

    /**
     * @Function 获取选中成员列表
     */
    public HashList<String, MentionViewData> getSelectedMembers() {
        // Returns the internal list itself, so changes made by the caller directly change what
        // confirmSelection sends.
        return selectedMembers;
    }

    /**
     * @Function 获取类型
     */
    public int getHashType() {
        return this.hashType;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean toggleExpanded() {
        // Expanding drops the "all" row, stored under makeHashKey(0, 5), from the list; collapsing
        // puts it back at position 0. This is why getLetterPosition adds 1 while collapsed.
        expanded = !expanded;

        if (expanded) {
            atMembers.remove(BaseChatObject.makeHashKey(0, 5));
        } else {
            MentionViewData allMember = getAllMember();
            atMembers.addFirst(allMember.getKey(), allMember);
        }

        return expanded;
    }

    public int indexOfAtMemberKey(String buddyKey) {
        return atMembers.indexOfKey(buddyKey);
    }

    public int getAtMemberCount() {
        return this.atMembers.size();
    }

    public MentionViewData getAtMemberAt(int index) {
        return this.atMembers.getAt(index);
    }

    public int getFriendCount() {
        return this.friendMembers.size();
    }

    public MentionViewData getFriendAt(int index) {
        return this.friendMembers.getAt(index);
    }

    public int indexOfFriendKey(String buddyKey) {
        return this.friendMembers.indexOfKey(buddyKey);
    }

    public int getLetterPosition(int letterCode) {
        Integer position = this.letterIndex.get(letterCode);
        if (position == null) {
            return -1;
        }

        // Example: with groupCount 3, '#' stores 3; collapsed it returns 4 because row 0 is the
        // "all" entry, and expanded it returns 3. Unknown codes give -1.
        return expanded ? position : (position + 1);
    }

    public void clearRequestKey() {
        // A null key also makes the search handler ignore any reply still in flight, since an
        // empty key never matches.
        this.requestKey = null;
        this.friendMembers.clear();
    }

    /**
     * Returns the cached entry for the key, creating and caching a bare one on first use; callers
     * fill in titles and names afterwards.
     */
    private MentionViewData getOrCreateMember(String hashKey) {
        MentionViewData member = this.cacheByKey.get(hashKey);
        if (member == null) {
            member = new MentionViewData(hashKey);
            this.cacheByKey.put(hashKey, member);
        }

        return member;
    }

    /**
     * The "all" entry lives in the same cache under makeHashKey(0, 5). It is built once, with the
     * manager key as title, "@" as its letter name and paused set, and is then reused on every
     * reload.
     */
    private MentionViewData getAllMember() {
        String hashKey = BaseChatObject.makeHashKey(0, 5);
        MentionViewData member = cacheByKey.get(hashKey);
        if (member == null) {
            member = new MentionViewData(hashKey);
            member.setTitle(this.key);
            member.setName("@");
            member.setPaused(true);
            cacheByKey.put(hashKey, member);
        }

        return member;
    }

    /**
     * Used by the reply handlers to drop replies meant for another conversation.
     */
    public boolean isHashKey(int type, int id) {
        return type == hashType && id == hashId;
    }

    public void setLetterListener(LetterListener listener) {
        this.letterListener = listener;
    }

    public String getDisplayName(MentionViewData viewData) {
        // Looked up by the member's index; a missing or empty nickname falls back to the member's
        // own text for the current nameType.
        String nickName = nickNames.get(viewData.getIndex());
        return TextUtils.isEmpty(nickName) ? viewData.getDisplayTextOrDay(nameType) : nickName;
    }

    public interface LetterListener {
        public void onLettersChanged(ArrayList<Character> letters);
    }

    @Override
    public void reset() {
        // Lists are dropped by setting them to null rather than emptied; nickNames and nameType
        // keep their values.
        super.reset();

        this.cacheByKey = null;
        this.atMembers = null;
        this.friendMembers = null;
        this.selectedMembers = null;
        this.letterIndex = null;
        this.letterListener = null;
        this.requestKey = null;

        this.version = -1;
        this.hashType = -1;
        this.hashId = -1;
        this.atAll = false;
        this.expanded = false;
    }

    public void registerListeners(final BaseActivity activity) {
        /**
         * @Function 群组数据监听
         *
         * @Param msg
         */
        activity.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ContactSortPM sortPm = ContactSortPM.fromBundle(msg.getData());
                switch (sortPm.getSubCMD()) {

                    case 36: {
                        // Replies for another conversation are only logged.
                        if (!isHashKey(sortPm.getType(), sortPm.getOption())) {
                            Logger2.info("at~", "AtFunctionFG(onBackGroundMsg) : "
                                    + sortPm.getType() + " , " + hashType + " , " + sortPm.getOption() + " , " + hashId);
                            return;
                        }

                        int friendCount = sortPm.getTotal();
                        int groupCount = sortPm.getCapacity();

                        Logger2.info("at~", "AtFunctionFG(onBackGroundMsg) : " + friendCount + " , " + groupCount);
                        // An empty reply leaves the current list untouched instead of clearing it.
                        if (friendCount + groupCount < 1) {
                            return;
                        }

                        atMembers.clear();
                        letterIndex.clear();

                        if (hashType == 1) {
                            version = sortPm.getRank(); // 缓存版本
                        }

                        // 全选
                        if (!expanded) {
                            MentionViewData allMember = getAllMember();
                            atMembers.append(allMember.getKey(), allMember);
                        }

                        int[] ids = sortPm.getMembers();

                        // '@' maps to 0, the first highlighted member, and '#' to groupCount, the
                        // position of the first lettered member, both excluding the "all" row.
                        letterIndex.append((int) '@', 0);
                        // Running end position of the letter groups read so far, counted without
                        // the "all" row; it starts just after the highlighted members.
                        int currentIndex = groupCount;

                        // The current user's own entry gets type 99 instead of 0 in its hash key,
                        // so it is cached separately from the other member entries. The profile
                        // handler accepts both types.
                        int selfId = -1;
                        UserViewData selfData = activity.getMainApp().getEnterpriseData();
                        if (selfData != null) {
                            selfId = selfData.getIndex();
                        }

                        MentionViewData mentionData;
                        // The first groupCount ids are the highlighted members, placed before the
                        // letter groups with "@" as their letter name.
                        for (int i = 0; i < groupCount; ++i) {
                            int type = selfId == ids[i] ? 99 : 0;
                            String hashKey = BaseChatObject.makeHashKey(type, ids[i]);
                            mentionData = getOrCreateMember(hashKey);
                            mentionData.setHighlighted(true);
                            mentionData.setName("@");

                            atMembers.append(mentionData.getKey(), mentionData);
                        }

                        char lastChar = 'A';
                        int letterCount = sortPm.getLetterCount();
                        letterIndex.append((int) '#', groupCount);

                        ArrayList<Character> letters = new ArrayList<>();
                        for (int i = 0; i < letterCount; ++i) {
                            String nickname = sortPm.getLetterName(i);
                            String[] names = sortPm.getLetterMemberNames(i);
                            int[] letterIds = sortPm.getLetterMemberIds(i);
                            int memberCount = sortPm.getLetterTotal(i);

                            char currentChar = nickname.charAt(0);
                            currentIndex += memberCount;
                            // Missing letters up to this one point at this group's first row.
                            // Example: with groupCount 2 and a first group "B" of 3 members,
                            // currentIndex becomes 5 and both 'A' and 'B' map to 2. A following
                            // group "D" of 1 member makes currentIndex 6 and maps 'C' and 'D' to
                            // 5.
                            if ('A' <= currentChar && currentChar <= 'Z') {
                                // 不存在的补齐字母
                                for (; lastChar <= currentChar; ++lastChar) {
                                    letterIndex.append((int) lastChar, currentIndex - memberCount);
                                }
                            } else {
                                // A group whose name starts outside A to Z is shown under '#',
                                // which keeps the groupCount position stored earlier.
                                currentChar = '#';
                            }

                            // 字母预排序展现
                            if (!letters.contains(currentChar)) {
                                letters.add(currentChar);
                            }

                            for (int j = 0; j < memberCount; ++j) {
                                int type = selfId == letterIds[j] ? 99 : 0;
                                String hashKey = BaseChatObject.makeHashKey(type, letterIds[j]);
                                mentionData = getOrCreateMember(hashKey);
                                mentionData.setHighlighted(false);
                                mentionData.setDisplayName(names[j]);
                                mentionData.setName(String.valueOf(currentChar));

                                atMembers.append(mentionData.getKey(), mentionData);

                            }
                        }

                        // 不存在的补齐字母
                        for (; lastChar <= 'Z'; ++lastChar) {
                            letterIndex.append((int) lastChar, currentIndex);
                        }

                        if (letterListener != null) {
                            letterListener.onLettersChanged(letters);
                        }

                        // Signals the member list view registered as "1/".
                        checkItem("1/");
                        break;
                    }

                    case 44: {
                        // Nicknames apply only to type 1 conversations with a matching id.
                        if (!(hashType == 1 && hashId == sortPm.getOption())) {
                            return;
                        }

                        int count = sortPm.getIdCount();
                        // A locked reply replaces the whole table; otherwise its entries are added
                        // to the existing ones.
                        if (sortPm.getLocked()) {
                            nickNames.clear();
                        }

                        for (int i = 0; i < count; i++) {
                            // The item weight is used as the member index and the column title as
                            // the nickname.
                            nickNames.append(sortPm.getItemWeight(i), sortPm.getColumnTitle(i));
                        }
                        checkItem("1/");
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        /**
         *@Function 搜索结果监听
         *
         *@Param msg
         */
        activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                SearchRequest req = SearchRequest.fromBundle(msg.getData());
                switch (req.getSubCMD()) {
                    //搜索消息的监听
                    case 0: {
                        // Only results for the current search string are taken, and the result
                        // list is then replaced rather than merged.
                        if (!TextUtils.isEmpty(requestKey) && requestKey.equals(req.getSearchString())) {
                            friendMembers.clear();

                            int count = req.getResultCount();
                            for (int i = 0; i < count; i++) {
                                String hashKey = req.getObjHashKeyAt(i);
                                // Results reuse the shared cache, so a member found by search is
                                // the same object as its entry in the member list.
                                MentionViewData mentionData = getOrCreateMember(hashKey);
                                mentionData.setDisplayName(req.getObjNameAt(i));
                                friendMembers.append(hashKey, mentionData);
                            }

                            checkItem("2/");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        //成员资料更新的监听
        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage itemMsg = ItemListMessage.fromBundle(msg.getData());

                int count = itemMsg.getCount();
                for (int i = 0; i < count; i++) {
                    String hashKey = itemMsg.getText(i);
                    MentionViewData view = cacheByKey.get(hashKey);
                    if (view == null) continue;

                    // Only types 0 and 99, the two used in member keys, are handled.
                    switch (itemMsg.getMeasuredWidth(i)) {
                        case 0:
                        case 99: {
                            view.setTitle(itemMsg.getTitle(i));
                            view.setThumbPath(itemMsg.getThumbnail(i));
                            view.setDescription(itemMsg.getDescription(i));
                            view.setAuthor(itemMsg.getAuthor(i));

                            view.setPaused(true);

                            // Day items are filled only when the message has the enabled flag;
                            // each row maps a cell value to its note title.
                            if (itemMsg.isEnabled()) {
                                int rowCount = itemMsg.getRowCount(i);
                                for (int j = 0; j < rowCount; j++) {
                                    view.getOrCreateDayItem(itemMsg.getCellValue(i, j)).setTitle(itemMsg.getCellNote(i, j));
                                }
                            }

                            // update列表
                            setItemText("1/", hashKey);
                            if (friendMembers.containsKey(hashKey)) {
                                setItemText("2/", hashKey);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }
}
