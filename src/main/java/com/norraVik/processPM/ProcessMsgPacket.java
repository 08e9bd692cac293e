/*
 * Builds and reads the packets that carry message-processing requests and results between
 * activities and the core service, keeping every field in the inherited Bundle under string keys.
 * Static factories choose a sub-command and fill the few fields it needs, and fromBundle rebuilds
 * a received packet. Message batches are laid out by group: setGroupTarget makes a group value
 * current in curIndex and counts its calls, per-item setters such as copyFromChatMsg and
 * copyFromChatViewData write keys shaped prefix+curIndex+"/"+i, and resetTargetNum stores the
 * count under "m_tgNum". curIndex and msgCount are plain fields outside the Bundle, so a packet
 * rebuilt by fromBundle starts at -1 and must select a group with getGroupTarget(i) before
 * per-item getters can find the keys that were written. Absent keys read as the Bundle defaults 0,
 * false or null unless a getter names another default.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.ChatImage;
import com.norraVik.viewData.ChatMsgViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Many setters are private, so from outside this class those fields can be filled only through the
 * factories and the two copy methods.
 */
public class ProcessMsgPacket extends TypedPM {

	// 当前组下标，用于拼接按组存放的键
	private int curIndex = -1;
	// setGroupTarget 的调用次数
	private int msgCount = 0;

	/**
	 * Both constructors are private, so every instance comes from a factory or from fromBundle.
	 */
	private ProcessMsgPacket(int subCMD)	{	super(subCMD);						}
	/**
	 * The wrapped Bundle brings its keys but not curIndex or msgCount, which restart at -1 and 0
	 * whatever the Bundle holds.
	 */
	private ProcessMsgPacket(Bundle bundle)	{	super(bundle);						}
	
	public static ProcessMsgPacket ofSubCmd(int subCmd)	{
		// Every factory in this class reaches this same constructor value; packets then differ
		// only by the sub-command set next and by the fields written afterwards.
		ProcessMsgPacket p = new ProcessMsgPacket(7);
		p.setSubCMD(subCmd);
		return p;
	}

	/**
	 * The hashkey goes under "hashkey" through setHashkey, not under "m_hk", so a reader must use
	 * getHashkey rather than getMsgHashkey.
	 */
	public static ProcessMsgPacket ofSubCmdText(int subCmd,String hashkey)	{
		ProcessMsgPacket p = new ProcessMsgPacket(7);
		p.setSubCMD(subCmd);
		p.setHashkey(hashkey);
		return p;
	}

	/**
	 * An absent jump flag would read false in isNeedJumpLast; this factory always writes it.
	 */
	public static ProcessMsgPacket ofHashkeyJump(String hashkey, boolean isNeedJump)	{
		ProcessMsgPacket p = ofSubCmd(0);
		p.setMsgHashkey(hashkey);
		p.setNeedJumpLast(isNeedJump);
		return p;
	}
	
	public static ProcessMsgPacket ofFlag(boolean flag)	{
		ProcessMsgPacket p = ofSubCmd(1);
		p.setNeedCleanCurrentData(flag);
		return p;
	}
	
	/**
	 * This factory and ofHashkeyFingerprintReply write the same two keys, "m_hk" and
	 * "fingerprint", and differ only by sub-command 79 versus 80.
	 */
	public static ProcessMsgPacket ofHashkeyFingerprint(String hashkey, String fp)	{
		ProcessMsgPacket p = ofSubCmd(79);
		p.setMsgHashkey(hashkey);
		p.setFingerprint(fp);
		return p;
	}
	
	public static ProcessMsgPacket ofHashkeyFingerprintReply(String hashkey, String fp)	{
		ProcessMsgPacket p = ofSubCmd(80);
		p.setMsgHashkey(hashkey);
		p.setFingerprint(fp);
		return p;
	}
	
	/**
	 * The single fingerprint is wrapped in a new one-element list stored under "fps", so getFps
	 * returns a list of size 1 here, holding null if fp was null.
	 */
	public static ProcessMsgPacket ofHashkeyList(String hashkey, String fp)	{
		ProcessMsgPacket p = ofSubCmd(75);
		p.setMsgHashkey(hashkey);
		ArrayList<String> list = new ArrayList<String>();
		list.add(fp);
		p.setFps(list);
		return p;
	}
	
	public void setFeedback(String feedback)	{			m_bundle.putString("feedback", feedback);			}
	public String getFeedback()					{			return m_bundle.getString("feedback");				}
	/**
	 * Bare numeric keys such as "3", "12" and "13" share the Bundle with every other key, and "11"
	 * already holds the image list, so a new numeric field needs a number not yet used.
	 */
	public void setCode13(int code13)			{			m_bundle.putInt("13", code13);						}
	public int getCode13()						{			return m_bundle.getInt("13");						}
	public void setBatchOriString(String str)	{			m_bundle.putString("batch_ori_string", str);		}
	public String getBatchOriString()			{			return m_bundle.getString("batch_ori_string");		}

	// * 	case 3:收到接收到消息线程
	public static ProcessMsgPacket ofSubCmd3()												{	return ofSubCmd(3);									}
			
	// * 	case 2:conversation界面关闭时调用
	public static ProcessMsgPacket ofSubCmd2()												{	return ofSubCmd(2);									}	
	
	// * 	case 7:删除最近会话 String POST_VALUE_m_hk（type CMD_DEL_LATEST_MSG）
	//case 7:  删除最近会话
	public static ProcessMsgPacket ofHashkeyTag(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(7); p.setMsgHashkey(hashkey); return p;	}
	
	// * 	case 8:删除会话  String POST_VALUE_m_hk（type CMD_DEL_MSG）
	public static ProcessMsgPacket ofHashkey8(String ori_hk)														{	ProcessMsgPacket p = ofSubCmd(8); p.setMsgHashkey(ori_hk); return p;	}

