package com.ixletix;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone's WebView, for the start and the tests: each page the app hands it finishes loading, its
 * clients hearing the load start, progress and finish as on a phone (Robolectric's own WebView loads
 * nothing, so the app's loading dialogs stayed over the screen).
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    {
        performSuccessfulPageLoadClientCallbacks();
    }

    /** A "javascript:" URL runs a script in the page shown: no page loads. */
    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            super.loadUrl(url);
            return;
        }
        performNoPageLoadClientCallbacks();
        super.loadUrl(url);
        performSuccessfulPageLoadClientCallbacks();
    }
}
