/*
 * Keeps string key/value pairs in a JSONObject that is stored on disk as text encrypted with Des
 * under a fixed key name. The constructor loads and decrypts the file; any failure leaves an empty
 * map. Inserts mark the map dirty, and save writes the whole map back only when dirty, clearing
 * the flag after a successful write. The synchronized methods share one lock.
 */
package com.norraVik.misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFile {
	private String m_path = null;
	private String m_fn = null;
	private JSONObject m_jb = null;
	private boolean m_isInsert = false;
	private boolean m_isEmpty = true;

	/**
	 * Splits at the last '/', keeping the slash on m_path; "/data/a/map.dat" gives "/data/a/" and
	 * "map.dat". Without a '/' both fields stay null.
	 */
	public MapFile(String _fullPathName) {
		int _index = _fullPathName.lastIndexOf("/");
		if (_index != -1) {
			m_path = _fullPathName.substring(0, _index + 1);
			m_fn = _fullPathName.substring(_index + 1);
		}
		this.init();
	}

	/**
	 * _path is joined to _fn by plain concatenation, so it needs its trailing separator.
	 */
	public MapFile(String _path, String _fn) {
		m_path = _path;
		m_fn = _fn;
		this.init();
	}

	/**
	 * A missing file, read error, decryption error or JSON parse error all fall through to an
	 * empty map with m_isEmpty left true.
	 */
	private void init() {
		File _file = new File(m_path + m_fn);
		boolean _isHandle = false;
		if (_file.exists()) {
			int _len = (int) _file.length();
			FileReader _fr = null;
			try {
				_fr = new FileReader(_file);
				BufferedReader _br = new BufferedReader(_fr);
				// The buffer is sized from the file length in bytes and filled by a single read.
				char[] _buf = new char[_len];
				_br.read(_buf);
				String _str = Des.deCrypto(new String(_buf), "MAPFILE_DES_KEY");
				m_jb = new JSONObject(_str);
				_isHandle = true;
				_br.close();
			} catch (Exception e) {
				e.printStackTrace();
				_isHandle = false;
			} finally {
				if (_fr != null) {
					try {
						_fr.close();
					} catch (IOException e) {
					}
				}
			}

		}

		if (!_isHandle) {
			m_jb = new JSONObject();
		} else {
			m_isEmpty = false;
		}
	}

	public boolean isEmptyFile() {
		return m_isEmpty;
	}

	synchronized public boolean containKey(String _key) {
		return m_jb.has(_key);
	}

	/**
	 * If put throws, the dirty and empty flags keep their previous values.
	 */
	synchronized public void insertValue(String _key, String _val) {
		try {
			m_jb.put(_key, _val);
			m_isInsert = true;
			m_isEmpty = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	synchronized public void insertValueAndSave(String _key, String _val) {
		this.insertValue(_key, _val);
		this.save();
	}

	/**
	 * Returns null when the key is absent.
	 */
	synchronized public String getValue(String _key) {
		String _ret = null;
		try {
			_ret = m_jb.getString(_key);
		} catch (JSONException e) {
		}
		return _ret;
	}

	/**
	 * m_isInsert is cleared only after the write succeeds, so after any caught failure the next
	 * save tries again.
	 */
	synchronized public void save() {
		if (m_isInsert) {
			File _file = new File(m_path + m_fn);
			try {
				_file.createNewFile();
				String _str = Des.enCrypto(m_jb.toString(), "MAPFILE_DES_KEY");
				char[] _buf = new char[_str.length()];
				_str.getChars(0, _str.length(), _buf, 0);
				FileWriter _fw = new FileWriter(_file);
				BufferedWriter _bw = new BufferedWriter(_fw);
				try {
					_bw.write(_buf);
				} finally {
					_bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				return;
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				return;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				return;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return;
			}

			m_isInsert = false;
		}
	}

	/**
	 * Removes only the file; the in-memory map and flags are left as they are.
	 */
	public void deleteSelf() {
		File _file = new File(m_path + m_fn);
		if (_file.exists()) {
			_file.delete();
		}
	}
}
