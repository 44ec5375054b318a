/*
 * Runnable that restarts BlankSystem discovery over the finder's known addresses, then has SBRC
 * check each known device whose brand is not -2, and logs that it ran.
 */
package com.bravoro.hexlink.blanksystem;

import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.log.Logger;

import java.util.ArrayList;

public final class VerifyListTask implements Runnable
{
    final HexlinkController controller;

    public VerifyListTask(HexlinkController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        // trigger scan
        HexlinkController.getBlankSystem().startDiscovery(HexlinkController.deviceFinder.getAddresses());

        // check all TVs for validity
        {
            // Loops over a separate list, so the loop does not walk the finder's own collection
            // while checkServer runs.
            ArrayList<TvDevice> devs = new ArrayList<TvDevice>();
            devs.addAll(HexlinkController.deviceFinder.getDevices());
            for (TvDevice dev : devs)
            {
                if (dev.brand != -2)
                {
                    HexlinkController.getSbrcClient().checkServer(dev);
                }
            }
        }
        Logger.debug("trigger verify list");
    }
}
