/*
 * Carries a group-related command as typed fields over the inherited bundle. Each accessor pair
 * writes and reads one key: scalar fields use fixed keys such as "/12/", per-item fields append an
 * index to a prefix such as "/8/", and two-level fields put a leading index before the prefix. The
 * static factories other than fromBundle all start from create, which builds command 29 with a
 * caller-chosen sub-command, then fill only the fields that sub-command uses. copyFrom flattens
 * one AddressInfo into the indexed fields at a given position.
 */
package com.norraVik.processPM;

import com.norraVik.misc.ConcurrentObjectList;
import android.os.Bundle;

import com.norraVik.objects.AddressInfo;
import com.norraVik.widget.ccenum.BooleanExtended;

public class ChatGroupCmd extends TypedPM {

	public static int KIND_1 = 1;
	public static int KIND_2 = 2;
	public static int KIND_3 = 3;
	public static int KIND_4 = 4;

	/**
	 * Private, so instances come only from create (a new command) or fromBundle (an existing
	 * bundle).
	 */
	private ChatGroupCmd(int CMD) {
		super(CMD);
	}

	private ChatGroupCmd(Bundle b) {
		super(b);
	}

	/**
	 * Wraps an existing bundle so its keys can be read through the typed getters; no command or
	 * sub-command is set here.
	 */
	public static ChatGroupCmd fromBundle(Bundle b) {
		return new ChatGroupCmd(b);
	}

	public void setMode(int value) {
		m_bundle.putInt("/1/", value);
	}

	public int getMode() {
		// Bundle.getInt returns 0 when "/1/" is absent, so an unset mode reads as 0.
		return m_bundle.getInt("/1/");
	}

	public void setCount(int value) {
		m_bundle.putInt("/2/", value);
	}

	public int getCount() {
		return m_bundle.getInt("/2/");
	}

	/**
	 * Private: within this class only createToggle writes "/3/", and isEnabled reads false when it
	 * was never set.
	 */
	private void setEnabled(boolean value) {
		m_bundle.putBoolean("/3/", value);
	}

	public boolean isEnabled() {
		return m_bundle.getBoolean("/3/");
	}

	/**
	 * The key is the prefix followed by the decimal index, so index 3 gives "/4/3" and index 12
	 * gives "/4/12".
	 */
	public void setValueAt(int index, int value) {
		m_bundle.putInt("/4/" + index, value);
	}

	public int getValueAt(int index) {
		// The explicit 0 default is the same value the one-argument getInt returns for a missing
		// key.
		return m_bundle.getInt("/4/" + index, 0);
	}

	/**
	 * The mode index comes before the prefix, so (2, 3) gives the key "2/5/3" and each mode keeps
	 * its own set of typed values.
	 */
	public void setPairValue(int indexMode, int indexType, int value) {
		m_bundle.putInt(indexMode + "/5/" + indexType, value);
	}

	public int getPairValue(int indexMode, int indexType) {
		return m_bundle.getInt(indexMode + "/5/" + indexType);
	}

	/**
	 * The slot A, tag, level and keyed-text setters are private and filled only by copyFrom;
	 * callers read them through the public getters.
	 */
	private void setSlotA(int index, int value) {
		m_bundle.putInt("/6/" + index, value);
	}

	public int getSlotA(int index) {
		return m_bundle.getInt("/6/" + index);
	}

	public void setSlotB(int index, int value) {
		m_bundle.putInt("/7/" + index, value);
	}

	public int getSlotB(int index) {
		return m_bundle.getInt("/7/" + index);
	}

	public void setNameAt(int index, String value) {
		m_bundle.putString("/8/" + index, value);
	}

	public String getNameAt(int index) {
		return m_bundle.getString("/8/" + index);
	}

	private void setTagAt(int index, String value) {
		m_bundle.putString("/9/" + index, value);
	}

	public String getTagAt(int index) {
		return m_bundle.getString("/9/" + index);
	}

	private void setLevelAt(int index, int value) {
		m_bundle.putInt("/10/" + index, value);
	}

	/**
	 * Holds how many keyed texts copyFrom stored for this position, which bounds the item index to
	 * pass to getKeyedText.
	 */
	public int getLevelAt(int index) {
		return m_bundle.getInt("/10/" + index);
	}

	private void setKeyedText(int indexField, int indexItem, String value) {
		m_bundle.putString(indexField + "/11/" + indexItem, value);
	}

