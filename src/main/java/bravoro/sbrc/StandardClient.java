package bravoro.sbrc;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.client.Button;
import bravoro.sbrc.events.Edge;
import bravoro.sbrc.events.PanEvent;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.modules.Module;

import java.util.HashMap;
import java.util.UUID;

/**
 * Partitions the screen of all connected devices into equally sized
 * rectangular regions, and dispatches touch events to the module of each
 * region.
 */
@SDKExported
public class StandardClient extends Client {
    /**
     * Edge widths per connected device, added in onConnect and removed in onDisconnect. A device
     * with no entry is treated as UNKNOWN.
     */
    private final HashMap<UUID, EdgeWidth> mEdgeWidths = new HashMap<>(1);

    private final int mRows;
    private final int mColumns;
    private boolean mIsLandscape;
    private Module[] mModules;
    private EdgeCallback mEdgeCallback;

    /**
     * Construct a new standard client.
     * 
     * @param rows the number of rows
     * @param columns the number of columns
     * @param isLandscape {@code true} to use landscape mode instead of the
     *                    default portrait mode
     */
    public StandardClient(int rows, int columns, boolean isLandscape) {
        mRows = rows;
        mColumns = columns;
        mIsLandscape = isLandscape;
    }

    /**
     * Construct a new standard client.
     * 
     * @param rows the number of rows
     * @param columns the number of columns
     * @param isLandscape {@code true} to use landscape mode instead of the
     *                    default portrait mode
     */
    public StandardClient(int rows, int columns, boolean isLandscape, Module... modules) {
        this(rows, columns, isLandscape);
        mModules = modules;
    }

    /**
     * Construct a new standard client that uses the entire screen for one
     * module.
     * 
     * @param isLandscape {@code true} to use landscape mode instead of the
     *                    default portrait mode
     */
    public StandardClient(boolean isLandscape, Module module) {
        this(1, 1, isLandscape);
        mModules = new Module[1];
        mModules[0] = module;
    }

    /**
     * Set the receiving modules.
     *
     * @param modules the new receiving modules 
     */
    protected final void setModules(Module... modules) {
        mModules = modules;
    }

    /**
     * Set the callback for edge events.
     */
    protected final void setEdgeCallback(EdgeCallback callback) {
        mEdgeCallback = callback;
    }

