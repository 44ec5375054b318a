package com.bravoro.blank.system.util;

/**
 * The TV systems that BlankSystem can discover and drive, one per peer and probe.
 */
public enum TvVendor {
    SKYTV,
    ADB,
    BAIDUYING,
    CHANGHONG,
    HIMEDIA,
    HONOR,
    IQIYI,
    KONKA,
    LETV,
    MAGICBOX,
    MITV,
    TCLTV,
    HISENSE_WECHAT
}
