/*
 * Forms the top of a fallback chain for app lists. If the TV does not recognize the flexible
 * request, it asks for the quick list and registers a QuickAppListTask under the new id. That task
 * can in turn fall back to the full list. Returning the code ends this request.
 */
package com.bravoro.hexlink.task;

import bravoro.sbrc.AsyncRequest;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;

public final class FlexibleListAppTask extends QuickAppListTask {
    
    public FlexibleListAppTask(final int requestId) {
        super(requestId);
    }
    @Override
    protected final int onError(int resultCode) {
        Logger.error("sbrc", (requestId + ":FlexibleListAppRequest onError:" + resultCode));
        switch (resultCode) {
        case AsyncRequest.kUnrecognized:
            int id = HexlinkController.getSbrcClient().sbrcSession.requestQuickListApps(20000L);
            ScreenConfig.tasksByRequestId.put(id, new QuickAppListTask(id));
            break;
        default:
            break;
        }
        return resultCode;
    }

}
