package com.bravoro.blank.system.common;

/**
 * The kind of TV system a blank-system session drives.
 */
public enum BlankSystemType {
    NONE,
    MITV,
    MAGICBOX
}