	// * 	case 49:准备好了解密原文
	public static ProcessMsgPacket ofHashkeyFingerprint49(String ori_hk, String fp)				{	ProcessMsgPacket p = ofSubCmd(49); p.setMsgHashkey(ori_hk);	p.setMsgFpOfReadyDeal(fp); return p;	}

	// * 	case 50:  有文件消息删除
	public static ProcessMsgPacket ofHashkey50(String ori_hk)										{	ProcessMsgPacket p = ofSubCmd(50); p.setMsgHashkey(ori_hk); return p;	}

	// * 	case 9:重新获取所有本地聊天消息  无
	public static ProcessMsgPacket ofSubCmd9()												{	return ofSubCmd(9);									}
	
	// * 	case 10:  先取服务端 后取本地
	public static ProcessMsgPacket ofHashkey10(String ori_hk)														{	ProcessMsgPacket p = ofSubCmd(10); p.setMsgHashkey(ori_hk); return p;	}
	
	// * 	case 12:  获取指定hashkey消息
	public static ProcessMsgPacket ofHashkey12(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(12); p.setMsgHashkey(hashkey); return p;	}
	
	// * 	case 11: 拿到了相关历史消息 先取本地 后取服务端
	public static ProcessMsgPacket ofHashkey11(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(11); p.setMsgHashkey(hashkey); return p;	}

	// * 	case 13:  获取hashkey为原先最后一条的 最新消息
	public static ProcessMsgPacket ofHashkey13(String ori_hk)														{	ProcessMsgPacket p = ofSubCmd(13); p.setMsgHashkey(ori_hk); return p;	}
	
	//  * 	case 14:  更新附件信息
	public static ProcessMsgPacket ofHashkey14(String ori_hk)														{	ProcessMsgPacket p = ofSubCmd(14); p.setMsgHashkey(ori_hk); return p;	}

	// * 	case 51:  文件消息准备发送
	public static ProcessMsgPacket ofHashkey51(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(51); p.setMsgHashkey(hashkey);  return p;	}

	// * 	case 15:  更新组消息列表
	public static ProcessMsgPacket ofGroupNum(int num)										{	ProcessMsgPacket p = ofSubCmd(15); p.setTotalUnreadNum(num);	return p;	}

	// * 	case 27:  获取发送失败的消息请求
	public static ProcessMsgPacket ofSendFail(int lastMsgTime, int sendFailCount)				{	ProcessMsgPacket p = ofSubCmd(27); 
																																// The time and the count go to packet-wide keys read
																																// back by getLastSendFailMsgTime and
																																// getSendFailMsgCount.
																																p.setLastSendFailMsgTime(lastMsgTime);
																																p.setSendFailMsgCount(sendFailCount);	return p;	}
	
	// * 	case 16
	public static void sendBatchToActivity(BaseActivity activity, ArrayList<String> itemsArray, boolean is_from_at_view, boolean is_input_at,ArrayList<String> inputstr ) {	ProcessMsgPacket p = ofSubCmd(16);	

		// Builds a sub-command 16 packet and hands it straight to the activity, returning nothing;
		// note that inputstr is the last parameter here but the third in sendBatchToService.
		p.setList19(itemsArray);
		p.setList20(inputstr);
		p.setFromAtView(is_from_at_view);
		p.setInputAt(is_input_at);
		activity.sendMessage(p);}
	/**
	 * Same four fields as sendBatchToActivity, but the packet is posted to the service and the
	 * list inputstr comes before the two flags.
	 */
	public static void sendBatchToService(CoService service, ArrayList<String> itemsArray,ArrayList<String> inputstr, boolean is_from_at_view, boolean is_input_at ) {	ProcessMsgPacket p = ofSubCmd(16);	

		p.setList19(itemsArray);
		p.setList20(inputstr);
		p.setFromAtView(is_from_at_view);
		p.setInputAt(is_input_at);
		service.postProcessMessage(p);}

	// * 	case 77:  获取上一段消息的最后一条
	public static ProcessMsgPacket ofHashkey77(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(77); p.setMsgHashkey(hashkey);  return p;	}

	// * 	case 22:  获取本地消息
	public static ProcessMsgPacket ofHashkey22(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(22); p.setMsgHashkey(hashkey);  return p;	}

	// case 23
	public static ProcessMsgPacket ofHashkeyNum(String hashkey, int num)					{	ProcessMsgPacket p = ofSubCmd(23); p.setMsgHashkey(hashkey); 
																																// The num argument is stored as the first visible
																																// message time, read back by getFirstVisibleMsgTime.
																																p.setFirstVisibleMsgTime(num);
																																return p;	}
	
	// * 	case 24:  获取消息位置
	public static ProcessMsgPacket ofHashkeyFingerprintPos(String hashkey,
			String needJumpTofp, int chatType, int show_at_roam) {
		// The fingerprint, chat type and extra parameter go to packet-wide "jump_to_specific_*"
		// keys, read back by the matching getJumpToSpecific getters.
		ProcessMsgPacket p = ofSubCmd(24);
		p.setMsgHashkey(hashkey);
		p.setJumpToSpecificMsgFp(needJumpTofp);
		p.setJumpToSpecificMsgType(chatType);
		p.setJumpToSpecificExtraParam(show_at_roam);
		return p;
		}

	// * 	case 30:  清除已存在消息map
	public static ProcessMsgPacket ofHashkey30(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(30); p.setMsgHashkey(hashkey);  return p;	}
	
	// * 	case 48:  组消息解密完成
	public static ProcessMsgPacket ofHashkey48(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(48); p.setMsgHashkey(hashkey);  return p;	}
	
