package bravoro.sbrc;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 维护逻辑手机设备信息，实例能够为每台逻辑手机创建及维护一个 {@link Client} 实例
 * <p>使用前应调用 {@link #associate(SbrcManager)} 将该实例与 {@link SbrcManager} 关联。
 */
public final class ClientFactoryManager {

    /**
     * 逻辑手机信息
     * <p>该对象封装了一个 {@link Client} 的信息，应通过其公开的 getter 方法访问。
     */
    public static final class ClientInfo {

        /* package */ Identity identity;
        /* package */ Client   client;

        /**
         * 获取 {@link ClientInfo} 对应的 {@link Client} 实例
         * @return
         */
        public final Client getClient() {
            return client;
        }

        /**
         * 获取 {@link ClientInfo} 对应的 {@link Identity} 实例
         * @return
         */
        public final Identity getIdentity() {
            return identity;
        }

    };

    /**
     * Keyed by Identity.deviceId, with one entry per connected device; its client is null while no
     * factory is set. ConcurrentHashMap keeps iteration from throwing when entries change
     * concurrently.
     */
    private final ConcurrentHashMap<UUID, ClientInfo> mClients =
            new ConcurrentHashMap<UUID, ClientInfo>();

    private SbrcManager mSbrcManager;
    private ClientFactory mFactory;

    /**
     * 将该实例与 {@link SbrcManager} 关联
     * <p>进行其他操作之前，应首先调用该方法将之与 {@link SbrcManager} 关联。
     * @param manager
     */
    public final void associate(SbrcManager manager) {
        mSbrcManager = manager;
    }

    /**
     * 设置逻辑手机创建及维护定制的 {@link Client} 的工厂
     * <p>当该方法被调用时，已有的 {@link Client} 会通过原工厂的
     * {@link ClientFactory#moveOut(Client, Identity, ClientFactory)} 移出，再通过新工厂的
     * {@link ClientFactory#moveIn(Identity, ClientFactory, SbrcManager, Object)} 移入。
     * @param factory
     */
    public final void setClientFactory(ClientFactory factory) {
        // Setting the same factory again is a no-op. With a null factory nothing is moved out:
        // existing clients stay attached and only the field is cleared.
        if (mFactory != factory) {
            final Collection<ClientInfo> infos = mClients.values();
            if (factory != null) {
                for (final ClientInfo info : infos) {
                    Object rawClient = null;
                    // Coming from no factory, rawClient stays null and moveIn receives a null
                    // oldFactory.
                    if (mFactory != null) {
                        // moveOut runs before the manager link is cleared, so onDisconnect can
                        // still reach the SbrcManager.
                        rawClient = mFactory.moveOut(info.client, info.identity, factory);
                        info.client.mSbrcManager = null;
                    }

                    info.client = factory.moveIn(info.identity, mFactory, mSbrcManager, rawClient);
                    // Reassigned because a moveIn override may return a Client without setting it,
                    // as MoveNoOpsClientFactory does.
                    info.client.mSbrcManager = mSbrcManager;
                }
            }
            mFactory = factory;
        }
    }

    /**
     * 获取为逻辑手机构造并维护 {@link Client} 实例的工厂
     * @return
     */
    public final ClientFactory getClientFactory() {
        return mFactory;
    }

    /**
     * 根据 {@link Identity} 的 deviceId，获取逻辑手机设备关联的 {@link Client} 实例
     * @param deviceId
     * @return 关联该 deviceId 关联的 {@link Client} 实例，若该设备没有与之关联的 {@link Client}，
     * 则返回 {@code null}
     * @see Identity#deviceId
     */
    public final Client clientWithId(UUID deviceId) {
        final ClientInfo info = mClients.get(deviceId);
        return info == null ? null : info.client;
    }

    /**
     * 获取当前关联的所有 {@link Client} 实例
     * @return
     */
    public final List<Client> allClients() {
        // The result is a fixed-size snapshot, so add and remove throw. Entries are null for
        // devices that have no client.
        final ArrayList<Client> list = new ArrayList<Client>(mClients.size());
        for (final ClientInfo info : mClients.values()) {
            list.add(info.client);
        }
        final Client[] clients = list.toArray(new Client[list.size()]);

        return Arrays.asList(clients);
    }

    /**
     * 获取当前关联的所有的 {@link ClientInfo}
     * @see #allClients()
     */
    public final Collection<ClientInfo> allClientInfos() {
        // This is the live map view, so it reflects later connects and disconnects.
        return mClients.values();
    }

    /**
     * 获取当前关联的所有的 {@link ClientInfo} 对应的 {@link Identity#deviceId}
     * @see #allClients()
     */
    public final List<UUID> allClientIds() {
        // Fixed-size snapshot of the keys at call time.
        return Arrays.asList(((AbstractMap<UUID, ClientInfo>) mClients).keySet().toArray(new UUID[0]));
    }

    /**
     * 根据 {@link Client} 实例反查可以映射到其的 {@link Identity#deviceId}
     * @see #allClients()
     * @param client
     * @return 可以映射到 {@code client} 的 deviceId 列表，没有时返回空列表
     */
    public final List<UUID> idsWithClient(Client client) {
        // Compared by identity. A shared Client, such as one from a singleton factory, maps to
        // several device IDs.
        final ArrayList<UUID> ids = new ArrayList<UUID>(1);
        for (final Map.Entry<UUID, ClientInfo> entry : mClients.entrySet()) {
            if (entry.getValue().client == client) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /**
     * 查询指定 {@link Identity#deviceId} 关联的 {@link Identity} 实例
     * @param deviceId
     * @return 关联该 deviceId 的 {@link Identity}，若没有则返回 {@code null}
     */
    public final Identity identity(UUID deviceId) {
        final ClientInfo info = mClients.get(deviceId);
        return info == null ? null : info.identity;
    }

    /**
     * 通知该实例其关联的 {@link SbrcManager} 已有逻辑手机连接
     * @param identity
     */
    public final void reportConnect(Identity identity) {
        final ClientInfo info = new ClientInfo();
        info.identity = identity;

        // put replaces any entry for the same deviceId. The old client then gets kLocalReconnect
        // and is detached before reinit.
        final ClientInfo old = mClients.put(identity.deviceId, info);
        if (old != null && old.client != null) {
            old.client.onDisconnect(old.identity, DisconnectReason.kLocalReconnect);
            old.client.mSbrcManager = null;
        }

        // Without a factory the device is still recorded with a null client; a later
        // setClientFactory gives it one through moveIn.
        if (mFactory != null) {
            if (old != null) {
                // reinit receives old.client even when it is null.
                info.client = mFactory.reinit(old.client);
            } else {
                info.client = mFactory.create();
            }
        } else {
            Log.w("SBRC", "Warning: Client connected before a factory is set.");
        }

        if (info.client != null) {
            // The manager link is set before onConnect so the client can use it there.
            info.client.mSbrcManager = mSbrcManager;
            info.client.onConnect(identity);
        }
    }

    /**
     * 通知该实例指定的逻辑手机设备已断开连接
     * @param deviceId
     * @param reason
     */
    public final void reportDisconnect(UUID deviceId, DisconnectReason reason) {
        // Removing first means an unknown deviceId is a no-op, and the client no longer appears in
        // lookups during onDisconnect.
        final ClientInfo info = mClients.remove(deviceId);
        if (info != null) {
            if (info.client != null) {
                info.client.onDisconnect(info.identity, reason);

                // 已没有其他连接的设备时，才解除该 Client 与 SbrcManager 的关联
                if (mClients.isEmpty()) {
                    // A Client can serve several device IDs, so it stays linked while any device
                    // remains.
                    info.client.mSbrcManager = null;
                }
            }

            if (mFactory != null) {
                // destroy is called even when the entry had no client.
                mFactory.destroy(info.client);
            }
        }
    }

    /**
     * 上报具有指定 {@link Identity#deviceId} 的逻辑手机设备的标识改变
     * @param deviceId
     * @param userId
     * @param userName
     */
    public final void reportIdentityUpdate(UUID deviceId,
            UUID userId, String userName) {
        // deviceId is kept; only userId and userName change. The callback gets the previous
        // Identity first, and unknown IDs are ignored.
        final ClientInfo info = mClients.get(deviceId);
        if (info != null) {
            final Identity identity = info.identity;
            info.identity = new Identity(deviceId, userId, userName);
            if (info.client != null) {
                info.client.onIdentityUpdated(identity, info.identity);
            }
        }
    }

}
