package com.syrotro.android.tools.zxing.scan;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the code scanner for a result and reads that result back in onActivityResult.
 */
public class ScanResultParser {
    /** Request code of the scanner; differs from the app's own request codes. */
    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String EXTRA_RESULT = "SCAN_RESULT";
    public static final String EXTRA_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    private final Activity activity;

    public ScanResultParser(Activity activity) {
        this.activity = activity;
    }

    public void startScan() {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), REQUEST_CODE);
    }

    /**
     * The scan result, or null when the request code is not the scanner's. A cancelled scan gives
     * a result whose contents are null.
     */
    public static ScanResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new ScanResult(intent.getStringExtra(EXTRA_RESULT), intent.getStringExtra(EXTRA_RESULT_FORMAT));
        }
        return new ScanResult(null, null);
    }
}
