/*
 * Turns pan gestures from the left and right edges into a drag-to-choose menu. A pan that begins
 * at an edge opens the menu window, each move passes the pointer's relative position to it, and
 * the end, cancel or unknown state hides it and performs whatever action hiding returned. mShown
 * links these phases, so moves and ends act only after a begin has shown a menu. Other edges are
 * declined.
 */
package bravoro.sbrc.ui.menu;

import bravoro.sbrc.EdgeCallback;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.events.Edge;
import bravoro.sbrc.events.PanEvent;
import bravoro.sbrc.events.PanState;
import bravoro.sbrc.miniservices.InternalClient;
import bravoro.sbrc.miniservices.InternalClientFactory;

public final class MenuEdgeCallback extends EdgeCallback {
    /**
     * True from the begin that showed a menu until the end that hides it.
     */
    private boolean mShown;
    private InternalClient mClient;

    public MenuEdgeCallback(InternalClient client) {
        mShown = false;
        mClient = client;
    }

    @Override
    public final boolean onEdgeSwipe(Edge edge, PanEvent event) {
        InternalClientFactory factory = mClient.getOriginalClientFactory();
        MenuAndVolumeWindow window = factory.getMenuAndVolumeWindow();
        switch (edge) {
        case kLeft:
        case kRight:
            switch (event.state) {
            case kUnknown:
            case kEnd:
            case kCanceled:
                if (mShown) {
                    mShown = false;
                    MenuAction action = window.hideMenus();
                    mClient.performMenuAction(action);
                }
                break;

            case kBegin:
                if (!mShown) {
                    if (edge == Edge.kLeft) {
                        // Left
                        window.showMenu(1, null, 0);
                    } else {
                        // Right
                        RightMenu menu = factory.getRightMenu();
                        // Right menu id 0 declines the gesture so no menu appears; id 2 opens the
                        // resolution menu with the current selection and types; any other id opens
                        // the plain right menu.
                        switch (menu.id) {
                        case 0: return false; // Hides the edge function.
                        case 2:
                            window.showMenu(3,
                                    menu.selectedResolution,
                                    menu.resolutionTypes);
                            break;
                        default:
                            window.showMenu(2, null, 0);
                            break;
                        }
                    }
                    // Tracked once per shown menu, with true for the left edge.
                    factory.internalAnalyticsTrackMenu(edge == Edge.kLeft);
                    mShown = true;
                    break;
                }
                // A second begin while a menu is already shown is declined.
                return false;

            case kMove:
                if (mShown) {
                    window.setMenuPosition(event.relX, event.relY);
                    break;
                }
                return false;

            default:
                break;
            }
            // Reached after any break, so end states with nothing shown still count as consumed.
            return true;

        default:
            return false;
        }
    }
}
