package com.bravoro.blank.system.platform;

/**
 * Tells whether this process can load the native libraries that ship for Android devices.
 */
public final class PlatformInfo {
    /**
     * True only on Android, whose VM names itself Dalvik (ART keeps the name).
     */
    public static boolean supportsNativeLibraries() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }
}
