/*
 * Bridges a WebView page and the native app. Page script calls the @JavascriptInterface methods,
 * which check permissions and start the camera, pickers, scanners, navigation or location
 * requests. Results come back through public result methods that take the returned Intent, or
 * through event-bus handlers named onEventMainThread, and these answer the page by loading
 * javascript: URLs into the WebView. One shared instance lives in a static field, and every
 * getInstance call repoints it at the current activity and WebView, so results go to the page that
 * registered last. Pending state, such as the last captured file, the image id and the scan
 * callback style, is held in fields between a request and its result.
 */
package de.tellavio.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.theartofdev.edmodo.cropper.CropImage;

import de.vmapit.R;
import de.vmapit.gba.Build;
import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.component.SplashScreen;
import de.vmapit.gba.component.bonusbooklet.CaptureActivityPortrait;
import de.vmapit.gba.component.itemtracker.GoogleMapsBasedItemTrackerFragment;
import de.vmapit.gba.event.LocationUpdateEvent;
import de.vmapit.gba.event.OpenUrlInternalEvent;
import de.vmapit.gba.event.RequestLocationEvent;
import de.vmapit.gba.event.SelectComponentEvent;
import de.vmapit.gba.event.StopLocationTrackingEvent;
import de.vmapit.gba.utils.CameraHelper;
import de.vmapit.gba.utils.SpecialUrlHandler;
import de.vmapit.gba.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class WebViewJavascriptInterface implements TellavioWebViewBridge {
    public static WebViewJavascriptInterface instance;
    /**
     * Request code passed with the camera intent in takePicture.
     */
    public static final int CAMERA_RESULT = 8111;

    /**
     * Chooses the shape of scan callbacks: 1 calls onScanResult(format, text), and any other value
     * dispatches a qr-code-scanned event. It is set by whichever scanner was opened last.
     */
    private int codeScanCallbackVersion = 1;

    private Activity activity;
    private WebView caller;
    private GbaApplication application;

    Integer userScaleWidth = 1200;
    Integer userScaleHeight = 900;

    /**
     * Creates the instance lazily without synchronization and rebinds it on every call, so an
     * earlier activity and WebView are replaced, not kept.
     */
    public static WebViewJavascriptInterface getInstance(GbaApplication application, Activity activity, WebView webView) {
        if (instance == null) {
            instance = new WebViewJavascriptInterface();
        }
        instance.setContext(application, activity, webView);
        return instance;
    }

    public void setContext(GbaApplication application, Activity act, WebView caller) {
        this.activity = act;
        this.caller = caller;
        this.application = application;
        // The isRegistered check keeps repeated setContext calls from registering the same object
        // on the bus more than once.
        if(!application.getEventBus().isRegistered(this)) {
            application.getEventBus().register(this);
        }
        // The media upload handler is repointed as well, so its picker and upload results reach
        // the same activity and WebView.
        application.getMediaUploadHandler().setContext(act,caller);
    }

    @JavascriptInterface
    public int version(){
        return Build.VERSION_NUMBER;
    }

    @JavascriptInterface
    public void requestLocation(){
        // Both location permissions must already be granted. Otherwise the method only asks for
        // them, with request code 9865, and posts no event.
        if(EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)) {
            application.getEventBus().post(new RequestLocationEvent(true));
        } else {
            EasyPermissions.requestPermissions(activity, "Um den aktuellen Standort zu übertragen, wird Zugriff auf den Standort benötigt",9865, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Takes a location update from the bus and passes it to the page as a locationDetermined
     * event. Its detail is the JSON of a two-entry map; for example, latitude 1.5 and longitude
     * 2.5 give {"geoLat":1.5,"geoLng":2.5}.
     */
    public void onEventMainThread(LocationUpdateEvent event){
        Map locMap = new HashMap();
        locMap.put("geoLat",event.location.getLatitude());
        locMap.put("geoLng",event.location.getLongitude());
        Gson gs = new GsonBuilder().create();
        String geo = gs.toJson(locMap);
        String jsCommand = "javascript:window.dispatchEvent(new CustomEvent('locationDetermined',{detail: "+geo+"}))";
        caller.loadUrl(jsCommand);
        // Location tracking is stopped after each delivery unless the item tracker fragment is
        // still listening for updates.
        if (!GoogleMapsBasedItemTrackerFragment.listeningToLocationUpdates) {
            application.getEventBus().post(new StopLocationTrackingEvent());
        }
    }

    @JavascriptInterface
    public void takePicture(String ignored) {
        if(EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The file is kept in lastfile so that processCameraResult can read it when no picked
            // image comes back.
            lastfile = CameraHelper.createImageFile("webview");
            // The camera app writes to this content URI. Its authority is the package name plus
            // ".fileprovider", which must match the FileProvider the app declares.
            Uri photoURI = FileProvider.getUriForFile(activity, application.getPackageName() + ".fileprovider", lastfile);
            Intent takePictureIntent = CameraHelper.createCameraIntent(photoURI);
            application.setActivityStarted(true);
            activity.startActivityForResult(takePictureIntent, CAMERA_RESULT);
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.resourceuploadfragment_camera_rationale),9765, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @JavascriptInterface
    public void openUrl(String uri, boolean external) {
        // A null or empty URI does nothing.
        if (StringUtils.isEmpty(uri)) {
            return;
        }
        // An external URI opens in a Custom Tab over the current activity; any other URI is posted
        // as an OpenUrlInternalEvent to bus subscribers.
        if(external) {
            application.setActivityStarted(true);
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(activity, Uri.parse(uri));
        } else {
            application.getEventBus().post(new OpenUrlInternalEvent(uri));
        }
    }

    @JavascriptInterface
    public void openImagePicker() {
        // Without an id, the image result is reported under "chat".
        openImagePicker("chat");
    }

    @JavascriptInterface
    public void openImagePicker(String imageId) {
        // The id is stored before the permission check, so even a denied request replaces the id
        // that the next image result will carry.
        this.lastImageId = imageId;
        if(EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            application.setActivityStarted(true);
            CropImage.startPickImageActivity(activity);
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.resourceuploadfragment_camera_rationale),9765, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public void onMediaPickerResult(Intent intent) throws Exception {
        application.getMediaUploadHandler().onMediaPickerResult(intent);
    }

    @JavascriptInterface
    public void openMediaPicker(String id) {
        application.getMediaUploadHandler().openMediaPicker(id);
    }



    @JavascriptInterface
    public void openCameraPicker(String id) {
        application.getMediaUploadHandler().openCameraPicker(id);
    }

    @JavascriptInterface
    public void uploadFiles(String uploadPayLoad){
        application.getMediaUploadHandler().uploadFiles(uploadPayLoad);
    }

    @JavascriptInterface
    public void restartApp(String componentId) {
        // Restarts from the splash screen in a new task and adds componentId as an extra only when
        // it is non-empty.
        Intent intent = new Intent(activity, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (StringUtils.isNotEmpty(componentId)) {
            intent.putExtra("componentId", componentId);
        }
        activity.startActivity(intent);
    }

    /**
     * Request codes for the pickers. openAttachmentPicker and showFileChooser both use
     * FILE_CHOOSER_RESULT.
     */
    public static final int FILE_CHOOSER_RESULT = 2333;
    public static final int VIDEO_PICKER_RESULT = 2335;
    public static final int FILE_ATTACHMENT_PICKER_RESULT = 2334;
    public static final int MEDIA_PICKER_RESULT = 2337;

    @JavascriptInterface
    public void openAttachmentPicker(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The picker offers files of any MIME type.
        intent.setType("*/*");
        activity.startActivityForResult(intent,FILE_CHOOSER_RESULT);
    }

    public void processAttachmentPickerResult(Intent intent) {
        try (InputStream inputStream = application.getContentResolver().openInputStream(intent.getData())) {
        }
        catch (Throwable err){
            Log.e("Fehler",String.valueOf(err.getMessage()));
        }
    }

    @JavascriptInterface
    public void openCodeScanner(){
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("");
        integrator.setBeepEnabled(true);
        SpecialUrlHandler.lastQRActivator = null;
        // Marks that the scan result must go to onScanResult(format, text).
        codeScanCallbackVersion = 1;
        integrator.initiateScan();
    }

    @JavascriptInterface
    public void openCodeScannerV2(){
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        // The V2 scanner uses a portrait capture activity and, unlike V1, keeps the library's
        // default prompt.
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.setBeepEnabled(true);
        SpecialUrlHandler.lastQRActivator = null;
        codeScanCallbackVersion = 2;
        integrator.initiateScan();
    }


    /**
     * Sends a scan result from the bus to the page in the shape chosen by the last opened scanner.
     * Null content, as from a cancelled scan, becomes the text null inside the quotes.
     */
    public void onEventMainThread(IntentResult result){
        // escape the scanned text so it stays inside the single-quoted JS string
        String content = escapeJsString(result.getContents());

        if(codeScanCallbackVersion==1){
            // For example, format QR_CODE and the text it's produce
            // javascript:onScanResult('QR_CODE', 'it\'s').
            String url = "javascript:onScanResult('"+result.getFormatName()+"', '"+content+"')";
            caller.loadUrl(url);
        } else {
            String url = "javascript:window.dispatchEvent(new CustomEvent('qr-code-scanned',{detail:'"+content+"'}))";
            caller.loadUrl(url);
        }
    }

    private File lastfile;
    private String lastImageId;

    /**
     * Escapes a value for use inside a single-quoted JavaScript string within a javascript: URL,
     * and returns null for null. Backslashes are replaced first so that later escapes aren't
     * doubled. % becomes \x25 so that URL decoding of the javascript: URL can't change the text;
     * for example a%b becomes a\x25b. < becomes \x3c, and U+2028 and U+2029 are escaped because
     * they end a string literal in older JavaScript.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("%", "\\x25")
                .replace("<", "\\x3c")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Resizes the captured file, or the image that the intent carries from the picker, through
     * CameraHelper, then sends it base64-encoded to the page's onImageResult(imageId, data). Any
     * exception ends the call without a result.
     */
    public void processCameraResult(Intent intent){
        try {
            // Starts from the camera file. A picker result that carries a data URI replaces it
            // with a copy written to a new temp file in the cache directory.
            File file = lastfile;
            if (intent != null && intent.getData() != null) {
                file = File.createTempFile("picked", ".jpg", activity.getCacheDir());
                try (InputStream picked = activity.getContentResolver().openInputStream(intent.getData())) {
                    FileUtils.copyInputStreamToFile(picked, file);
                }
            }
            CameraHelper.processCameraResult(file,900,600,90);

            byte[] fileArray = FileUtils.readFileToByteArray(file);
            String res = Base64.encodeToString(fileArray, Base64.DEFAULT);
            // lastImageId, as last set by openImagePicker, is escaped; the base64 text is inserted
            // without escaping.
            String url = "javascript:onImageResult('"+escapeJsString(lastImageId)+"', '"+res+"')";

            caller.loadUrl(url);
        } catch (Exception ex){

        }
    }

    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Stores the WebView's callback so that processFileChooserResult can answer it. The chooser
     * params are not read, and files of any type are offered.
     */
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        this.filePathCallback = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        activity.startActivityForResult(intent, FILE_CHOOSER_RESULT);
    }



    public void processFileChooserResult(Intent intent) {
        // Answers the stored callback with exactly one URI, taken from the result intent's data.
        filePathCallback.onReceiveValue(new Uri[]{intent.getData()});
    }

    @JavascriptInterface
    public boolean checkPasteboard(){
        ClipboardManager vClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reports only whether a primary clip exists; its content is never read or returned.
        return vClipboard.hasPrimaryClip();
    }


    @JavascriptInterface
    public void navigate(String id, String params, String type){
        // params is JSON that Gson parses into a Map. "ChatChannel" needs channelId to be a JSON
        // string because of the String cast, "Application" passes the whole map on, and "Profile"
        // passes only the id. Any other type does nothing.
        Map params_map = new GsonBuilder().create().fromJson(params, Map.class);
        if("ChatChannel".equals(type)) {
            String channelId = (String)params_map.get("channelId");
            SpecialUrlHandler.openChatActivity(activity, id, channelId);
        } else if("Application".equals(type)) {
            SelectComponentEvent ev = new SelectComponentEvent(id, params_map);
            application.getEventBus().post(ev);
        } else if("Profile".equals(type)) {
            SelectComponentEvent ev = new SelectComponentEvent(id);
            application.getEventBus().post(ev);
        }
    }

    @JavascriptInterface
    public boolean isNativeAndroid() {
        return true;
    }

    @JavascriptInterface
    public boolean isNativeIOS() {
       return false;
    }
}
