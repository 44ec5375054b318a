/*
 * Draws two touch-driven radial menus and an on-screen music volume bar over a root FrameLayout,
 * and does all view work on the thread whose Looper the Handler is bound to. The public methods
 * update shared fields on the caller's side and post message codes; handleMessage sends each code
 * to a do* method, which reads those fields when it runs. A menu session runs showMenu, then any
 * number of setMenuPosition calls, then hideMenus. Each setMenuPosition call maps the scaled touch
 * offset to a MenuAction and lights that action's focused overlay, and hideMenus returns the last
 * focused action. The volume bar is shown by showVolume and moved by addVolume. It hides after
 * prepareHideVolume, or after an initial timeout if nothing cancels it.
 */
package bravoro.sbrc.ui.menu;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import bravoro.sbrc.miniservices.InternalClientFactory;

/**
 * Extends Handler through its implicit no-argument constructor, so messages are handled on the
 * Looper of the thread that constructs the window; because every do* method touches views, that
 * thread has to be the one that owns mRootView.
 */
@SuppressLint("RtlHardcoded")
public final class MenuAndVolumeWindow extends Handler {
    /**
     * Menu ids passed to showMenu and kept in mCurrentlyShowingMenu; setMenuPosition adds a slope
     * offset of -10000, 0 or 10000, so its switch cases are these values shifted, e.g.
     * kResolutionMenu (3) with a steep negative slope becomes -9997.
     */
    public static final int kNoMenu = 0;
    public static final int kLeftMenu = kNoMenu + 1;
    public static final int kRightMenu = kLeftMenu + 1;
    public static final int kResolutionMenu = kRightMenu + 1;
    private final FrameLayout mRootView;
    private final Context mContext;
    /**
     * Base text size for every resolution label, focused and unfocused, always multiplied by
     * mFontUnit.
     */
    private final int kDefinitionTextSize = 10;
    /**
     * Multiplied by the screen width metrics[0] to give mPositionScaleFactor, which turns raw
     * touch offsets into the coordinates used by the trigger test and the focus view; the factor
     * grows linearly with width.
     */
    private static final float kScaleFactorPerScreenWidth = 0.0010989011f;
    /**
     * Resolution layout value from showMenu; setMenuPosition and doShow branch on 1, 3 and 5.
     */
    private int mResolutionTypes;
    /**
     * Private message codes for handleMessage, all derived from kNoMenu; each must stay distinct
     * from the others for the dispatch switch to route correctly.
     */
    private static final int kShowMenu = kNoMenu + 2;
    private static final int kHideMenu = kNoMenu + 4;
    private static final int kSetMenuPosition = kNoMenu + 5;
    private static final int kToggleFocusedButton = kNoMenu + 6;
    private static final int kShowVolume = kNoMenu + 9;
    private static final int kAddVolume = kNoMenu + 10;
    private static final int kHideVolume = kNoMenu + 11;
    /**
     * Kept as a squared radius so setMenuPosition can compare it with a sum of squares without
     * taking a square root.
     */
    private static final float kTriggerActionRadius = 160.0f * 160.0f;
    private final int[] mMetrics;
    /**
     * Integer scale from the screen width in steps of 640 pixels: a width of 1280 gives 2, a width
     * of 1000 gives 1; every layout size below is a design value multiplied by it.
     */
    private final int mPixelScale;
    /**
     * Computed with integer arithmetic before being stored as a float, so 160 * 2 / 320 gives 1.0
     * while 160 * 1 / 320 gives 0.0.
     */
    private float mFontUnit;
    private final float mPositionScaleFactor;
    /**
     * Design-unit margins shared by each unfocused button and its focused overlay; changing one
     * side without the other misaligns the overlay over its button.
     */
    private static final int kCenterButtonMargin = 85;
    private static final int kButtonWidth = 34;
    private static final int kSideButtonTopMargin = 75;
    private static final int kSideButtonLeftMargin = 77;
    private final View mLeftMenuBackgroundView;
    /**
     * Not final because doShow swaps in a different right-hand frame when the requested menu kind
     * does not match the current frame's tag.
     */
    private View mRightMenuBackgroundView;
    /**
     * Unfocused resolution labels; they exist only after
     * createRightMenuBackgroundViewForVideoPlayer has run, and doShow sets which of them show
     * according to mResolutionTypes.
     */
    private TextView mStandardDefinitionUnfocusView;
    private TextView mFluentDefinitionUnfocusView;
    private TextView mSuperDefinitionUnfocusView;
    private TextView mBlueDefinitionUnfocusView;
    private TextView mHighDefinitionUnfocusView;
    /**
     * Checkmark inside the resolution frame; doShow rewrites its margins on each show and clears
     * it when it rebuilds the normal right menu.
     */
    private View mCheckMarkView;
    /**
     * Set by showMenu and reset to kNoMenu by hideMenus; with kNoMenu, setMenuPosition can only
     * produce kNone, since 0, 10000 and -10000 match no case.
     */
    private int mCurrentlyShowingMenu;
    /**
     * Written on the caller thread by setMenuPosition and hideMenus, and read by
     * doToggleFocusedButton on the handler thread.
     */
    private MenuAction mFocusedAction = MenuAction.kNone;
    /**
     * Resolution label that gets the checkmark; null skips placement in doShow.
     */
    private MenuAction mCheckmarkPosition = null;
    private final MenuFocusView mFocusView;
    /**
     * Focused overlays are added to mRootView directly rather than into the menu frames. Each uses
     * the same size, gravity and margins as its unfocused twin so it covers it exactly, and
     * doToggleFocusedButton makes at most one visible.
     */
    private final View mBackButtonFocusView;
    private final View mHomeButtonFocusView;
    private final View mVolumeButtonFocusView;
    private final View mMenuButtonFocusView;
    private final View mHighDefinitionFocusView;
    private final View mSuperDefinitionFocusView;
    private final View mStandardDefitionFocusView;
    private View mFluentDefinitionFocusView;
    private View mBlueDefinitionFocusView;
    private FrameLayout mVolumeView;
    private View mSoundShadowView;
    private View mSoundPointView;
    private View mSoundBluebarView;
    /**
     * Hide delays for the volume bar in milliseconds: kHideVolumeDelay after prepareHideVolume,
     * kHideVolumeInitialDelay after showVolume unless something cancels it.
     */
    private static final long kHideVolumeDelay = 500;
    private static final long kHideVolumeInitialDelay = 2000;
    /**
     * Bar length in design units from 0 to 192; -1 marks that it has not yet been derived from the
     * system volume, which the first doAddVolume does.
     */
    private int mCurrentVolumeProgress = -1;
    public boolean mIsVolumeShowing = false;
    private int mMaxVolume;
    private int mCurrentVolume;
    /**
     * Factory passed in by showVolume; doHideVolume calls revert() on it once and then clears it.
     */
    private InternalClientFactory mOriginalClientFactoryForVolume = null;
    private AudioManager mAudioManager;

