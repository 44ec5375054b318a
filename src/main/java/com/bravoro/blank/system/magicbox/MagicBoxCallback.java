package com.bravoro.blank.system.magicbox;

import com.bravoro.blank.system.magicbox.packet.ImeStartPacket;

/** IDC 消息的回调方法。 */
public interface MagicBoxCallback {
    /** The box opened its text input (packet 10600). */
    void onImeStart(ImeStartPacket packet);

    /** The box closed its text input (packet 10700). */
    void onImeFinish();
}
