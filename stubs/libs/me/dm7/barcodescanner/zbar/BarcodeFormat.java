// Stand-in for the dm77 barcodescanner zbar library (not served by Maven): no camera, never scans by itself.
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64);

    private final int mId;

    public BarcodeFormat(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
