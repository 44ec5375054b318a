/*
 * EventBus event naming the package whose install state or progress changed; MarketApp and
 * MarketAppRegistry post it.
 */
package com.bravoro.hexlink.market;

/**
 * 用于 EventBus 事件, 指示应用程序状态发生变化
 */
public class AppStateChanged {
    public final String packageName;
    public AppStateChanged(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "OnAppStateChanged:" + packageName;
    }
}
