/*
 * Registers, at creation, a handler for enterprise messages that turns three sub-commands into a
 * toast and a refresh of the current view. Before acting, the handler checks that this activity is
 * showing, that enterprise data is loaded and that the view matches the enterprise named in the
 * message. Freeze and unfreeze changes are written into the shared UserViewData before any tip is
 * shown.
 */
package com.norraVik.activity.base;

import android.os.Bundle;
import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.viewData.UserViewData;

public abstract class BaseActivityEnterprise extends BaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		this.registerEnterpriseHandler();
	}
		
	private void registerEnterpriseHandler(){
		// 企业相关消息
		this.addMessageHandler(41, new ListenerDispatcher.ListenerCallback() {	
			@Override
			public void onMessage(Message msg) {
				// Messages that arrive while another screen is in front are dropped, not queued.
				if (isCurrentActivity() == false) {
					return; // 界面不展示就不处理
				}
				
				EnterpriseInfoRequest request = EnterpriseInfoRequest.fromBundle(msg.getData());	
				UserViewData userViewData = getMainApp().getEnterpriseData();
				
				int subCmd = request.getSubCMD();			
				if(userViewData == null){
					Logger2.info("multipleEnterprise", "BaseViewForEnterprise(EnterprisePM) : userViewData is null" + subCmd);
					return;
				}
				
				int enterpriseId = request.getIntSlot1();
				// Drops every message when no view is attached, and drops messages for any
				// enterprise other than the one the current view matches.
				if (currentView == null  || currentView.matchesEnterprise(enterpriseId) == false) {
					return;
				}
							
				switch(subCmd){
					case 3:{// 管理员踢自己出企业
						userViewData.hasDayItem(enterpriseId);
						int strId = R.string.exit_enterprise_by_admin;
						int delete_reason = request.getByteSlot15();
						// A reason byte of 2 swaps the removal text for the disband text; any
						// other value keeps the removal text.
						if(delete_reason == 2){
							strId = R.string.enterprise_is_disband;
						}	
						showEnterpriseTip(strId);
						break;
					}	
					
					case 12:{// 管理员冻结关系提醒
						// The freeze byte is stored whatever its value, but only 1 brings up the
						// toast; case 13 follows the same rule with its own byte.
						byte isFreeze = request.getByteSlot23();	
						userViewData.updateFreezeState(enterpriseId, isFreeze);
						// 冻结提示
						if (isFreeze == 1) {
							showEnterpriseTip(R.string.this_enterprise_is_freeze);
						}
						break;				
					}	
					
					case 13:{// 管理员解冻关系提醒
						byte isFreeze = request.getByteSlot24();	
						userViewData.updateUnfreezeState(enterpriseId, isFreeze);
						// 提示
						if (isFreeze == 1) {
							showEnterpriseTip(R.string.enterprise_admin_unfreeze_you);
						}
						break;	
					}					
				}		
			}
		});
	}
	
	private void showEnterpriseTip(int toastId){
		// The toast comes first, then the current view refreshes its enterprise-dependent state,
		// if a view is attached.
		this.showToastRes(toastId);
		if(currentView != null){
			currentView.onEnterpriseStateChanged();
		}
	}
}
