package bravoro.sbrc.client;

/**
 * Outcome of a media request. The ordinal travels as a byte, so keep the order.
 */
public enum MediaStatus {
    kPlaying,
    kFailed
}
