/*
 * Turns device-list refresh notifications into an empty message, what=1, on a statically
 * registered Handler. The handler decides which thread processes the message.
 */
package com.letv.DlnaMrcp;

import android.os.Handler;
import android.text.TextUtils;

public class RefreshDeviceCallback {

	//消息通知 
	private static final int REFRESHDEVICE = 1;
	
	private static Handler mHandler ;
	
	@SuppressWarnings("unused")
	private static final String TAG = "LeTv";
	
	/**
	 * 跟新设备列表回调
	 * @param data
	 */
	public static void refreshDeviceCallBack(String data) {
		
		String message = "refreshDeviceCallBack:  " + data;
		// Null or empty data is dropped, as is any notification that arrives before setHandler is
		// called.
		if ((!TextUtils.isEmpty(data)) && mHandler != null) {
			mHandler.sendEmptyMessage(REFRESHDEVICE);
		}
	}
	
	/** 
	 * 投屏后 callback 
	 * @param ret 投屏结果
	 */
	public static  void mrcpPlayResultNotify(int ret) {
		
		String message = "mrcpPlayResultNotify: " + ret;
	}
	
	/**
	 * There is a single static slot, so the latest handler replaces any earlier one. Passing null
	 * stops the messages.
	 */
	public static void setHandler(Handler handler){
		mHandler = handler;
	}
	
}
