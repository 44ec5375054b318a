/*
 * Declares no methods and serves only as a type.
 */
package com.bravoro.hexlink.market.installer;

public interface Installer {
}
