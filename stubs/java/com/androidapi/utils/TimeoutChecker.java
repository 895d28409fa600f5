/*
 * Stand-in for the video platform SDK's TimeoutChecker: a thread that waits the given time and
 * then throws its TimeoutException (to its uncaught-exception handler) unless cancelled first.
 */
package com.androidapi.utils;

public class TimeoutChecker extends Thread {
	private final long timeout;
	private final TimeoutException exception;
	private volatile boolean canceled;

	public TimeoutChecker(long timeout, TimeoutException exception) {
		super("TimeoutChecker");
		this.timeout = timeout;
		this.exception = exception;
		setDaemon(true);
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	@Override
	public void run() {
		long end = System.currentTimeMillis() + timeout;
		//分段等待，取消后尽快结束
		while (!canceled && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(Math.min(100, Math.max(1, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				return;
			}
		}
		if (!canceled) {
			throw exception;
		}
	}
}
