/*
 * Keeps one process-wide list of MonitoredEntry objects and a watchdog thread that drops and
 * resets entries that have run too long. addEntry starts the watchdog on demand, or replaces it if
 * it has died. The watchdog holds the monitor only weakly and scans a copy of the list, so entries
 * can be added or removed while a scan runs.
 */
package com.velvilix.camera.basic.helper.tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 用于监控框架中指定对象的执行超时<br>
 *
 * 监控线程每秒检查一次，开始时间超过2分钟的对象会被移出监控并重置。
 */
public class TimeoutMonitor {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static TimeoutMonitor instance;
    private TimeoutWatchdog monitorThread;
    private ThreadSafeList<MonitoredEntry> entries = new ThreadSafeList<>();

    public interface MonitoredEntry {

        public long getStartTime();

        public int getCount();

        public void reset();
    }

    public static TimeoutMonitor getInstance() {
        synchronized (TimeoutMonitor.class) {
            if (instance == null)
                instance = new TimeoutMonitor();
        }
        return instance;
    }

    /**
     * A watchdog that has died or been interrupted is replaced, so each monitor tracks at most one
     * live thread.
     */
    private synchronized void ensureMonitorRunning() {
        if (monitorThread != null) {
            if (monitorThread.isInterrupted() || !monitorThread.isAlive()) {
                monitorThread = null;
            }
        }

        if (monitorThread == null) {
            monitorThread = new TimeoutWatchdog(this, null);
            monitorThread.start();
        }
    }

    /**
     * 将<code>entry</code>加入监控，并确保监控线程在运行。
     *
     * @param entry
     */
    public void addEntry(MonitoredEntry entry) {
        if (entry == null)
            return;

        entries.add(entry);
        String log = entries.size() + " entries are monitored.";
        ensureMonitorRunning();
    }

    /**
     * 将<code>entry</code>移出监控。
     *
     * @param entry
     */
    public void removeEntry(MonitoredEntry entry) {
        entries.remove(entry);
    }

    public static class TimeoutWatchdog extends Thread {

        private boolean running = true;
        private WeakReference<TimeoutMonitor> monitorRef;

        public TimeoutWatchdog(TimeoutMonitor monitor, EmptyMarkerB ex) {
            if (monitor != null)
                this.monitorRef = new WeakReference<>(monitor);
            setName("HZTimeoutMonitor");
        }

        @Override
        public void run() {
            super.run();

            while (running) {
                try {
                    // Interrupts are swallowed, so interrupting the thread only cuts one sleep
                    // short.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }

                if (monitorRef == null)
                    continue;

                TimeoutMonitor monitor = monitorRef.get();
                if (monitor == null || getEntries(monitor) == null)
                    continue;

                ArrayList<MonitoredEntry> itemsCopy = getEntries(monitor).copyItems();

                for (MonitoredEntry entry : itemsCopy) {
                    if (!running)
                        break;

                    boolean timeout = false;
                    long startTime = 0;
                    int count = 0;
                    if (entry != null)
                    {
                        // A start time of 0 or less stays as it is, so such entries never time
                        // out. count is read but plays no part in the decision. Example: an entry
                        // started 130000 ms ago gives 130000 > 120000 and is removed and reset,
                        // while one started 90000 ms ago stays.
                        startTime = entry.getStartTime();
                        if (startTime > 0)
                            startTime = System.currentTimeMillis() - startTime;

                        count = entry.getCount();

                        if (startTime > 1000 * 60 * 2)
                            timeout = true;
                    }

                    if (timeout) {
                        // Removal comes first, so the entry is already out of the list when reset
                        // runs.
                        monitor.removeEntry(entry);
                        entry.reset();
                    }
                }

                String log = getEntries(monitor).size() + " entries are monitored.";
            }

        }
    }

    public static ThreadSafeList<MonitoredEntry> getEntries(TimeoutMonitor monitor) {
        return monitor.entries;
    }
}
