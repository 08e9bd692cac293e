/*
 * Keeps the client's copy of a blocked-member list and changes it in response to server messages.
 * Each member's view data is created once per hash key in memberMap and reused, while memberList
 * holds the current members in order; getMember and getMemberCount read that list. A change starts
 * with a confirmation dialog and is sent as a ShieldSettingRequest. memberList only changes when
 * the reply arrives through the handlers added by registerHandlers, each of which refreshes the
 * "1/" item flag. reset drops both collections, after which the handlers ignore incoming messages.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.Hashtable;

public class BlackListManager extends BaseViewManager {
    /**
     * Cache of view data keyed by the hash key built from 0 and a member id. Entries stay here
     * even after the member leaves memberList, so a member added again gets the same object back.
     */
    private Hashtable<String, AvatarViewData> memberMap;
    private HashList<String, AvatarViewData> memberList;

    public BlackListManager() {
        memberMap = new Hashtable();
        memberList = new HashList();
    }

    public int getMemberCount() {
        return memberList.size();
    }

    /**
     * Returns the cached entry for the id, or creates and caches a new SettingItem. memberMap is
     * only written here, which is why the profile handler can cast map values to SettingItem.
     */
    private AvatarViewData getOrCreateMember(int id) {
        String hashKey = BaseChatObject.makeHashKey(0, id);
        AvatarViewData vd = memberMap.get(hashKey);
        if (vd == null) {
            vd = new SettingItem(hashKey);
            memberMap.put(hashKey, vd);
        }
        return vd;
    }

    public AvatarViewData getMember(int index) {
        return memberList.getAt(index);
    }

    /**
     * Shows the dialog only while back settings are enabled, and checks the same flag again when
     * confirm is pressed, since it may have changed while the dialog was open. The message formats
     * fuid into the add or remove text, and removal uses an empty title.
     */
    public static void confirmBlackListChange(final BaseActivity activity, final int fid, String fuid, final boolean toAdd) {
        if (activity.isBackSettingEnabled()) {
            new CommonDialog.CommonDialogBuilder(activity).setMessage(String.format(activity.getStringRes(toAdd ? R.string.confirm_add_to_black_list : R.string.confirm_remove_from_black_list), new Object[]{fuid})).setTitle(toAdd ? activity.getStringRes(R.string.confirm_add_to_black_list_hint) : "").setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(CommonDialog dialog) {
                    if (activity.isBackSettingEnabled()) {
                        BlackListManager.sendBlackListChange(activity, fid, toAdd);
                    }
                    return true;
                }
            }).setCancelTextRes(R.string.cancel).show();
        }
    }

    public static void changeBlackList(BaseActivity activity, @NonNull AvatarViewData member, boolean add) {
        // Uses the member's index as the id and its display name as the text shown in the dialog.
        confirmBlackListChange(activity, member.getIndex(), member.getDisplayName(), add);
    }

    public static void sendBlackListChange(BaseActivity activity, int fid, boolean toAdd) {
        // The request carries one entry in slot 0: the id and whether it should be blocked. The
        // reply handler for sub-command 8 reads the same slot back.
        ShieldSettingRequest request = ShieldSettingRequest.ofSubCmd((byte) 8);
        request.setFid(0, fid);
        request.setBlackListed(0, toAdd);
        activity.sendMessage(request);
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.addMessageHandler((byte) 26, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // memberList is null after reset, so messages arriving then are ignored.
                if (BlackListManager.this.memberList != null) {
                    ShieldSettingRequest request = ShieldSettingRequest.fromBundle(msg.getData());
                    switch (request.getSubCMD()) {
                        // Sub-command 7 carries the full list. memberList is rebuilt in message
                        // order, reusing cached entries, and the flag is raised when at least one
                        // member came back.
                        case 7:
                            BlackListManager.this.memberList.clear();
                            int memberCount = request.getCount();
                            for (int i = 0; i < memberCount; i++) {
                                AvatarViewData avd = BlackListManager.this.getOrCreateMember(request.getFid(i));
                                BlackListManager.this.memberList.append(avd.getKey(), avd);
                            }
                            BlackListManager.this.setItemFlag("1/", memberCount > 0);
                            return;
                        case 8:
                            int fid = request.getFid(0);
                            // A non-zero result byte means the change was rejected: only a toast
                            // is shown and the list stays as it was.
                            if (request.getResultByte() != (byte) 0) {
                                activity.showToastRes(R.string.fail_to_opt);
                                return;
                            }
                            String key = BaseChatObject.makeHashKey(0, fid);
                            // Worked cases: unblocking a listed id removes it and refreshes the
                            // flag. Unblocking an unlisted id makes remove return null, so changed
                            // is false and nothing updates. Blocking an unlisted id appends it and
                            // refreshes the flag. Blocking an already listed id returns at once.
                            boolean changed = true;
                            if (!request.isBlackListed(0)) {
                                changed = BlackListManager.this.memberList.remove(key) != null;
                            } else if (!BlackListManager.this.memberList.containsKey(key)) {
                                BlackListManager.this.memberList.append(key, BlackListManager.this.getOrCreateMember(fid));
                            } else {
                                return;
                            }
                            if (changed) {
                                BlackListManager.this.setItemFlag("1/", BlackListManager.this.memberList.size() > 0);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        activity.addMessageHandler((byte) 2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Only items whose text matches a key already in memberMap are touched. Keys are
                // looked up in the map rather than the list, so cached members outside the current
                // list are updated too.
                if (BlackListManager.this.memberMap != null) {
                    ItemListMessage message = ItemListMessage.fromBundle(msg.getData());
                    boolean flag = false;
                    int num = message.getCount();
                    for (int i = 0; i < num; i++) {
                        SettingItem avd = (SettingItem) BlackListManager.this.memberMap.get(message.getText(i));
                        if (avd != null) {
                            // Width values 0 and 99 copy the profile fields and mark the entry
                            // paused. Any other value changes nothing, but still counts as a match
                            // for the flag refresh.
                            switch (message.getMeasuredWidth(i)) {
                                case 0:
                                case 99:
                                    avd.setDisplayName(message.getTitle(i));
                                    avd.setNickname(message.getNickname(i));
                                    avd.setThumbPath(message.getThumbnail(i));
                                    avd.setDescription(message.getDescription(i));
                                    avd.setAuthor(message.getAuthor(i));
                                    avd.setTag(message.getTag(i));
                                    avd.setPaused(true);
                                    flag = true;
                                    break;
                                default:
                                    flag = true;
                                    break;
                            }
                        }
                    }
                    if (flag) {
                        BlackListManager.this.setItemFlag("1/", BlackListManager.this.memberList.size() > 0);
                    }
                }
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        // Both collections are nulled rather than cleared, which is what the null checks at the
        // top of the two handlers test for.
        this.memberMap = null;
        this.memberList = null;
    }
}
