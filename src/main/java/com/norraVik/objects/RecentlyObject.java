/*
 * Records one recently used object by type, ID and hash key, plus a last-active time that stays -1
 * until it is set.
 */
package com.norraVik.objects;

public class RecentlyObject {
	private int m_type = -1;
	private int m_id = -1;

	private int m_lasttime = -1;
	private String m_hashKey = "";

	public RecentlyObject(int _type, int _id) {
		m_id = _id;
		m_type = _type;
		m_hashKey = CCobject.makeHashKey(m_type, m_id);
	}

	/**
	 * Takes the type and ID from the first two entries returned by CCobject.parseHashKey, and
	 * keeps the given key as it is.
	 */
	public RecentlyObject(String _hashKey) {
		int[] _tmp = CCobject.parseHashKey(_hashKey);
		m_type = _tmp[0];
		m_id = _tmp[1];
		m_hashKey = _hashKey;
	}

	public static RecentlyObject genRecentlyObject(String _hashKey, int _lastTime) {
		RecentlyObject _tmp = new RecentlyObject(_hashKey);
		_tmp.setLastTime(_lastTime);
		return _tmp;
	}

	/**
	 * Copies the object's hash key and last time; the type and ID come from parsing that key.
	 */
	public static RecentlyObject genRecentlyObject(CCobject _object) {
		// 得到给这个对象的最后活跃时间
		RecentlyObject _tmp = new RecentlyObject(_object.getHashKey());
		_tmp.setLastTime(_object.getLastTime());

		return _tmp;
	}

	public int getType() {
		return m_type;
	}

	public int getID() {
		return m_id;
	}

	public String getHashKey() {
		return m_hashKey;
	}

	public int getLastTime() {
		return m_lasttime;
	}

	public void setLastTime(int _time) {
		m_lasttime = _time;
	}
}
