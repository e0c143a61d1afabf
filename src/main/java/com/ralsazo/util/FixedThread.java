/*
 * Thread subclass that carries a volatile stop flag for cooperative shutdown. Every constructor
 * passes its arguments to Thread and clears the flag. stopThread or setStop(true) raise it, but
 * nothing here interrupts or ends the thread, so the run body must poll isStop() and return on its
 * own.
 */
package com.ralsazo.util;

/**
 * 可关闭的线程 
 */
public class FixedThread extends Thread {
	/**
	 * Volatile so that a value set from another thread is seen by the polling thread without
	 * locking.
	 */
	volatile boolean isStop;

	public FixedThread()
	{
		super();
		isStop = false;
	}
	
	public FixedThread(Runnable runnable)
	{
		super(runnable);
		isStop = false;
	}
	
	public FixedThread(Runnable runnable, String threadName)
	{
		super(runnable, threadName);
		isStop = false;
	}
	
	public FixedThread(String threadName)
	{
		super(threadName);
		isStop = false;
	}
	
	public FixedThread(ThreadGroup group, Runnable runnable)
	{
		super(group, runnable);
		isStop = false;
	}
	
	public FixedThread(ThreadGroup group, Runnable runnable, String threadName)
	{
		super(group, runnable, threadName);
		isStop = false;
	}
	
	public FixedThread(ThreadGroup group, Runnable runnable, String threadName, long stackSize)
	{
		super(group, runnable, threadName, stackSize);
		isStop = false;
	}
	
	public FixedThread(ThreadGroup group, String threadName)
	{
		super(group, threadName);
		isStop = false;
	}
	
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	// 关闭线程
	public void stopThread()
	{
		isStop = true;
	}
}
