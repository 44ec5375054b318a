/*
 * Empty final class with no members or behaviour.
 */
package com.bravoro.hexlink.store;

public final class StoreLinks {
}
