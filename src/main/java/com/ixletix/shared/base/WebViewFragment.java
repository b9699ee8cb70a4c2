/*
 * Opens a link passed in the arguments in a JavaScript-enabled WebView and shows a loading dialog
 * until the page reports a title or finishes loading. The link and title are read in onCreate, so
 * they must be set under EXTRA_LINK_TAG and EXTRA_TITLE_TAG before the fragment is created, and
 * every view is wired in onCreateView. The toolbar and back button both go back through the
 * activity, and the host must be a MainActivity because it is cast to reach its action bar.
 */
package com.ixletix.shared.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.ixletix.R;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.Logger;

public class WebViewFragment extends BaseFragment {

    /**
     * Argument keys for the URL to load and the toolbar title.
     */
    public static final String EXTRA_LINK_TAG = "webviewLink";
    public static final String EXTRA_TITLE_TAG = "webviewTitle";

    View rootView;
    WebView webview;
    String link;
    Button btnBack;
    TextView titleTv;
    /**
     * Starts empty; when arguments exist but lack the title key, getString replaces it with null.
     */
    String title = "";
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, link stays null and title stays empty.
        if (getArguments() != null) {
            link = getArguments().getString(EXTRA_LINK_TAG);
            title = getArguments().getString(EXTRA_TITLE_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        // Consuming every touch keeps taps from reaching views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        webview = rootView.findViewById(R.id.webviw);
        btnBack = rootView.findViewById(R.id.btn_back);
        titleTv = rootView.findViewById(R.id.txv_title);
        // Created on the main thread, so the WebView callbacks post the dialog dismissal to the UI
        // thread.
        handler = new Handler();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        toolbar = rootView.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The navigation icon comes from getBackIcon.
        toolbar.setNavigationIcon(getBackIcon());

        titleTv.setText(title);
        final WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // This setting is applied only from API 17; turning it off lets page media start without a
        // tap.
        if (Build.VERSION.SDK_INT >= 17)
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        // The dialog is shown before loading starts. Both onReceivedTitle and onPageFinished
        // dismiss it, so it closes on whichever callback comes first.
        showLoadingDialog();
        webview.loadUrl(link);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.d( "setWebViewClient onReceivedTitle  " + view.getUrl());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });

            }
        });


        // Lollipop and later override the WebResourceRequest form of shouldOverrideUrlLoading and
        // earlier versions the String form. Both return false, so the WebView itself loads every
        // navigation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            webview.setWebViewClient(new WebViewClient() {
                @Override
                @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                }
            });
        } else {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                }
            });
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
