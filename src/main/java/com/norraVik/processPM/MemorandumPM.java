/*
 * Carries memorandum requests and replies of type ID in the inherited m_bundle, and the
 * sub-command decides which keys matter. Per-memo fields sit under a prefix plus the memo index.
 * Label fields use prefix, memo index, a comma and the label index. Group fields also insert
 * m_currentGroupTime. Senders build instances with getMemoPM or the genPM factories and fill them
 * through setters or the bulk packers addMemoIntoPM and setMemoInfoToPM. Receivers wrap the bundle
 * with genProcessMsg and read the same keys, getting 0, false or null for keys never written
 * unless a default is passed.
 */
package com.norraVik.processPM;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norraVik.misc.HashList;
import com.norraVik.objects.LabelItem;
import com.norraVik.objects.Memorandum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 备忘录pm
 * 
 */

public class MemorandumPM extends TypedPM implements Serializable{
	/**
	 * Every factory here passes this type to the superclass. The SUB_ values below are
	 * sub-commands, and their numbering skips 13, 14, 19 and 28.
	 */
	public static final int ID = 22;
	
	public static final int SUB_GET_MEMO_INDEX = 0;
	public static final int SUB_ADD_MEMO = 1;
	public static final int SUB_DEL_MEMO = 2;
	public static final int SUB_GET_MEMO_CONTENT = 3;
	public static final int SUB_MOD_MEMO = 4;
	public static final int SUB_MOD_MEMO_PRIO = 5;
	public static final int SUB_MOD_MEMO_REMIND = 6;
	public static final int SUB_SORT = 7;
	// 用图片添加备忘录
	public static final int SUB_ADD_MEMO_BY_PHOTO = 8;
	// 缩略图下载结束了
	public static final int SUB_THUM_PHOTO_DOWN = 9;
	// 用文字添加备忘录
	public static final int SUB_ADD_MEMO_BY_TEXT = 10;
	// 用查询结果添加备忘录
	public static final int SUB_ADD_MEMO_BY_SEARCH = 11;
	// 获取单个备忘录消息
	public static final int SUB_GET_MEMO_INFO = 12;
	// 发起者添加备忘录的时候
	public static final int SUB_NEW_ADD_MEMO = 15;
	// 打包消息原文
	public static final int SUB_PACK_ORI_STR = 16;
	// 上传图片
	public static final int SUB_UPLOAD_PHOTO = 17;
	// 本地备份的备忘录的index请求
	public static final int SUB_GET_MEMO_LOCAL_INDEX = 18;
	// 获取压缩图片路径
	public static final int SUB_GET_COMPRESS_IMAGE_PATHS = 20;
	// 上传成功
	public static final int SUB_UPLOAD_SUCCESS = 21;
	// 所有图片压缩成功
	public static final int SUB_ALL_IMAGE_COMPRESS_SUCCESS = 22;
	// 跳转到第一张详情
	public static final int SUB_JUMP_TO_DETAIL_FIRST = 23;
	// 获取url
	public static final int SUB_GET_IMAGE_URLS = 24;
	// 获取本地备忘录内容
	public static final int SUB_GET_MEMO_LOCAL_CONTENT = 25;
	
	// 添加备忘录，来源：消息记录
	public static final int SUB_ADD_MEMO_BY_MSG_RECORD = 26;
	// 添加备忘录，来源：消息搜索
	public static final int SUB_ADD_MEMO_BY_MSG_SEARCH = 27;
	
	// 获取备忘录标签列表
	public static final int SUB_GET_MEMO_LABEL_LIST=29;
	// 最小标签id
	public static final int SUB_GET_MEMO_LABEL_MIN_LOCAL_ID=30;
	// 添加标签
	public static final int SUB_ADD_MEMO_LABEL=31;
	// 本地id更改
	public static final int SUB_LABEL_ID_CHANGE=32;
	
	public static final int SUB_MOD_MEMO_TOPPING_TIME=33;
	// 修改备忘录标签和标题
	public static final int SUB_MOD_MEMO_LABEL_AND_TITLE=34;
	// 删除标签
	public static final int SUB_DEL_LABEL=35;
	// 修改标签名称
	public static final int SUB_MOD_LABEL=36;
	// 更新图片数量
	public static final int SUB_UPDATE_IMAGE_COUNT=37;
	// 请求检查备忘录是否存在
	public static final int SUB_CHECK_MEMO_EXIST=38;
	// 同组消息的时间
	private int m_currentGroupTime = -1;
	
