/*
 * A signal with no data; on receiving it, the application removes its location listener.
 */
package de.vmapit.gba.event;

public class StopLocationTrackingEvent {
}
