/*
 * Shows the end user licence agreement from a packaged HTML asset in a WebView under a toolbar.
 * The toolbar's close icon finishes the activity, which then slides out to the bottom.
 */
package com.ixletix.shared.base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixletix.R;

public class EULAActivity extends AppCompatActivity {
    public static final String EULA_BASE_URL =
            "https://eula-docs.example/docs/";

    private static final String EULA_DEFAULT_FILE = "";

    private static final String EULA_LANG_FILES = "";

    private CheckBox isReadCheckbox;
    private RelativeLayout mcheckLayout;
    private WebView mWebView;
    private Toolbar toolbar;
    private Button eulaButton;

    /**
     * Loading the clicked URL and returning true keeps every link inside this WebView instead of
     * handing it to another app.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mWebView = (WebView) findViewById(R.id.eulaWebView);
        mWebView.setWebViewClient(mWebViewClient);

        new StringBuffer()
                .append(EULA_BASE_URL).append(EULA_DEFAULT_FILE).append(EULA_LANG_FILES);
        String eulaUrl;

        // The page loaded is always the packaged asset, whatever the URL constants hold.
        eulaUrl = "file:///android_asset/html/eula.html";
        mWebView.loadUrl(eulaUrl);

        // The toolbar must become the support action bar before getSupportActionBar is used for
        // the close icon.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EULAActivity.this.finish();
            }
        });


    }


    /**
     * Builds a single-button alert with the launcher icon. Any exception thrown while creating or
     * showing it, such as when the window is gone, is printed and ignored.
     */
    protected void showDialogMessage(String title, String message) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(getString(R.string.Common_dismiss), null)
                    .create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bottom slide animation is applied only when the activity is finishing, so leaving it
        // for another screen keeps the default transition.
        if (isFinishing()) {
            overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
    }
}
