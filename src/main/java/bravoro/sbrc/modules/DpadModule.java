package bravoro.sbrc.modules;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;

import bravoro.sbrc.UserInterfaceMode;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Module} implementation that supports d-pad user interface.
 * 
 * <p>
 * User swipe gestures over the d-pad will be converted into {@link Command}s by this module:
 * 
 * <ul>
 * <li><b>Swipe</b>: The swipe direction is captured when the user crosses a certain threshold
 * distance from the <i>initial</i> touch point for the first swipe, and the <i>previous</i> touch
 * point for the rest of the consecutive swipes. The swipe then continues until the user stops the
 * gesture.
 * <li><b>Long Press</b>: User holds the trackpad without moving.
 * </ul>
 * 
 * <p>
 * By default, whenever the distance between the <i>initial</i> and current touches reaches 36 pixel
 * before the touch ends, {@link DpadModule} has decided, starting from that moment on, that the
 * user meant to swipe.
 * 
 * <p>
 * After that, every time the distance between the <i>next</i> touch point and the <i>previous</i>
 * touch point reaches 72 pixels, the module will fire one swipe event, whose direction is decided
 * based on which one of the two axes, X or Y, reflects the larger change.
 * 
 * <p>
 * If the rule is not satisfied when finger is lifted and the touch was short enough, that gesture
 * is considered to be a <i>tap</i> command.
 * 
 * <p>
 * If the touch point stays in one place for a period of 1000 ms, {@link #onDpadEvent(Command)} will
 * be called with {@link Command#kLongPress} as the command.
 * 
 * <p>
 * The above parameters can be changed using {@link #setSwipeDistance(float, float)},
 * {@link #setAllowsConsecutiveDirections(boolean)}, and {@link #setLongPressDuration(long)}.
 * 
 * <p>
 * Developer can be notified whenever an event is fired by overriding
 * {@link #onDpadEvent(Command)}.
 * 
 * @see Module
 */
public abstract class DpadModule extends Module {
	/**
	 * Longest time in ms from onBegin to onEnd for a touch with no direction fired to count as
	 * kClick.
	 */
	private static final int kTapDuration = 150;
	/**
	 * A single scheduler thread shared by every instance, so the long-press emitter never runs on
	 * the thread delivering touches.
	 */
	private static final ScheduledExecutorService sDpadLongPressService =
			Executors.newSingleThreadScheduledExecutor();

	/** Represents a command from trackpad dpad interaction. */
	public static enum Command {
		/** A <i>tap</i> command. Sent when user taps on the trackpad. */
		kClick,

		/** A command that is sent when user is holding down the trackpad. */
		kLongPress,

		/** <i>Up</i> as in “moving up”. */
		kUp,

		/** <i>Right</i> as in “moving right”. */
		kRight,

		/** <i>Down</i> as in “moving down”. */
		kDown,

		/** <i>Left</i> as in “moving left”. */
		kLeft
	};

	/**
	 * Radii are stored squared so onMove can compare squared distances without a square root; for
	 * example 36px becomes 1296.
	 */
	private float mFirstRadiusSq = 36.0f * 36.0f;
	private float mRestRadiusSq = 72.0f * 72.0f;
	private long mLongPressDuration = 1000;
	private final PointF mCenter = new PointF();
	private boolean mAllowsConsecutiveDirections = false;

	private long mStartTime = 0;
	private Command mPreviousCommand = null;

	private ScheduledFuture<?> mLongPressFuture = null;

	private final Runnable mDpadLongPressEmitter = new DpadLongPressEmitter(this);

	/** Constructs a new {@link DpadModule} instance with default parameters. */
	protected DpadModule() {
		super(UserInterfaceMode.InteractionType.kStandard, false);
	}

	/**
	 * Sets whether consecutive events of the same {@link Command} are allowed.
	 * <p>
	 * If this method is not called explicitly then the default is <code>false</code>.
	 * 
	 * @param allowsConsecutiveDirections
	 *            a {@link boolean} value that specifies whether the same {@link Command} can be
	 *            issued consecutively without lifting the finger.
	 * @return This instance, so that calls can be chained like {@link StringBuilder}.
	 */
	public final DpadModule setAllowsConsecutiveDirections(boolean allowsConsecutiveDirections) {
		mAllowsConsecutiveDirections = allowsConsecutiveDirections;
		return this;
	}

	/**
	 * Sets the distance between the start point and the subsequent touches in order to
	 * start producing {@link Command} events, and the distance between two touches in order
	 * consecutively after the first event is produced.
	 * <p>
	 * If this method is not called explicitly then the default value is <code>(36px, 72px)</code>.
	 * 
	 * @param firstRadius
	 *            the distance in pixels between the start point and a touch required to produce the
	 *            first event. Must be non-negative.
	 * @param restRadius
	 *            the distance in pixels between two touches required to produce consecutive events
	 *            after the first one. Must be non-negative.
	 * @return This instance, so that calls can be chained like {@link StringBuilder}.
	 */
	public final DpadModule setSwipeDistance(float firstRadius, float restRadius) {
		// Squaring means a negative radius behaves like its absolute value.
		mFirstRadiusSq = firstRadius * firstRadius;
		mRestRadiusSq = restRadius * restRadius;
		return this;
	}

	/**
	 * Sets the amount of time after which, given the finger is down and does not leave the screen,
	 * {@link #onDpadEvent} will be called with {@link Command#kLongPress} as the result.
	 * <p>
	 * If this method is not called explicitly then the default value is <code>1000ms</code>.
	 * 
	 * @param longPressDuration
	 *            amount of time, in milliseconds, after which a long pressed command is
	 *            automatically emitted.
	 * @return This instance, so that calls can be chained like {@link StringBuilder}.
	 */
	public final DpadModule setLongPressDuration(long longPressDuration) {
		mLongPressDuration = longPressDuration;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see bravoro.sbrc.Module#onBegin(java.util.UUID, int, android.graphics.PointF,
	 * android.graphics.Rect)
	 */
	@Override
	final protected void onBegin(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
		mCenter.set(location);
		mPreviousCommand = null;
		mStartTime = SystemClock.uptimeMillis();
		// Started once per touch and stopped by the first swipe, by onEnd or by onCancel.
		mLongPressFuture = sDpadLongPressService.schedule(mDpadLongPressEmitter, mLongPressDuration, TimeUnit.MILLISECONDS);
	}

	/*
	 * (non-Javadoc)
	 * @see bravoro.sbrc.Module#onMove(java.util.UUID, int, android.graphics.PointF,
	 * android.graphics.Rect)
	 */
	@Override
	final protected void onMove(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
		final float dx = location.x - mCenter.x;
		final float dy = location.y - mCenter.y;
		final float distSq = dx * dx + dy * dy;
		final boolean fireEvent;

		// Before the first command, distance is measured from the touch-down point against the
		// first radius. After that it is measured from the last firing point against the rest
		// radius.
		if (mPreviousCommand == null) {
			if (distSq >= mFirstRadiusSq) {
				cancelLongPressTimer();
				fireEvent = true;
			} else {
				fireEvent = false;
			}
		} else {
			fireEvent = (distSq >= mRestRadiusSq);
		}

		if (fireEvent) {
			// The reference point moves even if the command is then dropped as a repeat, so the
			// next step is measured from here.
			mCenter.set(location);
			final Command command;

			// Screen y grows downward, so dy <= 0 means up. Ties go horizontal: dx=40, dy=-50
			// gives kUp, while dx=30, dy=30 gives kRight.
			if (Math.abs(dy) > Math.abs(dx)) {
				if (dy <= 0) {
					command = Command.kUp;
				} else {
					command = Command.kDown;
				}
			} else {
				if (dx >= 0) {
					command = Command.kRight;
				} else {
					command = Command.kLeft;
				}
			}

			// When repeats are not allowed, a second swipe in the same direction is dropped until
			// a different direction fires.
			if (mAllowsConsecutiveDirections || mPreviousCommand != command) {
				mPreviousCommand = command;
				onDpadEvent(command);
			}
		}
	}

	private final void cancelLongPressTimer() {
		if (mLongPressFuture != null) {
			// cancel(true) may interrupt the emitter if it is already running.
			mLongPressFuture.cancel(true);
			mLongPressFuture = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see bravoro.sbrc.Module#onEnd(java.util.UUID, int, android.graphics.PointF, android.graphics.Rect)
	 */
	@Override
	final protected void onEnd(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
		// Stopping the timer first keeps a long press from firing after the finger lifts.
		cancelLongPressTimer();

		/*
		 * Call onMove() first. If event is not fired by onMove, fire a kClick instead
		 * if the touch was short enough.
		 */
		onMove(sessionId, pointerId, location, boundingBox);

		// A click fires only if no direction fired during the whole touch and it lasted at most
		// kTapDuration. With the default, 120 ms gives a click and 200 ms gives nothing.
		if (mPreviousCommand == null) {
			mPreviousCommand = null;
			if (SystemClock.uptimeMillis() - mStartTime <= kTapDuration) {
				onDpadEvent(Command.kClick);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see bravoro.sbrc.Module#onCancel(java.util.UUID, int)
	 */
	@Override
	final protected void onCancel(UUID sessionId, int pointerId) {
		cancelLongPressTimer();
		// A cancelled touch emits neither a click nor a direction.
		mPreviousCommand = null;
	}

	/**
	 * The one and only callback that will be called from every single implementation of
	 * {@link DpadModule}. Developer usually performs gesture related actions here.
	 * 
	 * @param command
	 *            the result command that has been clearly inferred from user actions.
	 */
	protected abstract void onDpadEvent(Command command);
}
