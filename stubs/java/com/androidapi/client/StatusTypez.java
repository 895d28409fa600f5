/*
 * Stand-in for the video platform SDK's client status kinds.
 */
package com.androidapi.client;

public enum StatusTypez {
	Connected, Timeout, DisConnected, ReConnectSuccess, ReConnectFailed, GotMsg
}
