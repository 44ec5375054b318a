/*
 * An event that BaseFragment posts on the EventBus for one lifecycle step: the step is one of the
 * EventType constants, together with the fragment's visibility flag and its page tag.
 */
package com.bravoro.hexlink.fragment;

import com.bravoro.hexlink.home.PageTag;

public class ContentEvent {

    public final PageTag contentType;
    public final int type;
    public final boolean visible;

    public ContentEvent(int type, boolean visible, PageTag type2) {
        this.type = type;
        this.visible = visible;
        contentType = type2;
    }

    public static final class EventType {

        public static final int RESUMED = 1;
        public static final int PAUSED = 2;
        public static final int ANIMATION_ENDED = 3;

        protected EventType() {
        }
    }
}