	// * 	case 31
	public static ProcessMsgPacket ofHashkeyFingerprint31(String hashkey, String fingerprint) {
		// Writes the same keys as ofHashkeyFingerprint49, "m_hk" and "msg_fp_of_ready_deal"; only
		// sub-command 31 tells the two apart.
		ProcessMsgPacket processMsgPacket = ofSubCmd(31);
		processMsgPacket.setMsgHashkey(hashkey);
		processMsgPacket.setMsgFpOfReadyDeal(fingerprint);
		return processMsgPacket;
	}
	
	//case 35:  通知webrtc主界面状态
	public static ProcessMsgPacket ofChatSignal(int signal)									{	ProcessMsgPacket p = ofSubCmd(35); p.setChatSignal(signal);	    return p;	}

	// * 	从Bundle还原
	public static ProcessMsgPacket fromBundle(Bundle bundle)								{	return new ProcessMsgPacket(bundle);	}
	
	// * 	case 33:  显示部分消息
	public static ProcessMsgPacket ofHashkey33(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(33); p.setMsgHashkey(hashkey); return p;	}

	// * 	case 34:  请求消息范围
	public static ProcessMsgPacket ofHashkey34(String hashkey)								{	ProcessMsgPacket p = ofSubCmd(34); p.setMsgHashkey(hashkey); return p;  }

	
	
	//TODO 现在存在混用情况 建议p类型 修改规则 exp 一个前缀
	// * 当前消息的hashkey 字段：String POST_VALUE_m_hk
	public void setMsgHashkey(String hashkey)		{			m_bundle.putString("m_hk", hashkey);				}

	// * [出]
	public void setCode3(int code3)					{			m_bundle.putInt("3", code3); 						}
	public int getCode3()							{			return m_bundle.getInt("3");						}

	// * [出]
	public void setChatSeq(int chatSeq)					{			m_bundle.putInt("4", chatSeq); 						}
	public int getChatSeq()							{			return m_bundle.getInt("4");						}
	
	// * [出]
	public void setPicIdx(int picIdx)					{			m_bundle.putInt("5", picIdx); 						}
	public int getPicIdx()							{			return m_bundle.getInt("5");						}
	
	// * [出]
	public void setCode6(byte code6)				{			m_bundle.putByte("6", code6); 						}
	public byte getCode6()							{			return m_bundle.getByte("6");						}

	// * [出] 截图用图片
	public void setImages(ArrayList<ChatImage> images){			m_bundle.putSerializable("11", images);				}
	/**
	 * The cast is unchecked; the result is null when no image list was stored.
	 */
	public ArrayList<ChatImage> getImages()			{			return (ArrayList<ChatImage>)m_bundle.getSerializable("11");}
	
	/**********公用存值取值常量**********/
	public String getMsgHashkey()					{			return m_bundle.getString("m_hk"); 					}
	
	/**
	 * Reads the count that resetTargetNum copied from msgCount; a packet never reset reports 0
	 * groups.
	 */
	public int getTargetNum()						{			return m_bundle.getInt("m_tgNum");					}
	
	// * [出]
	public void setCode21(int code21)				{			m_bundle.putInt("21/", code21); 					}
	/**
	 * The key is "21/" with a trailing slash, unlike the bare numeric keys.
	 */
	public int getCode21()							{			return m_bundle.getInt("21/");						}
	
	// * [出]
	public void setHistory(boolean isHistory)		{			m_bundle.putBoolean("m_isHis", isHistory);			}
	public boolean isHistory()						{			return m_bundle.getBoolean("m_isHis", false);		}
	
	// 拿到了相关历史消息
	public void setDhkAt(int i, String dhk)			{			m_bundle.putString("m_dhk"+i, dhk); 				}
	/**
	 * Keyed by i alone, without curIndex: i 3 reads "m_dhk3".
	 */
	public String getDhkAt(int i)					{			return m_bundle.getString("m_dhk"+i);				}	
	
	//group msg
	public void setGroupTarget(int i, int groupTgNum)	{		curIndex = groupTgNum;msgCount++; m_bundle.putInt("m_gt"+i, groupTgNum);				}
	/**
	 * Reading a group also makes its value current, mirroring setGroupTarget on the writing side.
	 * Example: setGroupTarget(0, 42) stores "m_gt0" as 42 and sets curIndex to 42; after
	 * fromBundle, getGroupTarget(0) returns 42 and isSent(1) then reads "m_isSend42/1". A missing
	 * "m_gt"+i returns 0 and selects group 0.
	 */
	public int getGroupTarget(int i)				{			return (curIndex = m_bundle.getInt("m_gt"+i));	}
	
	// * [出] setGroupTarget的次数
	public void resetTargetNum()					{			curIndex = -1; m_bundle.putInt("m_tgNum", msgCount);}
	
	// * [出] 当前组对应的消息数
	public void setGpMsgNum(int msgNum)				{			m_bundle.putInt("m_gpMsgNum"+curIndex, msgNum);				}
	/**
	 * One count per group, keyed by curIndex alone with no "/" and no item index, so it depends on
	 * which group was selected last.
	 */
	public int getGpMsgNum()						{			return m_bundle.getInt("m_gpMsgNum"+curIndex); 				}
	
	// * [出]
	private void setSent(int i, boolean isSend)		{			m_bundle.putBoolean("m_isSend"+curIndex+"/"+i, isSend);			}
	/**
	 * Per-message keys put a "/" between curIndex and i. For example, curIndex 2 and i 5 give
	 * "m_isSend2/5".
	 * Before any group is selected, curIndex is -1, so i 0 gives "m_isSend-1/0".
	 */
	public boolean isSent(int i)					{			return m_bundle.getBoolean("m_isSend"+curIndex+"/"+i);			}
	