	/**
	 * Sender and receiver must use these exact strings: renaming one breaks every reader of that
	 * key. Some are used as-is for message-wide values, and the rest get indexes appended.
	 */
	private static final String KEY_MEMO_NUM = "memo_num";
	private static final String KEY_RESULT = "result";

	// key
	private static final String KEY_ID = "memo_id";
	
	private static final String KEY_SNAP_SHOTS = "snapShots";
	private static final String KEY_CONTENTS = "contents";
	private static final String KEY_URLS = "urls";
	private static final String KEY_PRIO = "prio";
	private static final String KEY_REMIND_ME = "remind_me";
	private static final String KEY_REMIND_TIME = "remind_time";
	private static final String KEY_PUSH_CC = "push_cc";
	private static final String KEY_CREATE_TIME = "create_time";
	private static final String KEY_UPDATE_TIME = "update_time";
	private static final String KEY_HASHKEY = "hashkey";
	private static final String KEY_FINGERPRINTER = "finger_printer";
	private static final String KEY_SPANS = "spans";
	private static final String KEY_SORT_KEY = "sort";
	private static final String KEY_ADD_PHOTO_URL = "add_photo_url";
	private static final String KEY_ADD_TEXT_STRING = "add_text_string";
	private static final String KEY_CC_ADD_MEMO = "cc_add_memo";
	private static final String KEY_ORIGINAL_STRING = "original_string";
	private static final String KEY_IMAGE_PATH = "image_path";
	private static final String KEY_UPLOAD_ORIGINAL_PHOTO = "upload_original_photo";
	private static final String KEY_GROUP_MSG_NUM = "group_msg_num";
	private static final String KEY_THUM_PATH = "thum_path";
	private static final String KEY_COMPRESS_PATH = "compress_path";
	private static final String KEY_FILE_NAME = "file_name";
	private static final String KEY_DATA_STATE = "data_state";
	private static final String KEY_IMAGE_FN_ARRAY = "m_image_fn_array";
	private static final String KEY_IMAGE_URL_ARRAY = "m_image_url_array";
	private static final String KEY_COMPRESS_PATH_ARRAY = "compress_path_array";
	private static final String KEY_MEMO_TMP_ID = "memo_tmp_id";
	private static final String KEY_MEMO_SORT_TYPE = "memo_sort_type";
	private static final String KEY_IS_NEED_TO_SORT = "is_need_to_sort";
	private static final String KEY_LABEL_SIZE="label_size";
	private static final String KEY_LABEL_ID="label_id";
	private static final String KEY_LABEL_CONTENT="label_content";
	private static final String KEY_LABEL_STATUS="label_status";
	private static final String KEY_TITLE="title";
	private static final String KEY_TOPPING_TIME="topping_time";
	private static final String KEY_MIN_LOCAL_LABEL_ID="min_local_label_id";
	private static final String KEY_OLD_LABEL_ID="old_label_id";
	private static final String KEY_IMAGE_COUNT="image_count";
	private static final String KEY_IS_NEED_TOAST = "is_need_toast";
	private static final String KEY_IS_MEMO_EXIST = "is_memo_exist";
	
	/**
	 * Every locally built instance comes through here, tagged with ID and the chosen sub-command.
	 */
	private MemorandumPM(int sub) {
		super(ID);
		this.setSubCMD(sub);
	}

	/**
	 * Used by genProcessMsg. m_currentGroupTime is a plain field, not a bundle entry, so a rebuilt
	 * instance starts again at -1.
	 */
	private MemorandumPM(Bundle pmData) {
		super(pmData);
	}
	
	// 同步数量
	public void setMemoNum(int nums){
		m_bundle.putInt(KEY_MEMO_NUM, nums);
	}
	public int getMemoNum(){
		return m_bundle.getInt(KEY_MEMO_NUM);
	}
	
	public void setResult(boolean result){
		m_bundle.putBoolean(KEY_RESULT, result);
	}
	
