/*
 * Menu for choosing a group's message-hint mode from three rows, with a check mark on the row
 * whose code (100, 101 or 102) matches the current setting. A click picks a process-message
 * factory by object type, sets the group id and the code of the clicked row, sends the message
 * through the activity and closes the menu. An unknown type closes the menu without sending
 * anything. For type 3 with the main group id, the third row is hidden and the height shrinks from
 * 165 dp to 120 dp.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.CoGroup;
import com.norraVik.processPM.CoGroupInfoPM;

/**
 * 物理群组群消息设置窗口
 */
public class CoGroupInfoMenu extends CCPopupWindow {

	private final static int RES_ID = R.layout.cogroup_info_msg_hint_menu;

	private static final int ITEMS_NUM = 3;
	private static final int ITEM_HEIGHT_DP = 60;
	
	/**
	 * Holds the same activity as the superclass field; it is used to send the process message.
	 */
	private BaseActivity m_act	= null;
	private int m_objectID 		= 0;
	private int m_objectType 	= 0;
	
	private int m_height	= 0;
	
	private RelativeLayout	m_rlReceiveAndHint		= null;
	private ImageView		m_ivReceiveAndHint		= null;
	private RelativeLayout	m_rlReceiveAndPush		= null;
	private ImageView		m_ivReceiveAndPush		= null;
	private RelativeLayout	m_rlNotReceiveNotHint 	= null;
	private ImageView		m_ivNotReceiveNotHint 	= null;


	/**
	 * constructor
	 * 
	 * @param 	_act	当前framework中的BaseActivity对象引用
	 * @param 	_objID	物理群组的HashKey
	 * @param 	_objType 	CopGroup.类型
	 * @param 	_curMsgHint 当前消息提示设置
	 */
	public CoGroupInfoMenu(BaseActivity _act, int _objID, int _objType, int _curMsgHint){
		super(_act, RES_ID);
		
		this.m_act = _act;
		this.m_objectType = _objType;
		this.m_objectID = _objID;
		// 55 dp per row for three rows gives 165 dp; initHideItemOrNot may lower this afterwards.
		this.m_height = 55 * ITEMS_NUM;
		
		this.m_rlReceiveAndHint	= (RelativeLayout) m_view.findViewById(R.id.relativeLayout_receive_and_hint);
		this.m_ivReceiveAndHint	= (ImageView) m_view.findViewById(R.id.imageView_check_receive_and_hint);
		this.m_rlReceiveAndPush = (RelativeLayout) m_view.findViewById(R.id.relativeLayout_receive_and_push);
		this.m_ivReceiveAndPush = (ImageView) m_view.findViewById(R.id.imageView_check_receive_and_push);
		this.m_rlNotReceiveNotHint	= (RelativeLayout) m_view.findViewById(R.id.relativeLayout_not_receive_not_hint);
		this.m_ivNotReceiveNotHint	= (ImageView) m_view.findViewById(R.id.imageView_check_not_receive_not_hint);
		
		View.OnClickListener _oncler = new View.OnClickListener() {
			public void onClick(View _view) {
				CCLog.d("CoGroupInfoMenu, onClick, hk=" + m_objectID + ", type="+m_objectType);
				CoGroupInfoPM _pm;
				// 3: 物理群组, 1: 普通群, 2: 讨论组
				if(CoGroupInfoMenu.this.m_objectType == 3){
					_pm = CoGroupInfoPM.genProcessMsgForCoGroup(CoGroupInfoPM.SUB_MODIFY_MSG_HINT);
				}else if(CoGroupInfoMenu.this.m_objectType == 1){
					_pm = CoGroupInfoPM.genProcessMsgForNorGroup(CoGroupInfoPM.SUB_MODIFY_MSG_HINT);
				}else if(CoGroupInfoMenu.this.m_objectType == 2){
					_pm = CoGroupInfoPM.genProcessMsgForDisgroup(CoGroupInfoPM.SUB_MODIFY_MSG_HINT);
				}else{
					// No message factory matches this type, so the menu just closes.
					dismiss();
					return;
				}
				_pm.setCoGroupId(CoGroupInfoMenu.this.m_objectID);
				

				// Only the three rows carry this listener, so each click sets exactly one of the
				// three codes before the message is sent.
				if(_view == m_rlReceiveAndHint){
					_pm.setMsgHintFlag(100);
					
				}else if(_view == m_rlReceiveAndPush){
					_pm.setMsgHintFlag(101);
					
				}else if(_view == m_rlNotReceiveNotHint){
					_pm.setMsgHintFlag(102);
					
				}
				CCLog.d("向后台发送 CoGroupInfoPM.SUB_MODIFY_MSG_HINT");
				m_act.sendMessage(_pm);
				// The menu closes after the send, whatever the outcome of the send.
				dismiss();
				CCLog.i("menu收起");
			}
		};
		
		this.m_rlReceiveAndHint.setOnClickListener(_oncler);
		this.m_rlReceiveAndPush.setOnClickListener(_oncler);
		this.m_rlNotReceiveNotHint.setOnClickListener(_oncler);
		
		// 一开始全部将显示设置为GONE
		this.m_ivReceiveAndHint.setVisibility(View.GONE);
		this.m_ivReceiveAndPush.setVisibility(View.GONE);
		this.m_ivNotReceiveNotHint.setVisibility(View.GONE);
		
		// 根据传入的当前值将选中状态设为VISIBLE
		switch(_curMsgHint){
		case 100:// 接收消息，亮屏响灯
			this.m_ivReceiveAndHint.setVisibility(View.VISIBLE);
			break;
		case 101:// 接收消息，不亮屏不响灯
			this.m_ivReceiveAndPush.setVisibility(View.VISIBLE);
			break;
		case 102:// 不接收消息，不亮屏不响灯
			this.m_ivNotReceiveNotHint.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		// This must run after m_height is first set, or its reduced height would be overwritten.
		initHideItemOrNot();
	}

	/**
	 * 展示物理群组菜单
	 * 
	 * @param 	_act	当前framework中的BaseActivity对象引用
	 * @param 	_objID	物理群组的HashKey
	 * @param 	_objType 	CopGroup.类型
	 * @param 	_curMsgHint 当前消息提示设置
	 */
	public static void showPhysicalMenu(BaseActivity _act ,int _objID, int _objType, int _curMsgHint){
		CoGroupInfoMenu _menu = new CoGroupInfoMenu(_act, _objID, _objType, _curMsgHint);
		_menu.show(_act.getCurrentView().getView(), _menu.getHeight());
	}
	
	/**
	 * 隐藏某些Item
	 */
	private void initHideItemOrNot(){
		
		// The main group offers no "don't receive" option, so that row is removed and the height
		// becomes two 60 dp rows.
		if(m_objectType == 3 && m_objectID == CoGroup.ZALLARIX_MAIN_COGROUP_ID){
			m_rlNotReceiveNotHint.setVisibility(View.GONE);
			this.m_height = 60 * 2;
		}
		
	}
	
	/**
	 * 获取菜单高度
	 * 
	 * @return	int
	 */
	private int getHeight(){
		return this.m_height;
	}
	
}
