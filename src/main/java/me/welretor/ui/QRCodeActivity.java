package me.welretor.ui;

import android.support.v7.app.ActionBarActivity;

import me.dm7.barcodescanner.zbar.Result;

/**
 * Full-screen camera scanner; each decoded code goes to handleResult.
 */
public class QRCodeActivity extends ActionBarActivity {

    public void handleResult(Result result) {
    }
}
