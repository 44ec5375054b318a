/*
 * Fields that an app-store list entry exposes, plus a setter for install progress; MarketApp
 * implements it.
 */
package com.bravoro.hexlink.market.model;

/**
 * 应用商店列表中的某项
 */
public interface MarketItem {
    String getPackageName();
    String getDownloadUrl();
    String getIconUrl();
    String getDisplayName();
    int getVersionCode();
    void setInstallProgress(InstallProgressWrapper installProgress);
}
