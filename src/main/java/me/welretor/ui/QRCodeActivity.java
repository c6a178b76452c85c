package me.welretor.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Full-screen camera scanner; each decoded code goes to handleResult. The camera runs only while
 * the activity is in front.
 */
public class QRCodeActivity extends ActionBarActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    /** Subclasses act on the decoded code. */
    @Override
    public void handleResult(Result result) {
    }
}
