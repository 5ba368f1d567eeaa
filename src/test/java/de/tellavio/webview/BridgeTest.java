/*
 * Drives the JavaScript bridge of a map-link page and checks what comes back: plain values,
 * started intents, activity results handed to the page, and changes in the main activity. Before
 * each test, setUp starts the app, opens the page from the main activity and takes the page's
 * bridge, so every test works on a fresh page. Activity results are handed to the page with
 * Robolectric's receiveResult, which takes the intent that was started for result. Calls that
 * answer through the page are read back with lastUrl(page).
 */
package de.tellavio.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import de.sylanix.AppTestBase;
import de.vmapit.gba.Build;
import de.vmapit.gba.MainActivity;
import de.vmapit.gba.component.SplashScreen;
import de.vmapit.gba.component.map.MapLinkActivity;

/** A POI's page calling the bridge, and the results coming back. */
public class BridgeTest extends AppTestBase {
    /**
     * The main activity stays reachable, so tests can read its zoo map after navigate has finished
     * the page.
     */
    private MainActivity main;
    private MapLinkActivity page;
    private WebViewJavascriptInterface bridge;

    @Before
    public void setUp() {
        main = startApp().get();
        page = openPage(main);
        bridge = bridge(page);
    }

    /**
     * Takes the next activity that the page started for result off Robolectric's queue, so each
     * call gives a different one, or null when none is left.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void versionPlatformAndPasteboard() {
        assertEquals(Build.VERSION_NUMBER, bridge.version());
        assertTrue(bridge.isNativeAndroid());
        assertFalse(bridge.isNativeIOS());
        // On a fresh clipboard checkPasteboard gives false; once a plain-text clip is set, it
        // gives true.
        assertFalse(bridge.checkPasteboard());
        ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "x"));
        assertTrue(bridge.checkPasteboard());
    }

    @Test
    public void openUrlInCustomTabOrInAppAndEmptyDoesNothing() {
        bridge.openUrl("", true);
        bridge.openUrl(null, false);
        // Neither an empty URL with true nor a null URL with false has started an activity, so the
        // queue is still empty here.
        assertNull(shadowOf(page).getNextStartedActivity());
        bridge.openUrl("https://example.org/a", true);
        Intent tab = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/a", tab.getDataString());
        // The session extra is what marks a Custom Tabs intent, and it tells the true flag apart
        // from a plain browser view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        bridge.openUrl("https://example.org/b", false);
        // With false no activity starts; the URL is loaded in the page itself, which lastUrl(page)
        // shows.
        assertEquals("https://example.org/b", lastUrl(page));
    }

    @Test
    public void restartOpensSplashThenThatComponent() {
        bridge.restartApp("zookarte");
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, restart).setup().get();
        // Advances the main looper by the splash delay, so the splash's delayed start of the next
        // activity runs before that intent is read.
        ShadowLooper.idleMainLooper(SplashScreen.SPLASH_MILLIS, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("zookarte", next.getStringExtra("componentId"));
        // The componentId extra alone is enough for a newly built MainActivity to show the zoo
        // map.
        assertNotNull(zooKarte(Robolectric.buildActivity(MainActivity.class, next).setup().get()));
    }

    @Test
    public void attachmentPickerResultOpensTheChosenFile() throws Exception {
        bridge.openAttachmentPicker();
        ShadowActivity.IntentForResult picker = started();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File file = File.createTempFile("attachment", ".txt");
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Any existing file will do as the pick; the test passes when opening it logs nothing
        // under the tag Fehler.
        assertTrue(ShadowLog.getLogsForTag("Fehler").isEmpty());
    }

    @Test
    public void fileInputGetsTheChosenUri() {
        // A one-slot array holds what the callback receives, because a Java lambda cannot assign a
        // local variable but can set an array element.
        Uri[][] received = new Uri[1][];
        // Calls the chrome client the way the web view does for a file input; Params supplies the
        // values that such a request carries.
        shadowOf(webView(page)).getWebChromeClient().onShowFileChooser(webView(page), value -> received[0] = value, new Params());
        ShadowActivity.IntentForResult chooser = started();
        assertEquals(WebViewJavascriptInterface.FILE_CHOOSER_RESULT, chooser.requestCode);
        Uri chosen = Uri.parse("content://files/1");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // The chosen Uri comes back as a one-element array, the form that WebView's
        // ValueCallback<Uri[]> takes.
        assertArrayEquals(new Uri[]{chosen}, received[0]);
    }

    @Test
    public void cancelledResultReachesNoCallback() {
        Uri[][] received = new Uri[1][];
        shadowOf(webView(page)).getWebChromeClient().onShowFileChooser(webView(page), value -> received[0] = value, new Params());
        shadowOf(page).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void navigateOpensChatOrShowsComponent() {
        bridge.navigate("room", "{\"channelId\":\"c1\"}", "ChatChannel");
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(MapLinkActivity.class.getName(), chat.getComponent().getClassName());
        // For ChatChannel the id and the params' channelId form the path chat/<id>/<channelId>
        // under the server URL: room and c1 give chat/room/c1, opened in a new MapLinkActivity.
        assertEquals(server.url() + "chat/room/c1", chat.getStringExtra("link"));
        bridge.navigate("zookarte", "{\"tab\":\"list\"}", "Application");
        settle();
        // For Application the params JSON becomes the component's arguments, so {"tab":"list"}
        // gives tab=list, and the page finishes.
        assertEquals("list", zooKarte(main).getArguments().getString("tab"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void navigateProfileShowsComponentWithoutParamsAndUnknownTypeDoesNothing() {
        bridge.navigate("zookarte", "{}", "Unknown");
        settle();
        // An unknown type does not finish the page.
        assertFalse(page.isFinishing());
        bridge.navigate("zookarte", "{\"tab\":\"list\"}", "Profile");
        settle();
        // Profile shows the component but drops its params: the same {"tab":"list"} leaves the
        // arguments empty.
        assertTrue(zooKarte(main).getArguments().isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void scanTextIsEscapedForTheScript() {
        bridge.openCodeScanner();
        Intent scan = new Intent().putExtra("SCAN_RESULT", "it's \"a\\b\"\n50%<").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(page).receiveResult(started().intent, Activity.RESULT_OK, scan);
        // The quote, double quote, backslash and newline get backslash escapes, while % and <
        // become \x25 and \x3c. The format and the text reach onScanResult as two single-quoted
        // strings.
        assertEquals("javascript:onScanResult('QR_CODE', 'it\\'s \\\"a\\\\b\\\"\\n50\\x25\\x3c')", lastUrl(page));
    }

    /**
     * A minimal FileChooserParams whose getters give fixed values: open mode, any type, no
     * capture, no title or filename hint, and null from createIntent.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"*/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    }
}
