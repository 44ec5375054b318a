/*
 * Enumerates the menu actions, from kNone through navigation, volume and five definition entries.
 */
package bravoro.sbrc.ui.menu;

public enum MenuAction {
    kNone,
    kBack,
    kHome,
    kMenu,
    kVolume,
    kSuperDefinition,
    kHighDefinition,
    kStandardDefinition,
    kFluentDefinition,
    kBlueDefinition
}
