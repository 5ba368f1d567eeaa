/*
 * Checks the app's start through its launcher. A normal start fills the raw list with 14 entries
 * and the category list with 4, shows the zoo map, and offers the Liste and Kategorien menu items.
 * A start whose data URL points at a closed port leaves both lists as they were.
 */
package de.sylanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import de.vmapit.gba.MainActivity;

public class StartTest extends AppTestBase {

    @Test
    public void launcherLoadsBothWorksheetsAndShowsTheMapWithItsActions() {
        MainActivity main = startApp().get();
        assertEquals(14, app().getRawData().size());
        assertEquals(4, app().getCategoryData().size());
        assertNotNull(zooKarte(main));
        Menu menu = Shadows.shadowOf(main).getOptionsMenu();
        assertEquals("Liste", menu.getItem(0).getTitle());
        assertEquals("Kategorien", menu.getItem(1).getTitle());
    }

    @Test
    public void failedLoadLeavesTheListsAsTheyWere() throws Exception {
        app().getRawData().add(Map.of("name", "Alt"));
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves a
        // port where nothing listens, so the load has to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("tellavio.url", "http://localhost:" + closedPort + "/");
        Robolectric.buildActivity(CustomSplashScreen.class).setup();
        Thread.sleep(500);
        settle();
        // System properties live as long as the JVM, so the URL is set back for the tests that run
        // later.
        System.setProperty("tellavio.url", server.url());
        assertEquals(List.of(Map.of("name", "Alt")), app().getRawData());
        assertEquals(List.of(), app().getCategoryData());
    }
}