	/**
	 * Returns null for a missing key; after copyFrom, item indices 0 to getLevelAt(position) - 1
	 * are filled for that position.
	 */
	public String getKeyedText(int indexField, int indexItem) {
		return m_bundle.getString(indexField + "/11/" + indexItem);
	}

	public void setTotal(int value) {
		m_bundle.putInt("/12/", value);
	}

	public int getTotal() {
		return m_bundle.getInt("/12/");
	}

	public void setDescAt(int index, String value) {
		m_bundle.putString("/13/" + index, value);
	}

	public String getDescAt(int index) {
		return m_bundle.getString("/13/" + index);
	}

	public void setHintAt(int index, String value) {
		m_bundle.putString("/14/" + index, value);
	}

	public String getHintAt(int index) {
		return m_bundle.getString("/14/" + index);
	}

	public void setTitleAt(int index, String value) {
		m_bundle.putString("/15/" + index, value);
	}

	public String getTitleAt(int index) {
		return m_bundle.getString("/15/" + index);
	}

	public void setUrlAt(int index, String value) {
		m_bundle.putString("/16/" + index, value);
	}

	public String getUrlAt(int index) {
		return m_bundle.getString("/16/" + index);
	}

	public void setIconAt(int index, String value) {
		m_bundle.putString("/17/" + index, value);
	}

	public String getIconAt(int index) {
		return m_bundle.getString("/17/" + index);
	}

	public void setColorAt(int index, String value) {
		m_bundle.putString("/18/" + index, value);
	}

	public String getColorAt(int index) {
		return m_bundle.getString("/18/" + index);
	}

	public void setFooterAt(int index, String value) {
		m_bundle.putString("/19/" + index, value);
	}

	public String getFooterAt(int index) {
		return m_bundle.getString("/19/" + index);
	}

	public void setRemarkAt(int index, String value) {
		m_bundle.putString("/20/" + index, value);
	}

	public String getRemarkAt(int index) {
		return m_bundle.getString("/20/" + index);
	}

	/**
	 * Stores the whole array under "/21/"; getList returns null if it was never set.
	 */
	public void setList(String[] value) {
		m_bundle.putStringArray("/21/", value);
	}

	public String[] getList() {
		return m_bundle.getStringArray("/21/");
	}

	public void setLabel(String value) {
		m_bundle.putString("/22/", value);
	}

	public String getLabel() {
		return m_bundle.getString("/22/");
	}

	public void setExtraLabel(String value) {
		m_bundle.putString("/32/", value);
	}

	public String getExtraLabel() {
		return m_bundle.getString("/32/");
	}

	public void setRank(int value) {
		m_bundle.putInt("/23/", value);
	}

	public int getRank() {
		return m_bundle.getInt("/23/");
	}

	public void setAlias(String value) {
		m_bundle.putString("/24/", value);
	}

	public String getAlias() {
		return m_bundle.getString("/24/");
	}

	public void setWeight(int value) {
		m_bundle.putInt("/25/", value);
	}

	public int getWeight() {
		return m_bundle.getInt("/25/");
	}

	public void setOrder(int value) {
		m_bundle.putInt("/26/", value);
	}

	public int getOrder() {
		return m_bundle.getInt("/26/");
	}

	public void setVisible(boolean value) {
		m_bundle.putBoolean("/27/", value);
	}

	public boolean isVisible() {
		return m_bundle.getBoolean("/27/");
	}

	public void setMuted(boolean value) {
		m_bundle.putBoolean("/28/", value);
	}

	public boolean isMuted() {
		return m_bundle.getBoolean("/28/");
	}

	public void setType(int value) {
		m_bundle.putInt("/29/", value);
	}

	public int getType() {
		return m_bundle.getInt("/29/");
	}

	/**
	 * Stored as an int through BooleanExtended.getBooleanValue and read back through
	 * BooleanExtended.getBooleanExtended; when the key is missing, the latter receives 0.
	 */
	public void setState(BooleanExtended value) {
		m_bundle.putInt("/30/", BooleanExtended.getBooleanValue(value));
	}

	public BooleanExtended getState() {
		return BooleanExtended.getBooleanExtended(m_bundle.getInt("/30/"));
	}

	public void setFlagged(boolean value) {
		m_bundle.putBoolean("/31/", value);
	}

	/**
	 * The explicit false default matches what the one-argument getBoolean returns.
	 */
	public boolean isFlagged() {
		return m_bundle.getBoolean("/31/", false);
	}
	
	public void setArchived(boolean value) {
		m_bundle.putBoolean("/33/", value);
	}
	