    public void internalSetLandscape(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    public final boolean isLandscape() {
        return mIsLandscape;
    }

    /**
     * Called when the service asks the device for its user's avatar. Does nothing by default.
     */
    public void onRequestAvatar(short width, short height, short quality, int requestId) {
    }

    /**
     * Called before each event is handed to this client; see {@link #hasIntercepted()}.
     */
    protected void clearInterception() {
    }

    /**
     * Whether this client consumed the last event, so it is not passed on to the app. False by
     * default.
     */
    protected boolean hasIntercepted() {
        return false;
    }

    /**
     * Called when the device presses a button. Does nothing by default.
     */
    protected void performButtonPress(Button button) {
    }

    // ---------------------------------------------------------------------
    // Protocol methods
    // ---------------------------------------------------------------------

    @Override
    public void onConnect(Identity identity) {
        final SbrcManager manager = getSbrcManager();
        final UUID deviceId = identity.deviceId;

        double screenWidthInches = manager.getFeatures(deviceId).optDouble("screenInches");
        // Over 5.3 gives LARGE and at most 4.3 gives SMALL. NaN fails both comparisons and so
        // reaches the isNaN test, giving UNKNOWN. Anything else, such as 5.0, gives MEDIUM.
        EdgeWidth edgeWidth = screenWidthInches > 5.3 ? EdgeWidth.LARGE : screenWidthInches <= 4.3 ? EdgeWidth.SMALL :
            Double.isNaN(screenWidthInches) ? EdgeWidth.UNKNOWN : EdgeWidth.MEDIUM;
        mEdgeWidths.put(deviceId, edgeWidth);

        // Only non-internal clients push a user interface mode to the device.
        if (!(this instanceof InternalClient)) {
            // One interaction type per module, in module order. mModules must already be set here.
            UserInterfaceMode.InteractionType[] modes = new UserInterfaceMode.InteractionType[mModules.length];
            for (int i = 0; i < mModules.length; ++i) {
                modes[i] = mModules[i].mInteractionType;
            }

            // The mode is built now, so a later landscape change does not alter what this device
            // is sent.
            final UserInterfaceMode mode = new UserInterfaceMode(modes, mRows, mColumns, mIsLandscape);

            manager.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    manager.setUserInterfaceMode(deviceId, mode);
                }
            });
        }
    }

    @Override
    public void onDisconnect(Identity identity, DisconnectReason reason) {
        mEdgeWidths.remove(identity.deviceId);
    }

    @SuppressWarnings("null")
    @Override
    public void onPan(PanEvent event) {
        super.onPan(event);

        UUID device = event.deviceId;
        int finger = event.fingerId;
        Point size = getSbrcManager().getSize(device);
        // In landscape, adjustOrientation swaps size in place. Everything after this call sees the
        // rotated width and height.
        PointF pos = adjustOrientation(event, size);

        switch (event.state) {
        case kBegin:
            handleNewFinger(device, finger, pos, size);
            break;
        case kMove:
            handleMoveFinger(device, finger, pos, size);
            break;
        case kEnd:
            handleDeleteFinger(device, finger, pos, size);
            break;
        default:
            break;
        }
    }

    // ---------------------------------------------------------------------
    // Module management
    // ---------------------------------------------------------------------

    private final PointF adjustOrientation(PanEvent event, Point size) {
        PointF pos;

        // Swaps width and height, then rotates the point. For example, size 1080x1920 becomes
        // 1920x1080, and a touch at (100, 500) maps to (500, 1080 - 100 = 980).
        if (mIsLandscape) {
            // transpose x and y axes
            int tx = size.x;
            size.x = size.y;
            size.y = tx;

            pos = new PointF(event.y, size.y - event.x);
        } else {
            pos = new PointF(event.x, event.y);
        }

        return pos;
    }

    private void handleNewFinger(UUID device, int finger, PointF touchPoint, Point size) {
        // While an edge gesture is active, new fingers go neither to an edge nor to a module.
        if (mEdgeCallback != null && mEdgeCallback.isActive()) {
            return;
        }

        boolean hasActiveClient = false;
        for (Module module : mModules) {
            if (module != null && module.isActive()) {
                hasActiveClient = true;
                break;
            }
        }
        // Edges are only tried when no module is active. If the edge callback declines the finger,
        // it falls through to the module under it.
        if (hasActiveClient || !handleNewFingerOnEdge(device, finger, touchPoint, size)) {
            handleNewFingerInModule(device, finger, touchPoint, size);
        }
    }

    private final void handleMoveFinger(UUID device, int finger, PointF position, Point size) {
        // The edge callback gets the first chance to claim a move. Otherwise modules are asked in
        // order, and the first to claim it stops the loop.
        if (mEdgeCallback == null || !mEdgeCallback.moveFinger(device, finger, position)) {
            for (int i = 0; i < mModules.length; ++i) {
                Rect region = getRegion(i, size);

                if (mModules[i].internalMoveFinger(device, finger, position, region)) {
                    break;
                }
            }
        }
    }

    private boolean handleNewFingerOnEdge(UUID device, int finger, PointF position, Point size) {
        boolean result = false;

        if (mEdgeCallback == null || mEdgeCallback.isActive()) {
            return result;
        }

        // Devices whose onConnect has not run use UNKNOWN widths.
        EdgeWidth edgeWidth = mEdgeWidths.get(device);
        if (edgeWidth == null) {
            edgeWidth = EdgeWidth.UNKNOWN;
        }

        Edge edge = null;

        // Edges are tested left, right, top, bottom, so a corner touch goes to the first match.
        // The widths are in the same units as the adjusted position.
        if (position.x < edgeWidth.left) {
            edge = Edge.kLeft;
        }
        else if (size.x - position.x < edgeWidth.right) {
            edge = Edge.kRight;
        }
        else if (position.y < edgeWidth.top) {
            edge = Edge.kTop;
        }
        else if (size.y - position.y < edgeWidth.bottom) {
            edge = Edge.kBottom;
        }

        if (edge != null) {
            result = mEdgeCallback.addFinger(device, finger, position, edge);
        }

        return result;
    }

    private void handleNewFingerInModule(UUID device, int finger, PointF position, Point size) {
        // Maps the point to a cell. With 2 columns and width 1080, x = 700 gives 1400 / 1080 =
        // 1.29, so column 1. The clamps below keep x == width or negative points inside the grid.
        int col = (int) (position.x * mColumns / size.x);
        int row = (int) (position.y * mRows / size.y);

        if (col < 0) {
            col = 0;
        } else if (col >= mColumns) {
            col = mColumns - 1;
        }

        if (row < 0) {
            row = 0;
        } else if (row >= mRows) {
            row = mRows - 1;
        }

        // Row-major index. mModules needs at least rows * columns entries.
        int index = row * mColumns + col;

        mModules[index].internalAddFinger(device, finger, position, getRegion(index, size));
    }

    private final void handleDeleteFinger(UUID device, int finger, PointF position, Point size) {
        // An end goes to the edge callback and to every module, never just to the one that took
        // the finger.
        if (mEdgeCallback != null) {
            mEdgeCallback.deleteFinger(device, finger, position);
        }

        for (int i = 0; i < mModules.length; ++i) {
            Rect region = getRegion(i, size);
            mModules[i].internalDeleteFinger(device, finger, position, region);
        }
    }

    /**
     * Integer division spreads the remainder across cells. Width 1000 in 3 columns gives 0-333,
     * 333-666 and 666-1000, so neighbours share a boundary and leave no gap.
     */
    private final Rect getRegion(int index, Point size) {
        int col = index % mColumns;
        int row = index / mColumns;

        int left = size.x * col / mColumns;
        int right = size.x * (col + 1) / mColumns;
        int top = size.y * row / mRows;
        int bottom = size.y * (row + 1) / mRows;

        return new Rect(left, top, right, bottom);
    }

    // ---------------------------------------------------------------------
    // Helper classes
    // ---------------------------------------------------------------------

    final static class EdgeWidth {

        /**
         * Arguments are in left, top, right, bottom order, in touch-coordinate units.
         */
        public static final EdgeWidth LARGE = new EdgeWidth(40, 20, 20, 20);
        public static final EdgeWidth MEDIUM = new EdgeWidth(20, 10, 10, 10);
        public static final EdgeWidth SMALL = new EdgeWidth(12, 10, 10, 10);
        public static final EdgeWidth UNKNOWN = new EdgeWidth(20, 20, 20, 20);

        public final float left;
        public final float top;
        public final float right;
        public final float bottom;

        private EdgeWidth(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
