package bravoro.sbrc.modules;

/**
 * Fires {@link DpadModule.Command#kLongPress} when the long-press timer of a {@link DpadModule}
 * runs out.
 */
final class DpadLongPressEmitter implements Runnable {
    private final DpadModule mModule;

    DpadLongPressEmitter(DpadModule module) {
        mModule = module;
    }

    @Override
    public void run() {
        mModule.onDpadEvent(DpadModule.Command.kLongPress);
    }
}
