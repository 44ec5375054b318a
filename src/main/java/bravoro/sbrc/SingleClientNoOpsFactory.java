package bravoro.sbrc;

/**
 * A {@link MoveNoOpsClientFactory} whose create() always hands out the same instance.
 */
final class SingleClientNoOpsFactory extends MoveNoOpsClientFactory {
    private final Client mInstance;

    SingleClientNoOpsFactory(Client instance) {
        mInstance = instance;
    }

    @Override
    public Client create() {
        return mInstance;
    }
}
