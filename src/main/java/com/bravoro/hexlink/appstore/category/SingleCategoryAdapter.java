/*
 * Binds a list of package names to app rows, each showing an icon, name, download count or install
 * progress, and a button whose text and color follow the app's state. Each name is looked up in
 * MarketAppRegistry at bind time, so the adapter holds names, not app objects. Row views are drawn
 * from a static pool shared by all instances. When the pool is empty, one view is inflated at once
 * and a background task refills the pool. The constructor registers the adapter with EventBus, and
 * each AppStateChanged event rebinds every row showing that package.
 */
package com.bravoro.hexlink.appstore.category;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.appdetail.AppDetailFragment;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SingleCategoryAdapter extends RecyclerView.Adapter<SingleCategoryAdapter.SingleCategoryHolder> {
    final BaseDialogActivity activity;
    final LayoutInflater inflater;
    /**
     * Row order; each entry is a package name used as a key into MarketAppRegistry.
     */
    ArrayList<String> packageNames;
    
    /**
     * Static and shared across adapters; every access is synchronized on the list itself because
     * the background refill adds to it. The 30 is only an initial capacity, not a cap.
     */
    static final ArrayList<View> recycledViews = new ArrayList<View>(30);
    
    private int highlightButtonColor;
    private int defaultButtonColor;
    
    @Override
    public int getItemCount() {
        return packageNames == null ? 0 : packageNames.size();
    }

    @Override
    public SingleCategoryHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        SingleCategoryHolder holder = null;
        View pooled = null;
        synchronized (recycledViews) {
            if (!recycledViews.isEmpty()) {
                // Removing from the front under the lock means a pooled view goes to at most one
                // holder.
                pooled = recycledViews.remove(0);
            }
        }
        if (pooled != null) {
            holder = new SingleCategoryHolder(pooled);
        } else {
            // An empty pool queues a background batch of getItemCount() inflations, one per
            // current row, so 12 rows add 12 views later; this call still inflates its own view
            // synchronously so it can return at once, and each later empty-pool call queues
            // another batch.
            HexlinkController.postBackground(new Runnable() {
                @Override
                public void run() {
                    {
                        int itemCount = getItemCount();
                        for (int i = 0; i < itemCount; ++i) {
                            View view = inflater.inflate(R.layout.item_appstore_single_category, parent, false);
                            synchronized (recycledViews) {
                                recycledViews.add(view);
                            }
                        }
                    }
                }
            });
            View view = inflater.inflate(R.layout.item_appstore_single_category, parent, false);
            holder = new SingleCategoryHolder(view);
        }
        return holder;
    }
    
    public final class SingleCategoryHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final ImageView previewImage;
        final TextView titleView;
        final TextView downloadCountView;
        final TextView downloadedView;
        final ProgressBar progressBar;
        final Button getButton;

        public SingleCategoryHolder(View view) {
            super(view);
            itemView = view;
            previewImage = (ImageView) view.findViewById(R.id.preview_image);
            
            titleView = (TextView) view.findViewById(R.id.preview_title);
            downloadCountView = (TextView) view.findViewById(R.id.appDownloadCount);
            downloadedView = (TextView) view.findViewById(R.id.appCurrentDownloaded);
            progressBar = (ProgressBar) view.findViewById(R.id.appDownloadProgress);
            getButton = (Button) view.findViewById(R.id.appGet);
        }
    }

    @Override
    public void onBindViewHolder(final SingleCategoryHolder holder, int position) {
        // A package missing from the registry leaves the row as it was last bound, including its
        // click listeners.
        final MarketApp app = MarketAppRegistry.get(packageNames.get(position));
        if (app == null) {
            return;
        }

        holder.titleView.setText(app.displayName);

        Glide.with(activity).load(app.iconUrl).centerCrop().crossFade()
        .into(holder.previewImage);

        holder.downloadCountView.setText(app.getDownloadText());
        holder.getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.launchOrInstall();
                // The button is redrawn right after launchOrInstall so it reflects any state
                // change the call made without waiting for an AppStateChanged event.
                bindButtonState(app, holder);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppDetailFragment fragment = new AppDetailFragment();
                Bundle b = new Bundle();
                b.putString("EXTRA_APP_DETAIL_PACKAGENAME", app.packageName);
                fragment.setArguments(b);
                AppDetailFragment.switchFragment(activity.getSupportFragmentManager(), fragment);
            }
        });
        // Called on every bind because a reused holder may still show another app's progress or
        // button.
        bindButtonState(app, holder);
    }

    public SingleCategoryAdapter(final BaseDialogActivity activity, ArrayList<String> apps) {
        this.activity = activity;
        this.packageNames = apps;
        this.inflater = LayoutInflater.from(activity);
        
        Resources resources = activity.getResources();
        defaultButtonColor = resources.getColor(R.color.appstore_button_default);
        highlightButtonColor = resources.getColor(R.color.appstore_button_highlight);
        
        // Registration here means onEvent receives AppStateChanged events from the moment the
        // adapter is built.
        EventBus.getDefault().register(this);
    }

    /**
     * Installing rows show progress and a cancel button and return early; every other state falls
     * through to the info layout below.
     */
    private final void bindButtonState(final MarketApp app, final SingleCategoryHolder holder) {
        switch (app.state) {
        case Installing:
            // installing state
            holder.downloadCountView.setVisibility(View.INVISIBLE);
            holder.downloadedView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

            // With no progress data yet, the download is shown as waiting: the bar sits at 0 and
            // the button offers cancel.
            InstallProgressWrapper p = app.installProgress;
            if (p == null) {
                holder.downloadedView.setText(R.string.app_download_waiting);
                holder.progressBar.setProgress(0);
                holder.getButton.setText(R.string.cancel);
                holder.getButton.setBackgroundResource(R.drawable.button_download_default);
                holder.getButton.setTextColor(defaultButtonColor);
                return;
            }

            switch (p.status) {
            case kDownloading:
                // Example: 512000 of 2048000 bytes gives 25.
                int progress = (int)(p.downloaded * 100f / p.totalSize);
                holder.progressBar.setProgress(progress);
                if (p.app == ActionBase.ProgressType.FILESIZE) {
                    // Sizes are divided by 1024000 and shown to one decimal place, so 2048000
                    // bytes reads as 2.0MB; other progress types leave the downloaded text as it
                    // was.
                    float downloadedSize = p.downloaded / 1024000f;
                    float totalSize = p.totalSize / 1024000f;
                    holder.downloadedView.setText(String.format("%.1fMB/%.1fMB", downloadedSize, totalSize));
                }
                int textColor = defaultButtonColor;
                int backgroundResId = R.drawable.button_download_default;
                int textId = R.string.cancel;
                holder.getButton.setText(textId);
                holder.getButton.setBackgroundResource(backgroundResId);
                holder.getButton.setTextColor(textColor);
                break;
            // Other statuses keep the bar and text as they are and only reset the button to
            // cancel.
            default:
                textColor = defaultButtonColor;
                backgroundResId = R.drawable.button_download_default;
                textId = R.string.cancel;
                holder.getButton.setText(textId);
                holder.getButton.setBackgroundResource(backgroundResId);
                holder.getButton.setTextColor(textColor);
                break;
            }

            return;
        default:
            break;
        }

        // default or not installed status
        int textColor = defaultButtonColor;
        int backgroundResId = R.drawable.button_download_default;
        int textId = R.string.download;

        // States outside these three keep the default download button and skip showInfoState, so
        // visibility stays as the previous bind left it.
        switch (app.state) {
        case NoInstalled:
            textColor = highlightButtonColor;
            showInfoState(holder);
            backgroundResId = R.drawable.button_download_highlight;
            textId = R.string.download;
            break;
        case Installed:
            textId = R.string.start;
            showInfoState(holder);
            break;
        case NotLatest:
            textColor = highlightButtonColor;
            showInfoState(holder);
            textId = R.string.update;
            backgroundResId = R.drawable.button_download_highlight;
            break;
        default:
            break;
        }

        holder.getButton.setText(textId);
        holder.getButton.setBackgroundResource(backgroundResId);
        holder.getButton.setTextColor(textColor);
    }

    /**
     * Restores the download count and hides the progress views, undoing what the Installing branch
     * shows.
     */
    private static void showInfoState(SingleCategoryHolder holder) {
        holder.downloadCountView.setVisibility(View.VISIBLE);
        holder.downloadedView.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
    }

    @Subscribe
    public void onEvent(AppStateChanged e) {
        String packageName = e.packageName;
        // An empty name cannot match a row, so it is logged and dropped.
        if (TextUtils.isEmpty(packageName)) {
            Logger.error("try to notify a empty package");
            return;
        }

        // Every index holding this package is passed to notifyItemChanged, not only the first, so duplicate
        // entries are all refreshed.
        for (int i = 0; i < packageNames.size(); i++) {
            if (packageName.equals(packageNames.get(i))) {
                notifyItemChanged(i);
            }
        }
    }
}
