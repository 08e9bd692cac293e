/*
 * Packs CRM filter settings, search text, flags and indexed data items into the inherited bundle
 * so they travel as one typed message with pm code 47. create fixes the sub-command, fromBundle
 * rebuilds a received message, and each setter/getter pair shares one numbered key, so a value
 * reads back only through the pair that wrote it. Filters and data objects are stored as
 * Serializable and cast back on read, while ints, booleans and strings use Bundle's typed
 * accessors with their defaults. sendToActivity shows the expected order: create the message, fill
 * its fields, then hand it to an activity.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.filter.BusinessDetailListFilter;
import com.norraVik.filter.BusinessListFilter;
import com.norraVik.filter.CustomBusinessFilter;
import com.norraVik.filter.CustomDynamicFilter;
import com.norraVik.filter.CustomListFilter;
import com.norraVik.filter.CustomSearchFilter;
import com.norraVik.filter.DynamicListFilter;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.objects.crm.CRMCustomDynamicData;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.CRMDynamicData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMVisitRecordData;

public class CRMFilterMessage extends TypedPM {

	/**
	 * Each key is a number followed by this separator, such as "8/" for KEY_ARRAY_8. Indexed keys
	 * append the index after the separator, so index 10 gives "8/10", which can never equal a
	 * plain key such as "10/".
	 */
	private static final String INITIAL_KEY = "/";
	private static final String KEY_VALUE_1 = 1 + INITIAL_KEY;
	private static final String KEY_LIST_FILTER_2 = 2 + INITIAL_KEY;
	private static final String KEY_VIEW_DATA_3 = 3 + INITIAL_KEY;
	private static final String KEY_TEXT_4 = 4 + INITIAL_KEY;
	private static final String KEY_FLAG_5 = 5 + INITIAL_KEY;
	private static final String KEY_FLAG_6 = 6 + INITIAL_KEY;
	private static final String KEY_TEXT_7 = 7 + INITIAL_KEY;
	private static final String KEY_ARRAY_8 = 8 + INITIAL_KEY;
	private static final String KEY_ARRAY_9 = 9 + INITIAL_KEY;
	private static final String KEY_FILTER_10 = 10 + INITIAL_KEY;
	private static final String KEY_DATA_11 = 11 + INITIAL_KEY;
	private static final String KEY_TYPE_12 = 12 + INITIAL_KEY;
	private static final String KEY_DATA_13 = 13 + INITIAL_KEY;
	private static final String KEY_FLAG_14 = 14 + INITIAL_KEY;
	private static final String KEY_FLAG_28 = 28 + INITIAL_KEY;
	private static final String KEY_DETAIL_FILTER_15 = 15 + INITIAL_KEY;
	private static final String KEY_FLAG_16 = 16 + INITIAL_KEY;
	private static final String KEY_CUSTOM_DYNAMIC_FILTER_17 = 17 + INITIAL_KEY;
	private static final String KEY_DYNAMIC_DATA_18 = 18 + INITIAL_KEY;
	private static final String KEY_CUSTOM_BUSINESS_FILTER_19 = 19 + INITIAL_KEY;
	private static final String KEY_FILTER_DETAIL_20 = 20 + INITIAL_KEY;
	private static final String KEY_STATISTICS_FILTER_21 = 21 + INITIAL_KEY;
	private static final String KEY_FLAG_22 = 22 + INITIAL_KEY;
	private static final String KEY_VISIT_RECORD_25 = 25 + INITIAL_KEY;
	private static final String KEY_TEXT_26 = 26 + INITIAL_KEY;
	private static final String KEY_FLAG_27 = 27 + INITIAL_KEY;

	private CRMFilterMessage(int pmCode) {
		super(pmCode);
	}

	private CRMFilterMessage(Bundle bundle) {
		super(bundle);
	}

	/**
	 * Every message built here carries pm code 47. Only the sub-command is set, and it is what
	 * tells the messages apart.
	 */
	public static CRMFilterMessage create(int subCmd) {
		CRMFilterMessage pm = new CRMFilterMessage(47);
		pm.setSubCMD(subCmd);
		return pm;
	}

	public static CRMFilterMessage fromBundle(Bundle bundle) {
		return new CRMFilterMessage(bundle);
	}

	/**
	 * Builds a sub-command 32 message holding the type in slot 0 of int array 8, the id in value 1
	 * and the single-choice flag in flag 14, then passes it to the activity. The receiver must
	 * read the same slots, e.g. getIntAt8(0) for the type.
	 */
	public static void sendToActivity(BaseActivity activity, int id, int type, boolean isSingleChoice) {
		CRMFilterMessage pmMessage = CRMFilterMessage.create(32);
		pmMessage.setIntAt8(0, type);
		pmMessage.setValue1(id);
		pmMessage.setFlag14(isSingleChoice);
		activity.sendMessage(pmMessage);
	}

	public void setValue1(int value){
		m_bundle.putInt(KEY_VALUE_1, value);
	}

	public int getValue1(){
		return m_bundle.getInt(KEY_VALUE_1);
	}

	public void setListFilter(CustomListFilter filter){
		m_bundle.putSerializable(KEY_LIST_FILTER_2, filter);
	}

	/**
	 * This casts whatever is stored under key 2. If setSearchFilter wrote that key last, the cast
	 * succeeds only when the stored object is also a CustomListFilter; otherwise it throws
	 * ClassCastException. Returns null when the key is unset.
	 */
	public CustomListFilter getListFilter(){
		return (CustomListFilter) m_bundle.getSerializable(KEY_LIST_FILTER_2);
	}

	// shares the key of the list filter
	public void setSearchFilter(CustomSearchFilter filter){
		m_bundle.putSerializable(KEY_LIST_FILTER_2, filter);
	}

	public CustomSearchFilter getSearchFilter(){
		return (CustomSearchFilter) m_bundle.getSerializable(KEY_LIST_FILTER_2);
	}

	public void setViewData(CRMCustomViewData viewData){
		m_bundle.putSerializable(KEY_VIEW_DATA_3, viewData);
	}

	public CRMCustomViewData getViewData(){
		return (CRMCustomViewData) m_bundle.getSerializable(KEY_VIEW_DATA_3);
	}

	public void setResultHint(String value){
		m_bundle.putString(KEY_TEXT_4,value);
	}

	public String getResultHint(){
		// Returns "" both when the key is unset and when null was stored, because Bundle's
		// default-taking getString covers both cases.
		return m_bundle.getString(KEY_TEXT_4,"");
	}

	public void setSuccess(boolean value){
		m_bundle.putBoolean(KEY_FLAG_5,value);
	}

	/**
	 * Returns false when the key is unset, so a message on which setSuccess was never called reads
	 * as a failure.
	 */
	public boolean isSuccess(){
		return m_bundle.getBoolean(KEY_FLAG_5);
	}

	public void setFlag22(boolean value){
		m_bundle.putBoolean(KEY_FLAG_22,value);
	}

	public boolean isFlag22(){
		return m_bundle.getBoolean(KEY_FLAG_22);
	}

	public void setFlag16(boolean value){
		m_bundle.putBoolean(KEY_FLAG_16,value);
	}

	public boolean isFlag16(){
		return m_bundle.getBoolean(KEY_FLAG_16,false);
	}

	public void setSearchStr(String value){
		m_bundle.putString(KEY_TEXT_7,value);
	}

	public String getSearchStr(){
		return m_bundle.getString(KEY_TEXT_7,"");
	}

	public void setFlag6(boolean value){
		m_bundle.putBoolean(KEY_FLAG_6,value);
	}

	public boolean isFlag6(){
		return m_bundle.getBoolean(KEY_FLAG_6,false);
	}

	/**
	 * Each index gets its own key; index 2, for example, writes "8/2". No length is stored, so a
	 * reader must know which indices were written, and any unwritten index reads as 0.
	 */
	public void setIntAt8(int index, int value){
		m_bundle.putInt(KEY_ARRAY_8 + index, value);
	}

	public int getIntAt8(int index){
		return m_bundle.getInt(KEY_ARRAY_8 + index);
	}

	public void setIntAt9(int index, int value){
		m_bundle.putInt(KEY_ARRAY_9 + index, value);
	}

	public int getIntAt9(int index){
		return m_bundle.getInt(KEY_ARRAY_9 + index,0);
	}

	public void setDynamicFilter(DynamicListFilter filter){
		m_bundle.putSerializable(KEY_FILTER_10, filter);
	}

	public DynamicListFilter getDynamicFilter(){
		return (DynamicListFilter) m_bundle.getSerializable(KEY_FILTER_10);
	}

	/**
	 * Items are keyed "11/" plus the index, and getDynamicData at an index that was never written
	 * returns null.
	 */
	public void setDynamicData(int index,CRMDynamicData data){
		m_bundle.putSerializable(KEY_DATA_11+index, data);
	}

	public CRMDynamicData getDynamicData(int index){
		return (CRMDynamicData) m_bundle.getSerializable(KEY_DATA_11+index);
	}

	/**
	 * Kept apart from the indexed setters, none of which touch it. It changes only when this
	 * setter is called and reads 0 if unset.
	 */
	public void setItemCount(int value){
		m_bundle.putInt(KEY_TYPE_12, value);
	}

	public int getItemCount(){
		return m_bundle.getInt(KEY_TYPE_12);
	}

	/**
	 * Returns null for any index that setBusinessItem never wrote.
	 */
	public CRMBusinessItemData getBusinessItem(int index){
		return (CRMBusinessItemData) m_bundle.getSerializable(KEY_DATA_13 + index);
	}

	public void setBusinessItem(int index, CRMBusinessItemData businessItemData){
		m_bundle.putSerializable(KEY_DATA_13 + index, businessItemData);
	}

	public void setFlag14(boolean value){
		m_bundle.putBoolean(KEY_FLAG_14,value);
	}

	public boolean isFlag14(){
		return m_bundle.getBoolean(KEY_FLAG_14,false);
	}

	public void setFlag28(boolean value){
		m_bundle.putBoolean(KEY_FLAG_28,value);
	}

	public boolean isFlag28(){
		return m_bundle.getBoolean(KEY_FLAG_28,false);
	}

	// filter
	public void setBusinessFilter(BusinessListFilter businessFilter){
		m_bundle.putSerializable(KEY_DETAIL_FILTER_15, businessFilter);
	}

	public BusinessListFilter getBusinessFilter(){
		return (BusinessListFilter) m_bundle.getSerializable(KEY_DETAIL_FILTER_15);
	}

	public void setCustomDynamicFilter(CustomDynamicFilter customDynamicFilter){
		m_bundle.putSerializable(KEY_CUSTOM_DYNAMIC_FILTER_17, customDynamicFilter);
	}

	public CustomDynamicFilter getCustomDynamicFilter(){
		return (CustomDynamicFilter) m_bundle.getSerializable(KEY_CUSTOM_DYNAMIC_FILTER_17);
	}

	public void setCustomBusinessFilter(CustomBusinessFilter customBusinessFilter){
		m_bundle.putSerializable(KEY_CUSTOM_BUSINESS_FILTER_19, customBusinessFilter);
	}

	public CustomBusinessFilter getCustomBusinessFilter(){
		return (CustomBusinessFilter) m_bundle.getSerializable(KEY_CUSTOM_BUSINESS_FILTER_19);
	}

	/**
	 * Uses the "18/" prefix, separate from setDynamicData's "11/", so plain and custom dynamic
	 * items at the same index do not overwrite each other.
	 */
	public void setCustomDynamicData(int index,CRMCustomDynamicData data){
		m_bundle.putSerializable(KEY_DYNAMIC_DATA_18+index, data);
	}

	public CRMCustomDynamicData getCustomDynamicData(int index){
		return (CRMCustomDynamicData) m_bundle.getSerializable(KEY_DYNAMIC_DATA_18+index);
	}

	public void setBusinessDetailFilter(BusinessDetailListFilter businessFilter){
		m_bundle.putSerializable(KEY_FILTER_DETAIL_20, businessFilter);
	}

	public BusinessDetailListFilter getBusinessDetailFilter(){
		return (BusinessDetailListFilter) m_bundle.getSerializable(KEY_FILTER_DETAIL_20);
	}
	public void setStatisticFilter(StatisticFilter statisticFilter){
		m_bundle.putSerializable(KEY_STATISTICS_FILTER_21, statisticFilter);
	}

	public StatisticFilter getStatisticFilter(){
		return (StatisticFilter) m_bundle.getSerializable(KEY_STATISTICS_FILTER_21);
	}

	/**
	 * Keyed "25/" plus the index. Like the other indexed setters, it leaves the item count
	 * untouched.
	 */
	public void setVisitRecord(int index, CRMVisitRecordData data) {
		m_bundle.putSerializable(KEY_VISIT_RECORD_25+index, data);
	}

	public CRMVisitRecordData getVisitRecord(int index) {
		return (CRMVisitRecordData) m_bundle.getSerializable(KEY_VISIT_RECORD_25+index);
	}

	public void setText26(String value){
		m_bundle.putString(KEY_TEXT_26,value);
	}

	/**
	 * Returns null when unset, unlike getResultHint and getSearchStr, which return "".
	 */
	public String getText26(){
		return m_bundle.getString(KEY_TEXT_26);
	}

	public void setFlag27(boolean value){
		m_bundle.putBoolean(KEY_FLAG_27,value);
	}

	public boolean isFlag27(){
		return m_bundle.getBoolean(KEY_FLAG_27);
	}
}
