/*
 * Event type with no fields, so its type alone carries the meaning.
 */
package com.bravoro.hexlink.device.message;

public class EmptyMessage {
}
