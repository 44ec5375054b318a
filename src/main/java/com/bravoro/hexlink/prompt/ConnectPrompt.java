package com.bravoro.hexlink.prompt;

/**
 * The prompt that asks the user to connect a TV.
 */
public final class ConnectPrompt {

    /**
     * Posted to show (true) or hide (false) the prompt; HexlinkController hides it once a TV is
     * connected.
     */
    public static final class VisibilityEvent {
        public final boolean visible;

        public VisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }
}