	public boolean getResult(){
		return m_bundle.getBoolean(KEY_RESULT);
	}
	
	/**
	 * 向pm中打包memo
	 * @param index
	 * @param memo
	 */
	public void addMemoIntoPM(int index, Memorandum memo){
		this.setMemoID(index, memo.getMemoId());
		this.setSnapShots(index, memo.getSnapShots());
		this.setContents(index, memo.getContent());
		this.setSpans(index, memo.getSpans());
		this.setPrio(index, memo.getPrio());
		this.setRemindMe(index, memo.isRemindMe());
		this.setRemindTime(index, memo.getRemindTime());
		this.setPushCC(index, memo.isPushCC());
		this.setCreateTime(index, memo.getCreateTime());
		this.setUpdateTime(index, memo.getUpdateTime());
		this.setDataState(index, memo.getDataState());
		this.setTitle(index, memo.getTitle());
		// When the memo has no label list, setMemoLabel writes nothing and getLabelSize for this
		// index then reads 0.
		this.setMemoLabel(index,memo.getLabelList());
		this.setToppingTime(index, memo.getToppingTime());
		// 添加本地图片
		this.setImagePath(index, memo.getImageLocalPaths());
		this.setImageCount(index, memo.getImageCount());
	}
	
	/**
	 * Key is prefix plus index, for example memo_id3 for index 3; the other indexed per-memo
	 * getters and setters below follow the same scheme.
	 */
	public void setMemoID(int index, int id){
		m_bundle.putInt(KEY_ID + index, id);
	}
	
	public int getMemoID(int index){
		return m_bundle.getInt(KEY_ID + index);
	}
	
	public void setSnapShots(int index, String snapShots){
		m_bundle.putString(KEY_SNAP_SHOTS + index, snapShots);
	}
	
	public String getSnapShots(int index){
		return m_bundle.getString(KEY_SNAP_SHOTS + index);
	}
	
	public void setContents(int index, String contents){
		m_bundle.putString(KEY_CONTENTS + index, contents);
	}
	
	public String getContents(int index){
		return m_bundle.getString(KEY_CONTENTS + index);
	}
	
	public void setUrls(int index, String urls){
		m_bundle.putString(KEY_URLS + index, urls);
	}
	
	public String getUrls(int index){
		return m_bundle.getString(KEY_URLS + index);
	}
	
	public void setPrio(int index, int prio){
		m_bundle.putInt(KEY_PRIO + index, prio);
	}
	
	public int getPrio(int index){
		return m_bundle.getInt(KEY_PRIO + index);
	}

	public void setRemindMe(int index, boolean remindMe){
		m_bundle.putBoolean(KEY_REMIND_ME + index, remindMe);
	}
	
	public boolean getRemindMe(int index){
		return m_bundle.getBoolean(KEY_REMIND_ME + index);
	}

	public void setRemindTime(int index, int remindTime){
		m_bundle.putInt(KEY_REMIND_TIME + index, remindTime);
	}
	
	public int getRemindTime(int index){
		return m_bundle.getInt(KEY_REMIND_TIME + index);
	}
	
	public void setPushCC(int index, boolean pushCC){
		m_bundle.putBoolean(KEY_PUSH_CC + index, pushCC);
	}
	
	public boolean getPushCC(int index){
		return m_bundle.getBoolean(KEY_PUSH_CC + index);
	}
	
	public void setCreateTime(int index, int createTime){
		m_bundle.putInt(KEY_CREATE_TIME + index, createTime);
	}
	
	public int getCreateTime(int index){
		return m_bundle.getInt(KEY_CREATE_TIME + index);
	}
	public void setUpdateTime(int index, int updateTime){
		m_bundle.putInt(KEY_UPDATE_TIME + index, updateTime);
	}
	
	public int getUpdateTime(int index){
		return m_bundle.getInt(KEY_UPDATE_TIME + index);
	}
	
	public void setHashKey(int index, String hashKey){
		m_bundle.putString(KEY_HASHKEY + index, hashKey);
	}
	public String getHashKey(int index){
		return m_bundle.getString(KEY_HASHKEY + index);
	}
	
