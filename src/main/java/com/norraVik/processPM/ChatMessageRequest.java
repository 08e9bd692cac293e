/*
 * Carries chat-message fields in the inherited m_bundle under short string keys. fromSubCmd builds
 * a new request under command 21, fromBundle wraps received data, and fromChatMessage fills a
 * sub-command 0 request from a ChatMessageBase. Single fields use plain numeric keys, indexed
 * fields append "," and the index to a base key, and lists store a count key followed by one "/"+i
 * key per element. Many setters are private, so inside this class those fields are written only by
 * fromChatMessage, while any caller can read them back. Absent keys read as Bundle defaults,
 * except getQuality and getNotify.
 */
package com.norraVik.processPM;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.misc.HashList;

import java.util.LinkedList;
import java.util.List;

public class ChatMessageRequest extends TypedPM {
    public static ChatMessageRequest fromSubCmd(int subCmd) {
        ChatMessageRequest pm = new ChatMessageRequest(21);
        pm.setSubCMD(subCmd);
        return pm;
    }

    public static ChatMessageRequest fromBundle(Bundle b) {
        return new ChatMessageRequest(b);
    }

    /**
     * Builds a sub-command 0 request from a web file, the reply WebFileListFG.WebFileItem reads
     * back. Extra, mark, label, option and weight are all written at index 0, so they must be
     * read back with index 0.
     */
    public static ChatMessageRequest fromChatMessage(ChatMessageBase file) {
        // Each line below copies one ChatMessageBase getter into one key, and the names need not
        // match: getMsgId lands in key "0" through setMsgKind.
        ChatMessageRequest pm = ChatMessageRequest.fromSubCmd(0);
        pm.setMsgKind(file.getMsgId());
        pm.setExtra(0, file.getChatType());
        pm.setText(file.getContent());
        pm.setStatus(file.getStatus());
        pm.setMark(0, file.getFileType());
        pm.setTitle(file.getFileMd5());
        pm.setNickname(file.getExtra());
        pm.setRanking(file.getContentType());
        // getDownloadState is written twice, to "7" here and to "30" through setScore, so getLevel
        // and getScore return the same value.
        pm.setLevel(file.getDownloadState());
        // getProgress also goes to "28,0" through setOption, so getCategory and getOption(0)
        // agree.
        pm.setCategory(file.getProgress());
        pm.setAddress(file.getCaption());
        // getFileSize is stored as an int under "11" and again, widened to long, under "27"
        // through setDuration.
        pm.setRevision(file.getFileSize());
        pm.setEnabled(file.isSent());
        pm.setChannel(file.getOldState());
        pm.setTimestamp(file.getCreateTime());
        pm.setTag(file.getAccountName());
        pm.setPriority(file.getViewType());
        pm.setLabel(0, file.getRemark());
        pm.setHidden(file.isEnabled());
        pm.setGroup(file.getSourceType());
        pm.setOption(0, file.getProgress());
        // The cast keeps only the low 32 bits of the long time, so for large times getRank differs
        // from getLastUpdateTime.
        pm.setRank((int) file.getLastUpdateTime());
        pm.setSignature(file.getSummary());
        pm.setSent(file.isShown());
        pm.setWeight(0, file.getRetryCount());
        pm.setDescription(file.getFilePath());
        pm.setDuration(file.getFileSize());
        pm.setScore(file.getDownloadState());

        return pm;
    }

    private ChatMessageRequest(int cmd) {
        super(cmd);
    }

    private ChatMessageRequest(Bundle data) {
        super(data);
    }


    public void setMsgKind(int msgKind) {
        m_bundle.putInt("0", msgKind);
    }

    public int getMsgKind() {
        return m_bundle.getInt("0");
    }

    private void setText(String s) {
        m_bundle.putString("1", s);
    }

    public String getText() {
        return m_bundle.getString("1");
    }

    private void setStatus(int status) {
        m_bundle.putInt("2", status);
    }

    /**
     * The key is "10," plus the id, so id 2 gives "10,2". Every id is its own slot, and an id that
     * was never set reads 0.
     */
    public void setExtra(int extraID, int mark) {
        m_bundle.putInt("10," + extraID, mark);
    }

    public int getExtra(int extraID) {
        return m_bundle.getInt("10," + extraID);
    }

    /**
     * This uses the same scheme with base "3,". The comma keeps "3,1" apart from key "31", which
     * setIndex uses.
     */
    public void setMark(int markID, int mark) { m_bundle.putInt("3," + markID, mark); }

