/*
 * Runs the app's home screen. It holds a side drawer, a sliding device header, a pop-up source
 * menu and a scrolling content area whose fragment gets swapped. Taps on preview entries are
 * parsed into actions by ActionParser, and handleAction turns each action into a new content
 * fragment, a JS-bridge intent launch or a device input string. EventBus events from content
 * fragments, web pages, install sessions and the floating button arrive on the main thread and
 * update this shared UI. The header's slide offset is shared state: several click handlers read it
 * to choose between opening device details and expanding the header.
 */
package com.bravoro.hexlink.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.blanksystem.FeatureConfig;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.blanksystem.LongPressDetector;
import com.bravoro.hexlink.devicedetail.DeviceDetailFragment;
import com.bravoro.hexlink.fragment.BackPressHandler;
import com.bravoro.hexlink.fragment.BaseFragment;
import com.bravoro.hexlink.fragment.ContentEvent;
import com.bravoro.hexlink.appdetail.AppDetailFragment;
import com.bravoro.hexlink.appdetail.AppStoreMainFragment;
import com.bravoro.hexlink.myapps.AppListFragment;
import com.bravoro.hexlink.preview.MainContentFragment;
import com.bravoro.hexlink.webview.PageStateEvent;
import com.bravoro.hexlink.webview.WebViewFragment;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.ActionParser;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.jsbridge.JsBridge;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.plugin.SerialInstallSession;
import com.bravoro.hexlink.support.BitmapUtils;
import com.bravoro.hexlink.support.UpdateChecker;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.ui.ConnectEvents;
import com.bravoro.hexlink.ui.DeviceHeaderView;
import com.bravoro.hexlink.ui.DeviceListController;
import com.bravoro.hexlink.ui.ProgressIndicator;
import com.bravoro.hexlink.ui.SourcePopMenu;
import com.bravoro.hexlink.user.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MainActivity extends BaseDialogActivity {

    /**
     * The home content fragment, built in the constructor so that onCreate can add it to the
     * content container as the first fragment.
     */
    MainContentFragment homeFragment;

    private DrawerLayout drawerLayout;

    public MainActivity(){
        homeFragment = new MainContentFragment();
        savedScrollY = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity is given null here instead of savedInstanceState.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // Hides the status bar for the whole activity window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        explodeButton = (ImageView) findViewById(R.id.explodeButton);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        userAvatar = (ImageView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        castVideoButton = findViewById(R.id.castVideo);
        contentScroll = (NestedScrollView) findViewById(R.id.content);

        // These five helpers each take this activity. Later handlers call into them, so they must
        // exist before any listener or event can fire.
        slideController = new ConnectEvents(this);
        deviceMenu = new DeviceListController(this);
        homeController = new DeviceHeaderView(this);
        expandMenu = new SourcePopMenu(this);
        moduleController = new ProgressIndicator(this);
        final CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.root_CoordinatorLayout);

        // One listener serves both the scroll view and the root layout. While the source menu is
        // showing it returns true without forwarding the event, so touches behind the menu are
        // swallowed.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean result = true;
                if (!expandMenu.isShowing()) {
                    // settle the sliding header when the gesture ends between its two resting positions
                    switch (event.getActionMasked()){
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:{
                            // Only an offset strictly between 0 and maxOffset is settled. For
                            // example, 0.3 calls expand(true) and 0.6 calls collapse(), while an
                            // offset already at 0 or maxOffset is left as it is.
                            if(slideController.offset != 0.0f && slideController.offset != slideController.maxOffset){
                                if(slideController.offset < 0.4){
                                    slideController.expand(true);
                                }else{
                                    slideController.collapse();
                                }
                            }
                        }
                        break;
                        default: break;
                    }
                    // Forwards the event to the view it came from, so scrolling and the layout's
                    // own touch handling still work after the header logic has run.
                    switch (view.getId()){
                        case R.id.content: result = contentScroll.onTouchEvent(event); break;
                        default: result = layout.onTouchEvent(event); break;
                    }
                }
                return result;
            }
        };
        contentScroll.setOnTouchListener(touchListener);
        layout.setOnTouchListener(touchListener);

        hideCastVideoButton();

        expandMenu.setSourceType(PageTag.main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The transaction is committed asynchronously, so homeFragment is not yet attached when
        // onCreate returns.
        transaction.add(R.id.content, homeFragment);
        transaction.commit();

        // Queued on the decor view so that it runs on the main thread after onCreate has finished,
        // when the header image and version views can be filled in.
        getWindow().getDecorView().post((new Runnable() {
            @Override
            public void run() {
                BitmapUtils.setDefaultBitmap((ImageView) findViewById(R.id.appbar_background_image));
                TextView versionText = (TextView) findViewById(R.id.version_text);
                String betaText = FeatureConfig.getMetaData().getString("BRAVORO_BETA");
                // A null or empty BRAVORO_BETA shows "v2.4.1". A value such as "b3" shows
                // "publish:[2.4.1]/[24100]:[b3]".
                if( TextUtils.isEmpty(betaText)) {
                    versionText.setText( String.format("v%s", "2.4.1") );
                }else {
                    versionText.setText( String.format("%1$s:[%2$s]/[%3$s]:[%4$s]", "publish",
                            "2.4.1", 24100, betaText));
                }

                setTouchListener(R.id.title_bar_menu, null);
                setTouchListener(R.id.drawer_item_setting, null);
            }
        }));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The long-press slop values come from the screen's horizontal pixels per inch. At 320
        // xdpi, slopMax is 320, slopX is 16 and slopY is about 10.7, which is one inch, one
        // twentieth and one thirtieth of an inch.
        LongPressDetector.slopMax = metrics.xdpi;
        LongPressDetector.slopX = metrics.xdpi / 20.0f;
        LongPressDetector.slopY = metrics.xdpi / 30.0f;

        // The bridge launches intents for START_INTENT actions in handleAction. Its listener goes
        // through runOnUiThread, so the toast is shown on the main thread whichever thread calls
        // onAction.
        intentStarter = new JsBridge(this, "Main", new JsBridge.Listener() {
            @Override
            public void onAction() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, R.string.ready_to_play_on_tv, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reported count is the finder's list size minus one. Three entries are reported as 2,
        // and an empty list is reported as -1.
        int devicesSize = HexlinkController.getDeviceFinder().getDevices().size();
        int deviceCount = devicesSize - 1;
        String deviceInfo = String.format("Network:%s, DevicesCount:%d, connected?%s",
                HttpUtils.isNetworkConnected(), deviceCount, HexlinkController.isDeviceReady());
        AnalyticsReporter.sendEvent("V2DeviceListStateWhenExit", deviceInfo);
    }

    @Override
    protected void onDestroy() {
        // Each helper is unregistered from EventBus before the activity is destroyed. The header
        // controller is checked with isRegistered first, so it is only unregistered if it was
        // registered.
        unregisterFromEventBus(deviceMenu);
        unregisterFromEventBus(expandMenu);
        unregisterFromEventBus(moduleController);
        if (EventBus.getDefault().isRegistered(slideController)) {
            EventBus.getDefault().unregister(slideController);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any open drawer is closed on resume, so returning from an activity that was launched
        // from the drawer shows the plain home screen.
        if(drawerLayout.isDrawerVisible(GravityCompat.START)) drawerLayout.closeDrawers();
        // refresh the lists and device header info
        homeController.refresh();
        deviceMenu.updateInfo();
        // setup user info
        final UserAccount account = HexlinkController.getDeviceCache();
        userName.post(new Runnable() {
            @Override
            public void run() {
                userName.setText(account.nickName);
            }
        });
        if(account.avatarThumbnail != null) {
            final Bitmap thumbnail = account.avatarThumbnail;
            userAvatar.post(new Runnable() {
                @Override
                public void run() {
                    userAvatar.setImageBitmap(thumbnail);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: the open drawer, then the source menu, then the
        // current content fragment. Only if none of these consumes it does the key go to the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(drawerLayout.isDrawerVisible(GravityCompat.START)) {
                drawerLayout.closeDrawers();
                return true;
            } else if (expandMenu.isShowing()) {
                expandMenu.hide();
                return true;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            // A fragment that is already being removed swallows the press, so a transition in
            // progress is not interrupted by another back action.
            if(fragment != null && fragment.isRemoving()) return true;
            if(fragment instanceof MainContentFragment) {
                long currentTime = System.currentTimeMillis();
                // This needs two presses within one second. The first press shows a hint and
                // records the time. A second press 600 ms later sends the app to the home screen,
                // while a press 1500 ms later just shows the hint again.
                if(currentTime - lastBackPressTime > 1000) {
                    Toast.makeText(this, R.string.double_back, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = currentTime;
                    return true;
                } else {
                    // send the app to the background by showing the home screen
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    try {
                        // If no home activity can be resolved, the activity finishes instead.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        finish();
                    }
                    return true;
                }
            } else if(fragment instanceof BaseFragment){
                // Non-home fragments can claim the press. If the fragment returns false, the key
                // falls through to the superclass.
                if(((BackPressHandler) fragment).consumeBackPress()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onClickExpendMenu(View view){
        // Toggles the source menu. Opening it first collapses the sliding header.
        if(expandMenu.isShowing()) {
            expandMenu.hide();
        } else {
            slideController.collapse();
            // open the source panel, keeping the current title to restore later
            if (expandMenu.sourceType != PageTag.main) {
                expandMenu.container.setVisibility(View.VISIBLE);
                expandMenu.indicatorIcon.setImageResource(R.drawable.icon_arrow_up);
                expandMenu.headerTitle = String.valueOf(expandMenu.titleBarText.getText());
                expandMenu.titleBarText.setText(R.string.recommend_sources);
                expandMenu.titleDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onClickDrawerItem(View view){
        Intent intent;
        // Cases that launch a screen fall through to the shared code below with intent set. The
        // feedback, update-check and default cases return early, so they neither close the drawer
        // nor start an activity.
        switch (view.getId()){
            case R.id.user_avatar:
                intent = new Intent(this, UserActivity.class);
                break;

            case R.id.drawer_item_setting:
                intent = new Intent(this, SettingActivity.class);
                break;

            case R.id.drawer_item_faq:{
                intent = new Intent(this, SingleWebViewActivity.class);
                intent.putExtra("EXTRA_START_URL", "http://www.product-site.example/faq.html");
                intent.putExtra("EXTRA_TITLE_RESOURCE_ID", R.string.cfg_faq);
                AnalyticsReporter.sendEventWithLabel("V2ChooseHelpToConnect", "ClickFaq", "fromDrawer");
            }
            break;

            case R.id.drawer_item_feedback:{
                FeedbackAPI.openFeedbackActivity(this);
                AnalyticsReporter.sendEventWithLabel("V2ChooseHelpToConnect", "ClickFeedback", "fromDrawer");
            }
            return;

            case R.id.drawer_item_compatible_process:{
                intent = new Intent(this, SingleWebViewActivity.class);
                intent.putExtra("EXTRA_START_URL", "https://jinshuju.net/f/nUsoOR");
                intent.putExtra("EXTRA_TITLE_RESOURCE_ID", R.string.cfg_adaptation_vote_for_hexlink);
                AnalyticsReporter.sendEvent("V2ClickAbout", "DeviceSupport");
            }
            break;

            case R.id.drawer_item_share_hexlink:
                intent = new Intent(this, ShareActivity.class);
                AnalyticsReporter.sendEvent("V2ClickAbout", "ShareToFriends");
            break;

            case R.id.drawer_item_check_update:
                UpdateChecker.checkForUpdate(this);
                return;

            // The not-found hint only opens the FAQ while isDialogShowing is true, meaning the
            // header offset is at or below zero. Otherwise the tap is ignored.
            case R.id.text_not_found_hint: {
                if (isDialogShowing()) {
                    intent = new Intent(this, SingleWebViewActivity.class);
                    intent.putExtra("EXTRA_START_URL", "http://www.product-site.example/faq.html");
                    intent.putExtra("EXTRA_TITLE_RESOURCE_ID", R.string.cfg_faq);
                    AnalyticsReporter.sendEventWithLabel("V2ChooseHelpToConnect", "ClickFaq", "fromTextHint");
                }
                else
                    return;
                }
            break;

            default:
                return;
        }

        // The drawer is closed before the activity starts, so it is already shut when the user
        // comes back.
        drawerLayout.closeDrawers();

        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_down, 0);
    }

    /**
     * Asks the web content, through EventBus, to send its current page to the TV. This button is
     * only visible while a page with a URL is loaded.
     */
    public void onClickCastVideo(View view){
        EventBus.getDefault().post(new WebViewFragment.PlayOnTvEvent());
    }

    public void onClickDrawer(View view){
        // Throws IllegalArgumentException when the layout has no left-gravity drawer.
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void onClickFloatingButton(View view) {
        // Takes the centre of the floating button in its parent's coordinates and passes it as the
        // start point of the control screen's opening animation.
        int midX = (explodeButton.getLeft() + explodeButton.getRight()) / 2;
        int midY = (explodeButton.getTop() + explodeButton.getBottom()) / 2;

        Intent intent = new Intent(this, ControlActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_ANIM_START_X", midX);
        intent.putExtra("EXTRA_ANIM_START_Y", midY);
        startActivity(intent);

        AnalyticsReporter.sendEvent("V2ControlAction", "ClickControlButton");
    }

    /**
     * Three outcomes: an open source menu is closed; with the header offset at or below zero,
     * device details open, but only if the device manager confirms a connection; otherwise the
     * header is expanded.
     */
    public void onClickDeviceIcon(View view) {
        if(expandMenu.isShowing()) {
            expandMenu.hide();
        } else if(isDialogShowing()) {
            if(deviceManager.ensureConnected(true)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                DeviceDetailFragment deviceDetailDialog = new DeviceDetailFragment();
                deviceDetailDialog.show(fragmentManager, "fragment_device_detail");
                AnalyticsReporter.sendScreen("V2ClickDeviceDetail");
            }
        } else {
            slideController.expand(true);
        }
    }

    public void onClickExtraButton(View view){
        // Only a fully opaque button reacts to a tap. At alpha 0.5, for example, the click is
        // ignored.
        if(view.getAlpha() == 1.0f)
            onClickDeviceIcon(view);
    }

    /**
     * Fragment lifecycle events keep the source menu type and the scroll position in step with the
     * content shown. PAUSED on the main page stores the scroll offset, and a later ANIMATION_ENDED
     * for main restores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContentEvent event) {
        switch (event.type){
            case ContentEvent.EventType.ANIMATION_ENDED:
                expandMenu.setSourceType(event.contentType);
                if(event.visible)
                    slideController.collapse();
                // Any page other than main starts scrolled to the top.
                if(event.contentType != PageTag.main)
                    // Reset NestedScrollView
                    contentScroll.setScrollY(0);
                else // Restore scroll position
                    contentScroll.setScrollY(savedScrollY);
                break;
            case ContentEvent.EventType.PAUSED:
                if (event.contentType == PageTag.main)
                    // Save current scroll position if stop from main
                    savedScrollY = contentScroll.getScrollY();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PageStateEvent event) {
        switch (event.state) {
            case PageStateEvent.Kind.WITH_URL:
                castVideoButton.setVisibility(View.VISIBLE);
                break;
            case PageStateEvent.Kind.NO_URL:
                hideCastVideoButton();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SerialInstallSession.SessionItem item) {
        MarketApp app = MarketAppRegistry.get(item.name);
        if(app != null) {
            String status = getString(R.string.installing, app.displayName);
            Snackbar sb = Snackbar.make(contentScroll, status, Snackbar.LENGTH_LONG);
            sb.setAction(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HexlinkController.removeAppFromSystem(item.name);
                }
            });
            sb.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainActivity.FloatingButtonEvent event) {
        switch (event.action) {
            case FloatingButtonEvent.ActionKind.CLICK:
                // A null view is passed because onClickFloatingButton only reads explodeButton,
                // not its argument.
                onClickFloatingButton(null);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus message that lets other components trigger the floating control button. CLICK is
     * the only action value this activity reacts to.
     */
    public static class FloatingButtonEvent{
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({ActionKind.CLICK})
        public @interface ActionKind{
            int CLICK = 1;
        }

        public final int action;

        public FloatingButtonEvent(@ActionKind int action){
            this.action = action;
        }
    }

    /**
     * Returns false for a null entry. Otherwise it parses the entry's URL into an action, reports
     * the title together with the action data, and returns the result of handleAction.
     */
    public final boolean playPreviewItem(PreviewEntry virtualActionItem) {
        boolean succeed = false;
        if(virtualActionItem == null) {
            Logger.error(" could not enter a null preview item");
        } else {
            ActionParser.PreviewAction action = ActionParser.parse(virtualActionItem.getUrl());
            AnalyticsReporter.sendEventWithLabel("V2ControlAction", "ChooseContentOnHomePage", virtualActionItem.getTitle() + " " + action.data);
            succeed = handleAction(virtualActionItem.getTag(), action);
        }
        return succeed;
    }

    /**
     * Turns a parsed action into a result. START_INTENT and _START_INTENT_FROM_NATIVE return
     * straight away. The other types build a fragment to switch in, and when no fragment comes out
     * of them, an upgrade-needed toast is shown and false is returned.
     */
    public final boolean handleAction(PageTag contentType, ActionParser.PreviewAction action) {
        BaseFragment newFragment = null;
        Bundle args;
        switch (action.type) {
            case OPEN_APP_DETAIL:
                newFragment = new AppDetailFragment();
                args = new Bundle();
                args.putString("EXTRA_APP_DETAIL_URL", action.data);
                newFragment.setArguments(args);
                break;
            case OPEN_WEBVIEW:
                newFragment = new WebViewFragment();
                args = new Bundle();
                args.putString("EXTRAS_START_URL", action.data);
                newFragment.setArguments(args);
                break;
            case OPEN_TAG:
                PageTag type = PageTag.fromTag(action.data);
                AnalyticsReporter.sendEventWithLabel("V2ControlAction", "ChooseShortcut", String.valueOf(type));
                // Store-type tags all share one fragment with empty arguments. A tag not listed
                // here leaves newFragment null and so leads to the upgrade toast.
                switch (type) {
                    case recommend_application:
                    case coocaa_appstore:
                    case znds_appstore:
                    case zte9_appstore:
                    case shafa_appstore:
                    case konka_appstore:
                        newFragment = new AppStoreMainFragment();
                        Bundle bundle = new Bundle();
                        newFragment.setArguments(bundle);
                        break;
                    case my_application:
                        AppRegistry registry = AppRegistry.getInstance();
                        // The app list opens when the registry reports installed apps, or when the
                        // device manager confirms the named service is installed. Otherwise the
                        // method returns false without showing the toast.
                        if(registry.getInstalledCount() != 0 || deviceManager.checkAppsInstalled(true, new String[]{"bravoro.sbrc.services"})){
                            newFragment = new AppListFragment();
                        } else
                            return false;

                        break;
                    case video_live:
                        newFragment = new WebViewFragment();
                        args = new Bundle();
                        args.putString("EXTRAS_START_URL", "https://api.product-service.example/live/index");
                        newFragment.setArguments(args);
                        break;
                    case main:
                        newFragment = new MainContentFragment();
                        break;
                }
                break;
            case START_INTENT:
                try {
                    // This path returns false when the JSON fails to parse; the exception is
                    // logged.
                    intentStarter.startIntents(action.data);
                } catch (JSONException e) {
                    Logger.exception(e);
                    return false;
                }
                return true;
            case _START_INTENT_FROM_NATIVE:
                // Device input is only sent once the device manager confirms the named service is
                // installed. Otherwise the method returns false.
                if(!deviceManager.checkAppsInstalled(true, new String[]{"bravoro.sbrc.services"}))
                    return false;

                deviceManager.handleInputString(action.data);
                return true;
            default:
                break;
        }

        if(newFragment != null) {
            // An unknown content type keeps the fragment's own default instead of overwriting it.
            if (contentType != PageTag.unknown) {
                newFragment.contentType = contentType;
            }
            // The source menu is hidden after the switch, so it never stays open over the new
            // content.
            BaseFragment.switchFragment(getSupportFragmentManager(), newFragment);
            expandMenu.hide();
            return true;
        }

        Toast.makeText(this, R.string.error_client_need_upgrade, Toast.LENGTH_SHORT).show();

        return false;
    }

    /**
     * True when the header's slide offset is zero or negative. Several click handlers use this to
     * pick their behaviour.
     */
    private final boolean isDialogShowing(){
        return slideController.offset <= 0.0f;
    }

    private final void hideCastVideoButton(){
        castVideoButton.setVisibility(View.GONE);
    }

    /**
     * Static, so the double-back timing is shared by every instance of this activity. Starting at
     * 0 means the first press always shows the hint.
     */
    private static long lastBackPressTime = 0;

    ImageView explodeButton;
    ImageView userAvatar;
    TextView userName;
    View castVideoButton;
    NestedScrollView contentScroll;

    /**
     * Scroll offset of the main page, saved on PAUSED and applied when main content finishes
     * animating in. It starts at 0, set in the constructor.
     */
    private int savedScrollY;

    DeviceHeaderView homeController;

    DeviceListController deviceMenu;

    ConnectEvents slideController;

    SourcePopMenu expandMenu;

    ProgressIndicator moduleController;

    /**
     * Created in onCreate and used only by the START_INTENT case in handleAction.
     */
    private JsBridge intentStarter;
}
