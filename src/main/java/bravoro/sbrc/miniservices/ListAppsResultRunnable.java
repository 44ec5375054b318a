package bravoro.sbrc.miniservices;

import bravoro.sbrc.client.AppInfo;

import java.util.UUID;

/**
 * Hands one list-apps result to the native service on the shared result thread.
 */
final class ListAppsResultRunnable implements Runnable {
    private final long mNativePtr;
    private final UUID mDeviceId;
    private final int mRequestId;
    private final AppInfo[] mResult;
    private final int mControlFlags;

    ListAppsResultRunnable(BaseServiceNative natives, long nativePtr, UUID deviceId,
            int requestId, AppInfo[] result, int controlFlags) {
        mNativePtr = nativePtr;
        mDeviceId = deviceId;
        mRequestId = requestId;
        mResult = result;
        mControlFlags = controlFlags;
    }

    @Override
    public void run() {
        BaseServiceNative.listAppsResult(mNativePtr, mDeviceId.getMostSignificantBits(),
                mDeviceId.getLeastSignificantBits(), mRequestId, mResult, mControlFlags);
    }
}
