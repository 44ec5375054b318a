/*
 * Holds static native declarations for UPnP control-point work: starting and stopping, listing
 * devices, and sending actions, pointer coordinates and text. On platforms that support it, the
 * static initializer loads five native libraries in the order listed.
 */
package com.letv.smartControl.ui;

import com.bravoro.blank.system.platform.PlatformInfo;

public class UpnpSearchActivity {

	static {
		// All five libraries share one try, so an UnsatisfiedLinkError from any load skips every
		// load after it. The error is reported, and loading stops.
		if(PlatformInfo.supportsNativeLibraries()){
			try {
				System.loadLibrary("ixml");
				System.loadLibrary("threadutil");
				System.loadLibrary("upnp");
				System.loadLibrary("mrcp");
				System.loadLibrary("phonecontroller");
			} catch (UnsatisfiedLinkError ule) {
				// The error is printed rather than rethrown, so class initialization completes
				// even when a load fails.
				String message = "UpnpSearchActivity:" + ule.toString();
				System.err.println(message);
			}
		}
	}

	public final static native int TvCtrlPointStart();
	public final static native int TvCtrlPointStop();
	public final static native int TvSendCtrolAction(String udn,String action);
	public final static native int TvSendCtrolActionWithParam(String learDevicesId,String action,String serverType,String nortification);
	public final static native String TvCtrlPointGetDeviceList();
	public final static native void   TvUpnpSetDeviceSearchState(String DeviceID,boolean on);
	public final static native int   SendMouseDataByUpnp(String pushDeviceIp,int x,int y);	
	public final static native int   SendInputTextValueByUpnp(String pushDeviceIp,String data);
	
	public final static native String   TvCtrlPointGetDeviceUserName(String DeviceUdn);
	public final static native String   TvCtrlPointGetConnectedRemoteDeviceIp(String DeviceUdn);
}
