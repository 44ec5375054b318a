/*
 * Shared protocol constants: two call-action strings and three enums naming input commands, info
 * requests and control commands. Only names are declared here; any meaning or wire value comes
 * from the code that uses them.
 */
package com.obbetia.discovery;

public final class DiscoveryConstants {

    /**
     * Public, static and not final, so any code may reassign them and every later reader sees the
     * new value.
     */
    public static String answerCallAction = "answer_call";
    public static String hangupCallAction = "hangup_call";

    /**
     * Twelve constants with ordinals 0 to 11 in declaration order; inserting or reordering shifts
     * the ordinal and compareTo result of every later constant.
     */
    public enum InputCommandType {
        SKY_COMMAND_INPUT_KEY_DOWN,
        SKY_COMMAND_INPUT_KEY_UP,
        SKY_COMMAND_INPUT_KEY_PRESS,
        SKY_COMMAND_INPUT_MOVE,
        SKY_COMMAND_INPUT_ROLL_DOWN,
        SKY_COMMAND_INPUT_ROLL_UP,
        SKY_COMMAND_INPUT_TOUCH,
        SKY_COMMAND_INPUT_MOUSE_CLICK,
        SKY_COMMAND_INPUT_MOUSE_DOWN,
        SKY_COMMAND_INPUT_MOUSE_UP,
        SKY_COMMAND_INPUT_KEYBOARD_IN,
        SKY_COMMAND_INPUT_KEYBOARD_STOP
    }

    /**
     * SKY_INFO_MAX_NUM has ordinal 6 although 21 constants follow it, so its ordinal is not the
     * size of InfoType, which holds 28.
     */
    public enum InfoType {
        SKY_INFO_UNKOWN,
        SKY_INFO_GET_PLAYDATA,
        SKY_INFO_GET_UPGRADEDATA,
        SKY_INFO_GET_APLIST,
        SKY_INFO_GET_APSTATELIST,
        SKY_INFO_GET_TIMEDATA,
        SKY_INFO_MAX_NUM,
        SKY_INFO_GET_APINFO,
        SKY_INFO_CONNECTAP_STATE,
        SKY_INFO_DISCONNECTAP_STATE,
        SKY_INFO_FORGETAP_STATE,
        SKY_INFO_GET_CONNECTINFO,
        SKY_INFO_GET_RESOURCEDATA,
        SKY_INFO_GET_IPINFO,
        SKY_INFO_GET_ABOUT,
        SKY_INFO_SYSTEM_SETTING,
        SKY_INFO_MEDIA_DATA,
        SKY_INFO_DTV_ID,
        SKY_INFO_GAME_DATA,
        SKY_INFO_BROWSER_DATA,
        SKY_INFO_QUERY_TV_CHANNEL,
        SKY_INFO_PLAYER_SEEK,
        SKY_INFO_PLAYER_STATE,
        SKY_INFO_GET_APPINFO,
        SKY_INFO_TV_CHANNEL,
        SKY_INFO_APP_LIST,
        SKY_INFO_GET_VOLUME,
        SKY_INFO_GET_DGTV_SETTING;
    }

    /**
     * SKY_COMMAND_MAX_NUM has ordinal 14 and is followed by 21 more constants, 36 in all; adding
     * new ones at the end keeps existing ordinals.
     */
    public enum CommandType {
        SKY_COMMAND_PLAYER_PLAY,
        SKY_COMMAND_PLAYER_PAUSE_OR_RESUME,
        SKY_COMMAND_PLAYER_PAUSE,
        SKY_COMMAND_PLAYER_RESUME,
        SKY_COMMAND_PLAYER_SEEK,
        SKY_COMMAND_PLAYER_STOP,
        SKY_COMMAND_SET_VOLUME,
        SKY_COMMAND_SET_MUTE,
        SKY_COMMAND_SET_UPGRADE,
        SKY_COMMAND_SET_MIRACAST,
        SKY_COMMAND_DONGLE_SWITCH_SOURCE,
        SKY_COMMAND_CONNECT_AP,
        SKY_COMMAND_DISCONNECT_AP,
        SKY_COMMAND_FORGET_AP,
        SKY_COMMAND_MAX_NUM,
        SKY_COMMAND_SET_UNMUTE,
        SKY_COMMAND_STOP_APP,
        SKY_COMMAND_CHANG_SETTING,
        SKY_COMMAND_RESET,
        SKY_COMMAND_CLEAR_TV_DATA,
        SKY_COMMAND_VOICE_TEXT,
        SKY_COMMAND_SENSOR_CHANGED,
        SKY_COMMAND_START_APP,
        SKY_COMMAND_UPDATE_APP,
        SKY_COMMAND_UNINSTALL_APP,
        SKY_COMMAND_HEADSET_AUDIO_CTRL,
        SKY_CFG_SYSTEM_CTRL_SUSPEND,
        SKY_CFG_SYSTEM_CTRL_WAKE,
        SKY_COMMAND_TV_SYSTEM_CTRL,
        SKY_COMMAND_APPSTORE_MOBILE_GET_INSTALLED_APPS,
        SKY_COMMAND_APPSTORE_MOBILE_START_APP,
        SKY_COMMAND_DONGLE_SYSTEM_CTRL,
        SKY_COMMAND_DGTV_SETTING,
        SKY_COMMAND_SET_DISPLAY_MODE,
        SKY_COMMAND_SET_SYSTEM_RESTORE,
        SKY_COMMAND_TV_RESET;
    }
}
