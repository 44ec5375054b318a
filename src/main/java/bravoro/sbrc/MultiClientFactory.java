package bravoro.sbrc;

import java.util.Deque;

/**
 * Hands out the given instances one at a time, each once; a destroyed instance can be handed out
 * again. Returns null when all are in use.
 */
final class MultiClientFactory extends ClientFactory {
    private final Deque<Client> mFree;

    MultiClientFactory(Deque<Client> instances) {
        mFree = instances;
    }

    @Override
    public synchronized Client create() {
        return mFree.pollFirst();
    }

    @Override
    public synchronized void destroy(Client client) {
        if (client != null && !mFree.contains(client)) {
            mFree.addLast(client);
        }
    }
}
