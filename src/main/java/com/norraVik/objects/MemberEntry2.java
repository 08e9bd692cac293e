/*
 * Describes one member entry, stored in ChatSession under its contact id, with its own texts, an
 * int-keyed text map and a ProfileData fetched at construction through CoService.getInstance() and
 * getEnterpriseInfo(contactId). The contact accessors read and write that profile rather than
 * fields here: the nick maps to its email, the level to its age and the score to its rank. The
 * service instance must therefore be ready before an entry is built.
 */
package com.norraVik.objects;

import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;

public class MemberEntry2 {
    private int state;
    private int entryId = -1;
    /**
     * The default 2 is always replaced by the constructor argument.
     */
    private int contactId = 2;
    private int kind;
    private byte flags = 0;
    private String text;
    private ProfileData contact = null;
    private String tipText;
    private String subText;
    private String hintText;
    private int slot;
    private HashList<Integer, String> texts;
    private String pinyin = "";

    public MemberEntry2(int entryId, int contactId) {
        this.contactId = contactId;
        this.entryId = entryId;
        this.texts = new HashList<>();
        this.contact = CoService.getInstance().getObjectManager().getEnterpriseInfo(contactId);
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public int getEntryId() {
        return this.entryId;
    }

    public int getContactId() {
        return this.contactId;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContactName() {
        return this.contact.getName();
    }

    public void setContactName(String name) {
        this.contact.setName(name);
    }

    public String getContactNick() {
        return this.contact.getEmail();
    }

    public void setContactNick(String nick) {
        this.contact.setEmail(nick);
    }

    public String getSubText() {
        return this.subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getHintText() {
        return this.hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    /**
     * Replaces the map object itself; clearTexts and putText then act on the supplied map.
     */
    public void setTexts(@NonNull HashList<Integer, String> texts) {
        this.texts = texts;
    }

    public HashList<Integer, String> getTexts() {
        return this.texts;
    }

    public void clearTexts() {
        this.texts.clear();
    }

    /**
     * ChatSession.putEntryText reaches this with a slot as the key.
     */
    public void putText(int key, String text) {
        this.texts.append(key, text);
    }

    public int getKind() {
        return this.kind;
    }

    /**
     * ChatSession.updateEntry stores its count argument here.
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTipText() {
        return this.tipText;
    }
    public void setTipText(String tipText) { this.tipText = tipText; }

    public int getContactLevel() {
        return this.contact.getAge();
    }

    public int getContactScore() {
        return this.contact.getRank();
    }

    public int getSlot() {
        return this.slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public byte getFlags() {
        return this.flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public byte getContactType() {
        return this.contact.getType();
    }
    public boolean isSelected() {
        // True only when flags OR the contact type equals exactly 1: flags 1 with type 0 gives
        // true, flags 1 with type 2 gives 3 and so false, and both 0 gives false.
        return (this.flags | this.contact.getType()) == 1;
    }

    @NonNull
    public ProfileData getContact() {
        return this.contact;
    }
}
