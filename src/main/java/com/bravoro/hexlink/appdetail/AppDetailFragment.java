/*
 * Shows one store app's detail page: title, size and download text, description, icon, a
 * screenshot strip, and an install button whose label follows the install state. The app comes
 * from one of two places: JSON fetched on a background thread from the URL argument, or the shared
 * MarketAppRegistry looked up by package name. refresh fills the views on the UI thread and
 * registers the fragment as the app's data listener, which onPause removes. Install progress
 * arrives as AppStateChanged events, which redraw the progress text, the progress bar and the
 * button.
 */
package com.bravoro.hexlink.appdetail;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravoro.blank.system.action.ActionBase;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.fragment.BaseFragment;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.AppStateChanged;
import com.bravoro.hexlink.market.model.InstallProgressWrapper;
import com.bravoro.hexlink.market.model.InstallState;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;

import bravoro.sbrc.client.InstallProgress;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailFragment extends BaseFragment implements MarketApp.MarketAppListener {
    private ImageView iconView;
    private TextView titleView;
    private TextView infoView;
    private TextView downloadedView;
    private ProgressBar downloadProgress;
    private TextView getButton;
    private LinearLayout screenshotLayout;
    private TextView descriptionView;

    /**
     * The app being shown, or null until it is loaded or found. The button click swaps it for the
     * registry's instance, so that install state and progress are read from the same shared object
     * that events refer to.
     */
    MarketApp app;

    /**
     * Pixel sizes for each screenshot view, read from resources in createContentView before any
     * screenshot is added.
     */
    int screenshotHeight;
    int screenshotWidth;
    int screenshotPadding;

    public int buttonColor;
    public int highlightColor;

    private HorizontalScrollView screenshotScroll;

    /**
     * Both keys default to an empty string, and a non-empty URL takes precedence over the package
     * name.
     */
    private String detailUrl = "";
    private String packageName = "";

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        activity = (MainActivity) getActivity();

        if (getArguments() != null) {
            detailUrl = getArguments().getString("EXTRA_APP_DETAIL_URL", "");
            packageName = getArguments().getString("EXTRA_APP_DETAIL_PACKAGENAME", "");
        }

        Resources res = getResources();
        screenshotHeight = res.getDimensionPixelSize(R.dimen.app_detail_screenshot_height);
        screenshotWidth = res.getDimensionPixelSize(R.dimen.app_detail_screenshot_width);
        screenshotPadding = res.getDimensionPixelSize(R.dimen.app_detail_screenshot_padding);
        buttonColor = res.getColor(R.color.appstore_button_default);
        highlightColor = res.getColor(R.color.appstore_button_highlight);

        contentTag = "AppStore App Detail";
        View view = inflater.inflate(R.layout.fragment_appstore_detail, container, false);

        screenshotLayout = (LinearLayout) view.findViewById(R.id.screenshotLayout);
        titleView = (TextView) view.findViewById(R.id.appdetailTitle);
        infoView = (TextView) view.findViewById(R.id.appdetailDataInfo);
        descriptionView = (TextView) view.findViewById(R.id.appdetailDescription);
        iconView = (ImageView) view.findViewById(R.id.appdetailIcon);
        downloadedView = (TextView) view.findViewById(R.id.appCurrentDownloaded);
        downloadProgress = (ProgressBar) view.findViewById(R.id.appDownloadProgress);
        getButton = (TextView) view.findViewById(R.id.appGet);
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clicks are ignored while the URL fetch is still running and app is still null.
                if (app == null) return;

                // If the registry has no entry for this package, this instance is registered.
                // Otherwise the registered one is used, so later AppStateChanged lookups and this
                // button act on the same object.
                MarketApp _app = MarketAppRegistry.get(app.packageName);
                if (_app == null) {
                    MarketAppRegistry.put(app);
                } else {
                    app = _app;
                }

                app.launchOrInstall();
                updateButton(app.state);
            }
        });

        screenshotScroll = (HorizontalScrollView) view.findViewById(R.id.screenshotScrollView);
        screenshotScroll.setVerticalScrollBarEnabled(false);
        screenshotScroll.setHorizontalScrollBarEnabled(false);

        if (!TextUtils.isEmpty(detailUrl)) {
            final String url = detailUrl;
            if (TextUtils.isEmpty(url)) {
                Logger.error("try to open a empty app detail url");
                return view;
            }
            // The loading state stays until refresh calls cancelLoading. If the fetch or parse
            // fails, refresh is never reached from this thread.
            beginLoading();
            // The HTTP fetch runs off the main thread. refresh then posts its view work back
            // through runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String attr = HttpUtils.fetchText(url);
                        app = new MarketApp(new JSONObject(attr));
                        refresh();
                    } catch (IOException | InterruptedException | ExecutionException | JSONException e) {
                        Logger.error(e);
                    }
                }
            }.start();
        } else if (!TextUtils.isEmpty(packageName)) {
            final String app_package_name = packageName;
            // A package that is not in the registry only logs an error and leaves the page
            // unfilled.
            app = MarketAppRegistry.get(app_package_name);

            if (app != null) {
                refresh();
            } else {
                Logger.error("market", "initialize error: app not found in data:" + app_package_name);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after createContentView, so the views and
        // the listener are set even when app was already known.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending screenshot run, so it does not add views while the fragment is paused.
        screenshotLayout.removeCallbacks(screenshotUpdater);
        // The listener is registered again by refresh in onResume.
        if (app != null && app.dataChangedListener == this) {
            app.dataChangedListener = null;
        }
    }

    final void refresh() {
        if (app == null) return;

        // Updates the app's install state before the posted runnable reads app.state for the
        // button.
        AppRegistry.getInstance().checkInstallState(app);

        cancelLoading();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The views are only touched while the fragment is still attached. This run also
                // re-registers the fragment as the data listener.
                if (app != null && !isDetached()) {
                    app.dataChangedListener = AppDetailFragment.this;
                    titleView.setText(app.displayName);
                    infoView.setText(app.size + "\n" + app.getDownloadText());

                    String description = "";
                    // With no description yet, an empty text is shown. loadDetails is requested
                    // only when a dataIncompleteListener exists, and the text can arrive later
                    // through onDescriptionChanged.
                    if (app.description == null) {
                        if (app.dataIncompleteListener != null) {
                            app.loadDetails();
                        }
                    } else {
                        description = app.description;
                    }
                    descriptionView.setText(description);

                    Glide.with(activity).load(app.iconUrl).centerCrop().crossFade().into(iconView);
                    updateButton(app.state);
                }
                // Screenshots are rebuilt only when the strip's child count differs from the URL
                // count. For example, 0 children and 3 URLs triggers a rebuild, while 3 and 3 does
                // not.
                if (screenshotLayout.getChildCount() != app.getScreenshotUrls().size()) {
                    refreshScreenshots();
                }
            }
        });
    }

    /**
     * Maps the install state to a button label, background and text colour. For example, NotLatest
     * gives "update" with the highlight style. Installed, NoInstalled and NotLatest also hide the
     * progress views. Installing shows "cancel" with the default look and leaves the progress
     * views as they are.
     */
    private void updateButton(InstallState state) {
        int title = R.string.install;
        int background = R.drawable.button_download_default;
        int color = buttonColor;
        switch (state) {
            case Installing:
                title = R.string.cancel;
                break;
            case Installed:
                title = R.string.start;
                showInfoOnly();
                break;
            case NoInstalled:
                title = R.string.download;
                background = R.drawable.button_download_highlight;
                color = highlightColor;
                showInfoOnly();
                break;
            case NotLatest:
                title = R.string.update;
                background = R.drawable.button_download_highlight;
                color = highlightColor;
                showInfoOnly();
                break;
            default:
                break;
        }
        getButton.setText(title);
        getButton.setBackgroundResource(background);
        getButton.setTextColor(color);
    }

    private final void showInfoOnly() {
        infoView.setVisibility(View.VISIBLE);
        downloadedView.setVisibility(View.INVISIBLE);
        downloadProgress.setVisibility(View.INVISIBLE);
    }


    /**
     * Appends an ImageView only for each URL index that has no child yet, so repeated runs add
     * only the missing screenshots. It locks on the URL list while reading it.
     */
    private Runnable screenshotUpdater = new Runnable() {
        @Override
        public void run() {
            if (app == null || isDetached()) return;
            synchronized (app.getScreenshotUrls()) {
                for (int i = 0; i < app.getScreenshotUrls().size(); i++) {
                    View view = screenshotLayout.getChildAt(i);
                    if (view != null) continue;
                    if (isDetached()) break;

                    ImageView screenshotView = new ImageView(activity);
                    LinearLayout.LayoutParams params;
                    params = new LinearLayout.LayoutParams(screenshotWidth, screenshotHeight);
                    screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
                    screenshotView.setPadding(screenshotPadding, 0, 0, 0);
                    screenshotLayout.addView(screenshotView, params);

                    String url = app.getScreenshotUrls().get(i);
                    if (isDetached()) break;
                    // Glide is bound to the fragment here, so the image request follows the
                    // fragment's lifecycle.
                    Glide.with(AppDetailFragment.this).load(url).centerCrop().crossFade().into(screenshotView);
                }
            }
        }
    };

    private final void refreshScreenshots() {
        // Removing before posting collapses several quick requests into a single pending run.
        screenshotLayout.removeCallbacks(screenshotUpdater);
        screenshotLayout.post(screenshotUpdater);
    }


    /**
     * Ignores events for other packages. It reads the registry's instance rather than the field,
     * then does all view work on the UI thread.
     */
    @Subscribe
    public void onEvent(AppStateChanged event) {
        if (app == null) return;
        if (!app.packageName.equals(event.packageName)) return;

        final MarketApp _app = MarketAppRegistry.get(event.packageName);
        if (_app == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InstallProgressWrapper progress = _app.installProgress;
                // The progress text and bar replace the info text unless the install has reached
                // kFinished.
                if (progress == null || progress.status != InstallProgress.Status.kFinished) {
                    infoView.setVisibility(View.INVISIBLE);
                    downloadedView.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                }

                if (progress == null) {
                    downloadedView.setText(R.string.app_download_waiting);
                    downloadProgress.setProgress(0);
                } else {
                    switch (progress.status) {
                        case kDownloading:
                            // The percent is computed as downloaded * 100 / totalSize. For
                            // example, 512 of 2048 bytes gives 25.
                            int val = (int) (progress.downloaded * 100.0f / progress.totalSize);
                            downloadProgress.setProgress(val);

                            // The size text is updated only for FILESIZE progress. Both values are
                            // divided by the same factor and shown with one decimal.
                            if (progress.app == ActionBase.ProgressType.FILESIZE) {
                                float currentSize = progress.downloaded / 1024000.0f;
                                float totalSize = progress.totalSize / 1024000.0f;
                                downloadedView.setText(String.format("%.1fMB/%.1fMB", currentSize, totalSize));
                            }
                            break;
                        default:
                            break;
                    }
                }

                // The button follows the registry instance's state even when no progress has
                // arrived yet.
                updateButton(_app.state);
            }
        });
    }

    /**
     * Posted to the UI thread so the listener can be called from any thread.
     */
    @Override
    public final void onDescriptionChanged(final String description) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                descriptionView.setText(description);
            }
        });
    }

    @Override
    public final void onScreensChanged() {
        // Goes through the same coalesced post as refresh, so only screenshots that are still
        // missing get added.
        refreshScreenshots();
    }
}
