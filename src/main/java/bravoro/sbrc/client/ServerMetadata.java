/*
 * Holds an immutable description of one server. SbrcClient builds it either from the arrays filled
 * in checkServer or from the arguments of reportServerAvailable, and both paths pass null instead
 * of an instance when the metadata version is zero. The raw discovery byte is turned into a
 * DiscoveryOrigin once, in the constructor.
 */
package bravoro.sbrc.client;

import bravoro.sbrc.ButtonSet;

import java.util.UUID;

public final class ServerMetadata {
    /**
     * Deprecated and fixed at ButtonSet.kStandard for every instance; no constructor argument sets
     * it.
     */
    @Deprecated public final ButtonSet buttonSet = ButtonSet.kStandard;
    /**
     * Zero means no metadata.
     */
    public final int metadataVersion;
    public final int screenWidth;
    public final int screenHeight;
    public final int screenDpi;
    public final byte channel;
    public final byte libVersionMajor;
    public final byte libVersionMinor;
    public final byte libVersionRevsion;
    public final int libBuildVersion;
    public final short brand;
    /**
     * Always 0.
     */
    @Deprecated public final short blankSystemProtocol = 0;
    /**
     * Like blankSystemProtocol, fixed at 0 whatever the server reports.
     */
    @Deprecated public final short blankSystemPort = 0;
    public final DiscoveryOrigin discoveryOrigin;
    /**
     * Unique ID for the server.
     */
    public final UUID serverId;

    public ServerMetadata(int metadataVersion,
                          int screenWidth,
                          int screenHeight,
                          int screenDpi,
                          byte channel,
                          byte libVersionMajor,
                          byte libVersionMinor,
                          byte libVersionRevsion,
                          int libBuildVersion,
                          short brand,
                          byte discoveryOrigin,
                          UUID serverId) {
        this.metadataVersion = metadataVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDpi = screenDpi;
        this.channel = channel;
        this.libVersionMajor = libVersionMajor;
        this.libVersionMinor = libVersionMinor;
        this.libVersionRevsion = libVersionRevsion;
        this.libBuildVersion = libBuildVersion;
        this.brand = brand;
        // Unrecognised codes, including 0, become DiscoveryOrigin.kUnknown instead of failing, so
        // a server that sends a new origin code still yields metadata. For example, 6 gives
        // kBonjour.
        this.discoveryOrigin = DiscoveryOrigin.parse(discoveryOrigin);
        this.serverId = serverId;
    }

    /**
     * True for any non-zero channel byte, negative values included; only 0 gives false.
     */
    public final boolean isFullService() {
        return this.channel != 0;
    }

    /**
     * Lists each non-deprecated field; buttonSet, blankSystemProtocol and blankSystemPort are left
     * out.
     */
    @Override
    public final String toString() {
        return ("ServerMetadata: metadataVersion=" + metadataVersion +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", screenDpi=" + screenDpi +
                ", channel=" + channel +
                ", libVersionMajor=" + libVersionMajor +
                ", libVersionMinor=" + libVersionMinor +
                ", libVersionRevsion=" + libVersionRevsion +
                ", libBuildVersion=" + libBuildVersion +
                ", brand=" + brand +
                ", discoveryOrigin=" + discoveryOrigin +
                ", serverId=" + serverId);
    }
}
