package com.bravoro.hexlink;

import com.bravoro.hexlink.blanksystem.HexlinkController;

import java.util.TimerTask;

/**
 * Pings the known SBRC servers, so that TVs that went away are noticed; HexlinkController runs it
 * every few seconds.
 */
public final class PingTask extends TimerTask {
    @Override
    public final void run() {
        HexlinkController.getSbrcClient().sbrcSession.pingServers();
    }
}