	public void setFingerPrinter(int index, String fp){
		m_bundle.putString(KEY_FINGERPRINTER + index, fp);
	}
	public String getFingerPrinter(int index){
		return m_bundle.getString(KEY_FINGERPRINTER + index);
	}
	
	/**
	 * The byte array is stored as given under spans plus the index, and getSpans returns null if
	 * none was set.
	 */
	public void setSpans(int index, byte[] spans){
		m_bundle.putByteArray(KEY_SPANS + index, spans);
	}
	public byte[] getSpans(int index){
		return m_bundle.getByteArray(KEY_SPANS + index);
	}
	
	public void setSortKey(int sortKey){
		m_bundle.putInt(KEY_SORT_KEY, sortKey);
	}
	
	public int getSortKey(){
		return m_bundle.getInt(KEY_SORT_KEY);
	}
	
	public void setAddPhotoUrl(String addPhotoUrl){
		m_bundle.putString(KEY_ADD_PHOTO_URL, addPhotoUrl);
	}
	
	public String getAddPhotoUrl(){
		return m_bundle.getString(KEY_ADD_PHOTO_URL);
	}
	
	public void setAddTextString(String addTextString){
		m_bundle.putString(KEY_ADD_TEXT_STRING, addTextString);
	}
	
	public String getAddTextString(){
		return m_bundle.getString(KEY_ADD_TEXT_STRING);
	}
	
	/**
	 * Shortcut for getMemoPM(SUB_GET_MEMO_INDEX).
	 */
	public static MemorandumPM getGetMemoIndexPM(){
		return new MemorandumPM(SUB_GET_MEMO_INDEX);
	}
	
	public static MemorandumPM getMemoPM(int subCmd){
		return new MemorandumPM(subCmd);
	}

	/**
	 * Passes false as the default, so a message that never set the flag reads false.
	 */
	public boolean isCCAddMemo(){
		return m_bundle.getBoolean(KEY_CC_ADD_MEMO, false);
	}
	
	public void setIsCCAddMemo(boolean is){
		m_bundle.putBoolean(KEY_CC_ADD_MEMO, is);
	}
	
	/**
	 * Group keys join prefix, m_currentGroupTime and index with no separator. With the initial
	 * value -1 and index 3 the key is original_string-13. A setter and getter only meet when both
	 * run with the same m_currentGroupTime.
	 */
	public void setOriginalString(int index, String originalString){
		m_bundle.putString(KEY_ORIGINAL_STRING + m_currentGroupTime + index, originalString);
	}
	
	public String getOriginalString(int index){
		return m_bundle.getString(KEY_ORIGINAL_STRING + m_currentGroupTime + index);
	}
	
	// 同步的原图路径
	public void setImagePath(int index, String path){
		m_bundle.putString(KEY_IMAGE_PATH + m_currentGroupTime + index, path);
	}
	
	public String getImagePath(int index){
		return m_bundle.getString(KEY_IMAGE_PATH + m_currentGroupTime + index);
	}
	
	/**
	 * 是否上传原图
	 * @param is
	 */
	public void setIsUploadOriginalPhoto(boolean is){
		m_bundle.putBoolean(KEY_UPLOAD_ORIGINAL_PHOTO, is);
	}
	
	public boolean getIsUploadOriginalPhoto(){
		return m_bundle.getBoolean(KEY_UPLOAD_ORIGINAL_PHOTO);
	}
	
	public static MemorandumPM genProcessMsg(Bundle pmData) {
		return new MemorandumPM(pmData);
	}
	
	/**
	 * One count per group value rather than per index: with -1 the key is group_msg_num-1.
	 */
	public void setCurrentGroupMsgNum(int num){
		m_bundle.putInt(KEY_GROUP_MSG_NUM + m_currentGroupTime, num);
	}
	
	public int getCurrentGroupMsgNum(){
		return m_bundle.getInt(KEY_GROUP_MSG_NUM + m_currentGroupTime);
	}
	
	public void setThumPath(int index, String thumPath){
		m_bundle.putString(KEY_THUM_PATH + m_currentGroupTime + index, thumPath);
	}
	
	public String getThumPath(int index){
		return m_bundle.getString(KEY_THUM_PATH + m_currentGroupTime + index);
	}
	
