package bravoro.sbrc;

import android.os.RemoteException;
import android.util.SparseArray;

import java.util.UUID;

/**
 * Represents a request to start text input on a device.
 *
 * The endInput() method should be called to end all associated text input
 * sessions.
 *
 * See {@link android.view.inputmethod.EditorInfo} for a description of the
 * input type and IME options.
 */
public abstract class StartInputTextRequest extends AsyncRequest {

    /**
     * Maps each callback id returned by the service to the device it was opened on. There is one
     * entry per performRequest.
     */
    private final SparseArray<UUID> mSessionIds = new SparseArray<>(1);

    private final int mInputType;
    private final int mImeOption;
    private final String mHintText;
    private final String mInitialText;

    public StartInputTextRequest(int inputType, int imeOption, String hintText, String initialText) {
        if (hintText == null || initialText == null) {
            throw new IllegalArgumentException("hintText and initialText should be non-null");
        }

        mInputType = inputType;
        mImeOption = imeOption;
        mHintText = hintText;
        mInitialText = initialText;
    }

    /**
     * Ends all associated text input sessions on the remote device.
     */
    public final void endInput(SbrcManager manager) {
        // Ends every open session, then clears the map, so a second call sends nothing.
        for (int i = mSessionIds.size() - 1; i >= 0; --i) {
            int requestId = mSessionIds.keyAt(i);
            UUID deviceId = mSessionIds.valueAt(i);

            manager.endTextInput(deviceId, requestId);
        }
        mSessionIds.clear();
    }

    /**
     * Called when the input text is updated.
     *
     * @param newText the new text being input
     * @param cursorPosition the cursor position
     */
    protected abstract void onUpdate(String newText, int cursorPosition);

    /**
     * Called when a message to confirm the input is received.
     */
    protected abstract void onConfirm();

    /**
     * Called when some error happens.
     *
     * @param errorCode the error code
     */
    protected abstract void onError(int errorCode);

    @Override
    final int performRequest(long deviceIdMsb, long deviceIdLsb, long requestId,
            ISbrcService service, ISbrcServiceCallback callback) throws RemoteException {
        int callbackId = service.requestStartInputText(callback, deviceIdMsb, deviceIdLsb, requestId, mInputType,
                mImeOption, mHintText, mInitialText);
        // SparseArray.append is cheapest when the key exceeds all existing keys. Otherwise it
        // behaves like put.
        mSessionIds.append(callbackId, new UUID(deviceIdMsb, deviceIdLsb));
        return callbackId;
    }

    @Override
    boolean hasMultipleReplies() {
        // Updates and the final confirmation all arrive as replies to this one request.
        return true;
    }

    /**
     * Results for this request are only handled through the manager and device overload; the plain
     * overloads always throw.
     */
    @Override
    protected void onResult(int errorCode, Object result) {
        InputTextInfo info = (InputTextInfo) result;
        throw new IllegalStateException();
    }
    
    @Override
    protected void onResult(SbrcManager manager, UUID deviceId, int errorCode, Object result) {
        onResult(manager, deviceId, errorCode, (InputTextInfo) result);
    }
    protected final void onResult(int errorCode, InputTextInfo info) {
        throw new IllegalStateException();
    }

    protected final void onResult(SbrcManager manager, UUID deviceId, int errorCode, InputTextInfo info) {
        // A zero error code with a null info still goes to onError, which then receives 0.
        if (errorCode != 0 || info == null) {
            onError(errorCode);
        } else if (info.isUpdateText) {
            onUpdate(info.newText, info.cursorPosition);
        } else {
            onConfirm();
        }
    }
}
