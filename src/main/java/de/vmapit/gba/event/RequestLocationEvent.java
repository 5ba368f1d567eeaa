package de.vmapit.gba.event;

/**
 * Asks the application to start location updates, from GPS when highAccuracy is set, else from
 * the network.
 */
public class RequestLocationEvent {
    public final boolean highAccuracy;

    public RequestLocationEvent(boolean highAccuracy) {
        this.highAccuracy = highAccuracy;
    }
}
