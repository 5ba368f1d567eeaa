/*
 * Hosts one web page with a JavaScript bridge and routes the results of everything the bridge
 * starts. onCreate builds the WebView, hands file-chooser requests to the bridge, registers the
 * bridge as window.Android and only then loads the page. onActivityResult sends code scans to the
 * event bus and dispatches the other successful results to the bridge by request code. Bus events
 * can load a new URL into the page or close it.
 */
package de.vmapit.gba.component.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.theartofdev.edmodo.cropper.CropImage;

import de.tellavio.webview.WebViewJavascriptInterface;
import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.event.OpenUrlInternalEvent;
import de.vmapit.gba.event.SelectComponentEvent;

/**
 * Shows the page of the "link" extra with the "title" extra in the action bar, and hosts the
 * JavaScript bridge for it as window.Android.
 */
public class MapLinkActivity extends AppCompatActivity {

    private WebView webView;
    private WebViewJavascriptInterface bridge;
    /**
     * Set when the page's own file input opened the chooser; the attachment picker shares
     * FILE_CHOOSER_RESULT, so this flag tells the two results apart.
     */
    private boolean fileChooserPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileChooserPending = true;
                bridge.showFileChooser(filePathCallback, fileChooserParams);
                // Returning true keeps the request, so the bridge is responsible for answering
                // filePathCallback.
                return true;
            }
        });
        GbaApplication application = (GbaApplication) getApplication();
        bridge = WebViewJavascriptInterface.getInstance(application, this, webView);
        // Registered before loadUrl, so the page sees window.Android on its first load.
        webView.addJavascriptInterface(bridge, "Android");
        // Registered here and unregistered in onDestroy, so a closed page no longer receives
        // events.
        application.getEventBus().register(this);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    protected void onDestroy() {
        ((GbaApplication) getApplication()).getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(OpenUrlInternalEvent event) {
        // Replaces the shown page in this same WebView instead of starting a new screen.
        webView.loadUrl(event.url);
    }

    /**
     * The main screen shows the selected component; this page makes way for it.
     */
    public void onEventMainThread(SelectComponentEvent event) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult yields null for requests it did not start, so a non-null value means
        // a code scan returned; it goes to bus subscribers even when the scan was cancelled.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null) {
            ((GbaApplication) getApplication()).getEventBus().post(scan);
            return;
        }
        // Cancelled or failed results stop here, so the bridge sees only successful data.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case WebViewJavascriptInterface.CAMERA_RESULT:
            // A camera capture and an image pick are both handled as camera results.
            case CropImage.PICK_IMAGE_REQUEST_CODE:
                bridge.processCameraResult(data);
                break;
            case WebViewJavascriptInterface.FILE_CHOOSER_RESULT:
                if (fileChooserPending) {
                    fileChooserPending = false;
                    bridge.processFileChooserResult(data);
                } else {
                    bridge.processAttachmentPickerResult(data);
                }
                break;
            case WebViewJavascriptInterface.MEDIA_PICKER_RESULT:
                try {
                    bridge.onMediaPickerResult(data);
                } catch (Exception e) {
                    // A failure here is only logged; the activity carries on.
                    Log.e("MapLinkActivity", "Medien nicht übernommen", e);
                }
                break;
            default:
                break;
        }
    }
}
