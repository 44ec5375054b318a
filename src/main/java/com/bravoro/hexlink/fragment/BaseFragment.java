/*
 * Base for fragments shown in R.id.content. It builds its view once through createContentView and
 * reuses it when the view is recreated. It stretches an optional fragment_space placeholder while
 * an enter animation runs and collapses it afterwards. It reports entry and exit to both analytics
 * services and posts ContentEvents on the default EventBus when resumed, paused and when an enter
 * animation ends. switchFragment is the shared navigation call, and beginLoading/cancelLoading
 * track at most one progress task, which is finished on stop.
 */
package com.bravoro.hexlink.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.preview.MainContentFragment;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.ui.ProgressIndicator;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment
        implements BackPressHandler {

    /**
     * Copied into every ContentEvent this fragment posts.
     */
    public boolean contentVisible = true;
    /**
     * contentType and contentTag label the analytics calls and the posted events, defaulting to
     * unknown and an empty tag.
     */
    public PageTag contentType = PageTag.unknown;
    public String contentTag = "";
    public BaseDialogActivity activity;
    protected View contentView = null;
    /**
     * The progress task this fragment owns; null when no loading is shown.
     */
    protected ProgressIndicator.ProgressTask pendingTask = null;
    private View fragmentSpace = null;
    /**
     * Static, so it is shared by all instances; it stays 2400 until the first createContentView
     * reads the fragment_space_max dimension.
     */
    private static int spaceMaxHeight = 2400;

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a BaseDialogActivity, otherwise this cast throws
        // ClassCastException.
        activity = (BaseDialogActivity) getActivity();
        // The view built on first creation is returned again when the fragment comes back from the
        // back stack, so createContentView runs once per instance.
        if (contentView == null) {
            contentView = createContentView(inflater, container);
            spaceMaxHeight = getResources().getDimensionPixelOffset(R.dimen.fragment_space_max);
        }
        // Looked up on every view creation; it is null when the layout has no fragment_space, and
        // each use checks for that.
        fragmentSpace = contentView.findViewById(R.id.fragment_space);
        return contentView;
    }

    @Override
    public boolean consumeBackPress() {
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        try {
            if (enter && nextAnim != 0) {
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // The placeholder is stretched to spaceMaxHeight at the start of the enter
                        // animation and collapsed to 0 at its end.
                        if (fragmentSpace != null) {
                            ViewGroup.LayoutParams params = fragmentSpace.getLayoutParams();
                            params.height = spaceMaxHeight;
                            fragmentSpace.setLayoutParams(params);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        //nothing to do
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onScreensChanged();
                        EventBus.getDefault().post(new ContentEvent(ContentEvent.EventType.ANIMATION_ENDED, contentVisible, contentType));
                    }
                });
            } else {
                animation = super.onCreateAnimation(transit, enter, nextAnim);
            }
        } catch (Resources.NotFoundException e) {
            Logger.error(e);
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The placeholder is also collapsed on resume, which covers resumes where no enter
        // animation ran.
        onScreensChanged();

        // Entry is reported to both analytics services and RESUMED is posted; onPause mirrors this
        // with exit, PAUSED and onPageEnd, so each page start has a matching end.
        AnalyticsReporter.sendEventWithLabel("View", "enter", "content tag:" + contentType + " " + contentTag);
        EventBus.getDefault().post(new ContentEvent(ContentEvent.EventType.RESUMED, contentVisible, contentType));
        MobclickAgent.onPageStart(String.valueOf(contentType));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AnalyticsReporter.sendEventWithLabel("View", "exit", "content tag:" + contentType + " " + contentTag);
        EventBus.getDefault().post(new ContentEvent(ContentEvent.EventType.PAUSED, contentVisible, contentType));
        MobclickAgent.onPageEnd(String.valueOf(contentType));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing the task on stop keeps a progress indicator from staying up after the fragment
        // leaves the screen.
        if (pendingTask != null) {
            pendingTask.finish();
            pendingTask = null;
        }
    }

    private void onScreensChanged() {
        if (fragmentSpace != null) {
            ViewGroup.LayoutParams params = fragmentSpace.getLayoutParams();
            params.height = 0;
            fragmentSpace.setLayoutParams(params);
        }
    }

    public static void switchFragment(FragmentManager manager,
                                      BaseFragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction();
        // The arguments are enter, exit, pop enter and pop exit, so forward navigation slides
        // right to left and back navigation reverses it.
        transaction.setCustomAnimations(
                R.anim.slide_from_right,
                R.anim.slide_to_left,
                R.anim.slide_from_left,
                R.anim.slide_to_right);
        // MainContentFragment pops once per counted back-stack entry and skips
        // addToBackStack. Other fragments call addToBackStack after the same replace call.
        if (fragment instanceof MainContentFragment) {
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                manager.popBackStack();
            }
            transaction.replace(R.id.content, fragment);
        } else {
            transaction.replace(R.id.content, fragment);
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public final void beginLoading() {
        // Nothing happens while the fragment is not visible. Otherwise any existing task is
        // finished first, so only one task is ever tracked.
        if (this.isVisible()) {
            if (pendingTask != null) {
                cancelLoading();
            }
            pendingTask = ProgressIndicator.startTask();
        }
    }

    public final void cancelLoading() {
        // Calling this when no task is pending does nothing.
        if (pendingTask != null) {
            pendingTask.finish();
            pendingTask = null;
        }
    }
}
