/*
 * Wraps one NetworkInfo.State in an immutable object whose only field is set once by the
 * constructor.
 */
package com.bravoro.hexlink.receiver;

import android.net.NetworkInfo;

/**
 * NetworkInfo.State 的包装类。
 */
public class NetworkStateHolder {
    public final NetworkInfo.State state;

    public NetworkStateHolder(NetworkInfo.State state) {
        this.state = state;
    }

}
