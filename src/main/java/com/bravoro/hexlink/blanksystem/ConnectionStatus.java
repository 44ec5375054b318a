/*
 * Holds one private integer status, set to -2 at construction.
 */
package com.bravoro.hexlink.blanksystem;

public final class ConnectionStatus {
    public ConnectionStatus() {
        super();
    }

    private int status = -2;
}
