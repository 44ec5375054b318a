/*
 * Empty interface: it declares no methods or constants.
 */
package com.bravoro.hexlink.listener;

public interface RequestToken {
}
