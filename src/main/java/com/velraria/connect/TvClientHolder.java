/*
 * Holds the shared TV CommandManager, fetched from getInstance when the holder is built.
 */
package com.velraria.connect;

import com.obbetia.discovery.result.CommandManager;

public final class TvClientHolder {

     public CommandManager tvClient = CommandManager.getInstance();
}
