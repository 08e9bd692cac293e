/*
 * Holds one CompanyContactData per group id in a single HashList; getOrCreate adds entries on
 * demand, find only reads, and remove and clean drop one entry or all of them.
 */
package com.norraVik.objmgr.background;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.objects.CompanyContactData;

import java.util.LinkedList;

public class ObjectCacheManager extends BaseBackground {
	private HashList<Integer, CompanyContactData> objects = null;


	public ObjectCacheManager(CoService service) {
		super(service);
		objects = new HashList<>();
	}

	@NonNull
	public CompanyContactData getOrCreate(int gid){
		// The first call for a gid creates and appends an entry, and later calls return that same
		// instance until it is removed or cleaned.
		CompanyContactData ccd = objects.get(gid);
		if(ccd==null){
			ccd = new CompanyContactData(gid);
			objects.append(gid, ccd);
		}
		return ccd;
	}
	
	@Nullable
	public CompanyContactData find(int gid){
		return objects.get(gid);
	}
	
	public void remove(int gid){
		objects.remove(gid);
	}

	@Override
	public void registerActivityMsgHandlers() {

	}

	@Override
	public void clean() {
		objects.clear();
	}



	public LinkedList<CompanyContactData> getAll() {
		return objects.values();
	}
}
