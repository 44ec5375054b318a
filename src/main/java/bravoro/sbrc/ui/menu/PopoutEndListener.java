package bravoro.sbrc.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides a focused menu button once its pop-out animation ends, and restores its alpha and scale
 * for the next time it shows.
 */
final class PopoutEndListener extends AnimatorListenerAdapter {
    private final View mView;

    PopoutEndListener(MenuAndVolumeWindow window, View view) {
        mView = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mView.setVisibility(View.GONE);
        mView.setAlpha(1.0f);
        mView.setScaleX(1.0f);
        mView.setScaleY(1.0f);
    }
}
