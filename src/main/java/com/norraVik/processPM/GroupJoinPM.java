/*
 * Wraps a message of type 15 whose data sits in the inherited m_bundle as flat key/value pairs.
 * The factories set the sub-command and, for create, a friend hash key. Setters and matching
 * getters then write and read the same key strings, so sender and receiver must agree on them.
 * sendMemberList is the only path that writes a member list: a count plus numbered entries, posted
 * through the service. fromBundle rebuilds an instance on the receiving side.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.FriendEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupJoinPM extends TypedPM {

	/**
	 * Both factories pass type 15 to the superclass; create also stores the hash key under KEY_HK,
	 * where getHashKey reads it back.
	 */
	public static GroupJoinPM create(int sub, String friendHashkey) {
		GroupJoinPM pm = new GroupJoinPM(15);
		pm.setSubCMD(sub);
		pm.setHashKey(friendHashkey);
		return pm;
	}

	public static GroupJoinPM createSub(int sub) {
		GroupJoinPM pm = new GroupJoinPM(15);
		pm.setSubCMD(sub);
		return pm;
	}
	
	/**
	 * Getters on the rebuilt message return 0, false or null for keys the bundle never received.
	 */
	public static GroupJoinPM fromBundle(Bundle bundle){
		return new GroupJoinPM(bundle);
	}

	/**
	 * Stores the count first, then one entry per friend under numbered keys 0..size-1, so readers
	 * loop from 0 to getMemberNum(). For two friends the hash keys are m_member0 and m_member1. An
	 * empty list still posts a message, with a count of 0.
	 */
	public static void sendMemberList(CoService service, ArrayList<FriendEntry> rs) {
		GroupJoinPM pm = GroupJoinPM.createSub(0);
		int size = rs.size();
		pm.setMemberNum(size);
		for (int i = 0; i < size; i++) {
			FriendEntry fe = rs.get(i);
			pm.setMember(i, BaseChatObject.makeHashKey(fe.getType(), fe.getId()));
			pm.setMemberName(i, fe.getDraftText());
			pm.setMemberIdentity(i, fe.getSortLevel());
			pm.setMemberVerify(i,fe.getVerifyState());
			// These two keys carry no index, so each pass overwrites them and the posted message
			// holds the last friend's values.
			pm.setServiceAccount(fe.isServiceAccount());
			pm.setServiceAccountFlag(fe.getSourceType());
		}
		service.postProcessMessage(pm);
	}

	private GroupJoinPM(int type) {
		super(type);
	}

	private GroupJoinPM(Bundle bundle) {
		super(bundle);
	}

	// --------------------------------------------
	private static final String KEY_HK = "m_hk";

	public void setSearchString(String name) {
		m_bundle.putString("m_search_string", name);
	}

	public String getSearchString() {
		return m_bundle.getString("m_search_string");
	}

	public void setHashKey(String hk) {
		m_bundle.putString(KEY_HK, hk);
	}
	/**
	 * The index is appended straight to the prefix, so setUid(2, x) writes key m_uid2.
	 */
	public void setUid(int index,int uid) {
		m_bundle.putInt("m_uid"+index, uid);
	}
	public String getHashKey() {
		return m_bundle.getString(KEY_HK);
	}

	private static final String KEY_NAME = "m_name";

	public void setName(String name) {
		m_bundle.putString(KEY_NAME, name);
	}

	public String getName() {
		return m_bundle.getString(KEY_NAME);
	}

	private static final String KEY_MEMBER = "m_member";

	/**
	 * Private: only sendMemberList writes counts and member entries, which keeps the count and the
	 * numbered keys consistent.
	 */
	private void setMemberNum(int num) {
		m_bundle.putInt("m_member_num", num);
	}

	/**
	 * Returns 0 when no list was written, as for messages built by create or createSub.
	 */
	public int getMemberNum() {
		return m_bundle.getInt("m_member_num");
	}

	private void setMember(int index, String hashKey) {
		m_bundle.putString(KEY_MEMBER + index, hashKey);
	}

	public String getMember(int index) {
		return m_bundle.getString(KEY_MEMBER + index);
	}
	private void setMemberName(int index,String memberName)
	{
		m_bundle.putString("m_member_name"+index, memberName);
	}
	public String getMemberName(int index)
	{
		return m_bundle.getString("m_member_name"+index);
	}
	private void setMemberIdentity(int index, int identity)
	{
		m_bundle.putInt("member_identity" + index, identity);
	}

	public int getMemberIdentity(int index) {
		return m_bundle.getInt("member_identity" + index);
	}
	private void setMemberVerify(int index,int identity)
	{
		m_bundle.putInt("member_verify" + index, identity);
	}
	public int getMemberVerify(int index)
	{
		return m_bundle.getInt("member_verify" + index);
	}
	private static final String KEY_VMOD = "m_vmod";

	public void setVerifyMode(int vmod) {
		m_bundle.putInt(KEY_VMOD, vmod);
	}

	public int getVerifyMode() {
		return m_bundle.getInt(KEY_VMOD);
	}

	private static final String KEY_QUESTION = "m_question";

	public void setQuestion(String question) {
		m_bundle.putString(KEY_QUESTION, question);
	}

	public String getQuestion() {
		return m_bundle.getString(KEY_QUESTION);
	}

	private static final String KEY_ANSWER = "m_answer";

	public void setAnswer(String answer) {
		m_bundle.putString(KEY_ANSWER, answer);
	}

	public String getAnswer() {
		return m_bundle.getString(KEY_ANSWER);
	}
	private static final String KEY_IS_NEED_CHECK_OUT = "m_is_need_check_out";
	
	public void setNeedCheckOut(boolean is){
		m_bundle.putBoolean(KEY_IS_NEED_CHECK_OUT, is);
	}
	
	public boolean isNeedCheckOut(){
		return m_bundle.getBoolean(KEY_IS_NEED_CHECK_OUT);
	}
	
	private static final String KEY_ADD_SP_HASHKEY = "m_add_sp_hashkey";
	public void setAddSpHashKey(String spHashKey){
		m_bundle.putString(KEY_ADD_SP_HASHKEY, spHashKey);
	}
	
	public String getAddSpHashKey(){
		return m_bundle.getString(KEY_ADD_SP_HASHKEY);
	}
	
	/**
	 * Stores the count under fid_count and each id under list_fid_0, list_fid_1 and so on. A null
	 * or empty list stores only a count of 0.
	 */
	public void setFidList(List<Integer> list){
		final String STR_FID = "list_fid_";
		int size = 0;
		if(list == null){
			size = 0;
		}else{
			size = list.size();
		}
		m_bundle.putInt("fid_count",size);
		if(size != 0){
			for(int i=0;i<list.size();i++){
				m_bundle.putInt(STR_FID + i,list.get(i));
			}
		}
	}
	private static final String KEY_CHANGE_STATE_COUNT = "m_change_friend_state_count";
	public void setChangeFriendStateCount(int num){
		m_bundle.putInt(KEY_CHANGE_STATE_COUNT, num);
	}

	
	/**
	 * Reads back fid_count entries in order; with no stored count getInt yields 0, so the result
	 * is an empty list, never null.
	 */
	public List<Integer> getFidList(){
		final String STR_FID = "list_fid_";
		List<Integer> list = new LinkedList<Integer>();
		int size = m_bundle.getInt("fid_count");
		for(int i=0;i<size;i++)
		{
			list.add(m_bundle.getInt(STR_FID + i));
		}
		return list;
	}
	// 设置添加修改失败的好友数量
	public void setFailCount(int count){
		m_bundle.putInt("fail_count", count);
	}
	
	public void setFailCode(int code){
		m_bundle.putInt("fail_code",code);
	}
	
	public int getFailCode(){
		return m_bundle.getInt("fail_code");
	}
	
	private void setServiceAccount(boolean isServiceAccount)
	{
		m_bundle.putBoolean("service_account", isServiceAccount);
	}
	public boolean isServiceAccount()
	{
		return m_bundle.getBoolean("service_account");
	}
	// 设置服务帐号的标志
	private void setServiceAccountFlag(int code)
	{
		m_bundle.putInt("service_account_flag",code);
	}
	
	public int getServiceAccountFlag()
	{
		return m_bundle.getInt("service_account_flag");
	}
}
