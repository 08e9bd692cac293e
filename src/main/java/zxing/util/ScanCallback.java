package zxing.util;

/**
 * Receives the text of a QR code the scanner decoded.
 */
public interface ScanCallback {
    void onScanResult(String content);
}
