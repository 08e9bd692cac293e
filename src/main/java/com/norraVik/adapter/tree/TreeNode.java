package com.norraVik.adapter.tree;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A node is one of two kinds. A wrapped node is built from a TreeParent, and its children are
 * created at once as leaf nodes, one per child value; a leaf holds only a value. The expanded flag
 * is plain state, and equality uses only the parent and the value.
 */
public class TreeNode<P extends TreeParent, C> {
	private boolean wrapped;
	private P parent;
	private List<TreeNode<P, C>> children;
	private C value;
	private boolean expanded;
	
	public TreeNode(@NonNull P parent){
		this.parent = parent;
		wrapped = true;
		expanded = false;
		
		// Children are copied at construction, so later changes in the parent show up only after
		// setParent.
		children = buildChildren(this.parent);
	}
	
	private TreeNode(@NonNull C value){
		this.value = value;
		wrapped = false;
		expanded = false;
	}

	public P getParent(){
		return parent;
	}

	public void setParent(@NonNull P parent) {
		this.parent = parent;
		// New child nodes are created, so any expanded flags set on the old ones are lost.
		children = buildChildren(this.parent);
	}

	public C getValue() {
		return value;
	}
	
	public boolean isExpanded(){
		return expanded;
	}
	
	public void setExpanded(boolean expanded){
		this.expanded = expanded;
	}
	
	public boolean isWrapped(){
		return wrapped;
	}
	
	public List<TreeNode<P, C>> getChildren(){
		if(!wrapped){
			throw new IllegalStateException("Parent not wrapped");
		}
		return children;
	}
	
	private List<TreeNode<P, C>> buildChildren(P parent){
		List<TreeNode<P, C>> childList = new ArrayList<>();
		
		int childCount = parent.childCount();
		for(int i = 0; i < childCount; i++){
			// The value's type is not checked here, so a mismatch with C shows up only where the
			// value is used. A parent with childCount 3 yields three leaves holding getChild(0) to
			// getChild(2).
			C v = (C) parent.getChild(i);
			TreeNode<P, C> child = new TreeNode<>(v);
			childList.add(child);
		}
		
		return childList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TreeNode<?, ?> treeNode = (TreeNode<?, ?>) o;

		// Leaf children have a null parent, so two leaves with equal values are equal.
		if (parent != null ? !parent.equals(treeNode.parent) : treeNode.parent != null) return false;
		return value != null ? value.equals(treeNode.value) : treeNode.value == null;
	}

	@Override
	public int hashCode() {
		int result = parent != null ? parent.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}
}
