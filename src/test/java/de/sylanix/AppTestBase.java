/*
 * Base of the app's Robolectric tests. It starts the Tellavio test server once per class and
 * points the app at it, then offers helpers that drive the app as a user would. startApp runs the
 * launcher, waits for the loaded data and the splash delay, and returns the main screen. openPage
 * then opens a POI's page, whose WebView, bridge and last URL the other helpers read. waitFor and
 * settle advance the main looper so that posted work runs.
 */
package de.sylanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mapbox.maps.MapView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import de.tellavio.server.StandInServer;
import de.tellavio.webview.WebViewJavascriptInterface;
import de.vmapit.gba.MainActivity;
import de.vmapit.gba.component.SplashScreen;
import de.vmapit.gba.component.map.MapLinkActivity;

/**
 * Runs the app against the Tellavio stand-in server, started from its launcher as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public abstract class AppTestBase {
    protected static StandInServer server;
    /**
     * Temporary folder given to the server for uploaded files.
     */
    protected static Path uploads;

    @BeforeClass
    public static void startServer() throws IOException {
        uploads = Files.createTempDirectory("uploads");
        server = new StandInServer(0, Paths.get("stubs/server/worksheets"), uploads);
        // Tellavio.getBaseUrl reads this property, and getTellavioAPI rebuilds its client when the
        // value changes, so requests made during the class go to this server.
        System.setProperty("tellavio.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static CustomApplication app() {
        return (CustomApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds; answers from the server arrive on other threads. */
    protected static void waitFor(BooleanSupplier done) {
        // Ten seconds of wall time; the condition is checked before each step, so a condition that
        // already holds returns without idling.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs what is queued on the main looper, such as Retrofit callbacks or posted page
            // events, so that the condition can change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the launcher, waits for both worksheets and the splash, and opens the main screen. */
    protected static ActivityController<MainActivity> startApp() {
        ActivityController<CustomSplashScreen> splash = Robolectric.buildActivity(CustomSplashScreen.class).setup();
        // Both data sets must be loaded before the splash delay passes.
        waitFor(() -> !app().getRawData().isEmpty() && !app().getCategoryData().isEmpty());
        // Moves the main looper clock by the 1500 ms splash delay, so the delayed start of the
        // main screen runs.
        ShadowLooper.idleMainLooper(SplashScreen.SPLASH_MILLIS, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The main screen is built from the intent the splash started, so its componentId extra
        // carries over.
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible();
    }

    protected static ZooKarte zooKarte(MainActivity main) {
        // The main screen places its component in android.R.id.content.
        return (ZooKarte) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the first POI's page from its marker's details button, as a user does. */
    protected static MapLinkActivity openPage(MainActivity main) {
        ((MapView) main.findViewById(R.id.mapView)).getChildAt(0).performClick();
        // Lets the marker tap show its bottom sheet before the details button is looked up.
        settle();
        ((MapSymbolBottomDialog) main.getSupportFragmentManager().findFragmentByTag("actionSheet")).getView()
                .findViewById(R.id.showDetailsButton).performClick();
        Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cleared so that later checks of started activities do not see this one.
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(MapLinkActivity.class, page).setup().get();
    }

    protected static WebView webView(MapLinkActivity page) {
        // MapLinkActivity sets the WebView as its content view, so it is the content frame's first
        // child.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The bridge as the page's script sees it. */
    protected static WebViewJavascriptInterface bridge(MapLinkActivity page) {
        // The object registered as "Android", the name the page script uses.
        return (WebViewJavascriptInterface) shadowOf(webView(page)).getJavascriptInterface("Android");
    }

    protected static String lastUrl(MapLinkActivity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** Lets posted work, fragment transactions and frames run. */
    protected static void settle() {
        // Advances 200 ms of main looper time.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
}
