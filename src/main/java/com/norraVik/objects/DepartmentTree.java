/*
 * Keeps an ordered list of EntryRecords keyed by department id, seeded with root id 0, and
 * rebuilds it from the departments held by the object manager. computeTree finds the root
 * department, prunes the parent-id map to departments reachable from it, and detaches departments
 * unrelated to the cache id list. It then walks the tree pre-order to replace the node list.
 * toByteArray and loadFromByteArray store the node ids as four bytes each.
 */
package com.norraVik.objects;

import android.os.SystemClock;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.HexUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.GroupIdList;

public class DepartmentTree extends BaseChatObject {
	
	private HashList<Integer, EntryRecord> nodes = null;
	
	public DepartmentTree(CoService service, int id) {
		super(service, 101, id);
		this.nodes = new HashList<Integer, EntryRecord>();
		this.addNode(0);
	}
	
	public int getCount() {
		return this.nodes.size();
	}
	
	public EntryRecord getNode(int index) {
		return this.nodes.getAt(index);
	}
	
	public void addNode(int id) {
		if (!this.nodes.containsKey(id)) {
			EntryRecord er = new EntryRecord();
			er.setTypeId(id);
			this.nodes.append(er.getTypeId(), er);
		}
	}
	
	/**
	 * The existing root record object is kept, so data already set on it survives; every other
	 * node is dropped.
	 */
	public void reset(){
		EntryRecord rootNode = this.nodes.get(0);
		this.nodes.clear();
		if (rootNode != null) {
			this.nodes.append(0, rootNode);
		} else {
			this.addNode(0);
		}		
	}
	
	/**
	 * Walks backwards so removeAt does not shift entries still to be checked. Nodes whose slot 9
	 * value equals the enterprise id are removed, and -1 removes nothing.
	 */
	public void removeNodesOf(int enterpriseId) {
		if (enterpriseId == -1) {
			return;
		}
		
		for (int i = this.nodes.size() - 1; i >= 0; i--) {
			int id = this.nodes.getAt(i).getSlot9();
			if (enterpriseId == id) {
				this.nodes.removeAt(i);
			}
		}
	}
	
	public void computeTree() {
		long t1 = SystemClock.currentThreadTimeMillis();
		// Only the tree with id 1 is computed, and only while it holds nodes.
		if (id != 1 || this.nodes.size() == 0) {
			return;
		}
		Logger2.error("department~","CoGroupSp,start compute depart tree");
		Department cg = this.findRoot();
		if (cg == null) {
			Logger2.error("department~","CoGroupSp,depart error no find tree root");
			return;
		}
		this.syncFullGroup(cg);
		this.resolveParents();
		CCObjectManager objManager = service.getObjectManager();
		HashList<Integer, EntryRecord> tmpTree = new HashList<Integer, EntryRecord>();
		// Runs after resolveParents so the walk sees the detached links; EntryRecords are reused
		// by id, so per-node data survives the rebuild.
		this.collectTree(tmpTree, cg);
		this.nodes.clear();
		this.nodes = tmpTree;
		int iterator = tmpTree.size();
		for(int i = 0 ; i < iterator; i++){
			Department d = objManager.getCoGroup(tmpTree.keyAt(i));
			
			Logger2.wtf("department~", "CoGroupSp(computeTreeList) : " + d.getId() + " , " + d.getComputedLevel() + " , " + d.getSortWeight());
		}
		long t2 = SystemClock.currentThreadTimeMillis();
		Logger2.error("department~","CoGroupSp,compute depart tree time: "+(t2-t1)+"ms");
		objManager.getBgT().refreshDepartGroupFlags();
		Logger2.error("department~","CoGroupSp,compute depart member time: "+(SystemClock.currentThreadTimeMillis()-t2)+"ms");
	}
	
	/**
	 * Keeps only the parent-id map entries whose key is reachable from the root.
	 */
	private void syncFullGroup(Department cg) {
		HashList<Integer, EntryRecord> tmpTree = new HashList<Integer, EntryRecord>();
		this.collectTree(tmpTree, cg);
		HashList<Integer, Integer> tmpMap = new HashList<Integer, Integer>();
		
		HashList<Integer, Integer> coGroupPidMap = service.getObjectManager().getCoGroupPidMap();
		Logger2.warn("department~", "CoGroupSp(processFullGroup) : " + tmpTree.size() + " , " + coGroupPidMap.size());
		
		for (int i = 0; i < tmpTree.size(); i++) {
			int key = tmpTree.keyAt(i);
			
			Integer value = coGroupPidMap.get(key);
			if (value != null) {
				tmpMap.append(key, value);
			}
		}
		
		service.getObjectManager().setCoGroupPidMap(tmpMap);
	}

	private Department findRoot() {
		int count = this.nodes.size();
		Logger2.wtf("department~","CoGroupSp(findRoot) : " + count);
		for(int i = 0 ; i < count ; i++){
			int id = this.nodes.getAt(i).getTypeId();
			if(id == 0){
				return service.getObjectManager().getCoGroup(id);
			}
		}
		return null;
	}

