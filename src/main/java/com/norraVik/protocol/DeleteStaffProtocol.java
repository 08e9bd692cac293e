/*
 * Sends a request to remove staff ids of one type. On the reply, it deselects the removed ids in
 * the company's contact data and posts a localized result text. sendDeleteStaff fills the id list
 * and type of the shared 0x0823 instance before send, and onSend writes them. onRespond tallies
 * successes and failures and turns them into one message.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.CompanyContactData;
import com.norraVik.processPM.StaffListMessage;

import java.util.ArrayList;

/**
 * 删除员工
 */
public class DeleteStaffProtocol extends ProtocolBase {

	/**
	 * Private copy of the ids to send. If it is null or empty, onSend refuses to send.
	 */
	private ArrayList<Integer> staffIds = null;
	private int staffType = -1;
	
	public DeleteStaffProtocol(CoService coService) {
		super(0x0823, coService);
	}

	/**
	 * 发送删除员工的协议
	 * @param coService
	 * @param type 被删除的类型
	 * @param ids
	 */
	public static void sendDeleteStaff(CoService coService, int type, ArrayList<Integer> ids){
		DeleteStaffProtocol protocol = (DeleteStaffProtocol) coService.getProtocolHandler().getCCProtocol(0x0823);
		protocol.setStaffIds(ids);
		protocol.staffType = type;
		protocol.send();
	}
	
	/**
	 * Copies the list, so later changes to the caller's list do not alter the pending body. The
	 * previous copy is cleared first.
	 */
	private void setStaffIds(ArrayList<Integer> ids) {
		if(this.staffIds != null){
			this.staffIds.clear();
		}
		this.staffIds = ids == null ? null : new ArrayList<Integer>(ids);
	}
	
	@Override
	public boolean onSend(WriteBuffer buf) {
		if(this.staffIds == null){
			return false;
		}
		int length = this.staffIds.size();
		if(length < 1){
			return false;
		}
		
		// Body is a type int, a short count, then one int per id.
		buf.writeInt(this.staffType);
		buf.writeShort(length);
		for(Integer i : staffIds){
			buf.writeInt(i.intValue());
		}
		return true;
	}

	@Override
	public boolean onRespond(int subCmd, ReadBuffer buf) {
		// The leading short is read only to advance past it.
		buf.readShort();
		
		int companyId = buf.readInt();
		int staffCount = buf.readShort();
		CompanyContactData cData = m_service.getObjectManager().getBgW().getOrCreate(companyId);
		for(int i=0; i<staffCount; i++){
			int staffId = buf.readInt();
			cData.removeSelectedMember(staffId);
		}
		
		// failCount counts all failures. The failGroupCount ids that follow are also deselected
		// and are counted as successes below.
		int failCount = buf.readShort();
		int failGroupCount = buf.readShort();
		for(int i=0; i<failGroupCount; i++){
			int groupId = buf.readInt();
			cData.removeSelectedMember(groupId);
		}
		
		Logger2.wtf("debugTest", "NsDeleteStaff(onRespond) : "+ staffCount + " , " + failCount + " , " + failGroupCount);
		
		// For example, 3 removed staff and a failCount of 2 that includes 1 group id give 4
		// successes and 1 failure.
		int delSuccessCount = staffCount + failGroupCount;
		int delFailCount = failCount - failGroupCount;
		
		if(delSuccessCount > 0){
			cData.sendSelectedIds();
		}
		
		StaffListMessage resultMsg = StaffListMessage.createWithSubCmd(18);
		resultMsg.setResultStr(buildDeleteResultText(m_service, delSuccessCount, delFailCount));
		m_service.postProcessMessage(resultMsg);
		
		return true;
	}
	
	private static String buildDeleteResultText(CoService service, int successCount, int failCount) {
		int totalCount = successCount + failCount;
		String text = "";

		// A total of one item gives a single success or fail text. Otherwise, a mix reports the
		// number of failures, and zero successes report that all failed, including when the total
		// is 0.
		if (totalCount == 1) {
			text = service.getStringResource(successCount > 0 ? R.string.delete_success
					: R.string.delete_fail);
		}else{
			if (successCount > 0) {
				if (failCount > 0) {
					text = String.format(service.getStringResource(R.string.delete_fail_n_num), failCount);
				} else {
					text = service.getStringResource(R.string.all_delete_success);
				}
			} else {
				text = service.getStringResource(R.string.all_delete_fail);
			}
		}
		
		return text;
	}
	
}
