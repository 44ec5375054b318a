/*
 * Proxy factory that wraps each client in a VolumeClient bound to this factory's menu-and-volume
 * window.
 */
package bravoro.sbrc.ui.menu;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.InternalClientFactory;
import bravoro.sbrc.miniservices.ProxyInternalClient;
import bravoro.sbrc.miniservices.ProxyInternalClientFactory;

public final class VolumeClientFactory extends ProxyInternalClientFactory {
    public VolumeClientFactory(InternalClientFactory original) {
        super(original);
    }

    @Override
    protected final ProxyInternalClient wrap(InternalClient client) {
        return new VolumeClient(client, getMenuAndVolumeWindow());
    }

    @Override
    protected final boolean showPaymentWindowActivity(
            ISbrcServiceCallback callback,
            long deviceIdHi, long deviceIdLo, String query) {
        // Returns false for every payment window request while this factory is in place.
        return false;
    }
}
