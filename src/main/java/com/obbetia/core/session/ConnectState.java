/*
 * Three outcomes a connection attempt can report: connected, failed or refused.
 */
package com.obbetia.core.session;

public enum ConnectState {
	CONNECTED,
	FAILED,
	REFUSED
}
