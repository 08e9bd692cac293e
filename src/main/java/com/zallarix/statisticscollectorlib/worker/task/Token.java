/*
 * Marker interface with no methods; TaskState holds one for each task.
 */
package com.zallarix.statisticscollectorlib.worker.task;

public interface Token {
}
