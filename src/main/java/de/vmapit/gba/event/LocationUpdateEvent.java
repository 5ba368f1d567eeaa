/*
 * Carries one location fix from the application's listener to bus subscribers.
 */
package de.vmapit.gba.event;

import android.location.Location;

public class LocationUpdateEvent {
    public final Location location;

    public LocationUpdateEvent(Location location) {
        this.location = location;
    }
}
