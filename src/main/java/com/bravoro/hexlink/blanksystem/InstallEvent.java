package com.bravoro.hexlink.blanksystem;

/**
 * The TV helper's install on a blank-system TV: missing, moved to the TV, installed or failed.
 */
public final class InstallEvent {
    public enum Type {
        NOT_INSTALL,
        INSTALL_MOVE_DONE,
        INSTALL_SUCCESS,
        INSTALL_FAILED
    }

    public final Type type;

    public InstallEvent(Type type) {
        this.type = type;
    }
}
