/*
 * Holds a private active flag and a Token; Task creates one of these for each instance.
 */
package com.zallarix.statisticscollectorlib.worker.task;

public class TaskState {
    private boolean active = false;
    private Token token = null;
}