    /**
     * Durations in milliseconds for the menu fade-in, the menu fade-out and the pop-out of the
     * focused button.
     */
    private static final long kShowMenuDuration = 50;
    private static final long kHideMenuDuration = 100;
    private static final long kPopoutButtonDuration = 350;
    /**
     * Scaled touch offset written by setMenuPosition, reset to 0 by showMenu, and read later by
     * doSetMenuPosition on the handler thread.
     */
    private float mX;
    private float mY;

    /**
     * Builds every view up front. metrics[0] sets mPixelScale and mPositionScaleFactor, and
     * metrics[2] sets mFontUnit; both scales must be set before the create* calls that size views
     * with them. Views added later to mRootView draw above earlier ones, so the menu frames go in
     * first, then the focus view, then the focused overlays, then the volume bar.
     */
    public MenuAndVolumeWindow(final Context context, final FrameLayout rootView, final int[] metrics) {
        mRootView = rootView;
        mContext = context;
        mMetrics = metrics;
        mPixelScale = metrics[0] / 640;
        mFontUnit = 160 * mPixelScale / metrics[2];

        mPositionScaleFactor = kScaleFactorPerScreenWidth * metrics[0];
        mLeftMenuBackgroundView = createLeftMenuBackgroundView();
        mRightMenuBackgroundView = createRightMenuBackgroundView();
        mFocusView = createFocusView();
        mBackButtonFocusView = createBackButtonView();
        mHomeButtonFocusView = createHomeButtonView();
        mVolumeButtonFocusView = createVolumeButtonView();
        mMenuButtonFocusView = createMenuButtonView();
        mHighDefinitionFocusView = createHighDefinitionView();
        mSuperDefinitionFocusView = createSuperDefinitionView();
        mStandardDefitionFocusView = createStandardDefinitionView();
        mFluentDefinitionFocusView = createFluentDefinitionView();
        mBlueDefinitionFocusView = createBlueDefinitionView();

        mFocusedAction = MenuAction.kNone;
        createVolumeBar();
    }

    public final View getRootView() {
        return mRootView;
    }

    /**
     * Stores the menu id, checkmark target and resolution value before posting kShowMenu so doShow
     * sees them; the position is reset to the centre (0, 0) so the previous session's offset is
     * not reused.
     */
    public final void showMenu(final int menu, final MenuAction checkmarkPosition,
                               final int resolutionTypes) {
        mX = 0.0f;
        mY = 0.0f;
        mCurrentlyShowingMenu = menu;
        mCheckmarkPosition = checkmarkPosition;
        mResolutionTypes = resolutionTypes;
        sendMessage(obtainMessage(kShowMenu));
    }

    /**
     * Captures the focused action before resetting it, so the caller learns which button the
     * finger was on when the menu closed; the reset runs on the caller thread right after posting
     * kHideMenu, and doHide never reads mFocusedAction.
     */
    public final MenuAction hideMenus() {
        MenuAction actionFocusedOnShutdown = mFocusedAction;
        sendMessage(obtainMessage(kHideMenu));
        mCurrentlyShowingMenu = kNoMenu;
        mFocusedAction = MenuAction.kNone;
        return actionFocusedOnShutdown;
    }

