/*
 * Lets a page pick camera photos or gallery media and upload them to the Tellavio server.
 * setContext must supply the activity and WebView first. openMediaPicker or openCameraPicker
 * records the picker id and starts a request under MEDIA_PICKER_RESULT; the host activity passes
 * the result to onMediaPickerResult, which stores the files under that id and fires mediaPicked.
 * uploadFiles later reads the stored files by id, posts them on a worker thread and fires
 * mediaUploaded back on the main thread. Only one pick can be in flight, because pickerId and
 * cameraFile hold its state.
 */
package de.vmapit.gba;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.tellavio.webview.WebViewJavascriptInterface;
import de.vmapit.de.tellavio.api.chat.Tellavio;
import de.vmapit.gba.utils.CameraHelper;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Picks media for a page and uploads them. Picked files are kept per picker id; the page is told
 * through the CustomEvents 'mediaPicked' {id, files} and 'mediaUploaded' {id, success, status}.
 */
public class MediaUploadHandler {

    /**
     * Files of the latest pick per picker id; a second pick under the same id replaces the first
     * list.
     */
    private final Map<String, List<File>> pickedFiles = new HashMap<>();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Set by setContext; every picker, result and page event goes through these two, so they must
     * be set before any of them runs.
     */
    private Activity activity;
    private WebView webView;
    /**
     * Id of the pick in progress, read when the result arrives and used to name the cache folder.
     */
    private String pickerId;
    /**
     * Non-null only while a camera pick is pending; both pickers share one request code, so this
     * alone tells onMediaPickerResult which kind returned.
     */
    private File cameraFile;

    public void setContext(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void openMediaPicker(String id) {
        pickerId = id;
        // Cleared so that a gallery result is not taken for the photo of an earlier camera pick.
        cameraFile = null;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"})
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, WebViewJavascriptInterface.MEDIA_PICKER_RESULT);
    }

    public void openCameraPicker(String id) {
        pickerId = id;
        cameraFile = CameraHelper.createImageFile("media");
        // The camera app writes into the file through this content URI, granted by the
        // FileProvider with authority <package>.fileprovider.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
        activity.startActivityForResult(CameraHelper.createCameraIntent(uri), WebViewJavascriptInterface.MEDIA_PICKER_RESULT);
    }

    /**
     * Keeps the photo the camera wrote, or copies the picked files into the cache.
     */
    public void onMediaPickerResult(Intent intent) throws Exception {
        List<File> files = new ArrayList<>();
        // Three cases: a camera pick yields its prepared file, a multi-select arrives as ClipData
        // with one item per file, and a single choice arrives only as the intent's data URI.
        if (cameraFile != null) {
            files.add(cameraFile);
        } else if (intent.getClipData() != null) {
            ClipData clip = intent.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                files.add(copyToCache(clip.getItemAt(i).getUri()));
            }
        } else {
            files.add(copyToCache(intent.getData()));
        }
        pickedFiles.put(pickerId, files);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        Map<String, Object> detail = new HashMap<>();
        detail.put("id", pickerId);
        detail.put("files", names);
        // For example, picking two images for id "gallery" sends
        // {"id":"gallery","files":["a.jpg","b.jpg"]}, with the names as copied.
        tellPage("mediaPicked", detail);
    }

    private File copyToCache(Uri uri) throws IOException {
        // Cached as media/<pickerId>/<last URI segment>, so picks under different ids stay apart,
        // while two URIs with the same last segment overwrite each other within one pick.
        File file = new File(activity.getCacheDir(), "media/" + pickerId + "/" + uri.getLastPathSegment());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Commons IO creates missing parent folders before writing.
            FileUtils.copyInputStreamToFile(in, file);
        }
        return file;
    }

    /**
     * Uploads the files picked for the payload's "id", each posted to the payload's "url" (taken
     * relative to the Tellavio server) plus its file name, off the main thread.
     */
    public void uploadFiles(String payload) {
        Map request = new Gson().fromJson(payload, Map.class);
        String id = (String) request.get("id");
        HttpUrl target = HttpUrl.get(Tellavio.getBaseUrl()).resolve((String) request.get("url"));
        // An id with no pick yields an empty list; the loop then sends nothing and status stays
        // 200, so the page hears success.
        List<File> files = pickedFiles.getOrDefault(id, Collections.emptyList());
        new Thread(() -> {
            int status = 200;
            try {
                for (File file : files) {
                    Request post = new Request.Builder().url(target.newBuilder().addPathSegment(file.getName()).build())
                            .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
                    try (Response response = client.newCall(post).execute()) {
                        status = response.code();
                    }
                    // Stops at the first response of 300 or more and keeps that code as the
                    // reported status; later files are not sent.
                    if (status >= 300) {
                        break;
                    }
                }
            } catch (IOException e) {
                // 0 marks a network failure, which the success test below turns into false.
                status = 0;
            }
            Map<String, Object> detail = new HashMap<>();
            detail.put("id", id);
            detail.put("success", status > 0 && status < 300);
            detail.put("status", status);
            // The WebView may only be used from the main thread, so the event is posted there.
            new Handler(Looper.getMainLooper()).post(() -> tellPage("mediaUploaded", detail));
        }).start();
    }

    private void tellPage(String event, Map<String, Object> detail) {
        // Dispatches a window CustomEvent whose detail is the map as JSON, by loading a
        // javascript: URL into the page.
        webView.loadUrl("javascript:window.dispatchEvent(new CustomEvent('" + event + "',{detail: " + new Gson().toJson(detail) + "}))");
    }
}
