/*
 * Holds the legacy session's shared ConnectionManager, fetched from getInstance when the holder is
 * built.
 */
package com.velraria.connect;

import com.obbetia.core.session.ConnectionManager;

public final class ConnectionHolder {

	public ConnectionManager manager = ConnectionManager.getInstance();
}
