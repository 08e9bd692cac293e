/*
 * Keeps two server-fed lists of group join rows: apply type 0 fills applyList and type 1 fills
 * inviteList. requestList sends a GroupApplyPM sub-command 7 reply request. The handler installed
 * by registerListeners rebuilds the matching list from the reply, sorts it newest first, updates
 * the item flag and tells the listener. Sub-command 9 replies patch the status of one applyList
 * row. clear drops the listener, so setListener has to be called again afterwards.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.viewData.ListRowData;

public class NoGroupApplyManager extends BaseViewManager {
	/**
	 * Smallest apply time seen in type 0 replies. It starts at 0 and each row can only lower it,
	 * so requestList sends 0 until a row carries a smaller time.
	 */
	private int min_apply_time = 0;

	private HashList<Integer, ListRowData> applyList = new HashList<>();
	private HashList<Integer, ListRowData> inviteList = new HashList<>();
	private ListChangeListener listener;
	private boolean listALoaded , listBLoaded;

	/**
	 * Asks for up to 20 rows of the given type; the rows arrive later through the handler on
	 * message 23, not as a return value.
	 */
	public void requestList(BaseActivity activity, int type) {
		GroupApplyPM pmu = GroupApplyPM.ofSubCmd(7);
		pmu.setApplyType(type);
		pmu.setApplyMinTime(min_apply_time);
		pmu.setApplyNum(20);
		activity.sendMessage(pmu);
	}
	
	
	public void clear() {
		applyList.clear();
		inviteList.clear();
		listener = null;
		listALoaded = false;
		listBLoaded = false;
		reset();
	}

	public HashList<Integer, ListRowData> getApplyList(){
		if(applyList == null){
			applyList = new HashList<>();
		}
		return applyList;
	}
	public HashList<Integer,ListRowData> getInviteList(){
		if(inviteList == null){
			inviteList = new HashList<>();
		}
		return inviteList;
	}

	public void setListener(ListChangeListener listener){
		this.listener = listener;
	}

	public void registerListeners(BaseActivity activity) {
		activity.addMessageHandler(23, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				final GroupApplyPM pmu = GroupApplyPM.fromBundle(msg.getData());
				switch(pmu.getSubCMD()){
					case 7:
						int type = pmu.getApplyType();
						int num = pmu.getApplyNum();
						Logger2.debug("apply_group", "VerifyNorgroupListFG num=" + num + ",_type=" + type);
						// The list is emptied before refilling, so a reply replaces it instead of
						// extending it. An id repeated within one reply reuses the same row, and
						// the later fields overwrite the earlier ones.
						if (type == 0) {
							listALoaded = true;
							applyList.clear();
							for (int i = 0; i < num; i++) {
								int id = pmu.getApplyId(i);
								int uin = pmu.getApplyUid(i);
								ListRowData rd = applyList.get(id);
								if (rd == null) {
									rd = new ListRowData(uin);
									applyList.append(id, rd);
								}
								rd.setRank(id);
								rd.setColorIndex(uin);
								rd.setFlags(pmu.getApplyGid(i));
								rd.setLabel(pmu.getApplyGroupName(i));
								rd.setTypeByte(pmu.getApplyStatus(i));
								rd.setPriority2(pmu.getApplyManagerId(i));
								rd.setLevel(pmu.getApplyTime(i));
								rd.setTitle4(pmu.getApplyInfo(i));
								rd.setDisplayName(pmu.getApplyDigitId(i));
								rd.setSummary(pmu.getApplyNick(i));
								rd.setThumbPath(pmu.getApplyIconId(i));
								rd.setFileName(pmu.getApplyIconFile(i));
								rd.setIconIndex(pmu.getEnterpriseId(i));

								// Keeps the smaller of the two values. For example, a current 0
								// and a row time of 1500 keep 0.
								min_apply_time = (rd.getLevel() > min_apply_time) ? min_apply_time : rd.getLevel();
							}
							sortByTime(applyList);
							// The flag key is the apply type as text, here "0", and the flag is
							// true only when the list has at least one row.
							setItemFlag(String.valueOf(0), (applyList.size() > 0));
						} else if (type == 1) {
							listBLoaded = true;
							inviteList.clear();
							for (int i = 0; i < num; i++) {
								int id = pmu.getApplyId(i);
								int uin = pmu.getApplyUid(i);
								ListRowData rd = inviteList.get(id);
								if (rd == null) {
									rd = new ListRowData(uin);
									inviteList.append(id, rd);
								}
								rd.setRank(id);
								rd.setFlags(pmu.getApplyGid(i));
								rd.setLabel(pmu.getApplyGroupName(i));
								rd.setTypeByte(pmu.getApplyStatus(i));
								rd.setPriority2(pmu.getApplyManagerId(i));
								rd.setTitle4(pmu.getApplyInfo(i));
								rd.setDisplayName(pmu.getApplyDigitId(i));
								rd.setLevel(pmu.getApplyTime(i));
								rd.setFooter(pmu.getApplyHostName(i));
							}
							sortByTime(inviteList);
							setItemFlag(String.valueOf(1), (inviteList.size() > 0));
						}
						// Runs for any type value, including ones that changed neither list.
						if(listener != null){
							listener.onTypeChanged(type);
						}
						break;
					case 9:
						int id = pmu.getApplyId(0);
						byte _res = pmu.getApplyRes();
						// Only status replies for rows already in applyList take effect;
						// inviteList rows are never patched here.
						if(applyList.containsKey(id)){
							(applyList.get(id)).setTypeByte(_res);
							setItemFlag(String.valueOf(0), (applyList.size() > 0));
						}
						break;
				}
			}
		});
	}

	private void sortByTime(HashList<Integer, ListRowData> list){
		list.sortByValue(new ObjectComparator<ListRowData>() {
			@Override
			public int compare(ListRowData rd1, ListRowData rd2) {
				int t1 = rd1.getLevel(), t2 = rd2.getLevel();
				// Returns -1 when the first row has the larger time. For example, times 5 and 3
				// put the 5 row first, so the list runs newest to oldest.
				return (t1 == t2) ? 0 : (t1 > t2) ? -1 : 1;
			}
		});
	}

	public interface ListChangeListener{
		public void onTypeChanged(int type);
	}

}