	public boolean isArchived() {
		return m_bundle.getBoolean("/33/", false);
	}
	
	/**
	 * Each named factory builds on this: command 29 is set here and only the sub-command varies.
	 */
	public static ChatGroupCmd create(int SubCMD) {

		ChatGroupCmd pm = new ChatGroupCmd(29);
		pm.setSubCMD(SubCMD);
		return pm;
	}

	/**
	 * createEntry and createEntryUpdate fill the same three keys (type "/29/", mode "/1/", count
	 * "/2/") and differ only in sub-command, 0 versus 1.
	 */
	public static ChatGroupCmd createEntry(int type , int mode , int count) {
		ChatGroupCmd pm = ChatGroupCmd.create(0);
		pm.setType(type);
		pm.setMode(mode);
		pm.setCount(count);
		return pm ;
	}
	
	public static ChatGroupCmd createEntryUpdate(int type , int mode , int count) {
		ChatGroupCmd pm = ChatGroupCmd.create(1);
		pm.setType(type);
		pm.setMode(mode);
		pm.setCount(count) ;  
		return pm ;
	}
	
	/**
	 * Sub-command 2 carries only the mode.
	 */
	public static ChatGroupCmd createById(int mode) {
		ChatGroupCmd pm = ChatGroupCmd.create(2);
		pm.setMode(mode);
		return pm;
	}
	
	/**
	 * Sub-command 5. The mode argument is stored under the type key "/29/" and enabled under
	 * "/3/", so readers use getType and isEnabled.
	 */
	public static ChatGroupCmd createToggle(int mode , boolean enabled) {
		ChatGroupCmd pm = ChatGroupCmd.create(5);
		pm.setEnabled(enabled);
		pm.setType(mode);
		return pm ; 
	}
	
	/**
	 * createWithText, createWithLabel and createWithTag all write their argument to the label key
	 * "/22/"; only the sub-command (7, 8 or 9) tells them apart.
	 */
	public static ChatGroupCmd createWithText(String alias) {
		ChatGroupCmd pm = ChatGroupCmd.create(7);
		pm.setLabel(alias);
		return pm ;
	}
	
	public static ChatGroupCmd createWithLabel(String label) {
		ChatGroupCmd pm = ChatGroupCmd.create(8);
		pm.setLabel(label);
		return pm ; 
	}
	
	public static ChatGroupCmd createWithTag(String debug) {
		ChatGroupCmd pm = ChatGroupCmd.create(9);
		pm.setLabel(debug);
		return pm ;
	}
	
	/**
	 * Sub-command 11 fills type, muted, visible and order in one step.
	 */
	public static ChatGroupCmd createFlagged(int type , boolean muted , boolean visible , int order ) {
		ChatGroupCmd pm = ChatGroupCmd.create(11);
		pm.setType(type);
		pm.setMuted(muted);
		pm.setVisible(visible);
		pm.setOrder(order);
		return pm;
	}
	
	/**
	 * createSlot12 and createSlot10 both store their argument under the type key and differ only
	 * in sub-command, 12 versus 10.
	 */
	public static ChatGroupCmd createSlot12(int stub) {
		ChatGroupCmd pm = ChatGroupCmd.create(12);
		pm.setType(stub);
		return pm ; 
	}
	
	public static ChatGroupCmd createSlot10(int count) {
		ChatGroupCmd pm = ChatGroupCmd.create(10);
		pm.setType(count);
		return pm ; 
	}

	/**
	 * Writes one address into the indexed fields at position: address type to slot A, sort index
	 * to slot B, label to name, full address to tag, and the code list to keyed texts. For
	 * example, three codes at position 2 set "/10/2" to 3 and fill keys "2/11/0" through "2/11/2".
	 */
	public void copyFrom(int position, AddressInfo addrInfo) {
		setSlotA(position, addrInfo.getAddressType());
		setSlotB(position, addrInfo.getSortIndex());
		setNameAt(position, addrInfo.getLabel());
		setTagAt(position, addrInfo.getFullAddress());

		ConcurrentObjectList<String> codeList = addrInfo.getCodeList();
		// A null code list counts as empty, so the level is 0 and the loop writes nothing.
		int codeTableSize = codeList == null ? 0 : codeList.size();
		// The level records this call's count. Keyed texts left at the same position by an
		// earlier, longer list remain in the bundle beyond this bound.
		setLevelAt(position, codeTableSize);
		for (int i = 0; i < codeTableSize; i++) {
			setKeyedText(position, i, codeList.get(i));
		}
	}

}
