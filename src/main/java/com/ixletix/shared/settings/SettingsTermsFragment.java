/*
 * Shows the terms and conditions page in a WebView under a toolbar with a back button. The page's
 * locale path is chosen from the app language, and a loading dialog stays up until the page
 * finishes loading. A JsObject is exposed to page scripts as "xmlReader". Its
 * setOnTouchHtmlElement handler opens tapped ordinary links in a new WebViewFragment added through
 * MainActivity.
 */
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

public class SettingsTermsFragment extends BaseFragment {

    private View rootView;
    /**
     * Assigned in onCreateView and used again by initJS to run injected script.
     */
    private WebView webView;


    public SettingsTermsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_terms, container, false);
        }

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setTitle(ChangeLanguageHelper.getStringById(R.string.Settings_termsAndConditions));

        webView = rootView.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Methods annotated with @JavascriptInterface can be called from page scripts as
        // xmlReader.method(...). WebView calls them on a background thread, not the main thread.
        webView.addJavascriptInterface(new JsObject(), "xmlReader");
        webView.setWebChromeClient(new MyWebChromeClient());
        // This anonymous subclass overrides onPageFinished, so initJS runs through super and then
        // dismissLoadingDialog runs when a page finishes.
        webView.setWebViewClient(new webviewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }
        });

        String language = DIApplication.getInstance().getAppLocaleLanguage();
        // The locale segment is "en-us" for English and "pt-br" for Portuguese. Any other language
        // code is repeated, so "fr" gives "fr-fr".
        if(language.equals("en")) {
            webView.loadUrl(String.format("https://app.example/%s-us/app-terms-and-condition/?type=app", language));
        }else if(language.equals("pt")) {
            webView.loadUrl(String.format("https://app.example/%s-br/app-terms-and-condition/?type=app", language));
        } else{
            webView.loadUrl(String.format("https://app.example/%s-%s/app-terms-and-condition/?type=app", language, language));
        }
        // The dialog is shown right after loadUrl and is closed by the client's onPageFinished.
        showLoadingDialog("", getString(R.string.Common_loading), false);

        return rootView;
    }

    private class webviewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            initJS();
        }
    }
    /**
     * Adds a script element with src reader.js to the page head; the relative src resolves against
     * the current page URL. The call is posted through baseHandler onto the thread that handler is
     * bound to.
     */
    public void initJS() {
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" +
                                "var head = document.getElementsByTagName('head')[0];" +
                                "var s = document.createElement('script');" +
                                "s.setAttribute('type','text/javascript');" +
                                "s.setAttribute('src','reader.js');" +
                                "head.appendChild(s);");
            }
        });
    }

    private class MyWebChromeClient extends WebChromeClient {

        private View mVideoProgressView;

        @Override
        public View getVideoLoadingProgressView() {

            // Returns mVideoProgressView, which is never assigned here.
            return mVideoProgressView;
        }

    }

    public class JsObject {
        @JavascriptInterface
        public void onClickLink(String url) {
            Logger.d("JsObject onClickLink , src" + url);
        }

        @JavascriptInterface
        public void onCickedEvent(String tag, String url) {
        }

        @JavascriptInterface
        public void jsLog(String tag, String message) {
            Logger.d("JsObject jsLog " + tag + "," + message);
        }

        @JavascriptInterface
        public void setScreenSize(String width, String height) {
            Logger.d("JsObject setScreenSize w:" + width + ", h: " + height);
        }

        @JavascriptInterface
        public void setOnTouchHtmlElement(String tag, String src) {
            Logger.d("JsObject setOnTouchHtmlElement " + tag + ", src: " + src);
            // Only "link" and "img" tags are handled. For links, tel: targets lead to no
            // navigation and mailto: targets are ignored.
            if(tag.equals("link")) {
                if(src.startsWith("tel:")) {
                    getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                } else if(!src.startsWith("mailto:")) {
                    // Any other link is passed to a new WebViewFragment under the "webviewLink"
                    // key. The cast requires the host activity to be MainActivity.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!(getActivity() instanceof MainActivity)) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("webviewLink", src);
                            WebViewFragment fragment = new WebViewFragment();
                            fragment.setArguments(bundle);
                            ((MainActivity)getActivity()).addFragment(fragment,
                                    R.anim.enter_from_bottom, R.anim.exit_to_bottom,
                                    R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                        }
                    });
                }
            } else if(tag.equals("img")) {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isAdded();
                    }
                });
            }
        }
    }
}
