/*
 * Stand-in for the ZBar decoder of the scanner view (its native library can't load on a desktop
 * JVM): a camera frame from ShadowBarcodeScannerView is the shown code's text, and reading it
 * hands the code to the view's result handler on the main thread, as a decoded scan would.
 */
package com.ixletix.stubs.bead;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ZBarScannerView.class, isInAndroidSdk = false)
public class ShadowZBarScannerView extends ShadowBarcodeScannerView {
    private ZBarScannerView.ResultHandler handler;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void setupScanner() {
    }

    @Implementation
    protected void setResultHandler(ZBarScannerView.ResultHandler handler) {
        this.handler = handler;
    }

    @Implementation
    protected void onPreviewFrame(byte[] data, Camera camera) {
        if (handler == null) {
            return;
        }
        Result result = new Result();
        result.setContents(new String(data));
        ZBarScannerView.ResultHandler to = handler;
        new Handler(Looper.getMainLooper()).post(() -> to.handleResult(result));
    }
}
