/*
 * Callback receiving a message's type, cmd and param strings.
 */
package com.obbetia.discovery;

public interface NotifyListener {
	void onNotify(String type, String cmd, String param);
}
