/*
 * Controls a pop-up menu that lists playable sources in a four-column grid and reflects the chosen
 * source in the activity's title bar. The list is a read-only view of the input controller's main
 * items, so the adapter sees that list's contents without copying them. Tapping an item asks the
 * activity to play it. Only when that succeeds does setSourceType record the tag, set the title
 * and move the highlight to the first item with that tag. hide() closes the menu and puts
 * headerTitle back into the title bar, and a PreviewChangedEvent redraws every item.
 */
package com.bravoro.hexlink.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.PreviewItem;
import com.bravoro.hexlink.home.preview.PreviewManager;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.widget.WrapContentGridLayoutManager;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SourcePopMenu {
    final MainActivity activity;
    final List<PreviewItem> sources;
    final SourceAdapter adapter;
    private final int normalTextColor, selectedTextColor;
    /**
     * Adapter position drawn highlighted; it stays -1 until setSourceType finds a match, so no
     * item starts highlighted.
     */
    private int selectedIndex = -1;
    public final View container;
    public final TextView titleBarText;
    public final View titleDivider;
    public final ImageView indicatorIcon;
    /**
     * Text that hide() restores to the title bar; it starts as the recommended-sources string and
     * setSourceType replaces it.
     */
    public String headerTitle = "";
    public PageTag sourceType = PageTag.unknown;

    public SourcePopMenu(MainActivity activity) {
        this.activity = activity;
        // unmodifiableList wraps rather than copies, so items added to mainItems appear here after
        // a notify, while writes through this reference throw.
        sources = Collections.unmodifiableList(HexlinkController.getInstance().inputController.mainItems);
        normalTextColor = activity.getResources().getColor(R.color.text_in_light_bg);
        selectedTextColor = activity.getResources().getColor(R.color.text_in_deep_bg);

        headerTitle = activity.getResources().getString(R.string.recommend_sources);
        container = activity.findViewById(R.id.included_content_pop_menu);
        titleBarText = (TextView) activity.findViewById(R.id.header_title_bar);
        titleDivider = activity.findViewById(R.id.title_divider);
        indicatorIcon = (ImageView) activity.findViewById(R.id.main_content_popmenu_indicator);
        RecyclerView array = (RecyclerView) activity.findViewById(R.id.card_menu);
        array.setHasFixedSize(false);
        array.setNestedScrollingEnabled(false);
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(activity, 4);
        array.setLayoutManager(layoutManager);
        adapter = new SourceAdapter(sources);
        array.setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    public final void hide() {
        container.setVisibility(View.GONE);
        indicatorIcon.setImageResource(R.drawable.icon_arrow_down);
        titleBarText.setText(headerTitle);
        titleDivider.setVisibility(View.GONE);
    }

    public final boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    private void notifyAdapterChanged() {
        // The event handler may run off the UI thread, so the notify is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe
    public void onEvent(PreviewManager.PreviewChangedEvent evt) {
        notifyAdapterChanged();
    }

    public final void setSourceType(PageTag tag) {
        // unknown is ignored outright, leaving the current type, title and highlight unchanged.
        if (tag == PageTag.unknown) {
            return;
        }
        sourceType = tag;
        // The main page hides the dropdown arrow; every other page shows it.
        if (tag == PageTag.main) {
            indicatorIcon.setVisibility(View.GONE);
        } else {
            indicatorIcon.setVisibility(View.VISIBLE);
        }

        // Only the first matching source is used. If none matches, sourceType and the arrow are
        // still updated, but the title, headerTitle and highlight keep their old values.
        for (int i = 0; i < sources.size(); i++) {
            PreviewItem source = sources.get(i);
            if (source != null && source.tag == tag) {
                int titleRes = PageTag.getTitleRes(tag);
                titleBarText.setText(titleRes);
                headerTitle = PageTag.getTitle(tag);
                selectedIndex = i;
                notifyAdapterChanged();
                break;
            }
        }
    }

    private final class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder> {
        private final LayoutInflater inflater;
        final List<PreviewItem> sources;

        public final class SourceViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final ImageView icon;
            public final TextView titleText;

            public SourceViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                icon = (ImageView) itemView.findViewById(R.id.preview_image);
                titleText = (TextView) itemView.findViewById(R.id.preview_title);

                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        int pos = getAdapterPosition();
                        // The position may be stale while the grid changes, so out-of-range taps
                        // only redraw.
                        if (pos >= 0 && pos < getItemCount()) {
                            PreviewItem source = sources.get(pos);
                            if (source == null) {
                                return;
                            }
                            AnalyticsReporter.sendEventWithLabel("V2ControlAction", "ChooseSourceMenu", String.valueOf(source.tag));
                            // When playPreviewItem returns false, the selection and title stay as
                            // they were.
                            if (activity.playPreviewItem(source)) {
                                setSourceType(source.tag);
                            }
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        public SourceAdapter(List<PreviewItem> sources) {
            inflater = LayoutInflater.from(activity);
            this.sources = sources;
        }

        @Override
        public final SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SourceViewHolder(inflater.inflate(R.layout.item_pop_menu, parent, false));
        }

        @Override
        public final void onBindViewHolder(SourceViewHolder holder, int position) {
            PreviewItem source = sources.get(position);
            // A null source is logged, and the holder keeps its previous look.
            if (source == null) {
                Logger.error("PopMenu onBindViewHolder get a null object!" + position + "/" + sources.size());
                return;
            }
            holder.icon.setImageResource(source.iconRes);
            // Resource 0 removes the text background, so unselected items lose any highlight left
            // from an earlier binding.
            int res = 0;
            int textColor = normalTextColor;
            if (position == selectedIndex) {
                res = R.drawable.bg_round_large_corner_blue;
                textColor = selectedTextColor;
            }
            holder.titleText.setBackgroundResource(res);
            holder.titleText.setTextColor(textColor);
            holder.titleText.setText(source.title);
        }

        @Override
        public final int getItemCount() {
            return sources == null ? 0 : sources.size();
        }
    }
}
