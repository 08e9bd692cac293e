/*
 * Maintains a verification list over two protocols chosen by listType: 0 for staff join requests
 * via StaffListMessage, 1 for apply requests via ShieldSettingRequest. requestList pages using
 * fields of the last entry in memberMap. The handlers installed by registerListeners append reply
 * rows as ReplyData, sort memberMap newest first by retry count and raise "notify_member_list"
 * through checkItem. Type 1 rows are stored in both memberMap and applyMap under different keys,
 * so updates found through applyMap show in memberMap's rows. sendVerifyOption sends an accept or
 * reject for one row, and its reply rewrites that row's mode.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.verifyMember.VerifyMemberActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.viewData.ReplyData;

public class VerifyMemberManager extends BaseViewManager{

	/**
	 * Starts at -1, which matches no branch of sendVerifyOption or the status handlers. Nothing is
	 * sent or patched until setListType gives 0 or 1, and clear leaves it unchanged.
	 */
	private byte listType = -1;
	/**
	 * Rows shown by the list, keyed by apply id for type 0 and by message id for type 1.
	 */
	private HashList<Integer, ReplyData> memberMap = new HashList<>();
	/**
	 * Filled only by type 1 replies, keyed by user id and holding the same ReplyData objects as
	 * memberMap.
	 */
	private HashList<Integer, ReplyData> applyMap = new HashList<>();

	/**
	 * Set to false when a list reply is applied and by clear; callers raise it through
	 * setRefreshing.
	 */
	private boolean refreshing=false;

	public void requestList(BaseActivity activity, int Type, boolean isLoadMore){
		int size;
		int applyTime;
		int companyId;
		// page from the last loaded entry
		if (memberMap != null && memberMap.last() != null) {
			// ReplyData fields serve as storage here, as the reply handlers set them: page size
			// holds the apply or message id, retry count the apply time, and duration the company
			// id. With an empty map all three cursors are 0.
			size = memberMap.last().getPageSize();
			applyTime = memberMap.last().getRetryCount();
			companyId = memberMap.last().getDuration();
		} else {
			companyId = 0;
			applyTime = 0;
			size = 0;
		}

		Logger2.wtf("realTimeVoice ", "测试 VerifyMemberListFG(onBackGroundMsg) : applyTime=" + applyTime + ",id=" + size + ",type=" + Type);
		// Load-more asks for 10 rows and a fresh load for 20. Type 1 passes only the apply time as
		// a cursor, and any other type sends nothing.
		switch(Type){
			case 0:
				StaffListMessage pmu = StaffListMessage.createWithSubCmd(8);
				pmu.setStatusType(2);
				pmu.setStaffSize(isLoadMore ? 10 : 20);
				pmu.setApplyId(size, 0);
				pmu.setApplyTime(applyTime, 0);
				pmu.setCompanyId(companyId, 0);
				activity.sendMessage(pmu);
				break;
			case 1:
				ShieldSettingRequest spu = ShieldSettingRequest.ofSubCmd(3);
				spu.setIntKey3(0);
				spu.setIntKey6(0, applyTime);
				spu.setIntKey2(isLoadMore ? 10 : 20);
				activity.sendMessage(spu);
				break;
		}


	}

	/**
	 * The protocol is picked from listType, not from the row, so the row must belong to the list
	 * that is currently active. A null row sends nothing.
	 */
	public void sendVerifyOption(BaseActivity activity, ReplyData _data, byte _type){
		Logger2.wtf("realTimeVoice ", "测试 VerifyMemberListFG(notifyBGVerifyOpt) : mType=" + _type);
		if(_data == null){
			return;
		}
		switch(listType){
			case 0:
				StaffListMessage pmu = StaffListMessage.createWithSubCmd(9);
				pmu.setApplyId(_data.getPageSize(), 0);
				pmu.setCompanyId(_data.getDuration(), 0);
				pmu.setStaffStatus(_type, 0);
				activity.sendMessage(pmu);
				break;
			case 1:
				ShieldSettingRequest spu = ShieldSettingRequest.ofSubCmd(2);
				spu.setIntKey1(0, _data.getPageSize());
				spu.setFid(0, _data.getReplyType());
				spu.setByteKey8(0, _type);
				activity.sendMessage(spu);
				break;
		}
	}

	public void clear(){
		memberMap.clear();
		applyMap.clear();
		refreshing = false;
		super.reset();
	}

	public HashList<Integer,ReplyData> getMemberMap(){
		return memberMap;
	}

	public void registerListeners(final BaseActivity activity){

		activity.addMessageHandler(31, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				final StaffListMessage spu = StaffListMessage.fromBundle(_msg.getData());
				switch(spu.getSubCMD()){
					case 1:
						if(activity instanceof VerifyMemberActivity){
							(activity).showToast(activity.getString(R.string.net_error_please_check));
						}
						break;
					case 8:
						int _type= spu.getFilterType();
						int num = spu.getStaffSize();
						Logger2.wtf("realTimeVoice ", "测试 VerifyMemberListFG(onBackGroundMsg) SUB_GET_INVITE_STATUS: _type=" + _type + ",num=" + num);
						// Only filter type 2 replies, the kind requestList asks for, are applied.
						// The list is not cleared first, so load-more pages add to what is already
						// loaded.
						if(_type == 2){
							for(int i=0;i<num;i++){
								int   _applyid           = spu.getApplyId(i);// applyid
								String _staffName        = spu.getStaffName(i);
								int  _staff_status       = spu.getStaffStatus(i);
								int  _apply_time         = spu.getApplyTime(i);
								String _digitaid         = spu.getDigitId(i);
								int 	_companyid       = spu.getCompanyId(i);
								String _companyName      = spu.getCompanyName(i);
								String _applyinfo        = spu.getApplyInfo(i);//验证消息
								String _staffIconId      = spu.getStaffIconId(i);
								String _staffIconFile    = spu.getStaffIconFile(i);
								String _staffphone       = spu.getStaffPhone(i);

								ReplyData data = new ReplyData(_applyid);
								data.setPageSize(_applyid);
								data.setDigitId(_digitaid);
								data.setDisplayName(_staffName);
								data.setMode(_staff_status);//不用新建一个int来保存status，直接用mode
								data.setPhone(_staffphone);
								data.setThumbPath(_staffIconId);
								data.setDescription(_staffIconFile);//存储的时verifyIconFile
								data.setRetryCount(_apply_time);
								data.setDuration(_companyid);
								data.setExtra(_companyName);
								data.setReplyText(_applyinfo);
								memberMap.append(_applyid, data);
							}
							sortMembers();

							refreshing = false;
							// True for any non-negative count, so the list is refreshed even for
							// an empty page; the type 1 handler needs at least one row.
							if(num >= 0){
								checkItem("notify_member_list");
							}
						}
						break;
					case 9:
						if(listType == 0){
							if(spu.isStatusResult()){
								int applyId = spu.getApplyId(0);
								int staffStatus =spu.getStaffStatus(0);
								if(memberMap.containsKey(applyId)){
									// Maps the reply status into the row mode: 0 stays 0, 2
									// becomes 1 and any other value becomes 3. The toast reads the
									// mapped value, so only status 0 shows the admit text, and it
									// shows even when the row is not in memberMap.
									switch (staffStatus) {
										case 0:
											staffStatus = 0;
											break;
										case 2:
											staffStatus = 1;
											break;
										default:
											staffStatus = 3;
											break;
									}
									(memberMap.get(applyId)).setMode(staffStatus);
									checkItem("notify_member_list");
								}
								activity.showToastRes(staffStatus == 0 ? R.string.staff_admit : R.string.staff_reject);
							}else{
								activity.showToastRes(R.string.add_staff_failed);
							}
						}
						break;
				}
			}
		});



		activity.addMessageHandler(26, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				final ShieldSettingRequest spu = ShieldSettingRequest.fromBundle(_msg.getData());
				switch(spu.getSubCMD()){
					case 3:
						int num = spu.getIntKey2();
						Logger2.wtf("realTimeVoice ", "测试 VerifyMemberListFG(onBackGroundMsg) : SUB_GET_APPLY_LIST num=" + num);
						// For example, message 40 from user 7 becomes one object, reachable as
						// memberMap key 40 and as applyMap key 7.
						for(int j=0;j<num;j++){
							int pmid = spu.getIntKey1(j); // pmessageId
							int fid       =spu.getFid(j);
							int _uid        = spu.getIntKey15(j);
							ReplyData data = new ReplyData(fid);
							data.setReplyType(fid);
							data.setPageSize(pmid);
							data.setDisplayName(spu.getStringKey4(j));
							data.setDigitId(spu.getStringKey10(j));
							data.setThumbPath(spu.getHeadImagePath(j));
							data.setAuthor(spu.getStringKey11(j));
							data.setReplyText(spu.getStringKey7(j));
							data.setRetryCount(spu.getIntKey6(j));
							data.setMode(spu.getByteKey8(j));

							data.setCount(_uid);
							data.setMaxCount(spu.getIntKey16(j));
							applyMap.append(_uid, data);
							memberMap.append(pmid, data);
						}
						sortMembers();

						refreshing = false;

						if (num > 0) {
							checkItem("notify_member_list");
						}

						break;
					case 4:
						int uid = spu.getFid(0);
						byte result = spu.getResultByte();
						if(applyMap.containsKey(uid)){
							if(listType == 1){
								ReplyData item_refresh = applyMap.get(uid);
								int mode = 0;
								// Result 0 gives mode 1, result 2 gives mode 5, and any other
								// result leaves mode at 0.
								switch (result) {
									case 0:
										mode = 1;
										break;
									case 2:
										mode = 5;
										break;
									default:
										break;
								}
								item_refresh.setMode(mode);
								checkItem("notify_member_list");

							}

						}

						break;
				}
			}
		});

		activity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				final FriendSpData data = FriendSpData.fromBundle(_msg.getData());
				switch(data.getSubCMD()){
					case 1:
						// A sub-command 1 message for a user in applyMap resets that row's mode to
						// 0, but only while the type 1 list is active.
						if (listType == 1){
							int fid = data.getFriId();
							if (applyMap.containsKey(fid)){
								applyMap.get(fid).setMode(0);
								checkItem("notify_member_list");
							}
						}
						break;
				}
			}
		});

		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message _msg) {
				final ItemListMessage data = ItemListMessage.fromBundle(_msg.getData());
				switch(data.getSubCMD()){
					case 3:
						int count = data.getCount();
						for(int i=0;i<count;i++){
							// Rows are matched by the value of getMeasureHeight against applyMap's
							// user id keys, and the list is notified even when none match.
							int uid = data.getMeasureHeight(i);
							if(applyMap.containsKey(uid)){
								ReplyData rd = applyMap.get(uid);
								rd.setThumbPath(data.getThumbnail(i));
								rd.setAuthor(data.getAuthor(i));
								rd.setDescription(data.getDescription(i));
								rd.setPaused(true);
							}
						}
						checkItem("notify_member_list");
						break;
				}
			}
		});
	}

	private void sortMembers(){
		memberMap.sortByValue(new ObjectComparator<ReplyData>() {
			@Override
			public int compare(ReplyData _data1, ReplyData _data2) {
				// Orders by retry count, which holds the apply time, larger first; for example,
				// times 200 and 100 put the 200 row ahead.
				int t1 = _data1.getRetryCount(), t2 = _data2.getRetryCount();
				return (t1 == t2) ? 0 : (t1 > t2) ? -1 : 1;
			}
		});
	}

	public boolean isRefreshing(){
		return refreshing;
	}

	public void setRefreshing(boolean _refreshing){
		this.refreshing = _refreshing;
	}

	public void setListType(byte _type){
		listType= _type;
	}

	public byte getListType(){
		return listType;
	}
}
