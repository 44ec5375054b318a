/*
 * Declares no fields or methods; the class is empty.
 */
package com.bravoro.hexlink.devicedetail;

public final class DialogUtils {
}