	public void setCompressPath(int index, String compressPath){
		m_bundle.putString(KEY_COMPRESS_PATH + m_currentGroupTime + index, compressPath);
	}
	
	public String getCompressPath(int index){
		return m_bundle.getString(KEY_COMPRESS_PATH + m_currentGroupTime + index);
	}
	
	public void setFileName(int index, String fileName){
		m_bundle.putString(KEY_FILE_NAME + m_currentGroupTime + index, fileName);
	}
	
	public String getFileName(int index){
		return m_bundle.getString(KEY_FILE_NAME + m_currentGroupTime + index);
	}
	
	public void setDataState(int index, int dataState){
		m_bundle.putInt(KEY_DATA_STATE + index, dataState);
	}
	
	public int getDataState(int index){
		return m_bundle.getInt(KEY_DATA_STATE + index);
	}
	
	/**
	 * The list and array fields here are stored whole under a single key each, unlike the indexed
	 * per-memo fields.
	 */
	public void setImageFnArray(ArrayList<String> imageFnArray){
		m_bundle.putStringArrayList(KEY_IMAGE_FN_ARRAY, imageFnArray);
	}
	
	public ArrayList<String> getImageFnArray(){
		return m_bundle.getStringArrayList(KEY_IMAGE_FN_ARRAY);
	}
	
	public void setImageUrlArray(String[] imageUrlArray){
		m_bundle.putStringArray(KEY_IMAGE_URL_ARRAY, imageUrlArray);
	}
	
	public String[] getImageUrlArray(){
		return m_bundle.getStringArray(KEY_IMAGE_URL_ARRAY);
	}
	
	public void setCompressPathArray(String[] compressPathArray){
		m_bundle.putStringArray(KEY_COMPRESS_PATH_ARRAY, compressPathArray);
	}
	
	public String[] getCompressPathArray(){
		return m_bundle.getStringArray(KEY_COMPRESS_PATH_ARRAY);
	}
	
	/**
	 * Indexed like memo ids, so a temporary id at index i pairs with getMemoID(i) when both are
	 * written for the same memo.
	 */
	public void setMemoTempID(int index, int id){
		m_bundle.putInt(KEY_MEMO_TMP_ID + index, id);
	}
	
	public int getMemoTempID(int index){
		return m_bundle.getInt(KEY_MEMO_TMP_ID + index);
	}
	
	public void setMemoSortType(int sortType){
		m_bundle.putInt(KEY_MEMO_SORT_TYPE, sortType);
	}
	
	public int getMemoSortType(){
		return m_bundle.getInt(KEY_MEMO_SORT_TYPE);
	}
	
	public void setIsNeedToSort(boolean is){
		m_bundle.putBoolean(KEY_IS_NEED_TO_SORT, is);
	}
	
