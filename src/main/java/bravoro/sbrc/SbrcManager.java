package bravoro.sbrc;

public final class SbrcManager {
}
