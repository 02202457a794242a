package com.quabevel.barcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * QR scanner started by LoginActivity through IntentIntegrator.setCaptureActivity. It keeps the
 * library's capture screen (layout zxing_capture), so the scan result comes back through
 * IntentIntegrator.parseActivityResult as with the default activity.
 */
public class CustomScannerActivity extends CaptureActivity {
}
