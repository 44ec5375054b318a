/*
 * Static JNI bindings for the native library "mrcp", loaded once when the class initializes and
 * only if PlatformInfo reports native support. Load failures are caught and ignored, so a native
 * method called without the library throws UnsatisfiedLinkError at the call. The Java callback
 * methods have empty bodies.
 */
package com.letv.DlnaMrcp;

import com.bravoro.blank.system.platform.PlatformInfo;

public class DlnaMrcp {
	static {
		// On platforms without native support nothing is loaded, yet the class still initializes
		// normally.
		if(PlatformInfo.supportsNativeLibraries()){
			try {
				// The multi-catch also covers UnsatisfiedLinkError, which is an Error and not an
				// Exception, so a missing library never fails class initialization.
				System.loadLibrary("mrcp");
			} catch (Exception | UnsatisfiedLinkError e) {
			}
		}
	}
	
	public  static native int nativeMrcpStart();
	public  static native int nativeMrcpStop();
	public  static native int nativeMrcpStartAll();
	public  static native int nativeMrcpStopAll();
	public static native int nativedlnaMrcpurlInfoSet(String uuid, String url, String metadate, int type);
	public static native int nativedlnaMrcp_play_Start(String uuid);
	public static native int nativedlnaMrcp_play_Stop(String uuid);
	public static native int nativedlnaMrcp_play_Pause(String uuid);
	public static native String nativedlnaMrcpgetPositionInfo(String uuid);
	public static native String nativedlnaMrcpgetMrList();
	public static native int nativedlnaMrcpsetVolume(String uuid, int volume);
	public static native int nativedlnaMrcpsetMute(String uuid, int enable);
	public static native void nativedlnaMrcpgetTransportInfo(String uuid);
	public static native int nativedlnaMrcp_play_Seek(String uuid, String speed);
	public static native int nativeMrcpRefreshdevies();
	public static native void nativeMrcpDbgEnable(int enable);
	public static native int native_dlnaMrcpExitPush(String uuid);
	public static native int nativeJinit();
	
	//function callback
	public static void OnAddNewrenser(String uuid){
	}
	
	private static  void newaddrenderUuid(String uuid){
	}
	
	public static void OnRenderChangeState(String uuid, int state){
	}
	
	private static  void renderchangestate(String uuid, int state){
	}
}
