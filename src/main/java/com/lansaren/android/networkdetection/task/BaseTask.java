/*
 * Base for detection tasks: start() records startTime as epoch milliseconds in a string, then runs
 * the subclass's createRunnable() on the calling thread for a TraceTask and on a new thread for
 * every other task.
 */
package com.lansaren.android.networkdetection.task;

/**
 * 检测任务基类
 */
public abstract class BaseTask {

    public String taskName;
    public String startTime;
    public TaskCallBack callback;

    public BaseTask(String taskName, TaskCallBack callback) {
        this.taskName = taskName;
        this.callback = callback;
    }

    public abstract Runnable createRunnable();

    public void start() {
        startTime = System.currentTimeMillis() + "";
        if (this instanceof TraceTask) {
            // TraceTask 在调用线程中同步执行，其余任务放到新线程
            createRunnable().run();
        } else {
            new Thread(createRunnable()).start();
        }
    }
}
