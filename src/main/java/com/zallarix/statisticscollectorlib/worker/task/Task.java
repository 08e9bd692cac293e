/*
 * A named unit of work. TaskQueue uses the name as its key, so two tasks with equal names can't be
 * pending or running at once. count goes back to 0 each time the queue dispatches the task.
 */
package com.zallarix.statisticscollectorlib.worker.task;

public class Task {
    protected String name = null;
    protected TaskState state = null;
    protected int count = 0;


    public Task(String name) {
        this.name = name;
        this.count = 0;
        this.state = new TaskState();
    }

    public String getName() {
        return this.name;
    }

    public void reset() {
        this.count = 0;
    }


    /*
    * 任务被分发后，由该接口执行回调，在主线程执行
    **/
    public void release() {
    }
}
