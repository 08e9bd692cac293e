/*
 * Data source whose items can be reordered; the drag adapter calls moveItem with neighbouring
 * positions, one step at a time.
 */
package com.sysatro.draggablelist;

public interface MovableDataSource extends DataSource2 {
	void moveItem(int sourcePos, int destinationPos);
}
