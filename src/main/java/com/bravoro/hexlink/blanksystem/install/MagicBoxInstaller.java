package com.bravoro.hexlink.blanksystem.install;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.InstallEvent;
import com.bravoro.hexlink.listener.CompletionListener;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;

import org.greenrobot.eventbus.EventBus;

/**
 * Installs the TV helper on a MagicBox through the controller's install, and reports the outcome
 * as an InstallEvent on the handler's thread.
 */
public class MagicBoxInstaller {
    static final String HELPER = "bravoro.sbrc.services";
    final Activity activity;
    final Handler handler;
    /** What is reported once the helper has reached the TV. */
    final InstallEvent.Type done;
    boolean installing;

    public MagicBoxInstaller(Activity activity, Handler handler) {
        this(activity, handler, InstallEvent.Type.INSTALL_SUCCESS);
    }

    MagicBoxInstaller(Activity activity, Handler handler, InstallEvent.Type done) {
        this.activity = activity;
        this.handler = handler;
        this.done = done;
    }

    public boolean isInstalling() {
        return installing;
    }

    public void startInstall() {
        MarketApp helper = MarketAppRegistry.get(HELPER);
        installing = true;
        if (helper == null) {
            report(InstallEvent.Type.INSTALL_FAILED);
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.installing, helper.displayName), Toast.LENGTH_SHORT).show();
        HexlinkController.getInstance().installApp(helper, new CompletionListener() {
            @Override
            public void onSuccess() {
                report(done);
            }

            @Override
            public void onFailure() {
                report(InstallEvent.Type.INSTALL_FAILED);
            }
        });
    }

    void report(final InstallEvent.Type type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new InstallEvent(type));
            }
        });
    }

    public void onInstallSuccess() {
        installing = false;
        Toast.makeText(activity, activity.getString(R.string.plugin_installed, activity.getString(R.string.plugin_tv_helper)), Toast.LENGTH_SHORT).show();
    }

    public void onInstallFailed() {
        installing = false;
        Toast.makeText(activity, R.string.helper_install_failed, Toast.LENGTH_SHORT).show();
    }
}
