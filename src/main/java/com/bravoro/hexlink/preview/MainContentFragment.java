/*
 * Hosts the main preview page, a vertical list with one card per PreviewGroup held by the
 * controller. createContentView builds the list with a PreviewCardAdapter over a read-only view of
 * those groups. It wires each card's "show all" click to MainActivity.handleAction. A
 * PreviewChangedEvent redraws either the matching card positions or the whole list, and onDestroy
 * detaches from the cards every listener the adapter added.
 */
package com.bravoro.hexlink.preview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.fragment.BaseFragment;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.ActionParser;
import com.bravoro.hexlink.home.preview.PreviewGroup;
import com.bravoro.hexlink.home.preview.PreviewManager;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.widget.WrapContentLinearLayoutManager;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MainContentFragment extends BaseFragment{


    private WrapContentLinearLayoutManager layoutManager;

    /*package*/ PreviewCardAdapter adapter;


    /**
     * A read-only view over the controller's preview groups, captured when the fragment is
     * constructed. Changes made there still show through.
     */
    private final List<PreviewGroup> cards = Collections.unmodifiableList(HexlinkController.getInstance().inputController.groups);

    /*package*/ MainActivity hostActivity;

    private RecyclerView recyclerView;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        contentVisible = false;

        contentType = PageTag.main;
        // The cast requires the host to be a MainActivity; both the adapter and the click handler
        // depend on it.
        hostActivity= (MainActivity)getActivity();
        View root = inflater.inflate(R.layout.fragment_main_content, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.main_content_list);
        // Not fixed, because the card count and each card's height follow the groups' content.
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new WrapContentLinearLayoutManager(hostActivity);
        layoutManager.useSimpleMeasure = false;
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PreviewCardAdapter(hostActivity, cards);
        adapter.cardClickListener = new PreviewCardAdapter.OnPreviewCardClickListener() {
            @Override
            public void onPreviewCardClick(final PreviewGroup card) {
                AnalyticsReporter.sendEvent("V2ClickContentCardMore", "showAll:" + card.tag);
                final MainActivity mainActivity = hostActivity;
                if (card == null) {
                    Logger.error(" could not enter a null preview card");
                    return;
                }
                final PageTag tag = card.tag;
                // PageTag turns the card's tag into a URL, which is parsed into the action that
                // MainActivity carries out.
                final ActionParser.PreviewAction action = ActionParser.parse(PageTag.getUrl(tag));
                mainActivity.handleAction(tag, action);
            }
        };

            recyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onDestroy() {
        PreviewCardAdapter adapterHolder = adapter;
        // The listeners list does not record which card each listener belongs to, so every
        // listener is removed from every card.
        for(PreviewGroup card : adapterHolder.cards) {
            for(PreviewGroup.PreviewListener listener : adapterHolder.listeners) {
                card.removeListener(listener);
            }
        }
        adapterHolder.listeners.clear();
        // With cards null, the adapter's getItemCount returns 0.
        adapterHolder.cards =null;
        super.onDestroy();
    }
    @Subscribe
    public void onEvent(PreviewManager.PreviewChangedEvent event) {
        // A specific tag redraws only the cards that carry it; PageTag.unknown redraws the whole
        // list.
        if (!PageTag.unknown.equals(event.tag)) {
            final PreviewCardAdapter adapterHolder = adapter;
            int position = 0;
            for(PreviewGroup card : adapterHolder.cards) {
                // Tags are compared by reference, and every match is notified, not only the first.
                // For example, a match at index 2 gives notifyItemChanged(2).
                if(card.tag==event.tag) {
                    // position keeps counting after this line, so the runnable gets its own fixed
                    // copy.
                    final int i = position;
                    adapterHolder.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterHolder.notifyItemChanged(i);
                        }
                    });
                }
                position++;
            }
        } else {
           // Skipped when hostActivity is null; it is set only in createContentView.
           if(hostActivity!=null)hostActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                    adapter.notifyDataSetChanged();
               }
           });

        }
    }

}
