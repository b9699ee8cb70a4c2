/*
 * Stand-in for the phone's camera under the unserved-here ZBar scanner view (me.dm7 core): while
 * the camera is on, it looks twice a second at what is held before it (a code shown with
 * "bead show") and hands that frame to the view's decoder, as the camera's preview would.
 */
package com.ixletix.stubs.bead;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = BarcodeScannerView.class, isInAndroidSdk = false)
public class ShadowBarcodeScannerView extends ShadowViewGroup {
    /** What is held before the camera until the camera reads it; null for nothing. */
    static String shown;

    @RealObject
    private BarcodeScannerView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (shown != null) {
                byte[] data = shown.getBytes();
                shown = null;
                view.onPreviewFrame(data, (Camera) null);
            } else {
                main.postDelayed(this, 500);
            }
        }
    };

    @Implementation
    protected void startCamera() {
        main.removeCallbacks(frame);
        main.postDelayed(frame, 500);
    }

    @Implementation
    protected void stopCamera() {
        main.removeCallbacks(frame);
    }
}
