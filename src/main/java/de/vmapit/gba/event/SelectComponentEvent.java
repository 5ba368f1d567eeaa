package de.vmapit.gba.event;

import java.util.Map;

/**
 * Asks the main screen to show the component with this id, with params as its arguments.
 */
public class SelectComponentEvent {
    public final String id;
    public final Map params;

    public SelectComponentEvent(String id) {
        this(id, null);
    }

    public SelectComponentEvent(String id, Map params) {
        this.id = id;
        this.params = params;
    }
}