	/**
	 * Departments not in the cache id list start at depth 0. For each listed id, its ancestors get
	 * depth of at least 1, and when its own depth is 3 or 4 all its descendants take that depth;
	 * these ids leave the working set. Whatever remains is unlinked from its parent's children
	 * list and gets parentId -2. Example: listed 9 at depth 3 with parent 4 and child 12 keeps 4,
	 * 9 and 12 linked, while an unrelated 20 under 4 is unlinked.
	 */
	private void resolveParents() {
		GroupIdList holder = service.getObjectManager().getCacheMgr();
		HashList<Integer, Department> cgSet = service.getObjectManager().getCoGroupMap();
		// Same reference as cgSet, so the removals and the final clear act on the map
		// getCoGroupMap returned.
		HashList<Integer, Department> result = cgSet;

		int count = result.size();
		for (int i = 0; i < count; i++) {
			Department cg = result.getAt(i);
			int id = cg.getId();

			if (!holder.containsId(id)) {
				cg.setDepth(0);
			}
		}

		int groupCount = holder.size();
		for (int i = 0; i < groupCount; i++) {
			int id = holder.getIdAt(i);

			Department cg = service.getObjectManager().getCoGroup(id);
			int depth = cg.getDepth();

			markAncestors(result, cg.getParentId());

			if (depth == 4 || depth == 3) {
				markDescendants(result, id, depth);
			}

			result.remove(id);
		}

		count = result.size();
		for (int i = 0; i < count; i++) {
			int id = result.keyAt(i);

			Department cg = service.getObjectManager().getCoGroup(id);
			int parentId = cg.getParentId();

			if (parentId != -1
					&& parentId != -2) {
				Department parent = service.getObjectManager().getCoGroup(parentId);
				parent.removeChild(id);
				cg.setParentId(-2);
			}
		}

		result.clear();
	}

	/**
	 * Stops at -1, -2 or an id no longer in the set, so an ancestor shared by several listed
	 * departments is climbed only once.
	 */
	private void markAncestors(HashList<Integer, Department> dset, int id) {
		if (id == -2
				|| id == -1) {
			return;
		}

		if (!dset.containsKey(id)) {
			return;
		}

		Department cg = service.getObjectManager().getCoGroup(id);
		cg.raiseDepth(1);

		int parentId = cg.getParentId();
		markAncestors(dset, parentId);

		dset.remove(id);
	}

	private void markDescendants(HashList<Integer, Department> result, int id, int n) {
		Department cg = service.getObjectManager().getCoGroup(id);
		int childCount = cg.getChildCount();
		cg.raiseDepth(n);

		for (int i = 0; i < childCount; i++) {
			int cid = cg.getChild(i);
			markDescendants(result, cid, n);
			result.remove(cid);
		}
	}
	
	public void collectTree(HashList<Integer, EntryRecord> result, Department cg) {
		collectTreeLevel(result, cg, cg.getId() == 0 ? 0 : 1);
	}
	
	private void collectTreeLevel(HashList<Integer, EntryRecord> result, Department cg, int level) {

		cg.setComputedLevel(level);
		cg.sortChildren();
		int nextLevel = level + 1;

		int gId = cg.getId();		
		EntryRecord er = this.nodes.get(gId);
		if (er == null) {
			er = new EntryRecord();
			er.setTypeId(gId);
			this.nodes.append(gId, er);
		}
		result.append(gId, er);

		CCObjectManager objManager = service.getObjectManager();
		int count = cg.getChildCount();
		for (int i = 0; i < count; i++) {
			Department c = objManager.getCoGroup(cg.getChild(i));
			if (c != null) {
				this.collectTreeLevel(result, c, nextLevel);
			}
		}		
	}
	

	/**
	 * Returns null for an empty list, else the node ids in list order, four bytes each via
	 * HexUtil.
	 */
	public byte[] toByteArray() {
		int size = this.getCount();
		byte[] result = null;
		if (size == 0) {
			result = null;
		} else {
			result = new byte[size * 4];
			for (int i = 0; i < size; i++) {
				int key = this.nodes.getAt(i).getTypeId();
				byte[] keyBytes = HexUtil.intToBytes(key);
				System.arraycopy(keyBytes, 0, result, i * 4, 4);
			}
		}
		return result;
	}

	/**
	 * Input that is null or not a multiple of four bytes is rejected and leaves nodes unchanged.
	 * An empty array clears nodes without re-adding root 0, and duplicate ids are kept once.
	 */
	public void loadFromByteArray(byte[] bytes) {
		if (bytes == null || bytes.length % 4 != 0) {
			Logger2.error("CoGroupSp,setMemberByteArr error");
			return;
		}

		this.nodes.clear();
		int count = bytes.length / 4;
		byte[] valueBytes = new byte[4];

		for (int i = 0; i < count; i++) {
			System.arraycopy(bytes, i * 4, valueBytes, 0, 4);
			int memberId = HexUtil.bytesToInt(valueBytes);
			this.addNode(memberId);
		}
	}
}
