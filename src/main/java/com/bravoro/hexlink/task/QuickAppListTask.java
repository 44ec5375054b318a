/*
 * Handles a quick app-list request. When the TV answers that the request is unrecognized, it falls
 * back to a full list request and registers a ListAppsTask under the new id so that result finds a
 * handler. Success handling is inherited, and subclasses may override onError.
 */
package com.bravoro.hexlink.task;

import bravoro.sbrc.AsyncRequest;
import com.bravoro.hexlink.ScreenConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.log.Logger;

public class QuickAppListTask extends ListAppsTask {
    public QuickAppListTask(final int requestId) {
        super(requestId);
    }

    @Override
    protected int onError(int resultCode) {
        Logger.error("sbrc", (requestId + ":QuickAppListRequest onError:" + resultCode));
        switch (resultCode) {
        case AsyncRequest.kUnrecognized:
            int id = HexlinkController.getSbrcClient().sbrcSession.requestListApps(20000L);
            ScreenConfig.tasksByRequestId.put(id, new ListAppsTask(id));
            break;
        default:
            break;

        }
        return resultCode;
    }
}
