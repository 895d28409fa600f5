/*
 * Stand-in for the video platform SDK's ProxyThread: runs the given job on a new thread.
 */
package com.androidapi.utils;

public class ProxyThread {

	public void start(Runnable job) {
		new Thread(job, "ProxyThread").start();
	}
}