	// * [出] 
	private void setRt(int i, boolean isCheck)		{			m_bundle.putBoolean("m_isRt"+curIndex+"/"+i, isCheck);			}
	/**
	 * Returns false when this item's flag was never written.
	 */
	public boolean isRt(int i)						{			return m_bundle.getBoolean("m_isRt"+curIndex+"/"+i, false);		}
	
	/**
	 * Public, unlike most per-item setters, and it shares the curIndex/i key shape, so it must
	 * follow selection of the right group.
	 */
	public void setFlag14(int i, boolean isMark)	{			m_bundle.putBoolean("14/"+curIndex+"/"+i, isMark);				}
	public boolean isFlag14(int i)					{			return m_bundle.getBoolean("14/"+curIndex+"/"+i, false);		}

	public void setCode15(int i, int upload)		{			m_bundle.putInt("15/"+curIndex+"/"+i, upload);					}
	/**
	 * The -1 default keeps an unset value apart from a stored 0.
	 */
	public int getCode15(int i)						{			return m_bundle.getInt("15/"+curIndex+"/"+i, -1);				}

	private void setCode16(int i, int download)		{			m_bundle.putInt("16/"+curIndex+"/"+i, download); 		}
	/**
	 * Filled from the content type in copyFromChatMsg; -1 when unset.
	 */
	public int getCode16(int i)						{			return m_bundle.getInt("16/"+curIndex+"/"+i, -1);		}

	private void setFlag17(int i, boolean isVersion)			{			m_bundle.putBoolean("17/"+curIndex+"/"+i, isVersion);			}
	public boolean isFlag17(int i)							{			return m_bundle.getBoolean("17/"+curIndex+"/"+i, false);		}

	// * [出] 大图界面 文本字段
	public void setFlag18(boolean i)			{			m_bundle.putBoolean( "18/", i);		};
	/**
	 * Packet-wide key "18/", not per item, despite the parameter name.
	 */
	public boolean isFlag18()					{			return m_bundle.getBoolean("18/", false);	}
	
	// * [出]
	public void setOriginal(int i, String original)	{			m_bundle.putString("m_ori"+curIndex+"/"+i, original);			}
	/**
	 * Null when no text was stored for this item in the current group.
	 */
	public String getOriginal(int i)				{			return m_bundle.getString("m_ori"+curIndex+"/"+i);				}
	
	//大图界面原图/缩略图路径
	public void setImagePath(int i, String ImagePath) {			Logger2.error("setImagePath ImagePath"+curIndex+i+"ImagePath:"+ImagePath);m_bundle.putString("m_path"+curIndex+"/"+i, ImagePath);}
	/**
	 * Uses curIndex like the other per-item getters, so the group must be selected before reading.
	 */
	public String getImagePath(int i)				{			return m_bundle.getString("m_path"+curIndex+"/"+i); 	}
	
	private void setSert(int i, int sert)			{			m_bundle.putInt("m_sert"+curIndex+"/"+i, sert);					}
	/**
	 * Reads 0 when unset; copyFromChatViewData does not write this field.
	 */
	public int getSert(int i)						{			return m_bundle.getInt("m_sert"+curIndex+"/"+i);				}
	
	// * [出]
	public void setMsgFingerprintAt(int i, String fp)	{		m_bundle.putString("m_fp"+curIndex+"/"+i, fp);			}
	/**
	 * Written by both copy methods, from the fingerprint of a ChatMsg or the message id of the
	 * view data.
	 */
	public String getMsgFingerprintAt(int i)		{			return m_bundle.getString("m_fp"+curIndex+"/"+i); 		}
	/**
	 * Returns null when the item was never copied from a ChatMsg.
	 */
	public String getOldFingerprint(int i)			{			return m_bundle.getString("m_old_fp"+curIndex+"/"+i); 	}
	/**
	 * Called only from copyFromChatMsg.
	 */
	private void setOldFingerprint(int i, String old_fp)		{			m_bundle.putString("m_old_fp"+curIndex+"/"+i, old_fp);	}
	
	private void setSid(int i, int sid)				{			m_bundle.putInt("m_sid"+curIndex+"/"+i, sid);					}
	public int getSid(int i)						{			return m_bundle.getInt("m_sid"+curIndex+"/"+i);					}
	
	private void setReceiveId(int i, int itemId)	{			m_bundle.putInt("m_receiveID"+curIndex+"/"+i, itemId);			}
	public int getReceiveId(int i)					{			return m_bundle.getInt("m_receiveID"+curIndex+"/"+i);			}
	
	// * [出]
	public void setServiceId(int i, int serviceId)	{			m_bundle.putInt("mServiceID"+curIndex+"/"+i, serviceId);			}
	public int getServiceId(int i)					{			return m_bundle.getInt("mServiceID"+curIndex+"/"+i);			}
	
	private void setSendState(int i, int itemSt)	{			m_bundle.putInt("m_sendst"+curIndex+"/"+i, itemSt);				}
	public int getSendState(int i)					{			return m_bundle.getInt("m_sendst"+curIndex+"/"+i);				}
	
	// * [出] 拿到了相关历史消息
	private void setSps(int i, byte[] itemSps)		{			m_bundle.putByteArray("m_sps"+curIndex+"/"+i, itemSps);			}
	/**
	 * Holds the bytes from the content's toBytes() in copyFromChatMsg; null when unset.
	 */
	public byte[] getSps(int i)						{			return m_bundle.getByteArray("m_sps"+curIndex+"/"+i);			}

