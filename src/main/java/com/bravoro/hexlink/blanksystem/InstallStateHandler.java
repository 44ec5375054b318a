/*
 * Watches the status of a FileAction install and reacts only to NEEDS_USER_AUTHORIZATION. It posts
 * a FastInstallDialog request, and the user's input resubmits the same file and package with that
 * user id. The resubmission gets a new handler of this class, with DownloadCompletion reporting
 * the final result to the same optional callback. Progress values and every other status are
 * ignored, so no progress is shown here.
 */
package com.bravoro.hexlink.blanksystem;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.blank.system.action.FileAction;
import com.bravoro.hexlink.listener.CompletionListener;
import com.bravoro.hexlink.devicedetail.FastInstallDialog;
import com.bravoro.hexlink.market.model.MarketApp;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

final class InstallStateHandler extends ActionBase.ProgressListener {
    InstallStateHandler(BlankSystemClient client, File file, MarketApp app, CompletionListener callback) {
        super();
        this.client = client;
        this.file = file;
        this.app = app;
        this.callback = callback;
    }

    @Override  // com.bravoro.blank.system.action.ActionBase$ProgressListener
    protected final void onUpdate(ActionBase.ProgressType type, long current, long total, ActionBase.TaskStatus status) {
        switch(status) {
            case NEEDS_USER_AUTHORIZATION: {
                EventBus.getDefault().post(new FastInstallDialog.CallbackHolder(new FastInstallDialog.InputCallback() {
                    @Override
                    public final void onInput(String userId) {
                        // A new handler for the retry means a further authorisation request can
                        // prompt again.
                        InstallStateHandler handler = new InstallStateHandler(client,file, app, callback);
                        Futures.addCallback(client.blankSystem.performFeature(new FileAction(file, app.packageName, userId), handler),
                                new DownloadCompletion(client, callback), MoreExecutors.directExecutor());
                    }
                }));
                break;
            }
            // Other statuses, including finished and failed, are left to DownloadCompletion.
            default:
                break;
        }
    }


    final CompletionListener callback;
    final File file;
    final MarketApp app;
    final BlankSystemClient client;
}
