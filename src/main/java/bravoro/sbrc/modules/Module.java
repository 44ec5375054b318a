package bravoro.sbrc.modules;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.FingerRecord;
import bravoro.sbrc.SDKExported;
import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.UserInterfaceMode.InteractionType;

import java.util.HashSet;
import java.util.UUID;

/**
 * Abstract base class for modules. 
 */
@SDKExported
public abstract class Module {
	
	/**
	 * The constructor of the module
	 * @param type The interaction type
	 * @param multiTouch The activity of multi-touch feature
	 */
	public Module(UserInterfaceMode.InteractionType type, boolean multiTouch) {
        this.mInteractionType = type;
        this.mIsMultitouch = multiTouch;
        if(multiTouch) this.mMultitouchFingers = new HashSet<FingerRecord>();
        else this.mMultitouchFingers = null;
    }

    /**
     * Returns the user holding the module's single tracked finger
     * @return A UUID that identifies the user of the single tracked finger, null if there is none
     */
    public final UUID getActiveUser() {
        return this.mUniqueFinger != null ? this.mUniqueFinger.deviceId : null;
    }

    /**
     * Returns true if the module is active, false otherwise
     * @return true if the module is currently tracking at least one finger, false otherwise
     */
    public final boolean isActive() {
        return this.mUniqueFinger != null || (this.mMultitouchFingers != null && !this.mMultitouchFingers.isEmpty());
    }

    /**
     * Returns the last user that interacted with the module
     * @return The last user, null if no user touched the module
     */
    public final UUID getLastUser() {
        return this.mLastUser;
    }

    /**
     * Method to clear the module. Every tracked finger is canceled and the state is reset.
     */
    public final void clear() {
        if(null != this.mUniqueFinger) {
            this.onCancel(this.mUniqueFinger.deviceId, this.mUniqueFinger.fingerId);
            this.mUniqueFinger = null;
        }
        if(null != this.mMultitouchFingers) {
            for(FingerRecord record : this.mMultitouchFingers) {
                this.onCancel(record.deviceId, record.fingerId);
            }
            this.mMultitouchFingers.clear();
        }
        this.mHP = 0;
    }

    /**
     * Method to add a finger to the module
     * @param deviceId The unique identifier of the user that has touched the module
     * @param fingerId The identifier of the finger on the touch screen that interacted with the application
     * @param point A 2-dimensional vector (x, y) representing the position of the touch
     * @param screenRect Rect representing the area of screen the application owns
     */
    public final void internalAddFinger(final java.util.UUID deviceId, final int fingerId, final PointF point, Rect screenRect) {
    	FingerRecord fingerRecord = new FingerRecord(deviceId, fingerId);
        if(this.mIsMultitouch) {
            //if this is a multi module, always add the finger
            this.mMultitouchFingers.add(fingerRecord);
        } else {
            --this.mHP;
            if(this.mHP >= 0) {
                return; //a new finger only takes over once the current finger's hit points have run out
            }
            if(null != this.mUniqueFinger) {
                this.onCancel(this.mUniqueFinger.deviceId, this.mUniqueFinger.fingerId);
            }
            this.mUniqueFinger = fingerRecord;
            this.mHP = kMaxHP;
        }
        this.mLastUser = deviceId;
        this.onBegin(deviceId, fingerId, point, screenRect);
    }

    /**
     * Method to move a finger that has already been added
     * @param deviceId The unique identifier of the user that has touched the module
     * @param fingerId The identifier of the finger on the touch screen that interacted with the application
     * @param point A 2-dimensional vector (x, y) representing the position of the touch
     * @param screenRect Rect representing the area of screen the application owns
     * @return true if the finger is tracked by this module and the move was handled
     */
    public final boolean internalMoveFinger(UUID deviceId, int fingerId, PointF point, Rect screenRect) {
        boolean success = false;
    	FingerRecord fingerRecord = new FingerRecord(deviceId, fingerId);
        if(this.mIsMultitouch ? this.mMultitouchFingers.contains(fingerRecord) : fingerRecord.equals(this.mUniqueFinger)) {
            this.mHP = kMaxHP;
            this.mLastUser = deviceId;
            this.onMove(deviceId, fingerId, point, screenRect);
            success = true;
        }
        return success;
    }

    /**
     * Method to delete a finger that has already been added from the module
     * @param deviceId The unique identifier of the user that has touched the module
     * @param fingerId The identifier of the finger on the touch screen that interacted with the application
     * @param point A 2-dimensional vector (x, y) representing the position of the touch
     * @param screenRect Rect representing the area of screen the application owns
     */
    public final void internalDeleteFinger(UUID deviceId, int fingerId, PointF point, Rect screenRect) {
    	FingerRecord fingerRecord = new FingerRecord(deviceId, fingerId);
        if(this.mIsMultitouch ? this.mMultitouchFingers.remove(fingerRecord) : fingerRecord.equals(this.mUniqueFinger)) {
            this.mHP = 0;
            this.mUniqueFinger = null;
            this.mLastUser = deviceId;
            this.onEnd(deviceId, fingerId, point, screenRect);
        }
    }

    /**
     * Method that the sub-class needs to implement. It is called when a finger is added to the module.
     * @param deviceId The unique identifier of the user that has touched the module
     * @param fingerId The identifier of the finger on the touch screen that interacted with the application
     * @param point A 2-dimensional vector (x, y) representing the position of the touch
     * @param screenRect Rect representing the area of screen the application owns
     */
    protected abstract void onBegin(UUID deviceId, int fingerId, PointF point, Rect screenRect);

    /**
     * Method that the sub-class needs to implement. It should be called when the module receives a motion.
     * @param deviceId The unique identifier of the user that has touched the module
     * @param fingerId The identifier of the finger on the touch screen that interacted with the application
     * @param point A 2-dimensional vector (x, y) representing the position of the touch
     * @param screenRect Rect representing the area of screen the application owns
     */
    protected abstract void onMove(UUID deviceId, int fingerId, PointF point, Rect screenRect);

    /**
     * Method that the sub-class needs to implement. It is called when a finger is removed from the module.
     * @param deviceId The unique identifier of the user that has touched the module
     * @param fingerId The identifier of the finger on the touch screen that interacted with the application
     * @param point A 2-dimensional vector (x, y) representing the position of the touch
     * @param screenRect Rect representing the area of screen the application owns
     */
    protected abstract void onEnd(UUID deviceId, int fingerId, PointF point, Rect screenRect);

    /**
     * Method that the sub-class needs to implement. It should be called when the module fingers are canceled
     * @param deviceId The unique identifier of the user that has touched the module
     * @param fingerId The identifier of the finger on the touch screen that interacted with the application
     */
    protected abstract void onCancel(UUID deviceId, int fingerId);

    private FingerRecord mUniqueFinger = null;
    private final HashSet<FingerRecord> mMultitouchFingers;
    private UUID mLastUser = null;
    private int mHP = 0;

    public final InteractionType mInteractionType;
    final boolean mIsMultitouch;

    private static final int kMaxHP = 10;
}