	private void setMsgType(int i, int msgType)		{			m_bundle.putInt("m_msgtype"+curIndex+"/"+i, msgType);			}
	public int getMsgType(int i)					{			return m_bundle.getInt("m_msgtype"+curIndex+"/"+i);				}
	// * [出]
	private void setCode14(int i, int code14)		{			m_bundle.putInt("14i/"+i, code14);			}
	/**
	 * This key holds i alone, with no curIndex, so the same i in different groups shares one
	 * value. Its "14i/" prefix is distinct from the "14/" boolean keys of setFlag14. It returns -1
	 * when unset.
	 */
	public int getCode14(int i)					{			return m_bundle.getInt("14i/"+i,-1);			}
	
	private void setWebfileNsId(int i, int ns_id)	{			m_bundle.putInt("m_webfile_nsID"+curIndex+"/"+i, ns_id);		}
	public int getWebfileNsId(int i)				{			return m_bundle.getInt("m_webfile_nsID"+curIndex+"/"+i);		}
	
	private void setMsgResource(int i, int itemProtocol)	{			m_bundle.putInt("m_msgResource"+curIndex+"/"+i, itemProtocol);	}
	public int getMsgResource(int i)											{			return m_bundle.getInt("m_msgResource"+curIndex+"/"+i);			}

//收到消息从ChatMsg复制
	public void copyFromChatMsg(int i, ChatMsg chatMsg)	{		
		// Writes every per-item field for item i under the group now in curIndex, so
		// setGroupTarget must run first or the keys land under "-1". chatMsg, its content and its
		// parse data must be non-null; a NullPointerException partway leaves the fields before it
		// already written.
		setSid(i, chatMsg.getSendID()); //获取发送者
		setReceiveId(i,chatMsg.getRecID());//获取返回者
		setServiceId(i,chatMsg.getMsgServiceId());
		setSent(i, chatMsg.isSend());//是否发送
		setRt(i, chatMsg.isUploaded());
		
		setMsgFingerprintAt(i, chatMsg.getFingerprint());
		// A null old fingerprint is written as "", so a copied item never reads back null here.
		setOldFingerprint(i, chatMsg.getOldFingerprint() == null ? "" : chatMsg.getOldFingerprint());
		
		setSert(i, chatMsg.getServerTime());
		setSendState(i, chatMsg.getSendState());
		setOriginal(i, chatMsg.getContent().getText());//获取消息内容
		setSps(i, chatMsg.getContent().toBytes());
		setMsgRead(i, chatMsg.isRead());
		setPercent(i, chatMsg.getSendPercent());
		setMsgType(i, chatMsg.getParseMsgData().getMsgType());
		setCode14(i,chatMsg.getContent().getCallType());
		setWebfileNsId(i, chatMsg.getStoreCount());
		
		setMsgTypeWithSms(i, chatMsg.getStoreFlag());
		setSendFailType(i, chatMsg.getDisplayType());
		setMsgResource(i, chatMsg.getSendID());
		
		setFlag14(i, chatMsg.isStoreLocked());
		setCode15(i, chatMsg.getReadState());
		setCode16(i, chatMsg.getContent().getType()); // the web file's local id (WebFileParser), -1 for other messages
		setFlag17(i, chatMsg.getAudioRead());
	}
	
	//发送消息 从viewData拷贝值
	public void copyFromChatViewData(int i, ChatMsgViewData viewData) {
		// Writes only a subset of the per-item fields; the rest read as their defaults unless
		// written before, for example getCode16 -1, getSert 0, getSps null and isRt false.
		setSid(i, viewData.getFromUid());
		setReceiveId(i, viewData.getChatId());
		setServiceId(i, viewData.getSequence());
		
		setSent(i, viewData.isHidden());
		setMsgFingerprintAt(i, viewData.getMsgId());
		setOriginal(i, viewData.getRawText());
		setMsgRead(i,viewData.isRead());
		setMsgTypeWithSms(i, viewData.getDuration());
		setFlag14(i, viewData.isDone());
		setCode15(i, viewData.getReadCount());
	}
	/**
	 * Writes "m_thumpath"+curIndex+"/"+i, the same key shape as the image path.
	 */
	public void setThumbPath(int i, String thumbPath)	{ Logger2.error("setThumPath m_thumpath"+curIndex+i+"_thumpath:"+thumbPath);		m_bundle.putString("m_thumpath"+curIndex+"/"+i, thumbPath); 	}
	
	private void setPercent(int i, String percent) {m_bundle.putString("m_percent"+curIndex+"/"+i, percent);};
	public String getPercent(int i)					{			return m_bundle.getString("m_percent"+curIndex+"/"+i);			}
	
	/**
	 * The key is spelled "m_isUploadOrignal" in both the getter and the setter; an edit must keep
	 * the two identical.
	 */
	public boolean isUploadOriginal()				{			return m_bundle.getBoolean("m_isUploadOrignal");			}
	public void setUploadOriginal(boolean result)	{			m_bundle.putBoolean("m_isUploadOrignal", result);		}
	
	// 声音消息
	public void setAudioPath(String audioPath)		{			m_bundle.putString("m_audio_path", audioPath);				}
	public String getAudioPath()					{			return m_bundle.getString("m_audio_path");					}
	
	// chatConversation 聊天室拍照发送
	public void setImageFnList(ArrayList<String> imgPaths)	{			m_bundle.putStringArrayList("m_image_fn_array", imgPaths);		}
	public ArrayList<String> getImageFnList()		{			return m_bundle.getStringArrayList("m_image_fn_array"); 	}

	//发送图片获取URL
	public void setOriImageUrls(String[] urls)		{			m_bundle.putStringArray("m_image_ori_fn_url_array", urls);		}
	public String[] getOriImageUrls()				{			return m_bundle.getStringArray("m_image_ori_fn_url_array"); 	}

