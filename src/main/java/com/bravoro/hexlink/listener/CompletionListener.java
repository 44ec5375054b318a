/*
 * InstallAppTask calls onSuccess when an install finishes, onFailure on errors.
 */
package com.bravoro.hexlink.listener;

public interface CompletionListener {
    void onSuccess();
    void onFailure();
}
