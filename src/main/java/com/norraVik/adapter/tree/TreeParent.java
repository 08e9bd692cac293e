/*
 * Supplies the child count and the indexed child values that TreeNode copies into leaf nodes.
 */
package com.norraVik.adapter.tree;

public interface TreeParent<C> {
	boolean hasChildren();
	int childCount();
	C getChild(int index);
}
