package de.sylanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;

import org.junit.Test;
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
}
