package de.vmapit.gba.component.bonusbooklet;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner screen, held in portrait by its manifest entry.
 */
public class CaptureActivityPortrait extends CaptureActivity {
}
