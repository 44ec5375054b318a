package com.bravoro.hexlink.blanksystem.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.bravoro.hexlink.blanksystem.InstallEvent;

/**
 * The TV helper's install on a MiTV: the helper goes to the TV as the MagicBox's does, and once the
 * package is on the TV (INSTALL_MOVE_DONE), the guide shows how to confirm the install there.
 */
public final class MitvInstaller extends MagicBoxInstaller {

    public MitvInstaller(Activity activity, Handler handler) {
        super(activity, handler, InstallEvent.Type.INSTALL_MOVE_DONE);
    }

    public void onMoveDone() {
        installing = false;
        activity.startActivity(new Intent(activity, MiInstallGuideActivity.class));
    }

    public void release() {
    }
}