	// * [出] 发送图片获取URL
	public void setImageFnUrls(String[] urls)		{			m_bundle.putStringArray("m_image_fn_url_array", urls);		}
	public String[] getImageFnUrls()				{			return m_bundle.getStringArray("m_image_fn_url_array"); 	}

	//发送图片获取URL
	public void setLocalImageUrls(String[] urls)	{			m_bundle.putStringArray("m_local_image_url_array", urls);		}
	public String[] getLocalImageUrls()				{			return m_bundle.getStringArray("m_local_image_url_array"); 	}
	
	/**
	 * Returns false when unset.
	 */
	public boolean isMsgRead(int i)					{			return m_bundle.getBoolean("m_isMsgRead"+curIndex+"/"+i, false);	}
	
	public void setMsgRead(int i, boolean isRead)	{			m_bundle.putBoolean("m_isMsgRead"+curIndex+"/"+i, isRead);		}
	
	// chatConversation
	// * [出] channelList 广播聊天室
	public void setChatType(int num)				{			m_bundle.putInt("m_chat_type", num);					}
	public int getChatType()					{			return m_bundle.getInt("m_chat_type");					}
	
	// * [出] conversation
	private void setNeedJumpLast(boolean needJumpLast)				{			m_bundle.putBoolean("m_is_need_jump_last", needJumpLast);							}
	public boolean isNeedJumpLast()					{			return m_bundle.getBoolean("m_is_need_jump_last");							}

	// * [出] 网络服务通知Activity接收新消息
	private void setTotalUnreadNum(int totalUnreadNum)	{			m_bundle.putInt("m_total_unread_num", totalUnreadNum);		}
	/**
	 * Filled by ofGroupNum for sub-command 15; 0 when absent.
	 */
	public int getTotalUnreadNum()					{			return m_bundle.getInt("m_total_unread_num");				}
	
	// * [出]
	private void setList19(ArrayList<String> idList){			m_bundle.putStringArrayList("19/", idList);			}
	/**
	 * Both lists are filled only by the two sendBatch methods; each getter returns null when
	 * absent.
	 */
	public ArrayList<String> getList19()			{			return m_bundle.getStringArrayList("19/");			}
	
	private void setList20(ArrayList<String> idList){			m_bundle.putStringArrayList("20/", idList);			}
	public ArrayList<String> getList20()			{			return m_bundle.getStringArrayList("20/");			}
	
	// * [出] 列表 电台消息室
	private void setFromAtView(boolean is_from_at_view)	{		m_bundle.putBoolean("m_is_from_at_view", is_from_at_view);	}
	public boolean isFromAtView()					{			return m_bundle.getBoolean("m_is_from_at_view");			}

	// * [出] @、#输入
	private void setInputAt(boolean is_input_at)	{			m_bundle.putBoolean("m_is_input_at", is_input_at);			}
	/**
	 * Returns false when unset.
	 */
	public boolean isInputAt()						{			return m_bundle.getBoolean("m_is_input_at", false);				}

	/**
	 * Keyed by i alone, so i 2 gives "m_audio_duration2" whatever group is current.
	 */
	public void setAudioDuration(int i, int time)	{			m_bundle.putInt("m_audio_duration" + i, time);				}
	public int getAudioDuration(int i)				{			return m_bundle.getInt("m_audio_duration" + i);				}
	
	private void setMsgTypeWithSms(int i, int msgTypeWithSms)	{			m_bundle.putInt("m_msg_type_with_sms"+curIndex+"/"+i, msgTypeWithSms);		}
	/**
	 * Per item; copyFromChatMsg fills it from the store flag and copyFromChatViewData from the
	 * duration.
	 */
	public int getMsgTypeWithSms(int i)				{			return m_bundle.getInt("m_msg_type_with_sms"+curIndex+"/"+i);		}
	
	/**
	 * Keyed by i alone, without curIndex.
	 */
	public void setMsgLenIfSms(int i, int msgLength){			m_bundle.putInt("m_msg_len_if_sms"+i, msgLength);	}
	
	// * [出] webfile
	public void setTransmit(CCTransmit transmit)	{			m_bundle.putSerializable("transmit_obj", transmit);		}
	/**
	 * Null when no transmit object was stored.
	 */
	public CCTransmit getTransmit()					{			return (CCTransmit)m_bundle.getSerializable("transmit_obj"); 	}
	
	public void setFromStart(boolean isFromStart)	{			m_bundle.putBoolean("is_from_start", isFromStart);		}
	
	// * [出] 多选转发
	public void setTransponderSize(int size)		{			m_bundle.putInt("m_transponder_size", size);		}
	public int getTransponderSize()					{			return m_bundle.getInt("m_transponder_size");		}
	
	/**
	 * Keyed by i alone: i 0 gives "m_transponder_hashkey0".
	 */
	public void setTransponderHashkey(int i, String hk)	{	m_bundle.putString("m_transponder_hashkey" + i, hk);	}
	public String getTransponderHashkey(int i)		{			return m_bundle.getString("m_transponder_hashkey" + i);		}
	
	// * [出]
	public void setDeletingHashkey(String hashkey)	{			m_bundle.putString("deleting_hashkey", hashkey);			}
	public String getDeletingHashkey()				{			return m_bundle.getString("deleting_hashkey");				}
	
	/**
	 * getDeletingGroupkey reads 0 when unset.
	 */
	public void setDeletingGroupkey(int id)			{			m_bundle.putInt("deleting_groupkey", id);		}
	public int getDeletingGroupkey()					{			return m_bundle.getInt("deleting_groupkey"); 	}
	
	public void setDeletingFingerprint(String fp)	{			m_bundle.putString("deleting_fingerprint", fp);				}
	public String getDeletingFingerprint()			{			return m_bundle.getString("deleting_fingerprint");			}
	
