/*
 * Tracks up to two touch points, each tying a Handle to a pointer id and a position, stored under
 * its id. putHandle refuses a null handle, a third entry or a handle that is already held, and
 * removeHandle and clearHandle free the slots again. The position getters read entries by index,
 * and getHandleRect gives the sorted bounds of the two points.
 */
package com.norraVik.widget.edmodo.cropper.cropwindow.handle;

import com.norraVik.misc.HashList;

/**
 * 一个双指Touch事件的辅助类,
 * 1. 放置当前touch的Handle,最多放2个,有不一样的两个Handle才添加进去,有相同的Handle直接忽略.
 * 2. 可以移除其中个Handle
 * 3. 记录每个Handle对应的位置
 * 4. 根据具体的位置,马上换算出两个handle的放射出矩形的range
 * 
 */

public class TwoPointerHelper {
	private HashList<Integer, Pointer> mList = null;
	
	public TwoPointerHelper(){
		mList = new HashList<Integer, TwoPointerHelper.Pointer>();
	}
	
	public void putHandle(Handle _handle, int _id, float _x, float _y){
		// Entries stop at two, so later pointers are ignored until one is removed.
		if(_handle == null || mList.size() == 2){
			return;
		}
		
		// Handles are compared with equals, so a second pointer on the same handle is ignored and
		// the first one's entry stays.
		for(int _i = 0; _i < mList.size(); _i++){
			if(mList.getAt(_i).h.equals(_handle)){
				return;
			}
		}
		
		Pointer _point = new Pointer(_handle, _id, _x, _y);
		mList.append(_id, _point);
	}
	
	public void clearHandle(){
		mList.clear();
	}
	
	public void removeHandle(int _id){
		mList.remove(_id);
	}
	
	public int getHandleSize(){
		return mList.size();
	}
	
	public Handle getHandleByPos(int _pos){
		return mList.getAt(_pos).h;
	}
	
	public int getIDByPos(int _pos){
		return mList.getAt(_pos).id;
	}
	
	public float getXByPos(int _pos){
		return mList.getAt(_pos).x;
	}
	
	public float getYByPos(int _pos){
		return mList.getAt(_pos).y;
	}
	
	public Pointer getPointerByPos(int _pos){
		return mList.getAt(_pos);
	}
	
	public Pointer getPointerByKey(int _id){
		return mList.get(_id);
	}

	/**
	 * 返回一个有两个点的矩形(同样的点已经被去除了),按0,1,2,3来排列h1.x, h2.x ,h1.y, h2.y的大小
	 */
	
	public float[] getHandleRect(){
		float[] _rect = null;
		// With fewer than two entries it returns null, so callers must check. Example: points
		// (5,20) and (3,10) give {3, 5, 10, 20}.
		if(mList.size() == 2){
			_rect = new float[4];
			Pointer _p = mList.getAt(0);
			Pointer _q = mList.getAt(1);
			_rect[0] = _p.x < _q.x ? _p.x : _q.x;
			_rect[1] = _p.x < _q.x ? _q.x : _p.x;
			_rect[2] = _p.y < _q.y ? _p.y : _q.y;
			_rect[3] = _p.y < _q.y ? _q.y : _p.y;			
		}
		return _rect;
	}
	
	/**
	 * Inner non-static class, so each instance holds a reference to its helper. Its public fields
	 * take putHandle's arguments.
	 */
	public class Pointer{
		public float x = 0 ;
		public float y = 0;
		public Handle h = null;
		public int id = 0;
		
		public Pointer(Handle _h, int _id, float _x, float _y){
			this.h = _h;
			this.id = _id;
			this.x = _x;
			this.y = _y;
		}
	}
}
