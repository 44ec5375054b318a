package bravoro.sbrc;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

/**
 * 提供一些常用的 {@link ClientFactory}
 */
@SDKExported
public final class ClientFactories {

    private ClientFactories() {}

    /**
     * 构造始终返回同一个 {@link Client} 实例的工厂
     * @param instance
     * @return
     */
    public static ClientFactory singleton(final Client instance) {
        return new SingleClientFactory(instance);
    }

    /**
     * 构造返回指定的一组 {@link Client} 实例中的一个的工厂
     * @param instances
     * @return
     */
    public static ClientFactory only(final Client ... instances) {
        // The instances are copied now, so later changes to the array don't affect the factory.
        // ArrayDeque rejects null elements with a NullPointerException.
        final Deque<Client> list = new ArrayDeque<Client>(instances.length);
        Collections.addAll(list, instances);
        return new MultiClientFactory(list);
    }
}