	public void setNewMsgFingerprint(String fp)		{			m_bundle.putString("new_msg_fingerprint", fp);				}
	/**
	 * The explicit null default gives the same result as an absent key.
	 */
	public String getNewMsgFingerprint()			{			return m_bundle.getString("new_msg_fingerprint", null);		}
	public void setNewMsgFingerprintCount(int count)	{			m_bundle.putInt("new_msg_fingerprint_count", count);		}
	public int getNewMsgFingerprintCount()			{			return m_bundle.getInt("new_msg_fingerprint_count");		}
	
	// * [出]
	private void setNeedCleanCurrentData(boolean flag)	{			m_bundle.putBoolean("need_clean_current_data", flag);		}
	/**
	 * Set only by ofFlag for sub-command 1; false when absent.
	 */
	public boolean isNeedCleanCurrentData()			{			return m_bundle.getBoolean("need_clean_current_data");		}
	
	private void setJumpToSpecificMsgFp(String fp)	{			m_bundle.putString("jump_to_specific_msg_fp", fp);		}
	public String getJumpToSpecificMsgFp()			{			return m_bundle.getString("jump_to_specific_msg_fp");	}
	
	private void setJumpToSpecificMsgType(int chatType)			{			m_bundle.putInt("jump_to_specific_msg_type", chatType);		}
	public int getJumpToSpecificMsgType()			{			return m_bundle.getInt("jump_to_specific_msg_type");		}
	// * 第一条可见消息的时间
	public int getFirstVisibleMsgTime() {   return m_bundle.getInt("first_visible_msg_time_in_fg");  }
	public void setFirstVisibleMsgTime(int time) {   m_bundle.putInt("first_visible_msg_time_in_fg", time);  }

	// * 最近一条发送失败消息的时间
	private void setLastSendFailMsgTime(int msgTime) {   m_bundle.putInt("last_send_fail_msg_time", msgTime);  }
	public int getLastSendFailMsgTime() {   return m_bundle.getInt("last_send_fail_msg_time");  }
	
	// * 发送失败的消息个数
	private void setSendFailMsgCount(int msgCount) {   m_bundle.putInt("send_fail_msg_count", msgCount);  }
	public int getSendFailMsgCount() {   return m_bundle.getInt("send_fail_msg_count");  }
	
	private void setJumpToSpecificExtraParam(int show_at_roam)			{			m_bundle.putInt("jump_to_specific_extra_param", show_at_roam);		}
	public String getQuoteFingerprint() { return m_bundle.getString("quote_msg_fp");  }
	public String getQuoteMsgHashkey() { return m_bundle.getString("quote_msg_hashkey");  }
	/**
	 * Holds the show_at_roam value passed to ofHashkeyFingerprintPos; 0 when absent.
	 */
	public int getJumpToSpecificExtraParam()			{			return m_bundle.getInt("jump_to_specific_extra_param");		}
	
	private void setMsgFpOfReadyDeal(String fp)			{			m_bundle.putString("msg_fp_of_ready_deal", fp);			}
	/**
	 * Filled by the factories for sub-commands 31 and 49.
	 */
	public String getMsgFpOfReadyDeal()				{			return m_bundle.getString("msg_fp_of_ready_deal");			}
	
	public void setChatImgSuccess(int uploadchatimgsuccess)			{			m_bundle.putInt("chat_img_success", uploadchatimgsuccess);		}
	public int getChatImgSuccess()				{			return m_bundle.getInt("chat_img_success");				}
	
	public void setUploadingImageFinish(boolean flag)	{			m_bundle.putBoolean("is_uploading_image_finish", flag);		}
	public boolean isUploadingImageFinish()			{			return m_bundle.getBoolean("is_uploading_image_finish");	}
	
	public void setUploadingImageFp(String hk)			{			m_bundle.putString("uploading_image_fp", hk);				}
	public String getUploadingImageFp()				{			return m_bundle.getString("uploading_image_fp");			}
	
	public void setChatImgUrls(ArrayList<String> imageUrls){			m_bundle.putStringArrayList("chat_img_urls", imageUrls);			}
	public ArrayList<String> getChatImgUrls()		{			return m_bundle.getStringArrayList("chat_img_urls");		}
	
	private void setChatSignal(int signal)				{			m_bundle.putInt("chat_signal", signal);		}
	/**
	 * Filled by ofChatSignal for sub-command 35; 0 when absent.
	 */
	public int getChatSignal()						{			return m_bundle.getInt("chat_signal");		}

	// shareFileMsgList
	public void setShareFileMsgFp(ArrayList<String> fplist){			m_bundle.putStringArrayList("share_file_msg_fp", fplist);			}
	public ArrayList<String> getShareFileMsgFp()		{			return m_bundle.getStringArrayList("share_file_msg_fp");	}

	private void setSendFailType(int i, int failType)	{			m_bundle.putInt("m_send_fail_type"+curIndex+"/"+i, failType);		}
	/**
	 * Per item, copied from the ChatMsg display type in copyFromChatMsg.
	 */
	public int getSendFailType(int i)				{			return m_bundle.getInt("m_send_fail_type"+curIndex+"/"+i);		}
	
	/**
	 * The batch-delete count is packet-wide, while its fingerprints, hashkeys and group keys below
	 * are keyed by i alone.
	 */
	public void setBatchDelChatNum(int num)					{			m_bundle.putInt("batch_del_chat_num", num);		}
	public int getBatchDelChatNum()					{			return m_bundle.getInt("batch_del_chat_num");	}
	
	public void setBatchDelChatFp(int i, String fp)	{		    m_bundle.putString("batch_del_chat_fp"+i, fp);		}
	public String getBatchDelChatFp(int i)				{		    return m_bundle.getString("batch_del_chat_fp"+i);	}
		
