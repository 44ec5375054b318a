/*
 * Four install states that MarketApp.launchOrInstall switches on.
 */
package com.bravoro.hexlink.market.model;

public enum InstallState {
    NoInstalled, Installing, NotLatest, Installed
}
