/*
 * Enumerates whether a menu is hidden or shown from the left or right.
 */
package bravoro.sbrc.ui.menu;

public enum MenuState {
    kHidden,
    kLeft,
    kRight
}
