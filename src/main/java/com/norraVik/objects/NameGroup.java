/*
 * Holds a named, numbered group of names keyed by id and sorts them in GBK order at most once per
 * batch of insertions.
 */
package com.norraVik.objects;

import com.norraVik.misc.HashList;
import com.norraVik.misc.ObjectComparator;

public class NameGroup {

	private String name;
	private int id = -1;
	private HashList<Integer, String> names = null;
	private boolean sorted = false;

	public NameGroup(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	/**
	 * The first name stored for an id wins; later puts for that id are ignored and leave the
	 * sorted flag as it was.
	 */
	public void putName(int id, String name) {
		if (this.names == null) {
			this.names = new HashList<Integer, String>();
		}

		if (this.names.containsKey(id)) {
			return;
		} else {
			this.names.append(id, name);
			this.sorted = false;
		}
	}

	/**
	 * Returns null until the first putName.
	 */
	public HashList<Integer, String> getNames() {
		return names;
	}

	public int getNameCount() {
		return this.names == null ? 0 : this.names.size();
	}

	public void sortNames() {
		if (this.names == null || this.sorted) {
			return;
		}
		this.names.sortByValue(new ObjectComparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return FriendEntry.compareByGbk(o1, o2);
			}
		});
		this.sorted = true;
	}
}
