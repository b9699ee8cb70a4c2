package com.ixletix.shared.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.ixletix.DIApplication;
import com.ixletix.R;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.base.WebViewFragment;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.Logger;

public class SettingsCopyrightFragment extends BaseFragment {

    private View rootView;
    private WebView webView;

    public SettingsCopyrightFragment() {
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // Inflated against the container for layout parameters but not attached; the fragment
            // manager attaches it.
            this.rootView = inflater.inflate(R.layout.fragment_settings_terms, container, false);
        }

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setTitle(ChangeLanguageHelper.getStringById(R.string.Settings_copyright));

        webView = (WebView) rootView.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load skip the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposed to page scripts as window.xmlReader; from API 17 only methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsObject(), "xmlReader");
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new webviewClient());
        String language = DIApplication.getInstance().getAppLocaleLanguage();
        webView.loadUrl(String.format("file:///android_asset/html/copyright-%s.html", language));
        return rootView;
    }


    /**
     * Calls initJS after each finished load, so every navigation gets the script injected again.
     */
    private class webviewClient extends WebViewClient {
        //当frame页面加载完成执行
        @Override
        public void onPageFinished(final WebView view, final String url) {
            initJS();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;

        @Override
        public View getVideoLoadingProgressView() {
            return mVideoProgressView;
        }
    }
    public class JsObject {

        @JavascriptInterface
        public void setScreenSize(final String wight, final String height) {
            Logger.d("JsObject setScreenSize w:" + wight + ", h: " + height);
        }

        /**
         * Bridge methods run on a WebView background thread, so fragment work is posted to
         * baseHandler and guarded by isAdded. Links starting with tel: or mailto: open nothing;
         * any other src is passed to WebViewFragment as the "webviewLink" argument.
         */
        @JavascriptInterface
        public void setOnTouchHtmlElement(final String type, final String src) {
            Logger.d("JsObject setOnTouchHtmlElement " + type + ", src: " + src);
            if (type.equals("link")) {
                if (src.startsWith("tel:")) {
                    getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                } else if (!src.startsWith("mailto:")) {
                    baseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("webviewLink", src);
                                final WebViewFragment webViewFragment = new WebViewFragment();
                                webViewFragment.setArguments(bundle);
                                ((MainActivity)getActivity()).addFragment(webViewFragment, R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                            }
                        }
                    });
                }
            } else if (type.equals("img")) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isAdded();
                    }
                });
            }

        }

        @JavascriptInterface
        public void jsLog(final String tag, final String msg) {
            Logger.d("JsObject jsLog " + tag + "," + msg);
        }

        @JavascriptInterface
        public void onCickedEvent(final String type, final String msg) {

        }

        @JavascriptInterface
        public void onClickLink(final String src) {
            Logger.d("JsObject onClickLink " + ", src" + src);
        }
    }

    public void initJS() {
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:var head = document.getElementsByTagName('head')[0];"
                        + "var s = document.createElement('script');"
                        + "s.setAttribute('type','text/javascript');"
                        + "s.setAttribute('src','reader.js');"
                        + "head.appendChild(s);");

            }
        });
    }

}
