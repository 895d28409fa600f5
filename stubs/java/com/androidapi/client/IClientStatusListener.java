/*
 * Stand-in for the video platform SDK's client status listener.
 */
package com.androidapi.client;

public interface IClientStatusListener {
	void StateChange(StatusTypez statElement, Object obj);
}
