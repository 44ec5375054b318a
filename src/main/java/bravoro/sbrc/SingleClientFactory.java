package bravoro.sbrc;

/**
 * A factory whose create() always hands out the same instance.
 */
final class SingleClientFactory extends ClientFactory {
    private final Client mInstance;

    SingleClientFactory(Client instance) {
        mInstance = instance;
    }

    @Override
    public Client create() {
        return mInstance;
    }
}
