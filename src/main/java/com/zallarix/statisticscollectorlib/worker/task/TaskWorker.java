/*
 * A LoopWorker tied to one TaskQueue. Each pass dispatches one pending task, and the worker stops
 * once the queue has stayed empty through its idle budget. interval sets the pause after a pass
 * that dispatched something.
 */
package com.zallarix.statisticscollectorlib.worker.task;

public class TaskWorker extends LoopWorker {
    private TaskQueue queue = null;
    private int index = 0;
    private String label = "";
    private boolean highPriority = false;

    public TaskWorker(TaskQueue queue, int index, String label, int interval) {
        // true makes the loop end when idle; TaskQueue.wakeWorkers starts it again on the next
        // add.
        super(true);
        this.queue = queue;
        this.setInterval(interval);

        this.index = index;
        this.label = "(" + label + ")";
    }

    @Override
    protected boolean doWork() {
        return this.queue.dispatchNext();
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    public boolean start() {
        boolean r = super.start();
        if (this.thread != null && this.highPriority) {
            this.thread.setPriority(1);
        }

        return r;
    }
}
