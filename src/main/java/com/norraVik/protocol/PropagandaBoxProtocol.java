/*
 * Sends a read mark for a propaganda box and applies the server's box list and read-confirm
 * replies to the object manager's background store. sendMarkRead fetches the protocol instance
 * registered under command 0, stores the box id and checked flag on it, and sends sub-command 1,
 * whose body packBody writes from those fields. onRespond reads a leading sub-command byte: 0
 * rebuilds the box list, 1 applies a read confirmation.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.GroupInfo2;
import com.norraVik.objmgr.background.PropagandaBoxBackground;

import java.util.ArrayList;
import java.util.List;

/**
 * 宣传盒子协议：发送已读标记，接收宣传盒子信息
 */
public class PropagandaBoxProtocol extends MultiSubProtocol {
	public static void sendMarkRead(CoService cs, int boxId, boolean isChecked){
		PropagandaBoxProtocol temp = (PropagandaBoxProtocol)cs.getProtocolHandler().getCCProtocol(0);
		temp.setBoxId(boxId);
		temp.setRead(isChecked);
		temp.sendWithSub(1);
	}
	//***************************************
	// [成员对象]
	//***************************************
	private int boxId;
	private boolean read;
	
	private GroupInfo2 currentItem;
	private List<GroupInfo2> items;
	
	private void setBoxId(int boxID){
		this.boxId = boxID;
	}
	private void setRead(boolean state){
		this.read = state;
	}
	
	
	public PropagandaBoxProtocol(CoService service) {
		super(0, service);
	}
	
	@Override
	public boolean packBody(int subCmd, WriteBuffer dataBuf) {
		Logger2.info("propagandaBox", "NsPropagandaBox, onSend, subCMD= " + subCmd);
		switch(subCmd){
			case 1:
				dataBuf.writeInt(boxId);
				// The flag goes out as one byte, 1 for read and 0 otherwise; sub-commands other
				// than 1 send an empty body.
				dataBuf.writeByte((byte)(read?1:0));
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer respBuf) {
		byte subCmd = respBuf.readByte();
		PropagandaBoxBackground back = m_service.getObjectManager().getBgJ();
		switch(subCmd){
			case 0:
				// A fresh list for each reply, so boxes from an earlier reply never carry over; a
				// count of 0 still passes an empty list on.
				items = new ArrayList<GroupInfo2>();
				int count = respBuf.readShort();
				Logger2.info("propagandaBox", "NsPropagandaBox, onRespond.PROPAGANDA_BOX_INFO, len= " + count);
				for(int i =0; i < count; i++){
					int id = respBuf.readInt();
					String title = respBuf.readUtf8String();
					String note = respBuf.readUtf8String();
					int level = respBuf.readShort();
					boolean enabled = (respBuf.readByte() == 1)?true:false;
					
					// currentItem is only scratch for one entry and is cleared after each add.
					currentItem = back.getPropagandaBox(id);
					currentItem.setTitle(title);
					currentItem.setNote(note);
					currentItem.setLevel(level);
					currentItem.setEnabled(enabled);
					items.add(currentItem);
					
					currentItem = null;
				}
				back.collectPropagandaIds(items);
				back.sendPropagandaBoxes(items);
			break;
			case 1:
				int id = respBuf.readInt();
				boolean status = respBuf.readByte() == 1?true:false;
				byte code = respBuf.readByte();
				Logger2.info("propagandaBox", "NsPropagandaBox, onRespond.PRAPAGANDA_BOX_ALREADY_READ, success= " + code);
				// Only code 0 applies the status; any other code is just logged.
				if (code == 0) {
					back.markPropagandaRead(id, status);
				}
			break;
		}
	}

}
