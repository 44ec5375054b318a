/*
 * Runs one action on each peer of the collection in order and ignores each result. The raw
 * collection is cast unchecked, so an element that is not a BlankPeer throws ClassCastException.
 */
package com.bravoro.blank.system;

import com.bravoro.blank.system.action.RemoteAction;

import java.util.Collection;

public final class PeerActionTask implements Runnable {
    final BlankSystem owner;
    final Collection peers;
    final RemoteAction action;
    final Object value;

    public PeerActionTask(BlankSystem owner, Collection peers, RemoteAction action, Object value) {
        this.owner = owner;
        this.peers = peers;
        this.action = action;
        this.value = value;
    }
    
    @Override
    public void run() {
        for (BlankPeer peer : (Collection<BlankPeer>) peers) {
            action.execute(peer, this.value);
        }
    }
}
