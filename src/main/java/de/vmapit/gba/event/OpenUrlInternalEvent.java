package de.vmapit.gba.event;

/**
 * Asks the page screen to open url in its own WebView.
 */
public class OpenUrlInternalEvent {
    public final String url;

    public OpenUrlInternalEvent(String url) {
        this.url = url;
    }
}
