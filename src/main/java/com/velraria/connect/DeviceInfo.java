/*
 * Carries a device address as a public, mutable string field.
 */
package com.velraria.connect;

public final class DeviceInfo {
	private static final int[] EMPTY_ARRAY = new int[0];
	public String address;
}
