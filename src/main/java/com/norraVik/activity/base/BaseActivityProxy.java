/*
 * Wraps each lifecycle step in a pre-hook and a post-hook that subclasses can override, and folds
 * their boolean results into one ready flag. Each update uses short-circuit &&, so once a hook or
 * checkAppRestart makes the flag false, the remaining hooks are skipped from then on. After each
 * step notifyIfReady checks the flag. The first time it finds it false, it marks the activity for
 * release on switch-out and hands control to ActivitySwitcher.switchToStartAfterKill.
 */
package com.norraVik.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.norraVik.activity.ActivitySwitcher;

/**
 * 把要负责操作的移到  所继承  的那个类去做判断状态是否可以操作的  :ready
 以后 公共操作  添加方法都要添加进去
 * @see BaseActivityEnterprise
 */
public abstract class BaseActivityProxy extends BaseActivityEnterprise {
	
	@Override
	abstract protected void initViews();
	
	private boolean ready = true;   //根据继承类 继承链往下   有一个return false  就不行  ，最后只有全部为真
	/**
	 * Stays true until notifyIfReady has acted, so the switch happens at most once per instance.
	 */
	private boolean pendingNotify = true;
	
	//子类重写
	protected boolean canCreate(Bundle savedInstanceState){ return true; }
	/**
	 * Runs after super.onCreate; it returns nothing, so it cannot clear ready.
	 */
	void afterCreate(Bundle savedInstanceState){}
	protected boolean canFinishCreate(Bundle savedInstanceState){ return true; }
	protected boolean startCoService(){ return true; }
	protected boolean updateLoginState(){ return true; }
	protected boolean canHandleIntentFinish(Intent intent){ return true; }
	protected boolean canPause(){ return true; }
	protected boolean initScaledDensity(){ return  true; }
	
	private boolean registerMessageHandlers(){ return true; }
	private boolean isSwitchingOutOfApp() { return true; }
	private boolean canStop(){ return true; }
	private boolean canStopFinish(){ return true; }
	private boolean canHandleIntent(Intent intent){ return true; }
	
	//注意顺序处理
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pre-hook runs before the base creation work and afterCreate runs after it, so
		// subclasses build their views once the base activity exists.
		ready = ready && this.canCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		this.afterCreate(savedInstanceState);		
        ready = ready && this.canFinishCreate(savedInstanceState);
        
        this.notifyIfReady();
	}

    @Override
    protected void onStart(){
		ready = ready && this.registerMessageHandlers();
		super.onStart();
    	ready = ready && this.startCoService();

    	this.notifyIfReady();
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
    	ready = ready && this.canHandleIntent(intent);
    	super.onNewIntent(intent);
    	ready = ready && this.canHandleIntentFinish(intent);
    	
    	this.notifyIfReady();
    }
    
	@Override
	public void onResume() {
		ready = ready && this.isSwitchingOutOfApp();
		super.onResume();
		ready = ready && this.updateLoginState();
		
		this.notifyIfReady();
		
	}

	@Override
    protected void onBasePause(){
		ready = ready && this.canPause();
    	super.onBasePause();
    	ready = ready && this.initScaledDensity();
    	
    	this.notifyIfReady();
	}
	
	@Override
	protected void onBaseStop() {
		ready = ready && this.canStop();	
		super.onBaseStop();
		ready = ready && this.canStopFinish();
		
		this.notifyIfReady();
	}
	
	//只能执行一次
	private void notifyIfReady(){
		// Acts on a false flag. For example, if canCreate returns false, onCreate ends with one
		// switch, and later lifecycle calls find pendingNotify false and do nothing.
		if(ready == false && pendingNotify == true){
			setReleaseOnSwitchOut(true);

			notifyActivityReady();
			
			pendingNotify = false;
		}
	}

	@Override
    protected boolean checkAppRestart(){
    	// Consumes the restart request by clearing it, and clears ready so the next notifyIfReady
    	// call, in whichever lifecycle step comes first, performs the switch.
    	if (getMainApp().isAppNeedRestart() == true){
			getMainApp().setAppNeedRestart(false);
    		ready = false;
    		return true;
    	}
    	
    	return false;
    }
    
    private void notifyActivityReady(){
    	ActivitySwitcher.switchToStartAfterKill(this);
    }

    
}
