/*
 * Outer adapter of the main page. Each row is a preview card with an optional title bar, a "show
 * all" control, and a nested RecyclerView that lists the card's items through its own
 * PreviewAppAdapter. The card's style picks the nested layout: a horizontal row, a staggered grid
 * rebuilt when items change, or a plain grid. Each bind adds PreviewListeners to the card so that
 * item changes reach the nested list. boundCards and boundListeners track these per nested list,
 * so a recycled row drops the old card's listeners. The listeners list keeps them all for
 * MainContentFragment.onDestroy.
 */
package com.bravoro.hexlink.preview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.home.preview.PreviewGroup;
import com.bravoro.hexlink.widget.WrapContentGridLayoutManager;
import com.bravoro.hexlink.widget.WrapContentLinearLayoutManager;
import com.bravoro.hexlink.widget.WrapContentStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class PreviewCardAdapter extends RecyclerView.Adapter {

    /**
     * Pixel offset used as the nested list's top margin when the title bar is shown.
     */
    private final int titleBarHeight ;
    List<PreviewGroup> cards = null;
    private final LayoutInflater inflater;

    public interface OnPreviewCardClickListener {
        public void onPreviewCardClick(PreviewGroup card);
    }

    OnPreviewCardClickListener cardClickListener = null;


    private PreviewAppAdapter.OnAppClickListener showAllListenerHolder = null;

    final MainActivity activity;

    final ArrayList<PreviewGroup.PreviewListener> listeners = new ArrayList<>();

    /** The card each nested list is currently bound to. */
    private final WeakHashMap<RecyclerView, PreviewGroup> boundCards = new WeakHashMap<>();

    /** The listeners each nested list added at its last bind, taken off when it is bound again. */
    private final WeakHashMap<RecyclerView, ArrayList<PreviewGroup.PreviewListener>> boundListeners = new WeakHashMap<>();

    public PreviewCardAdapter(BaseDialogActivity activity, List<PreviewGroup> cards) {
        // The activity must be a MainActivity, because item clicks call its playPreviewItem.
        this.activity = (MainActivity) activity;
        this.inflater = LayoutInflater.from(activity);
        this.cards = cards;
        titleBarHeight = activity.getResources().getDimensionPixelOffset(R.dimen.previewcard_title_bar_height);
    }




    /**
     * Builds a new layout manager on each call, sized by the card's column count and built over
     * its current items. A null list or card does nothing.
     */
    static void applyStaggeredLayout(RecyclerView recyclerView, final PreviewGroup card) {
        if (recyclerView != null && card != null) {
            final int spanCount = card.style.columns;
            final WrapContentStaggeredGridLayoutManager layoutManager = new WrapContentStaggeredGridLayoutManager(spanCount, card.items);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public final int getItemCount() {
        // Returns 0 after MainContentFragment.onDestroy sets cards to null.
        return cards==null ?0: cards.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewCardHolder(inflater.inflate(R.layout.item_previewcard, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PreviewCardHolder holder = (PreviewCardHolder) viewHolder;
        final PreviewGroup card = cards.get(position);
        if (card != null) {

            int rvTopMargin;

            if (card.style.showTitle) {
                holder.title.setText(card.titleRes);
                holder.titleContainer.setVisibility(View.VISIBLE);
                // The nested list is pushed down by the title bar's height so the two don't
                // overlap. Without a title, the list starts at the top.
                rvTopMargin = titleBarHeight;
            } else {
                holder.titleContainer.setVisibility(View.GONE);
                rvTopMargin = 0;
            }
            // The cast requires the nested list's parent to supply MarginLayoutParams.
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.contentList.getLayoutParams();
            lp.topMargin=rvTopMargin;
            holder.contentList.setLayoutParams(lp);

            if (card.style.showBadge) {
                holder.showAllIcon.setVisibility(View.VISIBLE);
                holder.showAllText.setVisibility(View.VISIBLE);
            } else {
                holder.showAllIcon.setVisibility(View.GONE);
                holder.showAllText.setVisibility(View.GONE);
            }

            // The listener is set again on each bind, so a click reports the card now shown rather
            // than one a recycled holder showed before.
            holder.showAllText.setOnClickListener  (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardClickListener != null) {
                        cardClickListener.onPreviewCardClick(card);
                    }
                }
            });

            holder.showAllIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardClickListener != null) {
                        cardClickListener.onPreviewCardClick(card);
                    }
                }
            });

            final RecyclerView contentList = holder.contentList;
            // Both maps are updated together, so previous is non-null only when previousCard is
            // too. For example, a row bound to card A and then rebound to card B removes A's
            // listeners from A and from listeners before B's are added.
            PreviewGroup previousCard = boundCards.put(contentList, card);
            ArrayList<PreviewGroup.PreviewListener> previous = boundListeners.put(contentList, new ArrayList<PreviewGroup.PreviewListener>());
            if (previous != null) {
                for (PreviewGroup.PreviewListener old : previous) {
                    previousCard.removeListener(old);
                }
                listeners.removeAll(previous);
            }
            contentList.setHasFixedSize(false); //有些为瀑布流 不能设置true
            contentList.setNestedScrollingEnabled(false);

            switch (card.style){
                case SHORTCUT:
                    // 0 为横向
                    contentList.setLayoutManager(new WrapContentLinearLayoutManager(activity,0,false));
                    break;
                case LIVE_LIKE:
                    applyStaggeredLayout(contentList, card);
                    PreviewGroup.PreviewListener staggeredListener = new PreviewGroup.PreviewListener() {
                        @Override
                        public void onItemsChanged(ArrayList<PreviewEntry> items) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the rebuild if the list has since been bound to
                                    // another card.
                                    if (boundCards.get(contentList) == card)
                                    applyStaggeredLayout(contentList, card);
                                }
                            });
                        }
                    };
                    // Listeners added here stay on the card until the list is bound again or
                    // MainContentFragment.onDestroy removes them.
                    listeners.add(staggeredListener);
                    boundListeners.get(contentList).add(staggeredListener);
                    card.addListener(staggeredListener);
                break;
                default:
                    // For example, columns 3 gives a three-span grid.
                    final int spanCount = card.style.columns;
                    contentList.setLayoutManager(new WrapContentGridLayoutManager(activity, spanCount));
            }

            // A new item adapter is made on each bind over this card's current items list.
            final PreviewAppAdapter appAdapter = new PreviewAppAdapter(activity, card, cards.get(position).items);
            //接收新的Card数据变化
            PreviewGroup.PreviewListener listener = new PreviewGroup.PreviewListener() {
                @Override
                public void onItemsChanged(final ArrayList<PreviewEntry> items) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the list reference rather than copying it. The inner
                            // runOnUiThread runs at once, since this code already runs on the UI
                            // thread.
                            appAdapter.previewApps = items;
                            appAdapter.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                 appAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                    });

                }
            };
            listeners.add(listener);
            boundListeners.get(contentList).add(listener);
            card.addListener(listener);



           appAdapter.itemClickListener = showAllListenerHolder;
            // Taps on a non-null entry are played through MainActivity.
            appAdapter.itemClickListener=new PreviewAppAdapter.OnAppClickListener() {
                @Override
                public void onAppClick(PreviewEntry previewApp) {
                    if (previewApp != null) {
                        activity.playPreviewItem(previewApp);
                    }
                }

            };
            // The adapter is set last, so the nested list already has the layout manager chosen
            // above when its items arrive.
            contentList.setAdapter(appAdapter);
        }
    }


}
