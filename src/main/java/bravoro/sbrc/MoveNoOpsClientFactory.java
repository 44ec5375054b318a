/*
 * Lets factories of this kind hand devices to each other with no disconnect or connect callbacks.
 * In that path the instance from create() receives neither onConnect nor a manager here.
 * ClientFactoryManager.setClientFactory assigns mSbrcManager after moveIn returns.
 */
package bravoro.sbrc;

/**
 * 在同类工厂之间切换时不执行移出操作的工厂基类
 * <p>当新旧工厂都是 {@link MoveNoOpsClientFactory} 时，移出不做任何操作，移入时只通过
 * {@link #create()} 取得 {@link Client}；否则使用 {@link ClientFactory} 的默认行为。
 */
@SDKExported
public abstract class MoveNoOpsClientFactory extends ClientFactory {

    @Override
    public Object moveOut(Client client, Identity identity, ClientFactory newFactory) {
        // The null returned here reaches the new factory's moveIn as rawClient.
        return newFactory instanceof MoveNoOpsClientFactory ? null :
            super.moveOut(client, identity, newFactory);
    }

    @Override
    public Client moveIn(Identity identity, ClientFactory oldFactory, SbrcManager manager,
            Object rawClient) {
        if (oldFactory instanceof MoveNoOpsClientFactory) {
            return create();
        }

        return super.moveIn(identity, oldFactory, manager, rawClient);
    }

    /**
     * 构造实例
     * @param singleton
     * @return
     */
    public static MoveNoOpsClientFactory singleton(final Client singleton) {
        return new SingleClientNoOpsFactory(singleton);
    }
}
