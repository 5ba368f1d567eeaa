/*
 * Declares calls only, with no behaviour of its own; an implementation supplies each one, and
 * every parameter and result is a String, boolean or int, or there is none.
 */
package de.tellavio.webview;

/**
 * What a page may call on the native app.
 */
public interface TellavioWebViewBridge {
    int version();

    boolean isNativeAndroid();

    boolean isNativeIOS();

    boolean checkPasteboard();

    void requestLocation();

    void takePicture(String ignored);

    void openImagePicker(String imageId);

    void openUrl(String uri, boolean external);

    void openMediaPicker(String id);

    void openCameraPicker(String id);

    void uploadFiles(String uploadPayLoad);

    void restartApp(String componentId);

    void openAttachmentPicker();

    void openCodeScanner();

    void openCodeScannerV2();

    void navigate(String id, String params, String type);
}
