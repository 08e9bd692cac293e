/*
 * Keeps the company contact list grouped by initial letter, built from member-list replies that
 * arrive through the handlers added by registerListeners. The handler for message 39, subcommand
 * 37, rebuilds LetterData's contacts and per-letter offsets and sends one item-list message per
 * letter group. The handler for message 2, subcommand 3, later fills in remark, thumbnail and
 * custom text on those contacts. TextItem objects are cached in contactsByKey and reused across
 * reloads, so both handlers and any holder of an item see the same object.
 */
package com.norraVik.objmgr.list;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.viewData.CheckableItem;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.TextItem;
import com.norraVik.viewData.UnreadGroupList;
import com.norraVik.viewData.UserViewData;

import java.util.Hashtable;

/**
 * 通讯录管理类
 */
public class CompanyContactManager extends BaseViewManager
{
    
    /**
     * Cache of every TextItem made by getOrCreateContact, keyed by the chat hash key; entries are
     * added but not removed here, so a contact keeps the same item across reloads.
     */
    private Hashtable<String, ImageViewData> contactsByKey = null;

    private int currentGroupId = -1;

    private LetterData letterData = new LetterData();

    public LetterData getLetterData()
    {
        return this.letterData;
    }
    
    /**
     * Holds the letter-grouped view: contacts by uid in the order received, the start index of
     * each letter's group, and alias and remark text by uid that is copied onto items during a
     * reload.
     */
    public class LetterData
    {
        private HashList<Integer, TextItem> contacts = null;
        /**
         * Maps a char code ('#' and 'A' to 'Z') to the index in contacts where that letter's group
         * starts.
         */
        private HashList<Integer, Integer> offsets = null;

        private UnreadGroupList groupItem = null;
        private HashList<Integer, HashList<Integer, CheckableItem>> subItems = null;

        private boolean loaded = false;
        private boolean loading = false;

        private HashList<Integer, String> aliases = null;
        private HashList<Integer, String> remarks = null;

        LetterData()
        {
            this.contacts = new HashList<Integer, TextItem>();
            this.offsets = new HashList<Integer, Integer>();

            this.groupItem = new UnreadGroupList(1);
            this.subItems = new HashList<Integer, HashList<Integer, CheckableItem>>();
            
            this.aliases = new HashList<Integer, String>();
            this.remarks = new HashList<Integer, String>();
        }

        public HashList<Integer, TextItem> getContacts()
        {
            return this.contacts;
        }

        public HashList<Integer, Integer> getOffsets() {
            return this.offsets;
        }

        HashList<Integer, String> getAliases() {
            return this.aliases;
        }

        HashList<Integer, String> getRemarks() {
            return this.remarks;
        }
    }

    public CompanyContactManager()
    {
        this.contactsByKey = new Hashtable<String, ImageViewData>();
    }
    
