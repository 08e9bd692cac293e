/*
 * Schedules named tasks onto worker threads and passes each one to the main thread. add puts a
 * task in pending and starts an idle worker. Each worker pass calls dispatchNext, which moves the
 * first pending task into running and posts it to the dispatcher. On the main thread,
 * onTaskFinished calls release and removes the task from running, so its name can't be queued
 * again until then.
 */
package com.zallarix.statisticscollectorlib.worker.task;

import com.zallarix.statisticscollectorlib.util.OrderedMap;

//块队列结构
public class TaskQueue {
    //需要执行的任务
    protected OrderedMap<String, Task> pending = null;
    //任务扩展能力，包括线程数，正在运行任务，以及执行成功的回调
    private int threadCount = 0;
    private TaskWorker[] workers = null;
    private MessageDispatcher dispatcher = null;
    private int priority = 0;
    protected OrderedMap<String, Task> running = null;


    public TaskQueue(int threadCount, String tagName, int interval) {
        this.threadCount = threadCount;
        // A thread count of zero is raised to one, so the queue always has a worker.
        if (this.threadCount == 0) {
            this.threadCount = 1;
        }
        this.pending = new OrderedMap<>();
        //分配子线程，
        this.workers = new TaskWorker[this.threadCount];
        for (int n = 0; n < this.threadCount; ++n) {
            this.workers[n] = new TaskWorker(this, n, tagName, interval);
        }

        this.dispatcher = new MessageDispatcher();
        // The only callback registered gets index 0, the message id that dispatchNext posts.
        this.dispatcher.register(new Callback2() {
            public void onMessage(int msgId, int arg1, Object arg2) {
                Task task = (Task) arg2;
                TaskQueue.this.onTaskFinished(task);
            }
        });
        this.running = new OrderedMap<>();
    }


    public void add(Task task) {
        //优先级排列
        this.enqueue(task, 0);
        // Workers are woken even when enqueue rejected a duplicate name.
        this.wakeWorkers();
    }

    /***
    * 唤醒工作线程
     */
    protected void wakeWorkers() {
        // Only the first idle worker is started: start() returns false on a running worker, which
        // then takes one more pass before it ends when idle.
        for (int n = 0; n < this.threadCount; ++n) {
            boolean ir = this.workers[n].start();
            if (ir) break;
        }
    }


    public boolean dispatchNext() {
        //从pendingqueue中取出一个任务，放入running队列，并执行
        boolean r = false;
        Task task = this.poll();

        if (task != null) {
            // Added to running before posting, so the task's name stays taken until the main
            // thread has finished with it.
            this.running.putLast(task.getName(), task);
            task.reset();
            this.dispatcher.post(0, 0, 0, task);
            r = true;
        }

        return r;
    }


    public void stop() {
        this.clear();
        // Each stop waits for that worker's thread to end, so this blocks until the current passes
        // finish. Tasks already posted still reach onTaskFinished on the main thread.
        for (int n = 0; n < this.threadCount; ++n) {
            this.workers[n].stop();
        }
    }


    protected void onTaskFinished(Task task) {
        task.release();
        this.running.remove(task.getName());
    }


    protected synchronized boolean enqueue(Task task, int priority) {
        boolean r = true;

        String name = task.getName();
        if (this.pending.containsKey(name) || this.running.containsKey(name)) {
            r = false;
        } else if (priority > 0 || (priority == 0 && this.priority == 0)) {
            this.pending.putFirst(name, task);
        } else if (priority < 0 || (priority == 0 && this.priority == 1)) {
            this.pending.putLast(name, task);
        } else {
            this.pending.putLast(name, task);
        }

        return r;
    }


    protected synchronized Task poll() {
        Task task = null;

        // The size check is needed because pollFirst requires a non-empty map.
        if (this.pending.size() != 0) {
            task = this.pending.pollFirst();
        }

        return task;
    }

    protected synchronized void clear() {
        this.pending.clear();
    }
}
