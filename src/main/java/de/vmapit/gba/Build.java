package de.vmapit.gba;

/**
 * The framework's build number, as a page reads it through the bridge's version().
 */
public final class Build {
    public static final int VERSION_NUMBER = 1;

    private Build() {
    }
}
