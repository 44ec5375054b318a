/*
 * Timer task that asks the device finder for its only device and, when one is returned, connects
 * the controller singleton to it, then logs the device address or "failed".
 */
package com.bravoro.hexlink.blanksystem;

import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.log.Logger;

import java.util.TimerTask;

final class AutoConnectTask extends TimerTask
{
    @Override
    public final void run()
    {
        TvDevice dev = HexlinkController.deviceFinder.getOnlyDevice();
        if (dev != null)
        {
            HexlinkController.instance.connectDevice(dev);
        }
        Logger.debug("auto connect ?" + ((dev == null) ? "failed" : dev.address));
    }
}
