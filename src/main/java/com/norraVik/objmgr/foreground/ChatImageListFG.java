/*
 * Collects chat images arriving through message handler 7 into one list, skipping any whose index
 * is already present, then sorts them by descending index and tags each with a month header for
 * the sticky grid adapter. After each batch, the activity's current view is told whether to show
 * its empty tip and to hide its wait indicator; download results are passed to that view as well.
 * A separate selection list holds picked images and yields their URLs, with the nine-item cap
 * checked through checkSelected. clean empties the image, selection and header lists and refreshes
 * the adapter.
 */
package com.norraVik.objmgr.foreground;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.util.Log;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatImageActivity;
import com.norraVik.adapter.StickyGridAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.CCClock;
import com.norraVik.objects.ChatImage;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.view.ChatImageView;
import com.nostra13.universalimageloader.core.display.NotFitRoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatImageListFG implements BaseListFGInterface {
	
	private String m_hashkey = "";
	
	private ArrayList<ChatImage> m_picture = null ;//照片数据列表(源头)
	
	/**
	 * Month header labels in first-seen order; a label's position in this list is the header id
	 * given to images in that month.
	 */
	private ArrayList<String> m_tabList = null;
	
	private StickyGridAdapter m_sgAdapter = null;
	
	//选中的图片集合
	private ArrayList<ChatImage> m_selected = null;
	
	public static final int MAX_REQUIRE = 30;//最大请求数
	
	public static final int MAX_SELECTED = 9;//最大选中数
	
	private ChatImageActivity m_act = null;
	
	public boolean m_waiting = false;
	
	/**
	 * Orders images by index, highest first; indexes 3, 7 and 5 sort to 7, 5, 3.
	 */
	private Comparator m_comparator = new Comparator<ChatImage>() {

		@Override
		public int compare(ChatImage lhs, ChatImage rhs) {
			return lhs.getIndex()>rhs.getIndex()?-1:1;
		}
		
	};
	
	public ChatImageListFG(){
		m_picture = new ArrayList<ChatImage>();
		m_selected = new ArrayList<ChatImage>();
		m_tabList = new ArrayList<String>();
	}
	

	/**
	 * Activity
	 * @param _act
	 */
	public void bindActivity(ChatImageActivity _act){
		m_act = _act;
	}
	
	@Override
	public void registerBackGroundMsgHandlers(BaseActivity _activity) {
			
		_activity.addMessageHandler(7, new ListenerDispatcher.ListenerCallback() {
			
			@Override
			public void onMessage(Message _msg) {
				ChatMsgPM _pm = ChatMsgPM.genProcessMsg(_msg.getData());
				switch(_pm.getSubCMD()){
				case ChatMsgPM.SUB_REQUIRE_ALL_IMAGE://返回图片集
					// setAdapter must have been called before a batch adds new images, since
					// m_sgAdapter is used below without a null check.
					int _size = _pm.getChatImgSize();
					Log.d("ChatImageListFG", "收到图片"+_size);
					int _add = 0;
					for(int i=0;i<_size;i++){
						ChatImage _cp = _pm.getChatImg(i);
						// checkRepeat scans the whole list, so a batch costs its size times the
						// current list length.
						if(_cp != null && !checkRepeat(_cp)){
							m_picture.add(_cp);
							_add++;
						}
					}
					//对集合进行分类
					parcel();
					if(m_picture.size()>0){
						showTips(false);
						if(_add>0){
							m_sgAdapter.notifyDataSetChanged();
						}
					}else{
						showTips(true);
					}
					stopWait();
					break;
				case ChatMsgPM.SUB_DOWNLOAD_IMAGE:
					int _num = _pm.getDownLoadImgSuccessNum();
					if(m_act != null){
						// Any exception is caught, which also covers a current view that is not a
						// ChatImageView; _num is the count of successful downloads.
						try {
							((ChatImageView)m_act.getCurrentView()).stopWaitDialog(_num);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		});
	}
	
	
	private boolean checkRepeat(ChatImage _cp){
		boolean _cur = false;
		for(ChatImage _tmp:m_picture){
			if(_tmp.getIndex()==_cp.getIndex()){
				_cur = true;
				break;
			}
		}
		return _cur;
	}
	
	
	/**
	 * Runs after each batch so that newly added images fall into sorted position with a header id
	 * and name.
	 */
	private void parcel(){
		Collections.sort(m_picture, m_comparator);
		for(ChatImage _obj : m_picture){
			String _t = combine(_obj.getTime());
			if(!m_tabList.contains(_t)){
				m_tabList.add(_t);
				_obj.setHeader_id(m_tabList.size()-1);
			}else{
				_obj.setHeader_id(m_tabList.indexOf(_t));
			}
			_obj.setHeader_name(_t);
		}
	}
	
	
	private void showTips(boolean _isShow){
		if(m_act != null){
			try {
				((ChatImageView)m_act.getCurrentView()).showTips(_isShow);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void stopWait(){
		m_waiting = false;
		if(m_act != null){
			try {
				((ChatImageView)m_act.getCurrentView()).showWait(false);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 获取年份
	 * @return
	 */
	private int getYear(int _time){
		return CCClock.getTimeByArray(_time)[0];
	}
	
	
	/**
	 * 获取月份
	 * @return
	 */
	private int getMonth(int _time){
		// Element 1 of the time array is treated as zero-based, so a value of 2 gives month 3.
		return CCClock.getTimeByArray(_time)[1]+1;
	}
	
	
	private String combine(int _t){
		return combine(getYear(_t), getMonth(_t));
	}
	
	
	private String combine(int _y , int _m){
		int[] tmp = CCClock.getTimeByArray(CCClock.getCurrentTime());
		// Compares against the current time on every call; a time in the present year and month
		// gets the "本月" label, any other gets "<year>年<month>月".
		return (tmp[0] == _y && (tmp[1]+1) == _m )?"本月":_y+"年"+_m+"月";
	}
	

	public ArrayList<ChatImage> getAllPicture(){
		return m_picture;
	}
	
	@Override
	public void clean() {
		m_picture.clear();
		m_selected.clear();
		// Also clears the static LOADED collection on NotFitRoundedBitmapDisplayer, which is
		// shared beyond this instance.
		NotFitRoundedBitmapDisplayer.LOADED.clear();
		m_tabList.clear();
		if(null!=m_sgAdapter){
			m_sgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置key
	 * @param _hashkey
	 */
	public void setHashKey(String _hashkey) {
		m_hashkey = _hashkey;
	}
	
	
	/**
	 * 获取key
	 * @return
	 */
	public String getHashKey() {
		return m_hashkey;
	}
	
	
	public void setAdapter(StickyGridAdapter _sgAdapter){
		m_sgAdapter = _sgAdapter;
	}

	/**
	 * 获取图片的路径
	 * @return
	 */
	public ArrayList<String> getUrls(){
		ArrayList<String> _urls = new ArrayList<String>();
		for( int i=0;i<m_picture.size();i++){
			ChatImage _pics = m_picture.get(i);
			_urls.add(_pics.getUrl());
		}
		return _urls;
	}
	

	/**
	 * 获取对应object的位置
	 * @param _obj
	 * @return
	 */
	public int getObjPosition(ChatImage _obj){
		String _url = _obj.getUrl();
		// Matches by URL, not identity, rebuilding the full URL list on each call; gives -1 when
		// absent and the first match when URLs repeat.
		return getUrls().indexOf(_url);
	}
	
	
	/**
	 * 增加一个选中项
	 * @param _obj
	 */
	public void addSelected(ChatImage _obj){
		if(!m_selected.contains(_obj)){
			m_selected.add(_obj);
		}
	}
	
	
	
	/**
	 * Remove 选中项
	 * @param _obj
	 */
	public void removeSelected(ChatImage _obj){
		if(m_selected.contains(_obj)){
			m_selected.remove(_obj);
		}
	}
	
	
	/**
	 * 检查是否超过了，最大选择范围
	 * @return
	 */
	public boolean checkSelected(){
		// True while fewer than nine are selected; addSelected does not check the cap itself, so
		// callers test this first.
		return m_selected.size()<MAX_SELECTED;
	}
	
	/**
	 * 选中项的个数
	 * @return
	 */
	public int getSelectedSize(){
		return m_selected.size();
	}
	
	/**
	 * 获取选中的图片
	 * @return
	 */
	public ArrayList<String> getSelectedUrls(){
		ArrayList<String> _urls = new ArrayList<String>();
		for(ChatImage _cp : m_selected){
			_urls.add(_cp.getUrl());
		}
		return _urls;
	}
	
	/**
	 * 清除所有选中项
	 */
	public void clearSelected(){
		m_selected.clear();
	}
}
