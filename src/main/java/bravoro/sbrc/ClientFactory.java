package bravoro.sbrc;

/**
 * 生成 {@link Client}
 */
@SDKExported
public abstract class ClientFactory {

    /**
     * 创建一个新的 {@link Client}
     * <p>该方法应该创建一个尚处于未初始的状态的 {@link Client}。当该 {@link Client}
     * 与一台逻辑手机关联时，它的 {@link Client#onConnect(Identity)} 方法会随即被调用。
     * @return
     */
    public abstract Client create();

    /**
     * 初始化 {@link Client}
     * <p>当同一台逻辑手机重新连接时，该方法会被调用。该方法可以重置 {@link Client}
     * 的成员变量，并返回同一实例。
     * <p>默认实现将调用 {@link #destroy(Client)} 销毁实例，并新建一个。
     * @param client
     * @return
     */
    public Client reinit(Client client) {
        // The default destroys before creating, so the returned Client is always a new instance.
        // client may be null when the device connected before any factory was set.
        destroy(client);
        return create();
    }

    /**
     * 销毁 {@link Client}
     * <p>当该 {@link ClientFactory} 不再关心该 {@link Client} 实例时，该方法会被
     * 调用。
     * @param client
     */
    public void destroy(Client client) {

    }

    /**
     * 从该 {@link ClientFactory} 中移出指定的 {@link Client}
     * <p>该方法会在 {@link ClientFactoryManager#setClientFactory(ClientFactory)}
     * 被调用，且需要从该 {@link ClientFactory} 中移出实例时被调用。
     * <p>该方法的默认实现将会在 {@code client} 非空时调用
     * {@link Client#onDisconnect(Identity, DisconnectReason)}，传递 {@link DisconnectReason#kChangeClientFactory}
     * 作为理由。然后调用 {@link #destroy(Client)} 并返回 {@code client} 参数传递的
     * {@link Client}。
     * @param client
     * @param identity 该 {@link Client} 原始关联的 {@link Identity}
     * @param newFactory 将要接受该 {@link Client} 的工厂
     * @return 代表该 {@link Client} 内部状态的不透明数据，会作为参数传递给新工厂的
     * {@link #moveIn(Identity, ClientFactory, SbrcManager, Object)}。
     */
    public Object moveOut(Client client, Identity identity, ClientFactory newFactory) {
        // destroy runs even for a null client, and the client itself is returned as the opaque
        // state.
        if (client != null)
            client.onDisconnect(identity, DisconnectReason.kChangeClientFactory);
        destroy(client);
        return client;
    }

    /**
     * 对一个新的 {@link Client} 设置属性，并调用其 {@link Client#onConnect(Identity)} 方法
     * @param identity
     * @param oldFactory
     * @param manager
     * @param rawClient
     * @return
     */
    public Client moveIn(Identity identity, ClientFactory oldFactory,
            SbrcManager manager, Object rawClient) {
        // The default ignores oldFactory and rawClient. mSbrcManager is set before onConnect so
        // the client can use getSbrcManager inside it.
        final Client client = create();
        client.mSbrcManager = manager;
        client.onConnect(identity);
        return client;
    }

}
