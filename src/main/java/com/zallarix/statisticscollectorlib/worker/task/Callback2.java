/*
 * Receives a message's two int arguments and object; MessageDispatcher calls it on the main
 * thread.
 */
package com.zallarix.statisticscollectorlib.worker.task;

public interface Callback2 {
    void onMessage(int arg1, int arg2, Object obj);
}