    public void registerListeners(BaseActivity act)
    {
        act.addMessageHandler(39, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message aMsg)
            {
                Bundle bundle = aMsg.getData();
                MemberListPM msg = MemberListPM.fromBundle(bundle);

                switch (msg.getSubCMD())
                {
                    // Contacts and offsets are cleared first, so a reply replaces rather than
                    // merges; aliases and remarks are not cleared and keep feeding the rebuilt
                    // items.
                    case 37:
                    {
                        LetterData letterData = getLetterData();
                        HashList<Integer, TextItem> contacts = letterData.getContacts();
                        HashList<Integer, String> aliases = letterData.getAliases();
                        HashList<Integer, String> remarks = letterData.getRemarks();
                        HashList<Integer, Integer> letterOffsets = letterData.getOffsets();
                        contacts.clear();
                        letterOffsets.clear();
                        
                        int usedListSize = msg.getLetterCount();
                        int usingLetterValue = (int) 'A';
                        int curSize = 0;
                        // '#' is fixed at index 0, ahead of any letter.
                        letterOffsets.append((int) '#', 0); // 占位
                        Logger2.verbose("NetDiskPermissionFG,SUB_GET_MEMBER_FOR_LETTER,SpSize:" + usedListSize);
                        UserViewData userData = act.getMainApp().getEnterpriseData();
                        // Uid of the signed-in user, so that this one contact gets the self
                        // variant of its hash key; stays -1 when no enterprise data is available.
                        int myUidMayEven = -1;
                        if (userData != null) {
                            myUidMayEven = userData.getIndex();
                        }
                        for (int loop = 0; loop < usedListSize; loop++)
                        {
                            String useLetter = msg.getLetterNameAt(loop);
                            String[] nameList = msg.getLetterNamesAt(loop);
                            int[] uidList = msg.getLetterUidsAt(loop);
                            int size = msg.getLetterSizeAt(loop);

                            char firstLetter = useLetter.charAt(0);
                            // curSize is the running total through this group, so curSize - size
                            // is where this group begins.
                            curSize += size;
                            // Letters with no contacts point to the start of the next lettered
                            // group. Example: groups A with 3 names and C with 2 give A=0, then
                            // B=3 and C=3, and the loop after the groups gives D to Z the value 5.
                            if ('A' <= firstLetter && firstLetter <= 'Z')
                            {
                                // letters up to this one start at this group's offset
                                for (; usingLetterValue <= firstLetter; usingLetterValue++)
                                {
                                    letterOffsets.append(usingLetterValue, curSize - size);
                                }
                            }
                            else
                            {
                                // Groups not starting with A to Z are labelled "#" and add no
                                // offsets, but their sizes still count toward curSize and shift
                                // the offsets of later letters.
                                useLetter = "#";
                            }

                            // One message per group, carrying that group's item keys in order; it
                            // is sent once the group is filled.
                            ItemListMessage itemListMessage = ItemListMessage.ofSubCmd(7);
                            itemListMessage.setCount(size);
                            
                            for (int inLoop = 0; inLoop < size; inLoop++)
                            {
                                // The cached item for this uid is reused, so its name, letter,
                                // alias and remark are overwritten on each reload.
                                TextItem subItem = getOrCreateContact(uidList[inLoop], uidList[inLoop] == myUidMayEven);
                                subItem.setDisplayName(nameList[inLoop]);
                                subItem.setText(useLetter);
                                contacts.append(uidList[inLoop], subItem);
                                String alias = aliases.get(uidList[inLoop]);
                                String remark = remarks.get(uidList[inLoop]);
                                
                                subItem.setCustomText(alias);
                                subItem.setRemark(remark);
                                itemListMessage.setTextInfo(inLoop, subItem.getKey());
                            }
                            act.sendMessage(itemListMessage);
                        }

                        // Letters after the last lettered group point to the end of the list, that
                        // is, the total count.
                        for (; usingLetterValue <= (int) 'Z'; usingLetterValue++)
                        {
                            letterOffsets.append(usingLetterValue, curSize);
                        }

                        // Uses the same id "0" as the message 2 handler after its update.
                        checkItem(String.valueOf(0));
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        });
                
        act.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message aMsg)
            {
                Bundle bundle = aMsg.getData();
                ItemListMessage msg = ItemListMessage.fromBundle(bundle);
                switch (msg.getSubCMD())
                {
                    case 3:
                    {
                        HashList<Integer, TextItem> contacts = CompanyContactManager.this.getLetterData().getContacts();
                        // Replies that arrive before any contacts are loaded are dropped.
                        if (contacts == null || contacts.size() == 0)
                        {
                            return;
                        }
                        int itemSize = msg.getCount();
                        if (itemSize == 0) {
                            return;
                        }
                        for (int i=0; i<itemSize; i++)
                        {
                            // The uid travels in the measured-height field. The thumbnail string
                            // is stored as both the remark and the thumbnail path, and the
                            // description becomes the custom text.
                            int objectId = msg.getMeasuredHeight(i);//uid

                            Log.e("lalala", "objectID:" + objectId + "type:" + msg.getMeasuredWidth(i)
                                    + "default:" + msg.getThumbnail(i) + " url:" + msg.getDescription(i));
                            TextItem item = contacts.get(objectId);
                            // Uids not in contacts are skipped; later entries in the same reply
                            // are still applied.
                            if (item == null) {
                                continue;
                            }
                            item.setRemark(msg.getThumbnail(i));
                            item.setThumbPath(msg.getThumbnail(i));
                            item.setCustomText(msg.getDescription(i));
                        }
                        checkItem(String.valueOf(0));
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        });
    }

    public boolean needsRefresh()
    {
        return false;
    }

    /**
     * Sends a member-list request with subcommand 34 and returns true; the letter data changes
     * only when the message 39 handler processes a subcommand 37 reply.
     */
    public boolean refreshLetterData(BaseActivity activity)
    {
        if (this.letterData == null)
        {
            Logger2.error("companyContact~", "CompanyContactsFG(notifyBGRefreshAllDataByLetter) : currentCompany is error");
            return false;
        }

        activity.sendMessage(MemberListPM.ofSubCmd(34));

        return true;
    }

    /**
     * Returns null; contacts are read through getLetterData().getContacts().
     */
    public HashList<Integer, TextItem> getMembers() {
        return null;
    }

    /**
     * Returns the cached item for the uid, creating and caching it on first use. The self flag
     * switches the hash key type from 0 to 99, so the signed-in user's uid gets an item separate
     * from the same uid without the flag.
     */
    @NonNull
    private TextItem getOrCreateContact(int id, boolean isSelf)
    {
        String key = BaseChatObject.makeHashKey(isSelf ? 99 : 0, id);

        TextItem item = (TextItem) this.contactsByKey.get(key);
        if (item == null)
        {
            item = new TextItem(key);
            this.contactsByKey.put(key, item);
        }

        return item;
    }

    /**
     * Starts at -1 and is only stored and returned by this class.
     */
    public void setCurrentGroupId(int groupId)
    {
        this.currentGroupId = groupId;
    }

    public int getCurrentGroupId()
    {
        return this.currentGroupId;
    }

}
