/*
 * EventBus event telling whether the page has a URL to show: WITH_URL carries the URL, and NO_URL
 * carries an empty string.
 */
package com.bravoro.hexlink.webview;

public class PageStateEvent {
    public final String url;
    public final int state;

    public PageStateEvent(int state, String url) {
        this.state = state;
        this.url = url;
    }

    public static final class Kind {
        public static final int NO_URL = 2;
        public static final int WITH_URL = 1;
        private static final int[] ALL = new int[]{WITH_URL, NO_URL};

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] values() {
            return ALL.clone();
        }

        protected Kind() {
        }
    }
}
