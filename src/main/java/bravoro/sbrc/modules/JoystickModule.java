package bravoro.sbrc.modules;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.events.PanState;

import java.util.UUID;

/**
 * A {@link Module} implementation that implements a Joystick widget through trackpad interaction.
 * 
 * <p>
 * The joystick center is located at the initial touch point on first touch. Once first touch is
 * caught, a client can keep moving its finger around the trackpad. The stick will follow the
 * finger as long as it did not move too far &mdash; specifically, within the radius set by
 * {@link #setRadius(float)}.
 * 
 * <p>
 * Beyond that radius the center is dragged along with the finger, while being kept inside the
 * trackpad boundary.
 * 
 * <p>
 * Subclasses of this class should only override {@link #onJoystickEvent(PanState, float, float)}.
 * 
 */
public abstract class JoystickModule extends Module {
	private float mCenterX = 0.0f;
	private float mCenterY = 0.0f;
	/**
	 * Stored squared; the default radius is 144px.
	 */
	private float mRadiusSq = 144.0f * 144.0f;

	/** Constructs a new {@link JoystickModule} instance with default parameters. */
	protected JoystickModule() {
		this(false);
	}

	/** Constructs a new {@link JoystickModule} that tracks one finger or, if asked, several. */
	protected JoystickModule(boolean isMultitouch) {
		super(UserInterfaceMode.InteractionType.kJoystick, isMultitouch);
	}

	/**
	 * Sets the radius of the joystick stick circle in pixels.
	 * <p>
	 * The radius determines how far from the center (touch down point) the user can stretch before
	 * {@link JoystickModule} will start dragging the center instead of limiting user movement.
	 * <p>
	 * If this method is not called explicitly then the default of <code>144px</code> is used.
	 * 
	 * @param radius
	 *            the radius of the joystick stick circle in pixels.
	 */
	final public void setRadius(float radius) {
		mRadiusSq = radius * radius;
	}

	/** Returns the square of the radius set by {@link #setRadius(float)}. */
	final public float getRadiusSq() {
		return mRadiusSq;
	}

	/*
	 * (non-Javadoc)
	 * @see bravoro.sbrc.Module#onBegin(java.util.UUID, int, android.graphics.PointF,
	 * android.graphics.Rect)
	 */
	@Override
	protected void onBegin(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
		mCenterX = location.x;
		mCenterY = location.y;

		// The stick starts centred, so the first report has a zero offset.
		onJoystickEvent(PanState.kBegin, 0, 0);
	}

	private void onMoveOrEnd(
			PanState state, PointF location, Rect boundingBox) {
		float dx = location.x - mCenterX;
		float dy = location.y - mCenterY;
		float dd = dx * dx + dy * dy;

		// When the finger is beyond the radius, the centre slides toward it so the finger lands
		// exactly on the circle, with d = radius / distance. Example: radius 144, centre (0,0),
		// finger (288,0) gives d = 0.5, centre (144,0) and dx = 144.
		if (dd > mRadiusSq) {
			final float d = (float) Math.sqrt(mRadiusSq / dd);
			mCenterX = mCenterX * d + location.x * (1.0f - d);
			mCenterY = mCenterY * d + location.y * (1.0f - d);
			dx *= d;
			dy *= d;
		}

		// The centre is kept inside the bounding box. If clamping moved it, the offset is
		// recomputed from the clamped centre and scaled to exactly the radius length.
		final float centerX = clip(mCenterX, boundingBox.left, boundingBox.right);
		final float centerY = clip(mCenterY, boundingBox.top, boundingBox.bottom);

		if (centerX != mCenterX || centerY != mCenterY) {
			mCenterX = centerX;
			mCenterY = centerY;
			dx = location.x - centerX;
			dy = location.y - centerY;
			dd = dx * dx + dy * dy;
			final float d = (float) Math.sqrt(mRadiusSq / dd);
			dx *= d;
			dy *= d;
		}

		onJoystickEvent(state, dx, dy);
	}

	/**
	 * Bounds are inclusive: any value at or above upper returns upper.
	 */
	private final static float clip(float value, int lower, int upper) {
		if (value < lower) {
			return lower;
		} else if (value >= upper) {
			return upper;
		} else {
			return value;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see bravoro.sbrc.Module#onMove(java.util.UUID, int, android.graphics.PointF,
	 * android.graphics.Rect)
	 */
	@Override
	protected void onMove(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
		onMoveOrEnd(PanState.kMove, location, boundingBox);
	}

	/*
	 * (non-Javadoc)
	 * @see bravoro.sbrc.Module#onEnd(java.util.UUID, int, android.graphics.PointF, android.graphics.Rect)
	 */
	@Override
	protected void onEnd(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
		onMoveOrEnd(PanState.kEnd, location, boundingBox);
	}

	/*
	 * (non-Javadoc)
	 * @see bravoro.sbrc.Module#onCancel(java.util.UUID, int)
	 */
	@Override
	protected void onCancel(UUID sessionId, int pointerId) {
		// NaN offsets signal that a cancelled gesture has no position.
		onJoystickEvent(PanState.kCanceled, Float.NaN, Float.NaN);
	}

	/**
	 * The one and only callback that will be called from every single implementation of
	 * {@link JoystickModule}. Developer usually performs gesture related actions here.
	 * 
	 * @param state
	 *            the event type of this joystick event, which can be either of a new event
	 *            (kBegin), move event (kMove), end event (kEnd), or cancellation event (kCanceled).
	 * @param deltaX
	 *            the <code>x</code> component of the event, where a negative value means moving in
	 *            the left direction.
	 * @param deltaY
	 *            the <code>y</code> component of the event, where a negative value means moving in
	 *            the up direction.
	 */
	abstract protected void onJoystickEvent(PanState state, float deltaX, float deltaY);
}
