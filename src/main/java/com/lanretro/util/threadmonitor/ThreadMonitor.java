package com.lanretro.util.threadmonitor;

import com.lanretro.util.SymLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Periodically checks the registered threads and runs the chosen action on each one that is hung.
 */
public class ThreadMonitor extends Thread {
    private volatile boolean running = true;
    private long intervalMillis = 0;
    private Object lock = new Object();

    public enum Action {
	REMOVE_THREAD
    };

    public class MonitoredThreadData {
	private MonitoredThread thread;
	private Action action;

	/**
	 * 
	 * @param thread
	 *            The monitored thread
	 * @param action
	 *            What to do with the monitored thread when it is hung.
	 * 
	 */
	public MonitoredThreadData(MonitoredThread thread, Action action) {
	    this.thread = thread;
	    this.action = action;
	}

	public Action getMonitoredAction() {
	    return action;
	}

	public MonitoredThread getMonitoredThread() {
	    return thread;
	}
    }

    /**
     * HashSet with identity equality, so managing the same thread twice adds two separate entries.
     */
    private volatile Collection<MonitoredThreadData> monitoredThreads = new HashSet<MonitoredThreadData>();

    /**
     * 
     * @param intervalMillis
     *            interval at which the thread monitor checks the other threads.
     */
    public ThreadMonitor(long intervalMillis) {
	this.intervalMillis = intervalMillis;
    }

    public synchronized int getMonitoredThreadCount() {
	return monitoredThreads.size();
    }

    /**
     * 
     * @param mThread
     *            Thread to be monitored
     * @param action
     *            What to do with the thread when it is hung
     */
    public synchronized void manage(MonitoredThread mThread, Action action) {
	MonitoredThreadData monitoredThreadData = new MonitoredThreadData(mThread, action);
	this.monitoredThreads.add(monitoredThreadData);
    }

    public synchronized void removeallthreads() {
	monitoredThreads.clear();
    }

    @Override
    public void run() {

	while (running) {
	    // synchronized(this) because manage and removeallthreads change
	    // the same collection
	    synchronized (this) {
		Iterator<MonitoredThreadData> iterator = monitoredThreads.iterator();
		while (iterator.hasNext()) {
		    MonitoredThreadData data = iterator.next();
		    if (data.getMonitoredThread().isHung()) {
			switch (data.getMonitoredAction()) {
			case REMOVE_THREAD:
			    // The entry is removed through the iterator, which avoids a
			    // ConcurrentModificationException during the loop.
			    iterator.remove();
			    if (data.getMonitoredThread() != null) {
				SymLog.d("ThreadMonitor", "stop thread, id:" + data.getMonitoredThread().getId());
				// Only stopProcessing is called and the Java thread itself is not interrupted; the
				// subclass decides how to stop.
				data.getMonitoredThread().stopProcessing();
			    }
			    break;
			}

		    }
		}
	    }
	    synchronized (this.lock) {
		try {
		    // The wait happens outside the monitor lock so manage can proceed between passes;
		    // stopThreadMonitor's notify cuts the wait short.
		    this.lock.wait(this.intervalMillis);
		} catch (InterruptedException e) {
		    // An interrupt ends the loop after the current pass.
		    running = false;
		    SymLog.d("ThreadMonitor", "Thread monitor is interupted, shutting down");
		}
	    }
	}
    }

    public void stopThreadMonitor() {
	if (running) {
	    running = false;
	    synchronized (this.lock) {
		this.lock.notify();
	    }
	}
    }

}
