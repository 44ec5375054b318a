/*
 * Builds the home screen's preview rows and main cards from a CardSet delivered over the EventBus.
 * Each CardSet.Holder event first rebuilds groups, with the shortcut group first followed by one
 * group per preview tag, and mainItems, with main first followed by one card per card tag, then
 * posts PreviewChangedEvent. After that each group gets its content: recent apps for
 * my_application, the shared itemsByTag cache when it has the tag, or otherwise a background
 * refresh; shortcut and unknown groups are left as built.
 */
package com.bravoro.hexlink.home.preview;

import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.strategy.CardSet;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PreviewManager {
    public final ArrayList<PreviewGroup> groups = new ArrayList<>();
    public final ArrayList<PreviewItem> mainItems = new ArrayList<>();

    public PreviewManager() {
        // Registers at construction, so the instance receives CardSet.Holder events from then on.
        EventBus.getDefault().register(this);
    }

    /**
     * Must run after applyConfig because it walks the groups that applyConfig just created.
     */
    private synchronized void updateGroups() {
        for (final PreviewGroup group : groups) {
            switch (group.tag) {
                case shortcut:
                case unknown: {
                    // The shortcut group's items were already filled in applyConfig.
                    continue;
                }
                case my_application: {
                    AppRegistry.getInstance();
                    group.setItems(AppRegistry.getRecentApps());

                    continue;
                }
            }
            // A cache miss starts a refresh on the network thread, which notifies the group's
            // listeners when it ends; a hit shares the cached list object through setItems.
            ArrayList<PreviewEntry> cachedItems = PreviewGroup.itemsByTag.get(group.tag);
            if (cachedItems == null) {
                HexlinkController.postNetwork(new Runnable() {
                    @Override public final void run() {
                        group.refresh();
                    }
                });
            } else {
                group.setItems(cachedItems);
            }
        }
    }

    /**
     * New lists are built fully before the shared ones are cleared and refilled, each under its
     * own lock, so readers locking on groups or mainItems never see a half-built list.
     */
    private synchronized void applyConfig(CardSet set) {
        synchronized (groups) {
            PreviewGroup shortcutGroup = new PreviewGroup(PageTag.shortcut);
            {
                ArrayList<PreviewEntry> items = shortcutGroup.items;
                ArrayList<PreviewItem> shortcutItems = new ArrayList<PreviewItem>();
                // Example: suggest [webview_youku, unknown, local_cast] gives two shortcut items,
                // for youku and local_cast.
                for (PageTag tag : set.suggest) {
                    if (tag == PageTag.unknown) {
                        continue;
                    }
                    shortcutItems.add(new PreviewItem(tag));
                }
                items.clear();
                items.addAll(shortcutItems);
            }
            ArrayList<PreviewGroup> items = new ArrayList<>();
            items.add(shortcutGroup);
            for (PageTag tag : set.preview) {
                if (tag == PageTag.unknown) {
                    continue;
                }
                items.add(new PreviewGroup(tag));
            }
            this.groups.clear();
            this.groups.addAll(items);
        }
        synchronized (mainItems) {
            ArrayList<PreviewItem> items = new ArrayList<PreviewItem>();
            // main is always the first card, ahead of the CardSet's cards.
            items.add(new PreviewItem(PageTag.main));
            for (PageTag tag : set.cards) {
                if (tag == PageTag.unknown) {
                    continue;
                }
                items.add(new PreviewItem(tag));
            }
            mainItems.clear();
            mainItems.addAll(items);
        }

        // Posted with tag unknown and before updateGroups, so group contents may still be loading
        // when subscribers receive it.
        EventBus.getDefault().post(new PreviewChangedEvent());
    }

    /**
     * Without a thread mode, EventBus calls this on the posting thread; a Holder with a null set
     * is ignored.
     */
    @Subscribe
    public void onEvent(CardSet.Holder holder) {
        CardSet set = holder.set;
        if (set == null) {
            return;
        }
        applyConfig(set);
        updateGroups();
    }

    public static class PreviewChangedEvent {
        public PageTag tag = PageTag.unknown;

        public PreviewChangedEvent() {

        }

        public PreviewChangedEvent(PageTag tag) {
            this.tag = tag;
        }
    }
}
