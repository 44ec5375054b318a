package com.bravoro.hexlink.blanksystem.install;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bravoro.hexlink.R;

/**
 * The TV helper's install on a MiTV: once the package is on the TV, the guide shows how to confirm
 * the install there.
 */
public final class MitvInstaller {
    final Activity activity;

    public MitvInstaller(Activity activity) {
        this.activity = activity;
    }

    public void onMoveDone() {
        activity.startActivity(new Intent(activity, MiInstallGuideActivity.class));
    }

    public void onInstallSuccess() {
        Toast.makeText(activity, activity.getString(R.string.plugin_installed, activity.getString(R.string.plugin_tv_helper)), Toast.LENGTH_SHORT).show();
    }

    public void onInstallFailed() {
        Toast.makeText(activity, R.string.helper_install_failed, Toast.LENGTH_SHORT).show();
    }

    public void release() {
    }
}