    /**
     * Scales the raw offset and decides which action lies under the finger. It posts
     * kToggleFocusedButton only when that action changes, and always posts kSetMenuPosition to
     * move the focus view.
     */
    public final void setMenuPosition(float xRaw, float yRaw) {
        float x = xRaw * mPositionScaleFactor;
        float y = yRaw * mPositionScaleFactor;
        mX = x;
        mY = y;

        MenuAction newActionUnderFinger = MenuAction.kNone;
        // Inside the trigger circle no action is focused. With a width of 1280 (mPixelScale 2,
        // factor about 1.407), a raw (100, 0) becomes x about 140.7, and 6 * 19786 / 4 is about
        // 29679, at least 25600, so an action is picked.
        if (6 * (mX * mX + mY * mY) / (mPixelScale * mPixelScale) >= kTriggerActionRadius) {
            // Offset the menu id by the slope band of the touch point.
            int selected = 0;
            // Slope bands: below -1/3 shifts the id by -10000, above 1/3 by +10000, otherwise by
            // 0. When x is zero and y is not, float division gives an infinity, which lands in an
            // outer band rather than the middle one.
            float slope = y / x;
            if (slope < -0.33333334f) {
                selected = -10000;
            } else if (slope > 0.33333334f) {
                selected = 10000;
            }
            // Combined ids: the left menu (1) gives 1 for back when flat, -9999 for home and 10001
            // for volume. The right menu (2) gives 2 for menu, while 10002 and -9998 give no
            // action. The resolution menu (3) uses 3, -9997 and 10003.
            switch (mCurrentlyShowingMenu + selected) {
                // For value 5 the negative band is split again at slope -0.7: fluent on the
                // steeper part, standard on the rest; value 1 and any value other than 1, 3 or 5
                // give high definition.
                case -9997:
                    if (mResolutionTypes == 3) {
                        newActionUnderFinger = MenuAction.kStandardDefinition;
                    } else if(mResolutionTypes == 1) {
                        newActionUnderFinger = MenuAction.kHighDefinition;
                    } else if(mResolutionTypes == 5) {
                        if (slope < -0.7f) {
                            newActionUnderFinger = MenuAction.kFluentDefinition;
                        } else {
                            newActionUnderFinger = MenuAction.kStandardDefinition;
                        }
                    } else {
                        newActionUnderFinger = MenuAction.kHighDefinition;
                    }
                    break;
                case -9999:
                    newActionUnderFinger = MenuAction.kHome;
                    break;
                case 1:
                    newActionUnderFinger = MenuAction.kBack;
                    break;
                case 3:
                    newActionUnderFinger = MenuAction.kHighDefinition;
                    break;
                case 2:
                    newActionUnderFinger = MenuAction.kMenu;
                    break;
                case 10001:
                    newActionUnderFinger = MenuAction.kVolume;
                    break;
                // Mirror of the negative case: for value 5, slopes above 0.7 pick blue and the
                // rest of the band picks super.
                case 10003:
                    if (mResolutionTypes == 3) {
                        newActionUnderFinger = MenuAction.kSuperDefinition;
                    } else if(mResolutionTypes == 1) {
                        newActionUnderFinger = MenuAction.kHighDefinition;
                    } else if(mResolutionTypes == 5) {
                        if (slope > 0.7f) {
                            newActionUnderFinger = MenuAction.kBlueDefinition;
                        } else {
                            newActionUnderFinger = MenuAction.kSuperDefinition;
                        }
                    } else {
                        newActionUnderFinger = MenuAction.kHighDefinition;
                    }
                    break;
                case 10002:
                    newActionUnderFinger = MenuAction.kNone;
                    break;
            }
        }

        // Comparing with the last focused action keeps doToggleFocusedButton from running on every
        // move; it runs only when the finger crosses into another action.
        if (newActionUnderFinger != mFocusedAction) {
            mFocusedAction = newActionUnderFinger;
            sendMessage(obtainMessage(kToggleFocusedButton));
        }
        sendMessage(obtainMessage(kSetMenuPosition));
    }

    /**
     * The factory is kept so doHideVolume can revert it when the bar hides.
     */
    public final void showVolume(InternalClientFactory originalClientFactory) {
        mOriginalClientFactoryForVolume = originalClientFactory;
        sendMessage(obtainMessage(kShowVolume));
    }

    /**
     * Removes any hide already queued, including the initial timeout set by doShowVolume, before
     * queueing the change; the bar then stays up until prepareHideVolume schedules a new hide.
     */
    public final void addVolume(int volume) {
        Message msg = obtainMessage(kAddVolume);
        msg.arg1 = volume;
        removeMessages(kHideVolume);
        sendMessage(msg);
    }

