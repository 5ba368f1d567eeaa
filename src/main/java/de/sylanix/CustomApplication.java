/*
 * Application subclass that owns two lists of row maps, created once and never replaced. The
 * splash screen appends worksheet data into them, and the getters hand out the same list objects
 * by reference.
 */
package de.sylanix;

import de.vmapit.gba.GbaApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomApplication extends GbaApplication {

    private final List<Map> categoryData = new ArrayList<>();
    private final List<Map> rawData = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public List<Map> getCategoryData() {
        return categoryData;
    }

    public List<Map> getRawData() {
        return rawData;
    }
}
