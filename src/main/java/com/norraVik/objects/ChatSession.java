/*
 * Keeps a chat's display fields and a map of MemberEntry2 objects keyed by contact id, and feeds
 * them into an ItemListMessage row and into search. The entry mutators look an entry up by id and
 * do nothing when it is absent, so an entry must be added with addEntry before its texts or kind
 * can change. writeFieldsToPacket appends this class's fields after those written by ChatObject.
 * matchesSearch tries member texts through the object cache before falling back to ChatObject's
 * own matching.
 */
package com.norraVik.objects;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.ObjectCache2;
import com.norraVik.processPM.ItemListMessage;

import java.util.LinkedList;

/**
 * Chat object holding an alias, a summary, a sort order, image and
 * thumbnail paths, a remark, flags and a map of member entries.
 */
public class ChatSession extends ChatObject {
    private String alias = "";
    private String summary = "";
    private int sortOrder = 0;
    private String subject = "";
    private String thumbnailName = "";
    private String imagePath = "";
    private String remark = "";
    private byte flags = 0;

    /**
     * Keyed by each entry's contact id, as addEntry stores it; matchesSearch also walks it by
     * index with getAt.
     */
    HashList<Integer, MemberEntry2> entries = new HashList<>();

    public static String identity(String str) {
        return str;
    }

    ChatSession(CoService service, int objectType, int id) {
        super(service, objectType, id);
    }

    public String getEntryName(int id) {
        MemberEntry2 e = this.entries.get(id);
        return e == null ? "" : e.getText();
    }

    /**
     * Unlike getEntryName, a missing entry yields the chat's own draft text from getDraftText
     * instead of an empty string.
     */
    public String getEntryNameOrDefault(int id) {
        MemberEntry2 e = this.entries.get(id);
        return e == null ? getDraftText() : e.getText();
    }

    /**
     * Dirty here means only that an alias is set; every other field is ignored, so an empty alias
     * reports false even after other setters ran.
     */
    @Override
    public boolean isDirty() {
        if (this.alias.length() > 0) {
            return true;
        }
        return false;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void clearEntryTexts(int id) {
        MemberEntry2 e = this.entries.get(id);
        if (e != null) {
            e.clearTexts();
        }
    }

    public void putEntryText(int id, int slot, String name) {
        MemberEntry2 e = this.entries.get(id);
        if (e != null) {
            e.putText(slot, name);
        }
    }

    /**
     * The entry's kind takes count and its tip text takes name; an unknown id leaves everything
     * unchanged.
     */
    public void updateEntry(int id, int count, String name) {
        MemberEntry2 e = this.entries.get(id);
        if (e != null) {
            e.setKind(count);
            e.setTipText(name);
        }
    }

    /**
     * Builds a relative path from the first two bytes: the first minus one as a folder, the second
     * zero-padded to three digits, so {5, 7} gives "4/007.jpg". An array shorter than two bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    @SuppressLint({"DefaultLocale"})
    public void setImageFile(byte[] file) {
        String category = (file[0] - 1) + "/" + String.format("%03d", Byte.valueOf(file[1])) + ".jpg";
        super.setDefaultHead(category);
    }

    public String getThumbnailName() {
        return this.thumbnailName;
    }

    private void setThumbnailName(String thumbName) {
        this.thumbnailName = thumbName;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Derives the thumbnail name from the last path segment with an h_ prefix, so "img/a/pic.jpg"
     * gives "h_pic.jpg". An empty path sets it to "", a path without '/' sets it to null, and a
     * null path throws at equals.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if (imagePath.equals("")) {
            setThumbnailName("");
        } else {
            int lastIndexOf = imagePath.lastIndexOf('/');
            if (lastIndexOf != -1) {
                setThumbnailName("h_" + imagePath.substring(lastIndexOf + 1));
            } else {
                setThumbnailName(null);
            }
        }
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @NonNull
    public HashList<Integer, MemberEntry2> getEntries() {
        return this.entries.copy();
    }

    /**
     * For an unknown id returns the current entry count, the slot just past the last one; with
     * three entries that is 3.
     */
    public int getEntrySlot(int id) {
        MemberEntry2 e = this.entries.get(id);
        return e == null ? this.entries.size() : e.getSlot();
    }

    public void clearEntries() {
        this.entries.clear();
    }

    public void addEntry(MemberEntry2 entry) {
        this.entries.append(entry.getContactId(), entry);
    }

    @Nullable
    public MemberEntry2 getEntry(int id) {
        return this.entries.get(id);
    }

    @NonNull
    public LinkedList<Integer> getEntryIds() {
        return this.entries.keys();
    }

    @NonNull
    public LinkedList<MemberEntry2> getEntryList() {
        return this.entries.values();
    }

    public boolean hasEntry(int id) {
        return this.entries.containsKey(id);
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public byte getFlags() {
        return this.flags;
    }

    @Override
    protected void writeFieldsToPacket(ItemListMessage p, int index, boolean pEnabled) {
        super.writeFieldsToPacket(p, index, pEnabled);

        p.setAuthor(index, this.thumbnailName);
        p.setDescription(index, this.imagePath);
        p.setWeight(index, this.sortOrder);
        p.setTag(index, this.alias);
        p.setRemark(index, this.remark);

        // setEnabled is set once on the message, not per index, and member entries are written
        // only when pEnabled is true.
        p.setEnabled(pEnabled);
        if (pEnabled) {
            p.setItems(index, this.entries);
        }
    }

    @Override
    public boolean matchesSearch(int field, @NonNull String textLower) {
        ObjectCache2 cache = getManager();
        int size;
        int i;
        MemberEntry2 ce;
        String ceText;
        switch (field) {
            // Field -1 checks every member entry for which the current user's hasEntry(contactId)
            // is true, using the entry's text as a key into ObjectCache2; the first match returns
            // true.
            case -1:
                GroupObject cu = this.service.getCurrentUser();
                size = this.entries.size();
                for (i = 0; i < size; i++) {
                    ce = this.entries.getAt(i);
                    if (cu.hasEntry(ce.getContactId())) {
                        ceText = ce.getText();
                        if (!TextUtils.isEmpty(ceText)) {
                            if (cache.getObject(ceText).matches(textLower)) {
                                return true;
                            }
                        }
                    }
                }
                break;
            // Field 2 skips member entries and goes straight to the inherited search.
            case 2:
                break;
            default:
                // Any other field is taken as a member contact id; when that entry has text, the
                // cached object's result is returned as is, without trying the inherited search.
                ce = this.entries.get(field);
                if (ce == null) {
                    break;
                }
                ceText = ce.getText();
                if (!TextUtils.isEmpty(ceText)) {
                    return cache.getObject(ceText).matches(textLower);
                }
                break;
        }

        return super.matchesSearch(field, textLower);
    }
}
