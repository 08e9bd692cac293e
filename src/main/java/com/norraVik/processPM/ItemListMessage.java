/*
 * Wraps an Android Bundle (the inherited m_bundle) as a typed message that stores its values under
 * short string keys. Most keys carry a line number, so one message can hold many list rows.
 * ofSubCmd always builds with command 2 and keeps the caller's value as the sub-command, while
 * fromBundle wraps a received bundle. Each setX(line, v) writes PREFIX + line and the matching
 * getX(line) reads that key, falling back to the Bundle default (0, false or null) or a stated
 * value. setItems is the bulk writer: it lays a member list out as rows, cells and sub-cells,
 * which getRowCount, getCell* and getSubCell* walk back.
 */
package com.norraVik.processPM;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norraVik.misc.HashList;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.MemberEntry2;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ItemListMessage extends TypedPM {
	/**
	 * Message-wide flag stored under the bare key with no line suffix, so there is one value per
	 * message; isEnabled reads false when it was never set.
	 */
	private static final String ENABLED_KEY = "68/";

	private static final String COUNT_KEY = "30/";
	private static final String TEXT_MEASURE_WIDTH_KEY = "1/";
	private static final String TEXT_MEASURE_HEIGHT_KEY = "2/";
	private static final String TEXT_KEY = "5/";
	private static final String TITLE_KEY = "3/";
	private static final String STYLE_KEY = "4/";
	private static final String SUMMARY_KEY = "39/";
	private static final String SELECTED_KEY = "66/";
	private static final String INDEX_KEY = "6/";
	private static final String URL_KEY = "7/";
	private static final String THUMBNAIL_KEY = "8/";
	private static final String AUTHOR_KEY = "9/";
	private static final String DESCRIPTION_KEY = "32/";
	private static final String MIME_TYPE_KEY = "46/";
	private static final String CATEGORY_KEY = "11/";
	private static final String TAG_KEY = "12/";
	private static final String PAGE_KEY = "13/";
	private static final String RANK_KEY = "51/";
	private static final String LEVEL_KEY = "14/";
	private static final String NICKNAME_KEY = "16/";
	private static final String AVATAR_URL_KEY = "82/";
	private static final String TAG_LIST_KEY = "83/";
	private static final String PRIORITY_KEY = "17/";
	private static final String VISIBLE_KEY = "18/";
	private static final String NAME_KEY = "19/";
	private static final String DURATION_KEY = "25/";
	private static final String SPAN_INDEX_KEY = "21/";
	private static final String SORT_KEY_KEY = "56/";
	private static final String SORT_ORDER_KEY = "57/";
	private static final String PIN_KEY = "22/";
	private static final String LIMIT_COUNT_KEY = "33/";
	private static final String OFFSET_POSITION_KEY = "41/";
	private static final String TOTAL_COUNT_KEY = "26/";
	private static final String MUTE_KEY = "27/";
	private static final String HIDDEN_KEY = "23/";
	private static final String QUIET_KEY = "81/";
	private static final String ARCHIVED_KEY = "85/";
	private static final String COLOR_KEY = "67/";
	private static final String LEVEL_CODE_KEY = "28/";
	private static final String ACTIVE_KEY = "29/";
	private static final String WEIGHT_KEY = "34/";
	private static final String ALIAS_KEY = "49/";
	private static final String SCORE_KEY = "38/";
	private static final String RATIO_KEY = "40/";
	private static final String MODE_KEY = "44/";
	private static final String SEQUENCE_KEY = "47/";
	private static final String BATCH_KEY = "59/";
	private static final String SELECTABLE_KEY = "64/";
	private static final String ATTEMPT_KEY = "65/";
	private static final String ROW_KEY = "69/";
	private static final String CELL_VALUE_KEY = "70/";
	private static final String CELL_TEXT_KEY = "71/";
	private static final String CELL_WIDTH_KEY = "72/";
	private static final String CELL_NOTE_KEY = "80/";
	private static final String CELL_LABEL_KEY = "73/";
	private static final String CELL_COLOR_KEY = "74/";
	private static final String CELL_ICON_KEY = "75/";
	private static final String CELL_SPAN_KEY = "76/";
	private static final String SUB_CELL_VALUE_KEY = "77/";
	private static final String SUB_CELL_TEXT_KEY = "78/";
	private static final String MARKER_KEY = "79/";
	private static final String SOURCE_ID_KEY = "source";

	private static final String SIGNATURE_KEY = "84/";
	private static final String VERIFIED_KEY = "87/";
	private static final String DIGIT_ID_KEY = "88/";
	private static final String SEX_KEY = "89/";
	private static final String NOTIFY_TYPE_KEY = "90/";
	private static final String ALLOW_MEMBER_REMARK_KEY = "91/";
	private static final String QR_CODE_SCAN_TYPE_KEY = "92/";
	private static final String TOP_FLAG_KEY = "93/";
	private static final String ICON_INDEX_KEY = "94/";
	private static final String NOT_READ_KEY = "95/";

	/**
	 * Reached only through ofSubCmd; the superclass receives the command code.
	 */
	private ItemListMessage(int cmd) {
		super(cmd);
	}

	/**
	 * Wraps an existing bundle, so values written by the sender come back through the getters
	 * below.
	 */
	private ItemListMessage(Bundle data) {
		super(data);
	}

	/**
	 * The command passed up is always 2, and the caller's cmd is kept only as the sub-command, so
	 * messages of this class differ only by sub-command.
	 */
	static public ItemListMessage ofSubCmd(int cmd) {
		ItemListMessage pm = new ItemListMessage(2);
		pm.setSubCMD(cmd);
		return pm;
	}

	static public ItemListMessage fromBundle(Bundle data) {
		return new ItemListMessage(data);
	}

	/**
	 * Shorthand for createWithTextFlag with the enabled flag off.
	 */
	static public ItemListMessage createWithText(int cmd, String text) {
		return createWithTextFlag(cmd, text, false);
	}

	static public ItemListMessage createWithTextFlag(int cmd, String text, boolean enabled) {
		ItemListMessage pm = ofSubCmd(cmd);
		pm.setSubCMD(cmd);
		pm.setTextInfo(0, text);
		pm.setEnabled(enabled);
		return pm;
	}

	public void setEnabled(boolean flag) {
		m_bundle.putBoolean(ENABLED_KEY, flag);
	}

	public boolean isEnabled() {
		return m_bundle.getBoolean(ENABLED_KEY, false);
	}

	public void setCount(int count) {
		m_bundle.putInt(COUNT_KEY, count);
	}

	public int getCount() {
		return m_bundle.getInt(COUNT_KEY, 1);
	}

	/**
	 * Writes three entries for one line, read back by getText and the measure width/height
	 * getters. The array from parseHashKey must have at least two elements, or indexing it throws
	 * before the text is stored.
	 */
	public void setTextInfo(int line, String text) {
		// the hash key is split into two ints, stored beside the key itself
		int[] measureResults = BaseChatObject.parseHashKey(text);
		m_bundle.putInt(TEXT_MEASURE_WIDTH_KEY + line, measureResults[0]);
		m_bundle.putInt(TEXT_MEASURE_HEIGHT_KEY + line, measureResults[1]);
		m_bundle.putString(TEXT_KEY + line, text);
	}

	/**
	 * A reader loops index below getRowCount(line) and sub below getCellSpan(line, index). A null
	 * list stores a row count of 0 and writes no cells. Cells left by an earlier, longer call are
	 * not removed, so only the row count bounds a read, e.g. 5 members then 2 leaves cells 2 to 4
	 * present but row count 2.
	 */
	public void setItems(int line, @Nullable HashList<Integer, MemberEntry2> items) {
		int count = 0 ;
		if(items != null){
			count = items.size();
		}

		// The count is written first and even when zero, so getRowCount always reflects the latest
		// call rather than an older one.
		setRowCount(line, count);

		for (int index = 0; index < count; ++ index) {
			MemberEntry2 e = items.getAt(index);

			// Slots do not follow the member getter names: kind goes to the width slot, sub-text
			// to color, hint text to icon, text to note and tip text to label. A reader must
			// therefore use the paired getter, e.g. getCellWidth returns the kind.
			setCellValue(line, index, e.getContactId());
			setCellText(line, index, e.getContactName());
			setCellNote(line, index, e.getText());
			setCellWidth(line, index, e.getKind());
			setCellLabel(line, index, e.getTipText());
			setCellColor(line, index, e.getSubText());
			setCellIcon(line, index, e.getHintText());

			// Each text's integer key becomes the sub-cell value and its string the sub-cell text,
			// in the HashList's positional order given by keyAt and getAt.
			HashList<Integer, String> texts = e.getTexts();
			int textCount = texts.size();
			setCellSpan(line, index, textCount);
			for (int sub = 0; sub < textCount; ++sub) {
				setSubCellValue(line, index, sub, texts.keyAt(sub));
				setSubCellText(line, index, sub, texts.getAt(sub));
			}
		}
	}

	/**
	 * Reads the first int stored by setTextInfo; returns 0 if setTextInfo was never called for
	 * this line.
	 */
	public int getMeasureWidth(int line) {
		return m_bundle.getInt(TEXT_MEASURE_WIDTH_KEY + line);
	}

	public int getMeasureHeight(int line) {
		return m_bundle.getInt(TEXT_MEASURE_HEIGHT_KEY + line);
	}

	public String getText(int line) {
		return m_bundle.getString(TEXT_KEY + line);
	}

	/**
	 * Reads the same key as getMeasureWidth, so both return the same value; the same holds for
	 * getMeasuredHeight and getMeasureHeight.
	 */
	public int getMeasuredWidth(int line) {
		return m_bundle.getInt(TEXT_MEASURE_WIDTH_KEY + line);
	}

	public int getMeasuredHeight(int line) {
		return m_bundle.getInt(TEXT_MEASURE_HEIGHT_KEY + line);
	}

	public void setTitle(int line, String title) {
		m_bundle.putString(TITLE_KEY + line, title);
	}

	public String getTitle(int line) {
		return m_bundle.getString(TITLE_KEY + line);
	}

	public int getStyle(int line) {
		return m_bundle.getInt(STYLE_KEY + line);
	}

	public void setSummary(int line, String summary) {
		m_bundle.putString(SUMMARY_KEY + line, summary);
	}

	public String getSummary(int line) {
		return m_bundle.getString(SUMMARY_KEY + line);
	}

	public void setSelected(int line, boolean flag) {
		m_bundle.putBoolean(SELECTED_KEY + line, flag);
	}

	/**
	 * Like the other boolean readers without an explicit fallback, this returns false for a line
	 * never set, which cannot be told apart from a stored false.
	 */
	public boolean isSelected(int line) {
		return m_bundle.getBoolean(SELECTED_KEY + line);
	}

	public void setNotReadNum(int line, int num) {
		m_bundle.putInt(NOT_READ_KEY + line, num);
	}

	public int getNotReadNum(int line) {
		return m_bundle.getInt(NOT_READ_KEY + line);
	}

	public void setIndex(int line, int value) {
		m_bundle.putInt(INDEX_KEY + line, value);
	}

	public int getIndex(int line) {
		return m_bundle.getInt(INDEX_KEY + line);
	}

	public void setUrl(int line, String value) {
		m_bundle.putString(URL_KEY + line, value);
	}

	public String getUrl(int line) {
		return m_bundle.getString(URL_KEY + line);
	}

	public void setThumbnail(int line, String value) {
		m_bundle.putString(THUMBNAIL_KEY + line + line, value);
	}

	public String getThumbnail(int line) {
		return m_bundle.getString(THUMBNAIL_KEY + line + line);
	}

	public void setAuthor(int line, String value) {
		m_bundle.putString(AUTHOR_KEY + line, value);
	}

	public String getAuthor(int line) {
		return m_bundle.getString(AUTHOR_KEY + line);
	}

	public void setDescription(int line, String value) {
		m_bundle.putString(DESCRIPTION_KEY + line, value);
	}

	public String getDescription(int line) {
		return m_bundle.getString(DESCRIPTION_KEY + line);
	}

	public void setContentType(int line, String value) {
		m_bundle.putString(MIME_TYPE_KEY + line, value);
	}

	public String getContentType(int line) {
		return m_bundle.getString(MIME_TYPE_KEY + line);
	}

	public void setCategory(int line, String value) {
		m_bundle.putString(CATEGORY_KEY + line, value);
	}

	public String getCategory(int line) {
		return m_bundle.getString(CATEGORY_KEY + line);
	}

	public void setTag(int line, String text) {
		m_bundle.putString(TAG_KEY + line, text);
	}

	public String getTag(int line) {
		return m_bundle.getString(TAG_KEY + line);
	}

	public void setPageNo(int line, int page) {
		m_bundle.putInt(PAGE_KEY + line, page);
	}

	public int getPageNo(int line) {
		return m_bundle.getInt(PAGE_KEY + line);
	}

	public void setRank(int line, int rank) {
		m_bundle.putInt(RANK_KEY + line, rank);
	}

	public int getRank(int line) {
		return m_bundle.getInt(RANK_KEY + line);
	}

	public void setLevel(int line, int level) {
		m_bundle.putInt(LEVEL_KEY + line, level);
	}

	public int getLevel(int line) {
		return m_bundle.getInt(LEVEL_KEY + line);
	}

	public void setNickname(int line, String nickname) {
		m_bundle.putString(NICKNAME_KEY + line, nickname);
	}

	public String getNickname(int line) {
		return m_bundle.getString(NICKNAME_KEY + line);
	}

	public void setAvatarUrl(int line, String url) {
		m_bundle.putString(AVATAR_URL_KEY + line, url);
	}

	public String getAvatarUrl(int line) {
		return m_bundle.getString(AVATAR_URL_KEY + line);
	}

	public void setTagList(int line, ArrayList<String> tags) {
		m_bundle.putStringArrayList(TAG_LIST_KEY + line, tags);
	}

	/**
	 * Returns null when no list was stored for the line.
	 */
	public ArrayList<String> getTagList(int line) {
		return m_bundle.getStringArrayList(TAG_LIST_KEY + line);
	}

	public void setPriority(int line, int priority) {
		m_bundle.putInt(PRIORITY_KEY + line, priority);
	}

	public int getPriority(int line) {
		return m_bundle.getInt(PRIORITY_KEY + line);
	}

	public boolean isVisible(int line) {
		return m_bundle.getBoolean(VISIBLE_KEY + line);
	}

	public void setVisible(int line, boolean visible) {
		m_bundle.putBoolean(VISIBLE_KEY + line, visible);
	}

	public String getName(int line) {
		return m_bundle.getString(NAME_KEY + line);
	}

	public void setName(int line, String name) {
		m_bundle.putString(NAME_KEY + line, name);
	}

	/**
	 * The explicit 0 fallback equals the Bundle default, so an unset duration and a stored 0 read
	 * the same.
	 */
	public int getDuration(int line) {
		return m_bundle.getInt(DURATION_KEY + line, 0);
	}

	public void setDuration(int line, int duration) {
		m_bundle.putInt(DURATION_KEY + line, duration);
	}

	public int getSpanIndex(int line){
		return m_bundle.getInt(SPAN_INDEX_KEY + line);
	}

	public void setSpanIndex(int line, int spanIndex){
		m_bundle.putInt(SPAN_INDEX_KEY + line, spanIndex);
	}

	public int getSortKey(int line) {
		return m_bundle.getInt(SORT_KEY_KEY + line);
	}

	public void setSortKey(int line, int key){
		m_bundle.putInt(SORT_KEY_KEY + line, key);
	}

	public int getSortOrder(int line){
		return m_bundle.getInt(SORT_ORDER_KEY + line);
	}

	public void setSortOrder(int line, int order){
		m_bundle.putInt(SORT_ORDER_KEY + line, order);
	}

	public boolean isPinned(int line){
		return m_bundle.getBoolean(PIN_KEY + line, false);
	}

	public void setPinned(int line, boolean pinned){
		m_bundle.putBoolean(PIN_KEY + line, pinned);
	}

	public int getLimit(int line){
		return m_bundle.getInt(LIMIT_COUNT_KEY + line, 0);
	}

	public void setLimit(int line, int count){
		m_bundle.putInt(LIMIT_COUNT_KEY + line, count);
	}

	public int getOffset(int line){
		return m_bundle.getInt(OFFSET_POSITION_KEY + line);
	}

	public void setOffset(int line, int position){
		m_bundle.putInt(OFFSET_POSITION_KEY + line, position);
	}

	/**
	 * Message-wide: TOTAL_COUNT_KEY has no line suffix, so there is one total per message
	 * alongside the per-line values.
	 */
	public int getTotalCount(){
		return m_bundle.getInt(TOTAL_COUNT_KEY);
	}

	public void setTotalCount(int count){
		m_bundle.putInt(TOTAL_COUNT_KEY, count);
	}

	public boolean isMuted(int line){
		return m_bundle.getBoolean(MUTE_KEY + line, false);
	}

	public void setMuted(int line, boolean muted){
		m_bundle.putBoolean(MUTE_KEY + line, muted);
	}

	public boolean isHidden(int line){
		return m_bundle.getBoolean(HIDDEN_KEY + line, false);
	}

	public void setHidden(int line, boolean hidden){
		m_bundle.putBoolean(HIDDEN_KEY + line, hidden);
	}

	/**
	 * The locked flag is stored under QUIET_KEY ("81/"); isLocked and setLocked are the only
	 * accessors of that key here.
	 */
	public boolean isLocked(int line){
		return m_bundle.getBoolean(QUIET_KEY + line);
	}

	public void setLocked(int line, boolean locked){
		m_bundle.putBoolean(QUIET_KEY + line, locked);
	}

	public boolean isArchived(int line){
		return m_bundle.getBoolean(ARCHIVED_KEY + line);
	}

	public void setArchived(int line, boolean archived){
		m_bundle.putBoolean(ARCHIVED_KEY + line, archived);
	}

	public int getColorIndex(int line){
		return m_bundle.getInt(COLOR_KEY + line);
	}

	public void setColorIndex(int line, int colorIndex){
		m_bundle.putInt(COLOR_KEY + line, colorIndex);
	}

	public void setLevelCode(int line, int code) {
		m_bundle.putInt(LEVEL_CODE_KEY + line, code);
	}

	public int getLevelCode(int line) {
		return m_bundle.getInt(LEVEL_CODE_KEY + line);
	}

	public void setActive(int line, boolean active) {
		m_bundle.putBoolean(ACTIVE_KEY + line, active);
	}

	public boolean isActive(int line) {
		return m_bundle.getBoolean(ACTIVE_KEY + line);
	}

	public void setWeight(int line, int weight){
		m_bundle.putInt(WEIGHT_KEY + line, weight);
	}

	public int getWeight(int line){
		return m_bundle.getInt(WEIGHT_KEY + line);
	}

	/**
	 * Remarks are stored under ALIAS_KEY ("49/").
	 */
	public void setRemark(int line, String remark){
		m_bundle.putString(ALIAS_KEY + line, remark);
	}

	public String getRemark(int line){
		return m_bundle.getString(ALIAS_KEY + line);
	}

	public void setScore(int line, int score){
		m_bundle.putInt(SCORE_KEY + line, score);
	}

	public int getScore(int line){
		return m_bundle.getInt(SCORE_KEY + line);
	}

	public void setRatio(int line, int ratio){
		m_bundle.putInt(RATIO_KEY + line, ratio);
	}

	public int getRatio(int line){
		return m_bundle.getInt(RATIO_KEY + line);
	}

	public void setMode(int line, int mode){
		m_bundle.putInt(MODE_KEY + line, mode);
	}

	/**
	 * Falls back to 2, not 0, when no mode was stored, so a stored 0 and a missing value can be
	 * told apart.
	 */
	public int getMode(int line){
		return m_bundle.getInt(MODE_KEY + line, 2);
	}

	public void setSequence(int line, int sequence){
		m_bundle.putInt(SEQUENCE_KEY + line, sequence);
	}

	public int getSequence(int line){
		return m_bundle.getInt(SEQUENCE_KEY + line);
	}

	public void setBatchId(int line, int batchId){
		m_bundle.putInt(BATCH_KEY + line, batchId);
	}

	public int getBatchId(int line){
		return m_bundle.getInt(BATCH_KEY + line);
	}

	public void setSelectable(int line, boolean selectable) {
		m_bundle.putBoolean(SELECTABLE_KEY + line, selectable);
	}

	public boolean isSelectable(int line) {
		return m_bundle.getBoolean(SELECTABLE_KEY + line);
	}

	public void setRetryCount(int line, int count) {
		m_bundle.putInt(ATTEMPT_KEY + line, count);
	}

	/**
	 * Falls back to -1, so an unset line is distinct from a stored count of 0.
	 */
	public int getRetryCount(int line) {
		return m_bundle.getInt(ATTEMPT_KEY + line, -1);
	}

	/**
	 * Private and called only from setItems, so the stored count always equals the number of
	 * members written by the latest setItems call for that line.
	 */
	private void setRowCount(int line, int count) {
		m_bundle.putInt(ROW_KEY + line, count);
	}

	/**
	 * Returns 0 when setItems was never called for the line, so a reading loop runs zero times.
	 */
	public int getRowCount(int line){
		return m_bundle.getInt(ROW_KEY + line,0);
	}

	private void setCellValue(int line, int index, int value) {
		m_bundle.putInt(CELL_VALUE_KEY + line + "," + index, value);
	}

	public int getCellValue(int line, int index) {
		return m_bundle.getInt(CELL_VALUE_KEY + line + "," + index);
	}

	private void setCellText(int line, int index, String text) {
		m_bundle.putString(CELL_TEXT_KEY + line + "," + index, text);
	}

	/**
	 * Returns "" instead of null both for a missing cell and for a stored null name, since
	 * Bundle.getString with a default returns the default for an explicit null too.
	 */
	public String getCellText(int line, int index) {
		return m_bundle.getString(CELL_TEXT_KEY + line + "," + index, "");
	}

	private void setCellWidth(int line, int index, int width) {
		m_bundle.putInt(CELL_WIDTH_KEY + line + "," + index, width);
	}

	public int getCellWidth(int line, int index) {
		return m_bundle.getInt(CELL_WIDTH_KEY + line + "," + index);
	}

	private void setCellNote(int line, int index, String note) {
		m_bundle.putString(CELL_NOTE_KEY + line + "," + index, note);
	}

	/**
	 * Unlike getCellText, this and the other string cell readers below return null for a missing
	 * cell.
	 */
	public String getCellNote(int line, int index) {
		return m_bundle.getString(CELL_NOTE_KEY + line + "," + index);
	}

	private void setCellLabel(int line, int index, String label) {
		m_bundle.putString(CELL_LABEL_KEY + line + "," + index, label);
	}

	public String getCellLabel(int line, int index){
		return m_bundle.getString(CELL_LABEL_KEY + line + "," + index);
	}

	private void setCellColor(int line, int index, String color){
		m_bundle.putString(CELL_COLOR_KEY + line + "," + index, color);
	}

	public String getCellColor(int line, int index){
		return m_bundle.getString(CELL_COLOR_KEY + line + "," + index);
	}

	private void setCellIcon(int line, int index, String icon){
		m_bundle.putString(CELL_ICON_KEY + line + "," + index,icon);
	}

	public String getCellIcon(int line, int index){
		return m_bundle.getString(CELL_ICON_KEY + line + "," + index);
	}

	/**
	 * The span is the member's text count; it bounds the sub index for getSubCellValue and
	 * getSubCellText.
	 */
	private void setCellSpan(int line, int index, int count){
		m_bundle.putInt(CELL_SPAN_KEY + line + "," + index, count);
	}

	public int getCellSpan(int line, int index){
		return m_bundle.getInt(CELL_SPAN_KEY + line + "," + index);
	}

	private void setSubCellValue(int line, int index, int sub, int value) {
		m_bundle.putInt(SUB_CELL_VALUE_KEY + line + "," + index + "," + sub, value);
	}

	public int getSubCellValue(int line, int index, int sub) {
		return m_bundle.getInt(SUB_CELL_VALUE_KEY + line + "," + index + "," + sub);
	}

	private void setSubCellText(int line, int index, int sub, String text) {
		m_bundle.putString(SUB_CELL_TEXT_KEY + line + "," + index + "," + sub, text);
	}

	public String getSubCellText(int line, int index, int sub) {
		return m_bundle.getString(SUB_CELL_TEXT_KEY + line + "," + index + "," + sub);
	}

	/**
	 * Stored as a byte, so it must be read with getByte as getMarker does; reading this key
	 * through a getter of another type yields that getter's default.
	 */
	public void setMarker(int line, byte marker) {
		m_bundle.putByte(MARKER_KEY + line, marker);
	}

	public byte getMarker(int line) {
		return m_bundle.getByte(MARKER_KEY + line, (byte) 0);
	}

	public void setSourceId(int line, int sourceId) {
		m_bundle.putInt(SOURCE_ID_KEY + line, sourceId);
	}

	/**
	 * Reads "source" + line, e.g. "source0"; returns 0 when unset.
	 */
	public int getSourceId(int line) {
		return m_bundle.getInt(SOURCE_ID_KEY + line);
	}

	public void setSignature(int line, String signature) {
		m_bundle.putString(SIGNATURE_KEY + line, signature);
	}

	public String getSignature(int line) {
		return m_bundle.getString(SIGNATURE_KEY + line);
	}

	public void setVerified(int line, boolean verified) {
		m_bundle.putBoolean(VERIFIED_KEY + line, verified);
	}

	public boolean isVerified(int line) {
		return m_bundle.getBoolean(VERIFIED_KEY + line);
	}

	public void setDigitId(int line, String digitId) {
		m_bundle.putString(DIGIT_ID_KEY + line, digitId);
	}

	/**
	 * Returns "" rather than null when nothing, or null, was stored.
	 */
	public String getDigitId(int line) {
		return m_bundle.getString(DIGIT_ID_KEY + line, "");
	}

	/**
	 * 0 unknown, 1 male, 2 female.
	 */
	public void setSex(int line, int sex) {
		m_bundle.putInt(SEX_KEY + line, sex);
	}

	public int getSex(int line) {
		return m_bundle.getInt(SEX_KEY + line);
	}

	/**
	 * How messages of a group are received (the group's message option).
	 */
	public void setNotifyType(int line, int notifyType) {
		m_bundle.putInt(NOTIFY_TYPE_KEY + line, notifyType);
	}

	public int getNotifyType(int line) {
		return m_bundle.getInt(NOTIFY_TYPE_KEY + line);
	}

	public void setAllowMemberRemark(int line, boolean allow) {
		m_bundle.putBoolean(ALLOW_MEMBER_REMARK_KEY + line, allow);
	}

	/**
	 * Falls back to true, so a line with no stored value allows remarks.
	 */
	public boolean getAllowMemberRemark(int line) {
		return m_bundle.getBoolean(ALLOW_MEMBER_REMARK_KEY + line, true);
	}

	public void setQrCodeScanType(int line, int type) {
		m_bundle.putInt(QR_CODE_SCAN_TYPE_KEY + line, type);
	}

	public int getQrCodeScanType(int line) {
		return m_bundle.getInt(QR_CODE_SCAN_TYPE_KEY + line);
	}

	public void setTopFlag(int line, int topFlag) {
		m_bundle.putInt(TOP_FLAG_KEY + line, topFlag);
	}

	public int getTopFlag(int line) {
		return m_bundle.getInt(TOP_FLAG_KEY + line);
	}

	public void setIconIndex(int line, int iconIndex) {
		m_bundle.putInt(ICON_INDEX_KEY + line, iconIndex);
	}

	/**
	 * Returns 0 for an unset line, the same as a stored index of 0.
	 */
	public int getIconIndex(int line) {
		return m_bundle.getInt(ICON_INDEX_KEY + line);
	}
}
