/*
 * Pairs an app with the download counts and status read from an InstallProgress when it is built.
 * downloaded and totalSize are copied as values, so later changes to that InstallProgress do not
 * show here. MarketItem.setInstallProgress receives these objects.
 */
package com.bravoro.hexlink.market.model;

import com.bravoro.blank.system.action.ActionBase;

import bravoro.sbrc.client.InstallProgress;

/**
 * 记录应用软件安装进度
 */
public final class InstallProgressWrapper {
    /**
     * 发生变化的应用
     */
    public final ActionBase.ProgressType app;
    public long downloaded;
    public long totalSize;
    public final InstallProgress.Status status;

    public InstallProgressWrapper(ActionBase.ProgressType app, InstallProgress installProgress) {
        this.app = app;
        this.downloaded = installProgress.downloaded;
        this.totalSize = installProgress.totalSize;
        this.status = installProgress.status;
    }

    @Override
    public final String toString() {
        return "InstallProgressWrapper:" + app + ", " + downloaded + "/" + totalSize + " status:" + status;
    }
}
