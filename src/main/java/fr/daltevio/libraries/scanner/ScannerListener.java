/*
 * Receives scanner events: connect and disconnect report address, name and type, data arrives with
 * extra fields, and errors come with an address, code and message.
 */
package fr.daltevio.libraries.scanner;

public interface ScannerListener {
    void onScannerConnected(String scannerAddress, String scannerName, String scannerType);
    void onScannerData(String data, String cleanedData, int dataSize, int additionalData);
    void onScannerDisconnected(String scannerAddress, String scannerName, String scannerType);
    void onScannerError(String scannerAddress, int errorCode, String errorMessage);
}
