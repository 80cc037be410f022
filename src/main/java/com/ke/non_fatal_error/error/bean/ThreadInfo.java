/*
 * Holder for the thread part of an ErrorInfo: the thread name and id, the process name and id, and
 * the stack as a list of frame strings.
 */
package com.ke.non_fatal_error.error.bean;

import java.util.List;

/**
 * Thread and process an error was reported from, with the stack.
 */
public class ThreadInfo {

    private String threadName;
    /**
     * Both ids are ints that default to 0 when never set.
     */
    private int threadId;
    private String processName;
    private int processId;
    /**
     * The list is stored and returned by reference, so frames added to it after setStackFrames
     * also appear in the record.
     */
    private List<String> stackFrames;

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public List<String> getStackFrames() {
        return stackFrames;
    }

    public void setStackFrames(List<String> stackFrames) {
        this.stackFrames = stackFrames;
    }

}