    public int getMark(int markID) {
        return m_bundle.getInt("3," + markID);
    }

    private void setTitle(String s) {
        m_bundle.putString("4", s);
    }

    public String getTitle() {
        return m_bundle.getString("4");
    }

    private void setChannel(int channel) {
        m_bundle.putInt("13", channel);
    }

    public int getChannel() {
        return m_bundle.getInt("13");
    }

    private void setNickname(String s) {
        m_bundle.putString("5", s);
    }

    public String getNickname() {
        return m_bundle.getString("5");
    }

    public void setRanking(int ranking) {
        m_bundle.putInt("6", ranking);
    }

    public int getRanking() {
        return m_bundle.getInt("6");
    }

    public void setLevel(int l) {
        m_bundle.putInt("7", l);
    }

    public int getLevel() {
        return m_bundle.getInt("7");
    }

    private void setCategory(int c) {
        m_bundle.putInt("8", c);
    }

    public int getCategory() {
        return m_bundle.getInt("8");
    }

    private void setAddress(String s) {
        m_bundle.putString("9", s);
    }

    public String getAddress() {
        return m_bundle.getString("9");
    }

    private void setRevision(int revision) {
        m_bundle.putInt("11", revision);
    }

    public int getRevision() {
        return m_bundle.getInt("11");
    }

    public void setEnabled(boolean enabled) {
        m_bundle.putBoolean("12", enabled);
    }

    public boolean getEnabled() {
        return m_bundle.getBoolean("12");
    }

    /**
     * Labels are strings under "14,"+index, so an index that was never written returns null rather
     * than 0.
     */
    public void setLabel(int index, String label) {
        m_bundle.putString("14," + index, label);
    }

    public String getLabel(int index) {
        return m_bundle.getString("14," + index);
    }

    private void setTimestamp(long timestamp) {
        m_bundle.putLong("15", timestamp);
    }

    /**
     * Returns 0L when no timestamp was stored.
     */
    public long getTimestamp() {
        return m_bundle.getLong("15");
    }

    public void setTag(String s) {
        m_bundle.putString("16", s);
    }

    public String getTag() {
        return m_bundle.getString("16");
    }

    private void setPriority(int p) {
        m_bundle.putInt("17", p);
    }

    public void setCount(int count) {
        m_bundle.putInt("18", count);
    }

    public int getCount() {
        return m_bundle.getInt("18");
    }

    public void setPinned(boolean status) {
        m_bundle.putBoolean("19", status);
    }

    public boolean getPinned() {
        return m_bundle.getBoolean("19");
    }

    private void setHidden(boolean status) {
        m_bundle.putBoolean("20", status);
    }

    public boolean getHidden() {
        return m_bundle.getBoolean("20");
    }

    public void setImages(String[] images) {
        m_bundle.putStringArray("21", images);
    }

    /**
     * Returns null when no array was stored under "21".
     */
    public String[] getImages() {
        return m_bundle.getStringArray("21");
    }

    public void setName(String name) {
        m_bundle.putString("22", name);
    }

    public String getName() {
        return m_bundle.getString("22");
    }

    public void setOrder(int order) {
        m_bundle.putInt("24", order);
    }

    public int getOrder() {
        return m_bundle.getInt("24");
    }

    private void setGroup(int group) {
        m_bundle.putInt("25", group);
    }

    public int getGroup() {
        return m_bundle.getInt("25");
    }

    private void setDuration(long duration) {
        m_bundle.putLong("27", duration);
    }

    public long getDuration() {
        return m_bundle.getLong("27");
    }

    /**
     * optionID here and level in getOption name the same index: getOption(i) reads what
     * setOption(i, …) wrote under "28,"+i.
     */
    public void setOption(int optionID, int priority) {
        m_bundle.putInt("28," + optionID, priority);
    }

    public int getOption(int level) {
        return m_bundle.getInt("28," + level);
    }

    private void setRank(int rank) {
        m_bundle.putInt("29", rank);
    }

    public int getRank() {
        return m_bundle.getInt("29");
    }

    private void setScore(int score) {
        m_bundle.putInt("30", score);
    }

    public int getScore() {
        return m_bundle.getInt("30");
    }

    public void setIndex(int index) {
        m_bundle.putInt("31", index);
    }

    public int getIndex() {
        return m_bundle.getInt("31");
    }

    private void setSignature(String signature) {
        m_bundle.putString("36", signature);
    }

    /**
     * This uses the same indexed scheme with base "48,". fromChatMessage fills only index 0.
     */
    public void setWeight(int index, int key) {
        m_bundle.putInt("48," + index, key);
    }

