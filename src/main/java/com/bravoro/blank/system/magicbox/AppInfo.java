/*
 * Holds one app's listing data (package, name, version, size, flags, status, time, progress,
 * download URL and icon) and builds it from a JSON object, decoding an optional Base64 icon string
 * into a Bitmap. Copies come from clone, which also duplicates a live icon bitmap, and lists sort
 * through compareTo by status and then newest time first.
 */
package com.bravoro.blank.system.magicbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;


import org.json.JSONObject;

public final class AppInfo implements Cloneable, Comparable {
	/**
	 * Used only by clone, which sets every other copied field itself.
	 */
	private AppInfo(String pkg) {
		this.packageName = pkg;
	}

	/**
	 * Each field is assigned from the JSON here, so the initial values declared on the fields
	 * (such as canShow true or status 18) are replaced by whatever the JsonValues helpers return.
	 */
	public AppInfo(JSONObject json) {
		this.packageName = JsonValues.getStringOrNull(json, KEY_PACKAGENAME);
		this.appName = JsonValues.getStringOrNull(json, KEY_APPNAME);
		this.iconUrl = JsonValues.getStringOrNull(json, KEY_ICONURL);
		this.versionName = JsonValues.getStringOrNull(json, KEY_VERSIONNAME);
		this.size = JsonValues.getStringOrNull(json, KEY_SIZE);
		this.canRemove = JsonValues.getBooleanOrFalse(json, KEY_CANREMOVE);
		this.canShow = JsonValues.getBooleanOrFalse(json, KEY_CANSHOW);
		this.versionCode = JsonValues.getIntOrZero(json, KEY_VERSIONCODE);
		this.status = JsonValues.getIntOrZero(json, KEY_STATUS);
		this.time = JsonValues.getLongOrZero(json, KEY_TIME);
		this.progress = JsonValues.getIntOrZero(json, KEY_PROGRESS);
		this.apkUrl = JsonValues.getStringOrNull(json, KEY_URL);
		String bitmapStr = JsonValues.getStringOrNull(json, KEY_BITMAP);
		// The name is written into the enum constant that iconType currently refers to, so it is
		// shared by every object using that constant.
		if (null != JsonValues.getStringOrNull(json, KEY_ICONTYPE)) this.iconType.mimeName = JsonValues.getStringOrNull(json, KEY_ICONTYPE);
		if (null != bitmapStr) {
			// BitmapFactory returns null when the bytes are not a decodable image, leaving
			// iconBitmap null.
			byte[] data = Base64.decode(bitmapStr, Base64.DEFAULT);
			this.iconBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}

	/**
	 * Each constant pairs a display name, returned by toString, with a numeric code.
	 */
	public enum IconType {
		KEY_ICONBITMAP_JPEG("JPEG", 0x1),
		KEY_ICONBITMAP_PNG( "PNG",  0x2);
		public final int code;
		public String mimeName;
		IconType(String mimeName, int typeCode) {
			this.mimeName = mimeName;
			this.code = typeCode;
		}

		@Override
		public String toString() {
			return this.mimeName;
		}
	}

	private static final String KEY_PACKAGENAME = "packageName";
	private static final String KEY_APPNAME     = "appName";
	private static final String KEY_ICONURL     = "iconUrl";
	private static final String KEY_VERSIONNAME = "versionName";
	private static final String KEY_SIZE        = "size";
	private static final String KEY_CANREMOVE   = "canRemove";
	private static final String KEY_CANSHOW     = "canShow";
	private static final String KEY_ICONTYPE    = "iconType";
	private static final String KEY_VERSIONCODE = "versionCode"; //版本号
	private static final String KEY_STATUS      = "status";
	private static final String KEY_TIME        = "time";
	private static final String KEY_PROGRESS    = "progress";
	private static final String KEY_URL         = "apkUrl";
	private static final String KEY_BITMAP      = "iconBitmap";

	public String packageName;
	public String appName;
	public String iconUrl = "";
	public String versionName = "";
	public String size;
	public boolean canRemove;
	public boolean canShow = true;
	public int versionCode;
	public int status = 18; // 18: 已完成
	public long time;
	public int progress;

	// LocalApp
	public String apkUrl;
	public IconType iconType = IconType.KEY_ICONBITMAP_JPEG;
	public Bitmap iconBitmap;

	// Extra useful data
	public Object extra;

	/**
	 * Builds "key:value" pairs joined by " | ", except that time and progress are joined by " , ".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(KEY_PACKAGENAME).append(":")
		.append(this.packageName).append(" | ");
		builder.append(KEY_APPNAME).append(":")
		.append(this.appName).append(" | ");
		builder.append(KEY_ICONURL).append(":")
		.append(this.iconUrl).append(" | ");
		builder.append(KEY_VERSIONNAME).append(":")
		.append(this.versionName).append(" | ");
		builder.append(KEY_SIZE).append(":")
		.append(this.size).append(" | ");
		builder.append(KEY_CANREMOVE).append(":")
		.append(this.canRemove).append(" | ");
		builder.append(KEY_CANSHOW).append(":")
		.append(this.canShow).append(" | ");
		builder.append(KEY_TIME).append(":")
		.append(this.time).append(" , ");
		builder.append(KEY_PROGRESS).append(":")
		.append(this.progress);
		return builder.toString();
	}

	/**
	 * Builds the copy through the private constructor instead of super.clone; extra is shared by
	 * reference, while a non-recycled icon is copied with Bitmap.createBitmap.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AppInfo result = new AppInfo(this.packageName);
		result.appName = this.appName;
		result.iconUrl = this.iconUrl;
		result.versionName = this.versionName;
		result.versionCode = this.versionCode;
		result.size = this.size;
		result.status = this.status;		
		result.time = this.time;
		result.canRemove = this.canRemove;
		result.canShow = this.canShow;
		result.extra = this.extra;
		result.progress = this.progress;
		if (null != this.iconBitmap && !this.iconBitmap.isRecycled()) result.iconBitmap = Bitmap.createBitmap(this.iconBitmap);
		result.iconType = this.iconType;
		return result;
	}

	/**
	 * Throws ClassCastException for a non-AppInfo argument. Sorts by status ascending, then by
	 * time descending: status 3 against 18 gives -15, so the first comes first; with equal status,
	 * time 200 against 100 gives a difference of 100 and returns -1, so the later time comes
	 * first.
	 */
	@Override
	public int compareTo(Object obj) {
		AppInfo appInfo = (AppInfo) obj;
		int result =  this.status - appInfo.status;
		if (0 == result) {
			long dValue = this.time - appInfo.time;
			if (0 == dValue) return 0;
			if (dValue > 0) return -1;
			else return 1;
		}
		return result;
	}

}
