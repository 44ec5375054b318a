/*
 * Defines the callback type that receives text entered in the fast-install prompt, plus a holder
 * that keeps one such callback.
 */
package com.bravoro.hexlink.devicedetail;

public final class FastInstallDialog {

    public static interface InputCallback {
        void onInput(String value);
    }

    public static class CallbackHolder {
        public final InputCallback callback;

        public CallbackHolder(InputCallback callback) {
            this.callback = callback;
        }
    }
}
