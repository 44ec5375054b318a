/*
 * Holds a queue of market apps to install one after another, copied once from the given
 * collection. It also has a finished flag and three nested types: an empty completion event, an
 * empty marker and an item that carries a name.
 */
package com.bravoro.hexlink.plugin;

import com.bravoro.hexlink.market.model.MarketApp;

import java.util.ArrayDeque;
import java.util.Collection;

public final class SerialInstallSession {
    public final ArrayDeque<MarketApp> queue = new ArrayDeque<>();

    public boolean finished = false;

    @SuppressWarnings("WeakerAccess")
    public SerialInstallSession(Collection<MarketApp> queue) {
        this.queue.addAll(queue);
    }

    @Override
    public String toString() {
        return "SerialInstallSession: remain size=" + queue.size() + ", " + queue.toString();
    }

    public static final class InstallCompletedEvent {
    }

    public static class SessionMarker {
    }

    public static class SessionItem {
        public final String name;

        public SessionItem(String name) {
            this.name = name;
        }
    }
}
