/*
 * Saves and restores the open dialogs of every registered manager in one bundle, as numbered pairs
 * of screen location and manager state.
 */
package com.mimevel.mvp.screen;

import android.os.Bundle;

import com.mimevel.mvp.Screen;
import com.mimevel.navigation.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each screen, by equals, to its single dialog manager. State for a screen whose manager
 * isn't registered yet waits in pendingStates until register.
 */
class DialogManagerRegistry {
    private static final Logger LOG = LoggerFactory.getLogger("DialogManagers");
    private final Map<Screen, DialogManagerImpl> dialogManagers = new HashMap<>();
    private Map<Screen, Bundle> pendingStates;

    /**
     * Throws if a manager for an equal screen is already registered. A parked state for that
     * screen is applied right away and removed.
     */
    public void register(DialogManagerImpl dialogManager) {
        Screen screen = dialogManager.getLocation();
        LOG.debug("register({})", screen);
        if (dialogManagers.containsKey(screen)) {
            throw new IllegalStateException("Location " + screen + " already has a dialog manager - consider overwriting Location.equals");
        }
        dialogManagers.put(screen, dialogManager);
        if (pendingStates != null && pendingStates.containsKey(screen)) {
            dialogManager.restoreState(pendingStates.remove(screen));
        }
    }

    /**
     * Reads the pairs loc0/ds0, loc1/ds1 and so on until the first missing location; states for
     * screens without a registered manager are parked.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        for (int i = 0; ; i++) {
            Screen location = Location.fromParcelable(savedInstanceState.getParcelable("loc" + i));
            if (location == null) {
                break;
            }
            Bundle dialogState = savedInstanceState.getBundle("ds" + i);
            DialogManagerImpl manager = dialogManagers.get(location);
            if (manager == null) {
                if (pendingStates == null) {
                    pendingStates = new HashMap<>();
                }
                pendingStates.put(location, dialogState);
            } else {
                manager.restoreState(dialogState);
            }
        }
    }

    public Bundle saveState() {
        Bundle outState = null;
        // The index advances only for managers that return state, so keys stay contiguous. With
        // manager A having no dialogs and B having some, only loc0/ds0 for B is written, and
        // restoreState stops correctly at loc1.
        int i = 0;
        for (Map.Entry<Screen, DialogManagerImpl> entry : dialogManagers.entrySet()) {
            DialogManagerImpl manager = entry.getValue();
            Bundle managerState = manager.saveState();
            if (managerState != null) {
                if (outState == null) {
                    outState = new Bundle();
                }
                outState.putParcelable("loc" + i, Location.toParcelable(entry.getKey()));
                outState.putBundle("ds" + i++, managerState);
            }
        }
        // Null when no manager has open dialogs.
        return outState;
    }

    /**
     * Removes by the manager's screen key.
     */
    public void unregister(DialogManagerImpl dialogManager) {
        Screen location = dialogManager.getLocation();
        LOG.debug("unregister({})", location);
        dialogManagers.remove(location);
    }
}
