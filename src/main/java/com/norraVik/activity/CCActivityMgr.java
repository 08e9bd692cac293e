/*
 * Keeps a navigation stack of activity class names, with a table holding each stacked name's
 * Intent and a separate table of live BaseActivity instances. Index 0 of the stack is the current
 * screen. push and pop keep the stack and the Intent table in step. addActivity and removeActivity
 * manage the instance table alone, so a stacked name may have no instance and lookups can return
 * null. The cleanup methods finish every registered instance, but only cleanAllData also empties
 * the stack.
 */
package com.norraVik.activity;

import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

// Activity管理类
public class CCActivityMgr {


    /**
     * LinkedList.push inserts at the head, so index 0 is the newest entry and index 1 is the one
     * before it.
     */
    private LinkedList<String> m_stack = null; // Activity堆栈.

    private Hashtable<String, Intent> m_intentMap = null; // Activity的Intent

    /**
     * Filled only through addActivity, so it need not match the names on the stack.
     */
    private Hashtable<String, BaseActivity> m_actMap = null; // Activity实体

    public CCActivityMgr() {
        m_stack = new LinkedList<String>();
        m_intentMap = new Hashtable<String, Intent>();
        m_actMap = new Hashtable<String, BaseActivity>();
    }

    /**
     * Returns the Intent of the top entry (index 0), or null when the stack is empty.
     */
    public Intent getTopIntent() {
        Intent _ret = null;
        int _size = m_stack.size();
        if (_size == 0) {
            return _ret;
        }
        String _name = m_stack.getFirst();

        _ret = m_intentMap.get(_name);
        return _ret;
    }
    public Intent getBeforeLastIntent() {
        Intent _ret = null;
        if (m_stack.size() < 2) {
            return _ret;
        }
        String _name = m_stack.get(1);
        _ret = m_intentMap.get(_name);
        return _ret;
    }

    /**
     * A name already on the stack is not duplicated: every entry from the top down to it is
     * dropped, then it is pushed again with the new Intent. For example, pushing B onto [C, B, A]
     * removes C and B, giving [B, A]. _intent must be non-null because Hashtable rejects null
     * values.
     */
    public void push(String _className, Intent _intent) { // 入栈

        if (_className == null
                || _className.equals(StartActivity.class.getName())
                || _className.equals(RealTimeVoiceActivity.class.getName())
                || _className.equals(TakePhotoTmpActivity.class.getName())
                ) {
            return;
        }

        int _size = m_stack.size();
        int _index = m_stack.indexOf(_className);

        //栈顶存在,直接返回,不进行任何操作...

        if (_index == 0 && _size > 0) {
            // Re-pushing the current top is a no-op, so its stored Intent is not replaced.
            return;
        }

        //栈中存在,删除并释放栈中内存
        if (_index != -1) {
            // Each removeFirst also drops that name's Intent.
            for (int i = 0; i <= _index; i++) {
                String _key = m_stack.removeFirst();
                m_intentMap.remove(_key);
            }
        }

        //栈中不存在,加入栈中.

        m_stack.push(_className);
        m_intentMap.put(_className, _intent);
    }


    public BaseActivity getCurrentBaseActivity(){

        BaseActivity _act;
        String name = getCurrent();

        if (name == null){
            return null;
        }
        _act = m_actMap.get(name);
        return _act;
    }
    /**
     * Walks from the top down and returns the first stacked name that has a registered instance,
     * skipping entries never added or already removed; null if none match.
     */
    public BaseActivity getRecentlyBaseActivity(){
        BaseActivity _act;
        for (int _i = 0; _i < m_stack.size(); _i++){

            String _name = m_stack.get(_i);
            _act = m_actMap.get(_name);
            if (_act !=null){
                CCLog.d("hmh, CCActivityMgr, act = " + _act.getActivityClassName());
                return _act;
            }
        }
        return null;
    }


    public String getCurrent() { // 获取栈顶
        int _size = m_stack.size();
        return _size == 0 ? null : m_stack.getFirst();
    }

    public String getLast() { // 获取之前一个
        return m_stack.size() < 2 ? null : m_stack.get(1);
    }

    /**
     * Removes only the stack entry and its Intent; any registered instance stays in the instance
     * table.
     */
    public String pop() {  // 出栈
        String _ret = null;

        int _size = m_stack.size();

        if (_size == 0) {
            return _ret;
        }
        _ret = m_stack.get(0);
        m_stack.removeFirst();
        m_intentMap.remove(_ret);

        return _ret;
    }

    public void addActivity(String _name, BaseActivity _act) {  // 往实体中添加
        m_actMap.put(_name, _act);
    }

    public BaseActivity getActivity(String _classnName) {   // 获取实体
        return m_actMap.get(_classnName);

    }

    public void removeActivity(String _name) {  // 实体移出
        m_actMap.remove(_name);
    }


    /**
     * The stack and Intent table are left untouched, so stacked names resolve to no instance
     * afterwards.
     */
    public void cleanActivity() {       // 清理所有实体

        Iterator<?> _iter = m_actMap.entrySet().iterator();

        while (_iter.hasNext()) {

            @SuppressWarnings("rawtypes")
            Map.Entry _en = (Map.Entry) _iter.next();
            BaseActivity _act = (BaseActivity) _en.getValue();
            _act.finish();
        }
        m_actMap.clear();
    }

    /**
     * Does the same as cleanActivity, then also empties the stack and the Intent table.
     */
    public void cleanAllData(){

        Iterator<?> _iter = m_actMap.entrySet().iterator();
        while (_iter.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry _en = (Map.Entry) _iter.next();
            BaseActivity _act = (BaseActivity) _en.getValue();
            _act.finish();
        }
        m_actMap.clear();
        m_stack.clear();
        m_intentMap.clear();

    }


    public void logActivityStack() {

        for (int i = 0; i < this.m_stack.size(); i++) {
            CCLog.e("stack name: " + (String) this.m_stack.get(i));
        }

    }

    /**
     * Needs at least three entries. The result holds the instances at index 1 and 2, and either
     * may be null when not registered.
     */
    public BaseActivity[] getLastTwoActivity() {

        BaseActivity[] activitys = null;
        if (this.m_stack.size() < 3) {
            return activitys;
        }
        String lastName = m_stack.get(1);
        String lastTwoName = m_stack.get(2);

        activitys = new BaseActivity[2];
        activitys[0] = getActivity(lastName);
        activitys[1] = getActivity(lastTwoName);
        return activitys;
    }

    public BaseActivity getLastActivity() {

        String lastName = this.getLast();
        // Hashtable rejects null keys
        return lastName == null ? null : getActivity(lastName);

    }


	/**
	 * Acts on every registered instance regardless of stack position, in Hashtable iteration
	 * order, which is unspecified.
	 */
	public void goBackgroundForAllActivity(){
		Iterator<?> _iter = m_actMap.entrySet().iterator();
		while (_iter.hasNext()) {

			@SuppressWarnings("rawtypes")
			Map.Entry _en = (Map.Entry) _iter.next();
			BaseActivity _act = (BaseActivity) _en.getValue();
			_act.moveToBackground();
		}
	}

}
