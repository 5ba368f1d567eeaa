// Stand-in for the image cropper library's CropImage (not served here): only the image picker's
// start, with its own request code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;

public final class CropImage {
    public static final int PICK_IMAGE_REQUEST_CODE = 7341;

    private CropImage() {
    }

    public static void startPickImageActivity(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, "Bild wählen"), PICK_IMAGE_REQUEST_CODE);
    }
}
