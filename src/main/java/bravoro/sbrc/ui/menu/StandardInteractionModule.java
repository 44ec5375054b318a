package bravoro.sbrc.ui.menu;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.modules.Module;

import java.util.UUID;

/**
 * Turns horizontal drags into volume steps while the volume bar shows: a drag across the whole
 * region moves the bar from empty to full. Lifting the finger lets the bar hide.
 */
final class StandardInteractionModule extends Module {
    private static final int kFullScale = 192;
    private final VolumeClient mClient;
    private float mLastX;

    StandardInteractionModule(VolumeClient client, UserInterfaceMode.InteractionType type,
            boolean isMultitouch) {
        super(type, isMultitouch);
        mClient = client;
    }

    @Override
    protected void onBegin(UUID deviceId, int fingerId, PointF point, Rect screenRect) {
        mLastX = point.x;
    }

    @Override
    protected void onMove(UUID deviceId, int fingerId, PointF point, Rect screenRect) {
        final int delta = (int) ((point.x - mLastX) * kFullScale / Math.max(1, screenRect.width()));
        if (delta != 0) {
            mLastX += delta * Math.max(1, screenRect.width()) / (float) kFullScale;
            mClient.mWindow.addVolume(delta);
        }
    }

    @Override
    protected void onEnd(UUID deviceId, int fingerId, PointF point, Rect screenRect) {
        onMove(deviceId, fingerId, point, screenRect);
        mClient.mWindow.prepareHideVolume();
    }

    @Override
    protected void onCancel(UUID deviceId, int fingerId) {
        mClient.mWindow.prepareHideVolume();
    }
}
