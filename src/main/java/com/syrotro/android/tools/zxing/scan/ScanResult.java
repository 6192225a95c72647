package com.syrotro.android.tools.zxing.scan;

/**
 * What the scanner returned: the code's text and its format. Both are null when the scan was
 * cancelled.
 */
public class ScanResult {
    private final String contents;
    private final String formatName;

    public ScanResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }

    @Override
    public String toString() {
        return "Format: " + formatName + "\nContents: " + contents;
    }
}
