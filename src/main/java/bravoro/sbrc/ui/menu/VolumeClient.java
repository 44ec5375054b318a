/*
 * Proxy client that keeps the menu-and-volume window, drops the edge callback, installs one
 * standard interaction module and always reports that it has intercepted input.
 */
package bravoro.sbrc.ui.menu;

import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.ProxyInternalClient;

public final class VolumeClient extends ProxyInternalClient {
    final MenuAndVolumeWindow mWindow;

    VolumeClient(InternalClient client, MenuAndVolumeWindow window) {
        super(client);
        mWindow = window;
        setEdgeCallback(null);
        setModules(new StandardInteractionModule(this,
                UserInterfaceMode.InteractionType.kStandard, false));
    }

    @Override
    protected final boolean hasIntercepted() {
        return true;
    }
}
