/*
 * Data-free event that DeviceManager posts when its device list changes.
 */
package com.bravoro.hexlink.device.message;

public class DevicesChangedMessage {
}