	public void setBatchDelChatHk(int i, String hashkey)	{	    m_bundle.putString("batch_del_chat_hk"+i, hashkey);	}
	public String getBatchDelChatHk(int i)		{			    return m_bundle.getString("batch_del_chat_hk"+i);	}
	
	public void setBatchDelChatGroupKey(int i, int group_key)	{	m_bundle.putInt("batch_del_chat_group_key"+i, group_key);			}
	/**
	 * Returns -1 when no group key was stored for i.
	 */
	public int getBatchDelChatGroupKey(int i)		{			return m_bundle.getInt("batch_del_chat_group_key"+i,-1);	}
	
	public void setNeedClear(boolean isNeedClear)	{			m_bundle.putBoolean("m_isNeedClear", isNeedClear);		}
	/**
	 * Returns false when unset.
	 */
	public boolean isNeedClear()					{			return m_bundle.getBoolean("m_isNeedClear", false);		}
	
	// 是否为界面进入 （true -> onResume； false -> schedule)
	public void setFinishEnter(boolean fromEnter)			{			m_bundle.putBoolean("is_finish_enter", fromEnter);			}
	
	// 消息撤回失败的原因
	public void setRecallMsgFailReason(String reason)			{			m_bundle.putString("recall_msg_fail_reason", reason);			}
	public String getRecallMsgFailReason()			{			return m_bundle.getString("recall_msg_fail_reason");		}
	
	// 历史消息展示完全以后，在聊天界面的最上方展示的警示语句
	public void setHistoryEndHint(String hint)			{			m_bundle.putString("history_end_hint", hint);			}
	public String getHistoryEndHint()			{			return m_bundle.getString("history_end_hint");		}
	
	//草稿里面的文字 输入框的原文字
	public void setDraftPureText(String text)		{			m_bundle.putString("draft_pure_text", text);			}
	public String getDraftPureText()			{			return m_bundle.getString("draft_pure_text");		}
	//草稿在置顶的原文字 输入框的原文字
	public void setDraftOriginalText(String text)		{			m_bundle.putString("draft_original_text", text);			}
	public String getDraftOriginalText()			{			return m_bundle.getString("draft_original_text");		}
	//草稿编辑时间
	public void setDraftEditTime(int time)	{			m_bundle.putInt("draft_edit_time", time);			}
	public int getDraftEditTime()			{			return m_bundle.getInt("draft_edit_time");		}
	
	public int getCompanyId()			{			return m_bundle.getInt("company_id");		}
	
	public void setTaskId(int task_id)	{	m_bundle.putInt("task_id", task_id);				}
	public int getTaskId()				{	return m_bundle.getInt("task_id");					}
	
	/**
	 * Prefix "task_id" plus i, so i 0 gives "task_id0", a key apart from the plain "task_id" used
	 * by setTaskId.
	 */
	public void setTaskIdAt(int i, int task_id)	{	m_bundle.putInt("task_id"+i, task_id);						}
	public int getTaskIdAt(int i)						{	return m_bundle.getInt("task_id"+i);				}
	
	//case 做流程需要的一些参数
	public void setFingerprint(String fingerprint)	{	m_bundle.putString("fingerprint", fingerprint);	}
	public String getFingerprint()					{	return m_bundle.getString("fingerprint"); 		}
	
	public void setHashkey(String hashkey)	{	m_bundle.putString("hashkey", hashkey);	}
	public String getHashkey()					{	return m_bundle.getString("hashkey"); 		}
	
	public void setUnreadIds(ArrayList<Integer> unreadIds)	{	m_bundle.putIntegerArrayList("unreadIds", unreadIds);			}
	/**
	 * Returns the stored ArrayList typed as a List; null when absent.
	 */
	public List<Integer> getUnreadIds()					{	return m_bundle.getIntegerArrayList("unreadIds"); 		}
	
	public void setReadIds(ArrayList<Integer> readIds)	{	m_bundle.putIntegerArrayList("readIds", readIds);			}
	public List<Integer> getReadIds()					{	return m_bundle.getIntegerArrayList("readIds"); 		}
	
	public void setStateList(ArrayList<Integer> states)	{	m_bundle.putIntegerArrayList("states", states);			}
	public ArrayList<Integer> getStateList()			{	return m_bundle.getIntegerArrayList("states"); 		}
	/**
	 * ofHashkeyList also fills this key with a one-element list.
	 */
	public void setFps(ArrayList<String> fps)	{	m_bundle.putStringArrayList("fps", fps);			}
	public ArrayList<String> getFps()					{	return m_bundle.getStringArrayList("fps"); 		}
	
	public void setMsgServiceIds(ArrayList<Integer> msgServiceIds)	{	m_bundle.putIntegerArrayList("msg_service_ids", msgServiceIds);			}
	public ArrayList<Integer> getMsgServiceIds()					{	return m_bundle.getIntegerArrayList("msg_service_ids"); 		}
	
	public void setResult(boolean result)	{	m_bundle.putBoolean("result", result);			}
	/**
	 * Returns false when no result was stored.
	 */
	public boolean getResult()					{	return m_bundle.getBoolean("result"); 		}

	//漫游方向
	public void setMsgRoamDirect(int info)  {  m_bundle.putInt("msgRoamDirect", info);  }
	
	//引用消息数
	public void setQuoteMsgNum(int num) { m_bundle.putInt("quotemsgnum", num); }
	/**
	 * Reads 0 when no count was stored.
	 */
	public int getQuoteMsgNum() { return m_bundle.getInt("quotemsgnum"); }
	
	public void setCode12(int code12)	{	m_bundle.putInt("12", code12);	}
	/**
	 * The key "12" is apart from "11" used for images and "13" used by setCode13.
	 */
	public int getCode12()				{	return m_bundle.getInt("12");	}
	
}
