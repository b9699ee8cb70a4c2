/*
 * Full-screen QR scanner (ZBar camera view). The first code read is returned to the caller as
 * extra "QRCode" with RESULT_OK; back returns RESULT_CANCELED with no code.
 */
package com.ixletix.shared.base;

import android.content.Intent;
import android.os.Bundle;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScanActivity extends BaseActivity implements ZBarScannerView.ResultHandler {
    private ZBarScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZBarScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        setResult(RESULT_OK, new Intent().putExtra("QRCode", result.getContents()));
        finish();
    }
}
