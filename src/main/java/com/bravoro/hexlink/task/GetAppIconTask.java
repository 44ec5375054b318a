/*
 * Delivers one app icon from the TV to the icon loader's waiting future, keyed by launch action. A
 * non-empty byte array completes and removes that future; an empty one only logs, leaving the
 * future pending. Either way the request ends.
 */
package com.bravoro.hexlink.task;

import com.google.common.util.concurrent.SettableFuture;
import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.TvIconLoader;

public final class GetAppIconTask extends QuickAppListTask {
    public GetAppIconTask(final int requestId, String launchAction) {
        super(requestId);
        this.launchAction = launchAction;
    }
    
    final String launchAction;
    
    /**
     * Read once when the class loads, so the application instance must already exist before any
     * icon task is created.
     */
    static final TvIconLoader iconCache = HexlinkApplication.getInstance().getIconLoader();

    @Override
    public final void onSuccess(final Object bundle) {
        byte[] icon = (byte[]) bundle;
        if (icon.length > 0) {
            SettableFuture<byte[]> future = iconCache.pendingRequests.remove(this.launchAction);
            if (future != null) {
                future.set(icon);
            }
        } else {
            Logger.error("QuickAppList", "received icon has an unexpected length!");
        }
        finish();
    }

    @Override
    protected final int onError(int resultCode) {
        Logger.info("GetAppIconRequest onError:" + resultCode + " launchAction=" + launchAction);
        return resultCode;
    }
}
