/*
 * Exercises the bridge's device calls on a map-link page: location, camera, the image and media
 * pickers, uploads and the portrait scanner. Robolectric's shadows grant permissions, hand back
 * activity results, serve picked content and simulate a location fix. Location and camera first
 * ask for missing permissions under their own request code and work once the permissions are
 * granted. Results reach the page as javascript: URLs, which the helpers parse: imageResult
 * decodes the Base64 JPEG from onImageResult, and upload polls for the mediaUploaded call.
 */
package de.tellavio.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import de.sylanix.AppTestBase;
import de.vmapit.gba.component.bonusbooklet.CaptureActivityPortrait;
import de.vmapit.gba.component.map.MapLinkActivity;

/** The bridge's device calls, with Robolectric's shadows as the device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest extends AppTestBase {
    private MapLinkActivity page;
    private WebViewJavascriptInterface bridge;

    @Before
    public void setUp() {
        // One folder for all tests: FileProvider keeps the roots that it saw first.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/external").toAbsolutePath());
        page = openPage(startApp().get());
        bridge = bridge(page);
    }

    private void grant(String... permissions) {
        // Grants on the application, so the page's permission checks pass from then on.
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Takes the next activity started for result off the queue, or null when none is left.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /**
     * Encodes a blank ARGB bitmap as PNG; only its size matters, since the tests compare the width
     * and height of the image the page gets back.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The image that the page's onImageResult got, for imageId unless that is null. */
    private Bitmap imageResult(String imageId) {
        // DOTALL lets the Base64 part span line breaks, which Base64.DEFAULT puts in every 76
        // characters. The id is the lazy first group and the image data the greedy second.
        Matcher call = Pattern.compile("javascript:onImageResult\\('(.*?)', '(.*)'\\)", Pattern.DOTALL).matcher(lastUrl(page));
        assertTrue(call.matches());
        assertTrue(imageId == null || imageId.equals(call.group(1)));
        byte[] jpeg = Base64.decode(call.group(2), Base64.DEFAULT);
        // A JPEG stream starts with the marker FF D8, so these checks show that the page got a
        // JPEG even when the source was a PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Writes the photo where the camera intent's output points. */
    private void takePhoto(Intent camera, byte[] photo) throws Exception {
        // The name is the last segment of the output Uri that the bridge gave the camera. The
        // photo is written under Pictures in the external storage folder set in setUp, where the
        // bridge asked the camera to put it.
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        Files.write(new File(Environment.getExternalStorageDirectory(), "Pictures/" + name).toPath(), photo);
    }

    private Uri picked(String uri, byte[] content) {
        // Registers the bytes for the Uri on the shadow content resolver, so opening that Uri
        // through the page gives them; the same Uri is returned for the result intent.
        shadowOf(page.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(content));
        return Uri.parse(uri);
    }

    @Test
    public void locationAsksPermissionThenSendsOneFixAndStops() {
        bridge.requestLocation();
        // Without permissions the first call only asks for them, under request code 9865.
        assertEquals(9865, shadowOf(page).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bridge.requestLocation();
        LocationManager locationManager = (LocationManager) app().getSystemService(LocationManager.class);
        // Once both location permissions are granted, the second call registers exactly one update
        // listener.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.19);
        fix.setLongitude(8.49);
        shadowOf(locationManager).simulateLocation(fix);
        settle();
        String told = lastUrl(page);
        assertTrue(told, told.startsWith("javascript:window.dispatchEvent(new CustomEvent('locationDetermined',{detail: {"));
        assertTrue(told, told.contains("\"geoLat\":50.19") && told.contains("\"geoLng\":8.49"));
        // One simulated fix reaches the page as a locationDetermined event, with geoLat 50.19 and
        // geoLng 8.49 in its detail, and the listener is then removed, so one fix ends the
        // updates.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void cameraAsksPermissionThenShrinksPhotoForThePage() throws Exception {
        bridge.takePicture("");
        // As with location, the first call without permissions asks for them, here under request
        // code 9765.
        assertEquals(9765, shadowOf(page).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.takePicture("");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        takePhoto(camera.intent, png(2000, 1000));
        // The camera result carries no data; the bridge finds the photo only through the output
        // Uri it set.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Bitmap sent = imageResult(null);
        assertEquals(900, sent.getWidth());
        // A 2000×1000 photo comes back as 900×450: the width goes down to 900 and the height keeps
        // the 2:1 ratio.
        assertEquals(450, sent.getHeight());
    }

    @Test
    public void pickedImageReachesThePageUnderItsIdUnenlarged() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.openImagePicker("img1");
        ShadowActivity.IntentForResult picker = started();
        // The picker is the one that CropImage starts, known by its request code.
        assertEquals(CropImage.PICK_IMAGE_REQUEST_CODE, picker.requestCode);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked("content://media/picked/1", png(300, 200))));
        Bitmap sent = imageResult("img1");
        assertEquals(300, sent.getWidth());
        // A 300×200 image arrives at 300×200 under the id img1, so a small image is not enlarged.
        assertEquals(200, sent.getHeight());
    }

    /**
     * Opens the media picker for the given id and picks a Uri with the content hello. Its last
     * segment, 7, is the file name that both the page and the upload see.
     */
    private void pickMedia(String id) {
        bridge.openMediaPicker(id);
        ShadowActivity.IntentForResult picker = started();
        assertEquals(WebViewJavascriptInterface.MEDIA_PICKER_RESULT, picker.requestCode);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked("content://media/external/7", "hello".getBytes())));
    }

    /**
     * Polls with waitFor until the page's last URL mentions mediaUploaded, then returns that URL.
     */
    private String upload(String payload) {
        bridge.uploadFiles(payload);
        waitFor(() -> lastUrl(page).contains("mediaUploaded"));
        return lastUrl(page);
    }

    @Test
    public void pickedMediaAreUploadedToTheServer() throws Exception {
        pickMedia("m1");
        assertTrue(lastUrl(page), lastUrl(page).contains("'mediaPicked'") && lastUrl(page).contains("\"files\":[\"7\"]"));
        assertTrue(upload("{\"id\":\"m1\",\"url\":\"upload/m1/\"}").contains("\"success\":true"));
        // The file lands under uploads as m1/7: the path from the payload's url, then the Uri's
        // last segment.
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(uploads.resolve("m1/7")));
    }

    @Test
    public void uploadRefusedByTheServerIsReported() {
        pickMedia("m2");
        String told = upload("{\"id\":\"m2\",\"url\":\"refuse/\"}");
        // A url that the server refuses gives success false and the HTTP status, here 404, in the
        // mediaUploaded call.
        assertTrue(told, told.contains("\"success\":false") && told.contains("\"status\":404"));
    }

    @Test
    public void cameraPickerKeepsThePhotoForItsId() throws Exception {
        bridge.openCameraPicker("c1");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(WebViewJavascriptInterface.MEDIA_PICKER_RESULT, camera.requestCode);
        takePhoto(camera.intent, png(10, 10));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera picker shares the media picker's request code, and the page gets the id c1
        // and a file name containing media_.
        assertTrue(lastUrl(page).contains("\"id\":\"c1\"") && lastUrl(page).contains("media_"));
    }

    @Test
    public void portraitScanReachesThePageAsEvent() {
        bridge.openCodeScannerV2();
        ShadowActivity.IntentForResult scan = started();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Zoo 'A'").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // The portrait scan goes to the page as a qr-code-scanned event carrying only the text,
        // with single quotes escaped; the format is not passed on.
        assertEquals("javascript:window.dispatchEvent(new CustomEvent('qr-code-scanned',{detail:'Zoo \\'A\\''}))", lastUrl(page));
    }
}
