/*
 * Adapter for the items of one preview card. It binds each PreviewEntry's icon and title into an
 * inflated item view and reports taps through itemClickListener. The card-aware constructor takes
 * the item layout from the card's style, while the other uses a fixed store layout. previewApps
 * can be replaced from outside, as PreviewCardAdapter does when a card's items change. For that
 * reason, count, bind and click all check it for null and check positions against its current
 * size.
 */
package com.bravoro.hexlink.preview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.home.preview.PreviewGroup;

import java.util.ArrayList;

public final class PreviewAppAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;

    /*package*/ ArrayList<PreviewEntry> previewApps;

    private final PreviewGroup card;

    /**
     * Zero when a card is given, because onCreateViewHolder then takes the layout from the card's
     * style instead.
     */
    private final int layoutId;

    /*package*/ final Activity activity;

    /**
     * Before setting an image directly, a bind cancels any pending load on that view, so a late
     * async load can't overwrite the new icon.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public OnAppClickListener itemClickListener=null;


    public interface OnAppClickListener {
        void onAppClick(PreviewEntry previewApp);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return previewApps==null ?
                0
                : previewApps.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(
                card==null ?
                layoutId
                :card.style.layoutRes,
                parent, false);
        return new PreviewAppHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PreviewAppHolder holder = (PreviewAppHolder) viewHolder;
        if(previewApps!=null){
            // A position past the end leaves the holder showing whatever it held before.
            if(position < previewApps.size()) {
                PreviewEntry item = previewApps.get(position);
                // A resource icon takes precedence over the icon string. When both are absent, the
                // view is cleared of whatever image the reused holder last had.
                if (item.getIconRes() != 0) {
                    imageLoader.cancelDisplayTask(holder.icon);
                    holder.icon.setImageResource(item.getIconRes());
                } else if (!TextUtils.isEmpty(item.getIcon())) {
                    imageLoader.displayImage(item.getIcon(), holder.icon);
                } else {
                    imageLoader.cancelDisplayTask(holder.icon);
                    holder.icon.setImageDrawable(null);
                }
                // Some card layouts have no preview_title, and findViewById then returns null.
                if (holder.title != null) {
                    holder.title.setText(item.getTitle());

                }

            }
        }
    }


    public final class PreviewAppHolder extends RecyclerView.ViewHolder {

        public final View rootView;

        public final ImageView icon;

        public final TextView title;

        public PreviewAppHolder(View view) {
            super(view);
            rootView =view;
            icon = (ImageView) view.findViewById(R.id.preview_image);
            title = (TextView) view.findViewById(R.id.preview_title);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives -1 (NO_POSITION) while the holder has no current
                    // position, for example during a pending data change.
                    int pos = PreviewAppHolder.this.getAdapterPosition();
                    if (pos >= 0 && pos < PreviewAppAdapter.this.getItemCount() && previewApps != null) {
                        PreviewEntry item = previewApps.get(pos);
                        if(itemClickListener!=null && item!=null) itemClickListener.onAppClick(item);
                    }else{//位置无效时刷新列表
                        // Instead of reporting a click, an invalid position or a missing list
                        // triggers a full redraw so the rows match the data again.
                        PreviewAppAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    public PreviewAppAdapter(Activity activity, PreviewGroup card, ArrayList<PreviewEntry> previewApps) {
        this.previewApps = previewApps;
        this.activity = activity;
        this.card=card;
        this.layoutId = 0;
        this.inflater = LayoutInflater.from(activity);
    }

    public PreviewAppAdapter(Activity activity, ArrayList<PreviewEntry> previewApps) {
        this.previewApps = previewApps;
        this.activity = activity;
        this.card=null;
        this.layoutId = R.layout.item_preview_app_store;
        this.inflater = LayoutInflater.from(activity);
    }


}