    /**
     * Schedules the hide 500 ms out; a later addVolume or showVolume removes it again.
     */
    public final void prepareHideVolume() {
        sendMessageDelayed(obtainMessage(kHideVolume), kHideVolumeDelay);
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case kShowMenu:
                doShow();
                break;
            case kHideMenu:
                doHide();
                break;
            case kSetMenuPosition:
                doSetMenuPosition();
                break;
            case kToggleFocusedButton:
                doToggleFocusedButton();
                break;
            case kShowVolume:
                doShowVolume();
                break;
            case kAddVolume:
                doAddVolume(msg.arg1);
                break;
            case kHideVolume:
                doHideVolume();
                break;
        }
    }

    /**
     * Picks the frame to fade in, rebuilds the right-hand frame if its tag does not match the
     * requested kind, applies resolution visibility, and places the checkmark. Any menu id other
     * than kLeftMenu takes the right-hand path.
     */
    private void doShow() {
        boolean leftSide = mCurrentlyShowingMenu == kLeftMenu;
        mFocusView.setLeftSide(leftSide);
        mFocusView.setPosition(0.0f, 0.0f);
        mFocusView.setVisibility(View.VISIBLE);
        View viewToAnimate;
        if (!leftSide) {
            // The tag records which builder made the current right frame, so repeated shows of the
            // same kind reuse the frame instead of building a new one.
            String oldTag = (String)mRightMenuBackgroundView.getTag();
            if (mCurrentlyShowingMenu == kRightMenu && !"bravoro_sbrc_menu_normal_right_menu".equals(oldTag) ) {
                // The old frame is removed before the builder inserts its replacement at index 0
                // of mRootView, which keeps the new frame beneath the focus view and overlays
                // added in the constructor.
                mRootView.removeView(mRightMenuBackgroundView);
                mRightMenuBackgroundView = createRightMenuBackgroundView();
                // The normal frame has no checkmark, so clearing the field makes the placement
                // step below skip it.
                mCheckMarkView = null;
            } else if(mCurrentlyShowingMenu == kResolutionMenu && !"bravoro_sbrc_menu_resolution_right_menu".equals(oldTag) ) {
                mRootView.removeView(mRightMenuBackgroundView);
                mRightMenuBackgroundView = createRightMenuBackgroundViewForVideoPlayer();
            }

            // Value 1 leaves only the high-definition label, 3 adds super and standard, and 5 adds
            // fluent and blue as well; any other value keeps whatever visibility the labels
            // already had.
            if (mResolutionTypes == 1) {
                mSuperDefinitionUnfocusView.setVisibility(View.GONE);
                mStandardDefinitionUnfocusView.setVisibility(View.GONE);

                mFluentDefinitionUnfocusView.setVisibility(View.GONE);
                mBlueDefinitionUnfocusView.setVisibility(View.GONE);
            } else if (mResolutionTypes == 3) {
                mSuperDefinitionUnfocusView.setVisibility(View.VISIBLE);
                mStandardDefinitionUnfocusView.setVisibility(View.VISIBLE);

                mFluentDefinitionUnfocusView.setVisibility(View.GONE);
                mBlueDefinitionUnfocusView.setVisibility(View.GONE);
            } else if (mResolutionTypes == 5) {
                mSuperDefinitionUnfocusView.setVisibility(View.VISIBLE);
                mStandardDefinitionUnfocusView.setVisibility(View.VISIBLE);

                mFluentDefinitionUnfocusView.setVisibility(View.VISIBLE);
                mBlueDefinitionUnfocusView.setVisibility(View.VISIBLE);
            }

            viewToAnimate = mRightMenuBackgroundView;
        } else {
            viewToAnimate = mLeftMenuBackgroundView;
        }
        // Frames are built with alpha 0, so this 50 ms fade from 0 to 1 is what makes the menu
        // appear.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(viewToAnimate, View.ALPHA, 0.0f, 1.0f);
        fadeIn.setDuration(kShowMenuDuration);
        fadeIn.start();

        // Each case sets one vertical margin and zeroes the other, because the shared layout
        // params may still hold the opposite margin from a previous show; e.g. kStandardDefinition
        // at scale 2 gives right 160 and top 130. Actions with no case keep the previous margins,
        // and bringToFront draws the mark above the labels.
        if (mCheckmarkPosition != null && mCheckMarkView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCheckMarkView.getLayoutParams();
            switch (mCheckmarkPosition) {
                case kStandardDefinition:
                    layoutParams.rightMargin = 80*mPixelScale;
                    layoutParams.topMargin = 65*mPixelScale;
                    layoutParams.bottomMargin = 0;
                    break;
                case kFluentDefinition:
                    layoutParams.rightMargin = 60*mPixelScale;
                    layoutParams.topMargin = 140*mPixelScale;
                    layoutParams.bottomMargin = 0;
                    break;
                case kSuperDefinition:
                    layoutParams.rightMargin = 80*mPixelScale;
                    layoutParams.bottomMargin = 85*mPixelScale;
                    layoutParams.topMargin = 0;
                    break;

                case kBlueDefinition:
                    layoutParams.rightMargin = 60*mPixelScale;
                    layoutParams.bottomMargin = 160*mPixelScale;
                    layoutParams.topMargin = 0;
                    break;

                case kHighDefinition:
                    layoutParams.rightMargin = 85*mPixelScale;
                    layoutParams.bottomMargin = 10*mPixelScale;
                    layoutParams.topMargin = 0;
                    break;
            }
            mCheckMarkView.setLayoutParams(layoutParams);
            mCheckMarkView.bringToFront();
        }
    }

    /**
     * Animates only a visible overlay: it fades to alpha 0 while scaling to 1.5 over 350 ms, and
     * PopoutEndListener receives the window and the view for the end of the animation.
     */
    private void doPopoutButton(View buttonView) {
        if (buttonView.getVisibility() == View.VISIBLE) {
            buttonView.animate().alpha(0.0f).scaleX(1.5f).scaleY(1.5f).setDuration(kPopoutButtonDuration)
                    .setListener(new PopoutEndListener(this, buttonView)).start();
        }
    }

    /**
     * Fades both frames whichever was shown, hides the focus view at once, and sends every overlay
     * through doPopoutButton rather than doToggleFocusedButton, so the focused one pops out.
     */
    private void doHide() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mLeftMenuBackgroundView, View.ALPHA, 0.0f);
        fadeOut.setDuration(kHideMenuDuration);
        fadeOut.start();
        fadeOut = ObjectAnimator.ofFloat(mRightMenuBackgroundView, View.ALPHA, 0.0f);
        fadeOut.setDuration(kHideMenuDuration);
        fadeOut.start();
        mFocusView.setVisibility(View.GONE);

        doPopoutButton(mBackButtonFocusView);
        doPopoutButton(mHomeButtonFocusView);
        doPopoutButton(mMenuButtonFocusView);
        doPopoutButton(mVolumeButtonFocusView);
        doPopoutButton(mSuperDefinitionFocusView);
        doPopoutButton(mHighDefinitionFocusView);
        doPopoutButton(mStandardDefitionFocusView);
        doPopoutButton(mBlueDefinitionFocusView);
        doPopoutButton(mFluentDefinitionFocusView);
    }

    /**
     * Reads mX and mY when the message runs, so it uses the newest position even if several moves
     * were queued.
     */
    private void doSetMenuPosition() {
        mFocusView.setPosition(mX, mY);
    }

    /**
     * Makes each overlay visible only when it matches mFocusedAction, so at most one shows; the
     * free-moving focus view turns INVISIBLE while an action is focused and VISIBLE again when
     * none is.
     */
    private void doToggleFocusedButton() {
        MenuAction buttonAction = mFocusedAction;
        mBackButtonFocusView.setVisibility(buttonAction == MenuAction.kBack ? View.VISIBLE : View.GONE);
        mHomeButtonFocusView.setVisibility(buttonAction == MenuAction.kHome ? View.VISIBLE : View.GONE);
        mVolumeButtonFocusView.setVisibility(buttonAction == MenuAction.kVolume ? View.VISIBLE : View.GONE);
        mMenuButtonFocusView.setVisibility(buttonAction == MenuAction.kMenu ? View.VISIBLE : View.GONE);

        mHighDefinitionFocusView.setVisibility(buttonAction == MenuAction.kHighDefinition ? View.VISIBLE : View.GONE);
        mStandardDefitionFocusView.setVisibility(buttonAction == MenuAction.kStandardDefinition ? View.VISIBLE : View.GONE);
        mSuperDefinitionFocusView.setVisibility(buttonAction == MenuAction.kSuperDefinition ? View.VISIBLE : View.GONE);

        mBlueDefinitionFocusView.setVisibility(buttonAction == MenuAction.kBlueDefinition ? View.VISIBLE : View.GONE);
        mFluentDefinitionFocusView.setVisibility(buttonAction == MenuAction.kFluentDefinition ? View.VISIBLE : View.GONE);

        if (mFocusedAction != MenuAction.kNone) {
            mFocusView.setVisibility(View.INVISIBLE);
        } else {
            mFocusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the left frame from a full-size background, an arc, and unfocused back, home and
     * volume buttons. The frame starts at alpha 0 and is 269 design units wide at the root's
     * default top-left position. That placement lets the button margins here line up with the
     * focused overlays placed on the root.
     */
    private View createLeftMenuBackgroundView() {
        FrameLayout menuFrame = new FrameLayout(mContext);
        String packageName = mContext.getPackageName();
        Resources res = mContext.getResources();
        menuFrame.setAlpha(0.0f);
        View backgroundView = new View(mContext);
        backgroundView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_left_menu_background_image", "drawable", packageName));
        menuFrame.addView(backgroundView, -1, -1);
        View leftArcView = new View(mContext);
        leftArcView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_left_menu_arc", "drawable", packageName));
        LayoutParams layoutParams =
                new LayoutParams((28 * mPixelScale/*width*/),(360 * mPixelScale/*height*/));
        layoutParams.gravity = 19;
        layoutParams.leftMargin = 73*mPixelScale;
        menuFrame.addView(leftArcView, layoutParams);

        View backButtonView = new View(mContext);
        backButtonView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_back_button_unfocused", "drawable", packageName));
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 19;
        layoutParams.leftMargin = kCenterButtonMargin*mPixelScale;
        menuFrame.addView(backButtonView, layoutParams);

        View homeButtonView = new View(mContext);
        homeButtonView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_home_button_unfocused", "drawable", packageName));
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 19;
        layoutParams.leftMargin = kSideButtonLeftMargin*mPixelScale;
        // Home sits above the centre line through a bottom margin and volume below it through a
        // top margin, both closer to the edge than back (77 against 85 design units).
        layoutParams.bottomMargin = kSideButtonTopMargin*mPixelScale;
        menuFrame.addView(homeButtonView, layoutParams);

        View volumeButtonView = new View(mContext);
        volumeButtonView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_volume_button_unfocused", "drawable", packageName));
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 19;
        layoutParams.leftMargin = kSideButtonLeftMargin*mPixelScale;
        layoutParams.topMargin = kSideButtonTopMargin*mPixelScale;
        menuFrame.addView(volumeButtonView, layoutParams);

        // Added without an index, so it stacks above the right frame, which the constructor
        // inserts at index 0.
        mRootView.addView(menuFrame, 269*mPixelScale/*width*/,LayoutParams.MATCH_PARENT/*height*/);
        return menuFrame;
    }

    /**
     * Right-hand counterpart holding only the unfocused menu button; it is inserted at index 0
     * with right-aligned gravity and tagged so doShow can tell it from the resolution frame.
     */
    private View createRightMenuBackgroundView() {
        FrameLayout menuFrame = new FrameLayout(mContext);
        String packageName = mContext.getPackageName();
        Resources res = mContext.getResources();
        menuFrame.setAlpha(0.0f);
        View backgroundView = new View(mContext);
        backgroundView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_right_menu_background_image", "drawable", packageName));
        menuFrame.addView(backgroundView, -1, -1);
        View leftArcView = new View(mContext);
        leftArcView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_right_menu_arc", "drawable", packageName));
        LayoutParams layoutParams =
                new LayoutParams((28 * mPixelScale/*width*/),(360 * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 73*mPixelScale;
        menuFrame.addView(leftArcView, layoutParams);

        View menuButtonView = new View(mContext);
        menuButtonView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_menu_button_unfocused", "drawable", packageName));
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = kCenterButtonMargin*mPixelScale;
        menuFrame.addView(menuButtonView, layoutParams);

        mRootView.addView(menuFrame, 0, new FrameLayout.LayoutParams(269 * mPixelScale/*width*/, LayoutParams.MATCH_PARENT/*height*/, Gravity.FILL_VERTICAL|Gravity.RIGHT));
        menuFrame.setTag("bravoro_sbrc_menu_normal_right_menu");
        return menuFrame;
    }

    /**
     * Resolution variant of the right frame: the same background and arc, five unfocused labels
     * sharing one blank drawable, and the checkmark. It reassigns the five label fields and
     * mCheckMarkView, so doShow's visibility and checkmark steps act on the newest frame.
     */
    private View createRightMenuBackgroundViewForVideoPlayer() {
        FrameLayout menuFrame = new FrameLayout(mContext);
        String packageName = mContext.getPackageName();
        Resources res = mContext.getResources();
        menuFrame.setAlpha(0.0f);
        View backgroundView = new View(mContext);
        backgroundView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_right_menu_background_image", "drawable", packageName));
        menuFrame.addView(backgroundView, -1, -1);
        View leftArcView = new View(mContext);
        leftArcView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_right_menu_arc", "drawable", packageName));
        LayoutParams layoutParams =
                new LayoutParams((28 * mPixelScale/*width*/),(360 * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 73*mPixelScale;
        menuFrame.addView(leftArcView, layoutParams);

        int bgRes = res.getIdentifier("bravoro_sbrc_menu_blank_button_unfocused", "drawable", packageName);

        mBlueDefinitionUnfocusView = new TextView(mContext);
        mBlueDefinitionUnfocusView.setBackgroundResource(bgRes);
        int resId = res.getIdentifier("blue_definition", "string", packageName);
        mBlueDefinitionUnfocusView.setText(resId);
        // Uses the same kDefinitionTextSize * mFontUnit size as the focused labels, so focused and
        // unfocused text match.
        mBlueDefinitionUnfocusView.setTextSize(mFontUnit * kDefinitionTextSize);
        mBlueDefinitionUnfocusView.setGravity(Gravity.CENTER);
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 60*mPixelScale;
        layoutParams.bottomMargin = 150*mPixelScale;
        menuFrame.addView(mBlueDefinitionUnfocusView, layoutParams);


        mSuperDefinitionUnfocusView = new TextView(mContext);
        mSuperDefinitionUnfocusView.setBackgroundResource(bgRes);
        resId = res.getIdentifier("super_definition", "string", packageName);
        mSuperDefinitionUnfocusView.setText(resId);
        mSuperDefinitionUnfocusView.setTextSize(mFontUnit * kDefinitionTextSize);
        mSuperDefinitionUnfocusView.setGravity(Gravity.CENTER);
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 80*mPixelScale;
        layoutParams.bottomMargin = kSideButtonTopMargin*mPixelScale;
        menuFrame.addView(mSuperDefinitionUnfocusView, layoutParams);


        mHighDefinitionUnfocusView = new TextView(mContext);
        mHighDefinitionUnfocusView.setBackgroundResource(bgRes);
        resId = res.getIdentifier("high_definition", "string", packageName);
        mHighDefinitionUnfocusView.setText(resId);
        mHighDefinitionUnfocusView.setTextSize(mFontUnit * kDefinitionTextSize);
        mHighDefinitionUnfocusView.setGravity(Gravity.CENTER);
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth *
                        mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = kCenterButtonMargin*mPixelScale;
        menuFrame.addView(mHighDefinitionUnfocusView, layoutParams);


        mStandardDefinitionUnfocusView = new TextView(mContext);
        mStandardDefinitionUnfocusView.setBackgroundResource(bgRes);
        resId = res.getIdentifier("standard_definition", "string", packageName);
        mStandardDefinitionUnfocusView.setText(resId);
        mStandardDefinitionUnfocusView.setTextSize(mFontUnit * kDefinitionTextSize);
        mStandardDefinitionUnfocusView.setGravity(Gravity.CENTER);
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth *
                        mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 80*mPixelScale;
        layoutParams.topMargin = kSideButtonTopMargin*mPixelScale;
        menuFrame.addView(mStandardDefinitionUnfocusView, layoutParams);


        mFluentDefinitionUnfocusView = new TextView(mContext);
        mFluentDefinitionUnfocusView.setBackgroundResource(bgRes);
        resId = res.getIdentifier("fluent_definition", "string", packageName);
        mFluentDefinitionUnfocusView.setText(resId);
        mFluentDefinitionUnfocusView.setTextSize(mFontUnit * kDefinitionTextSize);
        mFluentDefinitionUnfocusView.setGravity(Gravity.CENTER);
        layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth *
                        mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 60*mPixelScale;
        layoutParams.topMargin = 150*mPixelScale;
        menuFrame.addView(mFluentDefinitionUnfocusView, layoutParams);

        // The checkmark starts at right 85 and bottom 10 design units, the same margins doShow
        // applies for kHighDefinition.
        View selectedView = new View(mContext);
        selectedView.setBackgroundResource(
                res.getIdentifier("bravoro_sbrc_menu_selected", "drawable", packageName));
        layoutParams =
                new LayoutParams((12 * mPixelScale/*width*/),(9 * mPixelScale/*height*/));

        layoutParams.gravity = 21;
        layoutParams.rightMargin = kCenterButtonMargin*mPixelScale;
        layoutParams.bottomMargin = 10*mPixelScale;
        menuFrame.addView(selectedView, layoutParams);
        mCheckMarkView = selectedView;


        mRootView.addView(menuFrame, 0, new FrameLayout.LayoutParams(269 * mPixelScale/*width*/, LayoutParams.MATCH_PARENT/*height*/, Gravity.FILL_VERTICAL|Gravity.RIGHT));
        menuFrame.setTag("bravoro_sbrc_menu_resolution_right_menu");
        return menuFrame;
    }

    /**
     * Created hidden; doShow shows it and resets its position, doSetMenuPosition moves it, and
     * doToggleFocusedButton hides it while a button is focused.
     */
    private MenuFocusView createFocusView() {
        MenuFocusView focusView = new MenuFocusView(mContext, mMetrics);
        focusView.setVisibility(View.GONE);
        mRootView.addView(focusView, focusView.width, focusView.height);
        return focusView;
    }

    /**
     * Focused back overlay, hidden until focused; it uses the same size, gravity and left margin
     * as the unfocused back button so it covers it when the left frame is shown.
     */
    private View createBackButtonView() {
        View backButtonView = new View(mContext);
        backButtonView.setVisibility(View.GONE);
        backButtonView.setBackgroundResource(mContext.getResources().getIdentifier("bravoro_sbrc_menu_back_button_focused",
                "drawable", mContext.getPackageName()));
        LayoutParams layoutParams =
            new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 19;
        layoutParams.leftMargin = kCenterButtonMargin*mPixelScale;
        mRootView.addView(backButtonView, layoutParams);
        return backButtonView;
    }

    private View createVolumeButtonView() {
        View volumeButtonView = new View(mContext);
        volumeButtonView.setVisibility(View.GONE);
        volumeButtonView.setBackgroundResource(mContext.getResources().getIdentifier("bravoro_sbrc_menu_volume_button_focused",
                "drawable", mContext.getPackageName()));
        LayoutParams layoutParams =
            new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 19;
        layoutParams.leftMargin = kSideButtonLeftMargin*mPixelScale;
        layoutParams.topMargin = kSideButtonTopMargin*mPixelScale;
        mRootView.addView(volumeButtonView, layoutParams);
        return volumeButtonView;
    }

    private View createHomeButtonView() {
        View homeButtonView = new View(mContext);
        homeButtonView.setVisibility(View.GONE);
        homeButtonView.setBackgroundResource(mContext.getResources().getIdentifier("bravoro_sbrc_menu_home_button_focused",
                "drawable", mContext.getPackageName()));
        LayoutParams layoutParams =
            new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 19;
        layoutParams.leftMargin = kSideButtonLeftMargin*mPixelScale;
        layoutParams.bottomMargin = kSideButtonTopMargin*mPixelScale;
        mRootView.addView(homeButtonView, layoutParams);
        return homeButtonView;
    }

    /**
     * Same pattern on the right edge, matching the right margin of the unfocused menu button in
     * the normal right frame.
     */
    private View createMenuButtonView() {
        View menuButtonView = new View(mContext);
        menuButtonView.setVisibility(View.GONE);
        menuButtonView.setBackgroundResource(mContext.getResources().getIdentifier("bravoro_sbrc_menu_menu_button_focused",
                "drawable", mContext.getPackageName()));
        LayoutParams layoutParams =
            new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = kCenterButtonMargin*mPixelScale;
        mRootView.addView(menuButtonView, layoutParams);
        return menuButtonView;
    }

    /**
     * Black text on the focused blank drawable, hidden until doToggleFocusedButton selects it.
     * Text is set only when the string lookup succeeds, since getIdentifier returns 0 for a
     * missing name.
     */
    private TextView createHighDefinitionView() {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        int resId = resources.getIdentifier("high_definition", "string", packageName);
        int bgRes = resources.getIdentifier("bravoro_sbrc_menu_blank_button_focused",
                  "drawable", packageName);

        TextView view = new TextView(mContext);
        if (resId != 0) {
            view.setText(resId);
        }

        view.setTextSize(kDefinitionTextSize * mFontUnit);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundResource(bgRes);
        view.setVisibility(View.GONE);
        LayoutParams layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = kCenterButtonMargin*mPixelScale;
        mRootView.addView(view, layoutParams);
        return view;
    }

    private TextView createStandardDefinitionView() {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        int resId = resources.getIdentifier("standard_definition", "string", packageName);
        int bgRes = resources.getIdentifier("bravoro_sbrc_menu_blank_button_focused",
                "drawable", packageName);

        TextView view = new TextView(mContext);
        view.setBackgroundResource(bgRes);

        if (resId != 0) {
            view.setText(resId);
        }

        view.setTextColor(Color.BLACK);
        view.setTextSize(kDefinitionTextSize * mFontUnit);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        LayoutParams layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 80*mPixelScale;
        layoutParams.topMargin = kSideButtonTopMargin *mPixelScale;
        mRootView.addView(view, layoutParams);
        return view;
    }

    private TextView createFluentDefinitionView() {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        int resId = resources.getIdentifier("fluent_definition", "string", packageName);
        int bgRes = resources.getIdentifier("bravoro_sbrc_menu_blank_button_focused",
                "drawable", packageName);

        TextView view = new TextView(mContext);
        view.setBackgroundResource(bgRes);

        if (resId != 0) {
            view.setText(resId);
        }

        view.setTextColor(Color.BLACK);
        view.setTextSize(kDefinitionTextSize * mFontUnit);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        LayoutParams layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 60*mPixelScale;
        layoutParams.topMargin = 150*mPixelScale;
        mRootView.addView(view, layoutParams);
        return view;
    }

    private TextView createBlueDefinitionView() {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        int resId = resources.getIdentifier("blue_definition", "string", packageName);
        int bgRes = resources.getIdentifier("bravoro_sbrc_menu_blank_button_focused",
                "drawable", packageName);

        TextView view = new TextView(mContext);
        view.setBackgroundResource(bgRes);

        if (resId != 0) {
            view.setText(resId);
        }

        view.setTextColor(Color.BLACK);
        view.setTextSize(kDefinitionTextSize * mFontUnit);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        LayoutParams layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 60*mPixelScale;
        layoutParams.bottomMargin = 150*mPixelScale;
        mRootView.addView(view, layoutParams);
        return view;
    }

    private TextView createSuperDefinitionView() {
        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();
        int resId = resources.getIdentifier("super_definition", "string", packageName);
        int bgRes = resources.getIdentifier("bravoro_sbrc_menu_blank_button_focused",
                "drawable", packageName);

        TextView view = new TextView(mContext);
        view.setBackgroundResource(bgRes);

        if (resId != 0) {
            view.setText(resId);
        }

        view.setTextColor(Color.BLACK);
        view.setTextSize(kDefinitionTextSize * mFontUnit);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        LayoutParams layoutParams =
                new LayoutParams((kButtonWidth * mPixelScale/*width*/),(kButtonWidth * mPixelScale/*height*/));
        layoutParams.gravity = 21;
        layoutParams.rightMargin = 80*mPixelScale;
        layoutParams.bottomMargin = kSideButtonTopMargin*mPixelScale;
        mRootView.addView(view, layoutParams);
        return view;
    }

    /**
     * Builds the bar hidden: a shadow added directly to the root at the bottom, and a container
     * holding the knob, the track and the filled bar. doShowVolume and doHideVolume toggle the
     * shadow and the container together, and the first doAddVolume replaces the layout params
     * given here to the knob and the bar.
     */
    private void createVolumeBar() {
        String packageName = mContext.getPackageName();
        Resources res = mContext.getResources();
        mVolumeView = new FrameLayout(mContext);
        mVolumeView.setVisibility(View.GONE);
        int bgRes = res.getIdentifier("bravoro_sbrc_sound_shadow", "drawable", packageName);

        mSoundShadowView = new View(mContext);
        mSoundShadowView.setBackgroundResource(bgRes);
        mSoundShadowView.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT/*width*/,
                        96 * mPixelScale/*height*/);
        layoutParams.topMargin = 6 * mPixelScale;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mRootView.addView(mSoundShadowView, layoutParams);

        bgRes = res.getIdentifier("bravoro_sbrc_sound_point", "drawable", packageName);
        mSoundPointView = new View(mContext);
        mSoundPointView.setBackgroundResource(bgRes);

        layoutParams = new FrameLayout.LayoutParams((11 * mPixelScale /*width*/),
                (12 * mPixelScale /*height*/));
        layoutParams.topMargin = 3 * mPixelScale;
        mVolumeView.addView(mSoundPointView, layoutParams);


        bgRes = res.getIdentifier("bravoro_sbrc_sound_bg", "drawable", packageName);
        View bgView = new View(mContext);
        bgView.setBackgroundResource(bgRes);
        layoutParams = new FrameLayout.LayoutParams(
                (224 * mPixelScale/*width*/),(10 * mPixelScale/*height*/));
        layoutParams.topMargin = 7 * mPixelScale;
        mVolumeView.addView(bgView, layoutParams);

        mSoundBluebarView = new View(mContext);

        mSoundBluebarView.setBackgroundColor(0xFF139BF2);
        layoutParams = new FrameLayout.LayoutParams(
                (195 * mPixelScale /*width*/), (10 * mPixelScale /*height*/));
        layoutParams.topMargin = 11 * mPixelScale;
        mVolumeView.addView(mSoundBluebarView, layoutParams);


        layoutParams =
                new FrameLayout.LayoutParams((224 * mPixelScale/*width*/),(18 * mPixelScale/*height*/));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = 16*mPixelScale;
        mRootView.addView(mVolumeView, layoutParams);

        // The AudioManager fetched here is the only volume source and sink doAddVolume uses.
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Hides the bar and reverts the factory saved by showVolume, clearing it so a second hide does
     * not revert again.
     */
    private void doHideVolume() {
        mVolumeView.setVisibility(View.GONE);
        mSoundShadowView.setVisibility(View.GONE);

        if (mOriginalClientFactoryForVolume != null) {
            mOriginalClientFactoryForVolume.revert();
            mOriginalClientFactoryForVolume = null;
        }
    }

    /**
     * Cancels any queued hide and calls doAddVolume with delta 0 so the bar matches the current
     * system volume. It then shows the bar and schedules a hide after 2 s, which a later addVolume
     * cancels.
     */
    private void doShowVolume() {
        removeMessages(MenuAndVolumeWindow.kHideVolume);
        doAddVolume(0);

        mVolumeView.setVisibility(View.VISIBLE);
        mSoundShadowView.setVisibility(View.VISIBLE);

        sendMessageDelayed(obtainMessage(MenuAndVolumeWindow.kHideVolume), kHideVolumeInitialDelay);
    }

    /**
     * Keeps a progress value from 0 to 192 design units alongside the music stream volume, redraws
     * the bar from it, and writes it back to the stream.
     */
    private void doAddVolume(int delta) {
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Clamps the reported volume into 0..mMaxVolume before it is scaled.
        if (mCurrentVolume < 0) {
            mCurrentVolume = 0;
        } else if (mCurrentVolume > mMaxVolume) {
            mCurrentVolume = mMaxVolume;
        }

        // On the first call progress comes straight from the volume, e.g. 7 of 15 gives 7 * 192 /
        // 15 = 89.
        if (mCurrentVolumeProgress < 0) {
            mCurrentVolumeProgress = (mCurrentVolume * 192) / mMaxVolume;
        } else {
            // Later calls resync only when the system volume has moved at least 288 / mMaxVolume
            // units (19 for a maximum of 15) from the tracked progress. Otherwise truncation in
            // the write-back would undo small deltas: progress 89 plus delta 10 gives 99, which
            // writes 99 * 15 / 192 = 7, maps back to 89, a gap of 10, so 99 is kept.
            int lastVolumeProgress = (mCurrentVolume * 192) / mMaxVolume;
            if ((Math.abs(lastVolumeProgress - mCurrentVolumeProgress)) >= (288 / mMaxVolume)) {
                mCurrentVolumeProgress = lastVolumeProgress;
            }

            mCurrentVolumeProgress += delta;

            // Clamping after the delta keeps the bar within its 192-unit track.
            mCurrentVolumeProgress = Math.min(mCurrentVolumeProgress, 192);
            mCurrentVolumeProgress = Math.max(mCurrentVolumeProgress, 0);
        }

        // The bar's width equals the progress, starting 12 units from the left; the knob follows
        // at progress + 8 units.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams((mCurrentVolumeProgress * mPixelScale/*width*/),(3 * mPixelScale/*height*/));
        layoutParams.topMargin = (int)(10.5 * mPixelScale);
        layoutParams.leftMargin = 12 * mPixelScale;

        // Removing and re-adding with new params moves the views and appends them last in the
        // container, so the knob draws above both the bar and the track.
        mVolumeView.removeView(mSoundBluebarView);
        mVolumeView.addView(mSoundBluebarView, layoutParams);

        mVolumeView.removeView(mSoundPointView);
        layoutParams =
                new FrameLayout.LayoutParams((11 * mPixelScale /*width*/), (12 * mPixelScale));
        layoutParams.topMargin = (int)(6.5 *mPixelScale);
        layoutParams.leftMargin = (mCurrentVolumeProgress + 8) *mPixelScale;
        mVolumeView.addView(mSoundPointView, layoutParams);

        // Maps progress back to the stream's integer scale with truncation and applies it with no
        // flags, e.g. progress 192 on a maximum of 15 gives volume 15.
        mCurrentVolume = mCurrentVolumeProgress * mMaxVolume / 192;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
    }
}
