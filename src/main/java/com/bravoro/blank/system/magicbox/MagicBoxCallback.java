package com.bravoro.blank.system.magicbox;

/** IDC 消息的回调方法。 */
public interface MagicBoxCallback {
}
