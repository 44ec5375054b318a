/*
 * Empty interface; MiTvProbe passes an anonymous instance to MiTvRemote.
 */
package com.bravoro.blank.system.upload;

public interface NoopCallback {
}
