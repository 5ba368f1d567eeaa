package de.vmapit.gba.component.itemtracker;

import de.vmapit.gba.GbaFragment;

/**
 * The item tracker's map. While it listens to location updates, a page's location request leaves
 * tracking running.
 */
public class GoogleMapsBasedItemTrackerFragment extends GbaFragment {
    public static boolean listeningToLocationUpdates;
}