	/**
	 * Passes true as the default, so only an explicit setIsNeedToSort(false) makes this read
	 * false.
	 */
	public boolean getIsNeedToSort(){
		return m_bundle.getBoolean(KEY_IS_NEED_TO_SORT, true);
	}
	/**
	 * Number of labels stored for one memo index; readers loop getLabelId, getLabelContent and
	 * getLabelStatus for label indexes from 0 up to this value.
	 */
	public void setLabelSize(int index,int size)
	{
		m_bundle.putInt(KEY_LABEL_SIZE + index, size);
	}	
	public int getLabelSize(int index)
	{
		return m_bundle.getInt(KEY_LABEL_SIZE + index);
	}	
	/**
	 * The comma keeps the two indexes apart: memo 1 label 12 gives label_id1,12, while memo 11
	 * label 2 gives label_id11,2. Without the comma both would be label_id112.
	 */
	public void setLabelId(int index,int labelIndex,int labelId)
	{
		m_bundle.putInt(KEY_LABEL_ID + index + ","+labelIndex,labelId);
	}	
	public int getLabelId(int index,int labelIndex)
	{
		return m_bundle.getInt(KEY_LABEL_ID + index + "," +labelIndex);
	}
	public void setLabelContent(int index,int labelIndex,String labelContent)
	{
		m_bundle.putString(KEY_LABEL_CONTENT+ index + "," +labelIndex,labelContent);
	}
	public String getLabelContent(int index,int labelIndex)
	{
		return m_bundle.getString(KEY_LABEL_CONTENT + index + "," +labelIndex);
	}
	public void setLabelStatus(int index,int labelIndex,int status)
	{
		m_bundle.putInt(KEY_LABEL_STATUS+ index + "," +labelIndex,status);
	}
	public int getLabelStatus(int index,int labelIndex)
	{
		return m_bundle.getInt(KEY_LABEL_STATUS + index + "," +labelIndex);
	}
	public void setTitle(int index,String title)
	{
		m_bundle.putString(KEY_TITLE+index,title);
	}
	public String getTitle(int index)
	{
		return m_bundle.getString(KEY_TITLE+index);
	}
	public void setToppingTime(int index,int toppingTime)
	{
		m_bundle.putInt(KEY_TOPPING_TIME+index,toppingTime);
	}
	public int getToppingTime(int index)
	{
		return m_bundle.getInt(KEY_TOPPING_TIME+index);
	}	
	/**
	 * The single-label factories put one label at memo index 0, label index 0, with a label size
	 * of 1 so readers iterate exactly once.
	 */
	public static MemorandumPM genPMDelLabel(int LabelId)
	{
		MemorandumPM memorandumPM=MemorandumPM.getMemoPM(MemorandumPM.SUB_DEL_LABEL);
		memorandumPM.setLabelSize(0, 1);
		memorandumPM.setLabelId(0,0, LabelId);
		return memorandumPM;
	}
	/**
	 * Same layout as genPMDelLabel, plus the new name as the label content.
	 */
	public static MemorandumPM genPMModLabel(int LabelId,String strName)
	{
		MemorandumPM memorandumPM=MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_LABEL);
		memorandumPM.setLabelSize(0, 1);
		memorandumPM.setLabelId(0,0, LabelId);
		memorandumPM.setLabelContent(0, 0, strName);
		return memorandumPM;
	}
	public static MemorandumPM genPMAddLabel(int LabelId,String strName)
	{
		MemorandumPM memorandumPM=MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_LABEL);
		memorandumPM.setLabelSize(0, 1);
		memorandumPM.setLabelId(0,0, LabelId);
		memorandumPM.setLabelContent(0, 0, strName);
		return memorandumPM;
	}
	/**
	 * Copies the labels into memo index 0 in HashList order and stores each label's color as its
	 * status. An empty list gives size 0 and no entries.
	 */
	public static MemorandumPM genPMAddLabel(HashList<Integer,LabelItem> labels)
	{
		MemorandumPM memorandumPM=MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_LABEL);
		memorandumPM.setLabelSize(0, labels.size());
		for (int i = 0; i < labels.size();i++) {
			LabelItem label = labels.getAt(i);
			memorandumPM.setLabelId(0, i,label.getLabelId());
			memorandumPM.setLabelContent(0, i, label.getLabelName());
			memorandumPM.setLabelStatus(0, i, label.getLabelColor());
		}
		return memorandumPM;
	}
	// 请求检查本地备忘录是否存在
	public static MemorandumPM genPMRequestCheckMemoExist(int memoId)
	{
		// The request carries only the memo id at index 0, so isMemoExist reads false on it.
		MemorandumPM memorandumPM=MemorandumPM.getMemoPM(MemorandumPM.SUB_CHECK_MEMO_EXIST);
		memorandumPM.setMemoID(0, memoId);
		return memorandumPM;
	}
	// 响应检查本地备忘录是否存在
	public static MemorandumPM genPMResponseCheckMemoExist(int memoId,boolean isMemoExist)
	{
		// Shares SUB_CHECK_MEMO_EXIST with the request; only this factory sets the existence flag,
		// which tells the two apart only by its value.
		MemorandumPM memorandumPM=MemorandumPM.getMemoPM(MemorandumPM.SUB_CHECK_MEMO_EXIST);
		memorandumPM.setMemoID(0, memoId);
		memorandumPM.setIsMemoExist(isMemoExist);
		return memorandumPM;
	}
	
	// 请求最小标签id
	public static MemorandumPM genPMRequestMinLocalLabelId()
	{
		// Carries no fields; the reply fills the value through setMinLocalLabelId.
		return MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_LABEL_MIN_LOCAL_ID);
	}
	// 设置最小标签id
	public void setMinLocalLabelId(int minLabelId)
	{
		m_bundle.putInt(KEY_MIN_LOCAL_LABEL_ID, minLabelId);
	}
	// 获取最小标签id
	public int getMinLocalLabelId()
	{
		return m_bundle.getInt(KEY_MIN_LOCAL_LABEL_ID);
	}
	// 设置老的标签id
	public void setOldlLabelId(int index,int labelIndex,int labelId)
	{
		// Uses the same comma-separated two-index key scheme as setLabelId, so an old id and its
		// new id written at matching indexes can be read in pairs.
		m_bundle.putInt(KEY_OLD_LABEL_ID + index + "," + labelIndex ,labelId);
	}
	// 得到老的标签id
	public int getOldlLabelId(int index,int labelIndex)
	{
		return m_bundle.getInt(KEY_OLD_LABEL_ID + index + "," + labelIndex);
	}
	// 更新备忘录本地图片数量
	public static MemorandumPM genPMUpdateImageCount(int memoId,int imageCount)
	{
		// Builds a one-memo message: count 1, then the id and the image count at index 0.
		MemorandumPM memorandumPM=MemorandumPM.getMemoPM(MemorandumPM.SUB_UPDATE_IMAGE_COUNT);
		memorandumPM.setMemoNum(1);
		memorandumPM.setMemoID(0,memoId);
		memorandumPM.setImageCount(0,imageCount);
		return memorandumPM;
	}
	// 本地图片数量
	public void setImageCount(int index,int imageCount)
	{
		m_bundle.putInt(KEY_IMAGE_COUNT + index,imageCount);
	}	
	// 本地图片数量
	public int getImageCount(int index)
	{
		return m_bundle.getInt(KEY_IMAGE_COUNT +index);
	}
	
	// 是否需要toast
	public void setIsNeedToast(boolean isNeedToast)
	{
		m_bundle.putBoolean(KEY_IS_NEED_TOAST,isNeedToast);
	}	
	// 是否需要toast
	public boolean isNeedToast()
	{
		return m_bundle.getBoolean(KEY_IS_NEED_TOAST);
	}
	// 设置备忘录存在
	private void setIsMemoExist(boolean isMemoExist)
	{
		// Private so the flag is set only through genPMResponseCheckMemoExist.
		m_bundle.putBoolean(KEY_IS_MEMO_EXIST,isMemoExist);
	}	
	// 是否备忘录存在
	public boolean isMemoExist()
	{
		return m_bundle.getBoolean(KEY_IS_MEMO_EXIST);
	}	
	/**
	 * 向pm中打包memo
	 * @param index
	 * @param memo
	 */
	public void setMemoInfoToPM(int index, Memorandum memo){
		// Packs fewer fields than addMemoIntoPM (no content, snapshots, spans, create time or
		// image data). It also sets the message-wide result to true, which addMemoIntoPM does not.
		setResult(true);
		setMemoID(index, memo.getMemoId());
		setPrio(index, memo.getPrio());
		setRemindMe(index, memo.isRemindMe());
		setRemindTime(index, memo.getRemindTime());
		setTitle(index, memo.getTitle());
		setToppingTime(index, memo.getToppingTime());
		setMemoLabel(index,memo.getLabelList());
		setUpdateTime(index, memo.getUpdateTime());
	}
	/**
	 * 向pm中打包memo标签
	 * @param index
	 * @param labels
	 */
	public void setMemoLabel(int index, @Nullable HashList<Integer, LabelItem> labels)
	{
		// A null list writes nothing, not even a size, so getLabelSize returns 0, and label keys
		// left at this index by an earlier call stay in the bundle.
		if(labels != null){

			this.setLabelSize(index, labels.size());
			for(int i = 0; i < labels.size();i++) {
				LabelItem label = labels.getAt(i);
				this.setLabelId(index, i,label.getLabelId());
				this.setLabelContent(index, i, label.getLabelName());
				this.setLabelStatus(index, i, label.getLabelColor());
			}
		}
	}
	
}