    public int getWeight(int index) {
        return m_bundle.getInt("48," + index);
    }

    /**
     * Stores under "49,"+index. Unset indexes read 0.
     */
    public void setBonus(int index, int bouns) {
        m_bundle.putInt("49," + index, bouns);
    }

    public int getBonus(int index) {
        return m_bundle.getInt("49," + index);
    }

    /**
     * Stores under "50,"+index. Unset indexes read 0.
     */
    public void setPenalty(int index, int value) {
        m_bundle.putInt("50," + index, value);
    }

    public int getPenalty(int index) {
        return m_bundle.getInt("50," + index);
    }

    public int getQuota() {
        return m_bundle.getInt("51");
    }

    public void setQuota(int value) {
        m_bundle.putInt("51", value);
    }

    public boolean getVisible() {
        return m_bundle.getBoolean("53");
    }

    public void setVisible(boolean value) {
        m_bundle.putBoolean("53", value);
    }

    /**
     * Writes the count under "32" and each key of listAll under "33/"+i. For three entries that is
     * "32"=3 and "33/0", "33/1", "33/2". A null or empty list stores count 0 and no elements. Only
     * the keys are copied, not the file values.
     */
    public void setIds(@Nullable HashList<Integer, ChatMessageBase> listAll) {
        int count = listAll == null ? 0 : listAll.size();
        m_bundle.putInt("32", count);
        if (count == 0) {
            return;
        }

        for (int i = 0; i < listAll.size(); i++) {
            m_bundle.putInt("33/" + i, listAll.keyAt(i));
        }
    }

    /**
     * Reads the count under "32" and then exactly that many "33/" keys in order. If no count was
     * stored, the list is empty, and a missing element is added as 0. Element keys left over from
     * an earlier, longer list are never reached, because reading stops at count.
     */
    public LinkedList<Integer> getIds() {
        LinkedList<Integer> ids = new LinkedList<>();

        int count = m_bundle.getInt("32");
        for (int i = 0; i < count; i++) {
            ids.add(m_bundle.getInt("33/" + i));
        }

        return ids;
    }

    /**
     * Uses the same count-then-elements layout as setIds, with keys "37" and "38/"+i. A null list
     * stores 0 and nothing else, so getAliases then returns an empty list.
     */
    public void setAliases(List<String> aliases) {
        int count = aliases == null ? 0 : aliases.size();

        m_bundle.putInt("37", count);
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            m_bundle.putString("38/" + i, aliases.get(i));
        }
    }

    /**
     * Builds a new list on each call. A stored null element, or a missing "38/" key, is added as
     * null rather than skipped.
     */
    public List<String> getAliases() {
        List<String> aliases = new LinkedList<>();

        int count = m_bundle.getInt("37");
        for (int i = 0; i < count; i++) {
            String name = m_bundle.getString("38/" + i);
            aliases.add(name);
        }

        return aliases;
    }

    public void setQuality(int value) {
        m_bundle.putInt("44/", value);
    }

    /**
     * The key "44/" carries a trailing slash, so it is separate from any "44" key. When nothing
     * was stored, this returns 101 rather than 0.
     */
    public int getQuality() {
        return m_bundle.getInt("44/", 101);
    }

    public void setRead(boolean value) {
        m_bundle.putBoolean("41", value);
    }

    public boolean getRead() {
        return m_bundle.getBoolean("41");
    }

    private void setSent(boolean value) {
        m_bundle.putBoolean("42", value);
    }

    public boolean getSent() {
        return m_bundle.getBoolean("42");
    }

    public void setNotify(boolean value) {
        m_bundle.putBoolean("45/", value);
    }

    /**
     * Reads true when the flag was never set, so only an explicit setNotify(false) turns it off.
     */
    public boolean getNotify() {
        return m_bundle.getBoolean("45/", true);
    }

    public void setMode(int mode) {
        m_bundle.putInt("46/", mode);
    }

    public int getMode() {
        // The key "46/" also ends in a slash. Unlike quality and notify, an unset mode reads 0.
        return m_bundle.getInt("46/");
    }

    public void setDescription(String s) {
        m_bundle.putString("47", s);
    }

    public String getDescription() {
        return m_bundle.getString("47");
    }

    /**
     * Stores under "52,"+index. getChoice must be given the same index, and an unset index reads
     * 0.
     */
    public void setChoice(int index, int choice) {
        m_bundle.putInt("52," + index, choice);
    }

    public int getChoice(int index) {
        return m_bundle.getInt("52," + index);
    }
}
