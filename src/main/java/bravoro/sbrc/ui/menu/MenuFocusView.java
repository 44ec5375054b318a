package bravoro.sbrc.ui.menu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The dot that follows the finger while an edge menu is shown. Positions are offsets from the
 * middle of the edge the menu opened from.
 */
final class MenuFocusView extends View {
    public final int width;
    public final int height;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private boolean mLeftSide = true;

    MenuFocusView(Context context, int[] metrics) {
        super(context);
        mScreenWidth = metrics[0];
        mScreenHeight = metrics[1];
        width = height = 24 * Math.max(1, metrics[0] / 640);
        final GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFF139BF2);
        setBackground(dot);
    }

    public void setLeftSide(boolean leftSide) {
        mLeftSide = leftSide;
    }

    public void setPosition(float x, float y) {
        setX((mLeftSide ? 0 : mScreenWidth - width) + x);
        setY((mScreenHeight - height) / 2.0f + y);
    }
}
