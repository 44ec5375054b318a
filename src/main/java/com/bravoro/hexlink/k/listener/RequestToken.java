package com.bravoro.hexlink.k.listener;

/**
 * Marker type with no methods; implementers share only this type.
 */
public interface RequestToken {
}
