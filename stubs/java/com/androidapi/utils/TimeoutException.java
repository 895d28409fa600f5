/*
 * Stand-in for the video platform SDK's timeout exception (thrown by TimeoutChecker).
 */
package com.androidapi.utils;

public class TimeoutException extends RuntimeException {

	public TimeoutException(String message) {
		super(message);
	}
}
