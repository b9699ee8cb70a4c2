/*
 * Shows one news item looked up in Realm by id: a video iframe on top, the HTML body styled with
 * theme colors below, a pray counter, a pray button and a share button. fetchLocalData copies the
 * record into news, then posts refreshView to fill both WebViews and the controls. Praying sends a
 * request, re-fetches the item from the server and re-reads Realm through the same path. When a
 * page finishes loading, reader.js is injected. JsObject, registered as xmlReader on both
 * WebViews, turns link and image reports from page script into a WebViewFragment or a zoomable
 * image overlay.
 */
package com.ixletix.shared.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.base.BaseFragment;
import com.ixletix.shared.base.WebViewFragment;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.main.MainActivity;
import com.ixletix.shared.realm.News;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.view.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jalrivan.com.core.util.DIException;

import java.util.List;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class NewsContentFragment extends BaseFragment implements View.OnTouchListener {

  /**
   * Holds the same name the bridge is registered under, but both registrations in onCreateView
   * pass the literal instead.
   */
  private static final String JS_TAG = "xmlReader";

  /**
   * Realm key of the news item; when it is null neither fetch runs and the view stays empty.
   */
  private String id;
  private String title;
  /**
   * A detached copy from cloneData, so it can be read from UI callbacks after the Realm fetch
   * callback returns.
   */
  private News news;
  private String url = null;
  /**
   * Selects the share event suffix for daily items: 0 gives _morning, 1 gives _day, 2 gives
   * _night, and any other value adds nothing.
   */
  private int position = 0;
  private View rootView;
  private WebView mediaArea;
  private WebView webView;
  private TextView txvTitle;
  private TextView txvCount;
  private Button btnClickToPray;
  private Button btnShare;
  private ImageView cover;
  /**
   * Full-screen image overlay currently on screen; reset to null when the overlay reports it was
   * dismissed.
   */
  private TouchImageView zoomImageView;

  public void setId(String id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Uses the localized info title; position keeps its default of 0, so shares of daily items end
   * in _morning.
   */
  public static Fragment newInstance(String id) {
    NewsContentFragment fragment = new NewsContentFragment();
    fragment.setId(id);
    fragment.setTitle(ChangeLanguageHelper.getStringById(R.string.News_infoTitle));
    return fragment;
  }

  public static Fragment newInstance(String id, String title) {
    NewsContentFragment fragment = new NewsContentFragment();
    fragment.setId(id);
    fragment.setTitle(title);
    return fragment;
  }

  public static Fragment newInstance(String id, String title, int position) {
    NewsContentFragment fragment = new NewsContentFragment();
    fragment.setId(id);
    fragment.setTitle(title);
    fragment.position = position;
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.e(" Enter News content page ");
    // The base class may hand back a view it already holds; the layout is inflated only when it
    // returns null.
    rootView = super.onCreateView(inflater, container, savedInstanceState);

    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_news_content, null, false);
    }
    toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });
    toolbar.setNavigationIcon(getBackIcon());
    toolbar.setTitle(title);

    // All views are looked up again on every call, so the fields always point at the current view
    // tree.
    txvTitle = rootView.findViewById(R.id.txv_title);
    webView = rootView.findViewById(R.id.webview);
    txvCount = rootView.findViewById(R.id.txv_count_pray);
    btnClickToPray = rootView.findViewById(R.id.btn_click_to_pray);
    btnShare = rootView.findViewById(R.id.btn_share);
    cover = rootView.findViewById(R.id.cover);
    mediaArea = rootView.findViewById(R.id.media_area);
    // Both WebViews get their own JsObject under the same name, so page script in either one calls
    // the same methods.
    mediaArea.addJavascriptInterface(new JsObject(), "xmlReader");
    mediaArea.setWebChromeClient(new MyWebChromeClient());
    mediaArea.setWebViewClient(new webviewClient());

    mediaArea.getSettings().setJavaScriptEnabled(true);
    mediaArea.getSettings().setSupportZoom(false);
    mediaArea.getSettings().setLoadWithOverviewMode(true);
    mediaArea.getSettings().setUseWideViewPort(true);

    // The content view turns off the HTTP cache and turns on DOM storage, unlike mediaArea.
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(false);
    webSettings.setDomStorageEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.addJavascriptInterface(new JsObject(), "xmlReader");
    webView.setWebChromeClient(new MyWebChromeClient());
    webView.setWebViewClient(new webviewClient());
    // The listener only watches touches and returns false, so the WebView still scrolls and
    // handles its own clicks.
    webView.setOnTouchListener(this);
    btnClickToPray.setOnClickListener(prayClick);
    // Registered here and unregistered in onDestroyView; the two calls must stay paired, because
    // unregistering a receiver that is not registered throws.
    setupReceiver();
    // Only local data is read on open; the server is contacted after a successful pray.
    fetchLocalData();

    return rootView;
  }

  /**
   * After the server returns the item, the result is not used directly; Realm is read again
   * through fetchLocalData.
   */
  private void fetchServerData() {
    if (id != null) {
      CommManager.getInstance().getNewsItem(id, new Request.RequestListener() {
        @Override
        public void onStart(Request request) {

        }

        @Override
        public void onEnd(Request request) {

        }

        @Override
        public void onSuccess(Request request, Object result) {
          fetchLocalData();
        }

        @Override
        public void onFail(Request request, RequestError requestError) {

        }
      });
    }
  }

  private void fetchLocalData() {
    if (id != null) {
      RealmManager.getInstance().fetchItems(News.class, "id", id, new RealmManager.OnFetchCallback() {
        @Override
        public void onSuccess(final List list) {
          // Takes the first match for the id; the clone lets the object be used outside the Realm
          // callback.
          news = ((News) list.get(0)).cloneData();
          if (news.getImages() != null && news.getImages().size() > 0) {
            url = news.getImages().get(0).getImage_url();
          }
          // The Realm callback may arrive after the fragment is detached, so the UI update is
          // posted and guarded by isAdded.
          baseHandler.post(new Runnable() {
            @Override
            public void run() {
              if (isAdded()) {
                refreshView();
              }
            }
          });
        }

        @Override
        public void onFailure() {

        }
      });
    }
  }

  /**
   * update UI with online / local data. don't fetch data here
   */
  private void refreshView() {
    // getResources and getString would throw once the fragment is detached.
    if (!isAdded()) return;

    if (news != null) {
      String video_url = (news.getSourceAssets() != null && news.getSourceAssets().size() > 0)
              ? news.getSourceAssets().get(0).getUrl() : null;
      // A padding-top of 56.25% (9 / 16) gives a 16:9 box that the absolutely positioned iframe
      // fills. htmlEncode escapes quotes, so the URL cannot close the src attribute. A missing URL
      // gives an empty src.
      String video = "<body>" +
              "<div style=\"position: relative; overflow: hidden; padding-top: 56.25%;\">" +
              "<iframe style=\"position: absolute; top: 0; left: 0; width: 100%; height: 100%\" allowfullscreen src=\""
              + TextUtils.htmlEncode(video_url == null ? "" : video_url) +"\"" + " frameborder=\"0\"" + " allowfullscreen>" +
              "</iframe></div>" +
              "</body>";
      // Relative references in the markup resolve against this https base instead of a data URL.
      mediaArea.loadDataWithBaseURL("https://www.youtube.com/", video, "text/html", "utf-8", null);

      // The count both picks the plural form and fills the format argument, e.g. 1 gives the
      // singular string and 5 the plural string with 5.
      String countString = getResources().getQuantityString(R.plurals.Unit_pray, news.getPraying_count(), news.getPraying_count());
      txvCount.setText(countString);

      txvTitle.setText(news.getTitle());  // 標題

      // The theme CSS goes in the head. The body's onclick returns false, so taps on the content
      // do not trigger the page's default click action.
      String htmlData = "<head><style>" + getCssStyle() + "</style></head><body onclick=\"return false;\">";
      if (news.getContent() != null && !news.getContent().isEmpty()) {
        htmlData += news.getContent() + "</body>";
      }

      // The asset base URL lets initJS load reader.js as a relative src from the app's assets.
      webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);

      // The listener is replaced on each refresh so it reads the current news.
      btnShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String name;
          String typeOfSource = news.getSourceType();

          String dateOfSource = news.getSourceDate();
          // Hyphens in the source date become underscores, so a date written as parts separated by
          // '-' gives an event name with '_' separators.
          dateOfSource = dateOfSource.replace('-', '_');
             //判斷是教宗精選 or 每日靈修 <AppEvent>
          if(typeOfSource.contains("pope")) {
            name = "share_ctp_pope_" + dateOfSource;
          }
          else {
            name = "share_ctp_daily_" + dateOfSource;
            // Only daily items get a time-of-day suffix, e.g. position 2 gives
            // share_ctp_daily_<date>_night.
            switch(position) {
              case 0:
                name+= "_morning";
                break;
              case 1:
                name+= "_day";
                break;
              case 2:
                name+= "_night";
                break;
              default:
                break;
            }
          }
          final String eventName = name;
          CommManager.getInstance().addAppEvent(name, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onEnd(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object result) {
              Logger.e("NewsContentFragment onTabSelected addAppEvent(" + eventName + ")");
            }

            @Override
            public void onFail(Request request, RequestError requestError) {

            }
          });//<=AppEvent
          // The share chooser opens right away; it does not wait for the event request to finish.
          shareContent(news.getTitle(), news.getSourceUrl());
        }
      });

      // Once this item counts as prayed by the user, the button is disabled and shows the candle
      // icon. Nothing here re-enables it.
      if (NewsManager.shared().isMePrayedNews(news.getId())) {
        btnClickToPray.setEnabled(false);
        btnClickToPray.setText(getString(R.string.Common_prayed));
        btnClickToPray.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_candle_colored, 0, 0, 0);
      }
    }
  }

  /**
   * Sends a pray for the current item. onEnd always dismisses the loading dialog, onSuccess
   * refreshes the item from the server, and onFail either shows the forced-logout dialog or stores
   * the item as not prayed and redraws.
   */
  View.OnClickListener prayClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Returns without any feedback when there is no item yet or the network check fails.
      if (news == null || news.getId() == null || !CommManager.getInstance().checkNetWorkState(getContext())) {
        return;
      }
      // Shown before the request; the onEnd and onFail handlers dismiss it on the handler thread.
      showLoadingDialog();
      CommManager.getInstance().sendNewsPray(news.getId(), new Request.RequestListener() {
        @Override
        public void onStart(Request request) {

        }

        @Override
        public void onEnd(Request request) {

          baseHandler.post(new Runnable() {
            @Override
            public void run() {
              if (isAdded()) {
                dismissLoadingDialog();
              }
            }
          });
        }

        @Override
        public void onSuccess(Request request, Object result) {
          // This callback touches no views, so it is not posted; fetchServerData later posts its
          // own UI work.
          if(isAdded()) {
            fetchServerData();
          }
        }

        @Override
        public void onFail(Request request, RequestError requestError) {
          baseHandler.post(new Runnable() {
            @Override
            public void run() {
              if (isAdded()) {
                dismissLoadingDialog();
              }
            }
          });
          // 201000: forced logout
          if (requestError.getErrorCode().equalsIgnoreCase("201000")) {
            baseHandler.post(new Runnable() {
              @Override
              public void run() {
                if (isAdded()) {
                  showForceLogoutDialogMessage();
                }
              }
            });
          } else {
          // Stores a not-prayed flag for this item, then redraws from the current news object.
          RealmManager.getInstance().saveOrUpdateMeNewsPrayedItem(news.getId(), false, new RealmManager.OnBasicCallback() {
            @Override
            public void onSuccess() {
              baseHandler.post(new Runnable() {
                @Override
                public void run() {
                  if(isAdded()) {
                    refreshView();
                  }
                }
              });
            }

            @Override
            public void onFailure(DIException e) {

            }
          });
          }
        }
      });


    }
  };

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregisters the receiver registered in onCreateView, keeping the two calls balanced for each
    // view.
    getActivity().unregisterReceiver(receiver);
  }

  /**
   * Detects a tap on the content WebView. Coordinates are divided by density to give CSS pixels.
   * Example: at density 2.0, a down at (200, 300) px is stored as (100, 150); an up at (210, 304)
   * becomes (105, 152). With a touch slop of 16 px, the limit is 8, and the offsets of 5 and 2
   * count as a tap.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    float scaledDensity = getResources().getDisplayMetrics().density;
    float newX = event.getX() / scaledDensity;
    float newY = event.getY() / scaledDensity;
    // The down position is kept in x and y until the matching ACTION_UP.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      x = newX;
      y = newY;
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      float diffX = Math.abs(newX - x);
      float diffY = Math.abs(newY - y);
      // The system slop is in pixels, so it is divided by the same density before it is compared
      // with the offsets.
      float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop() / scaledDensity;
      if (diffX <= slop && diffY <= slop) {
        clickImage(newX, newY);
      }
    }
    // Returning false leaves the event to the WebView for scrolling and text selection.
    return false;
  }

  /**
   * Receives the two broadcast actions added in setupReceiver; onReceive does nothing with them.
   */
  BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  };

  /**
   * --------  some utilities here
   * @param title
   * @param url
   */

  void shareContent(String title, String url) {
    // The subject joins the localized news title with the item title; the body is only the source
    // URL.
    String overTitle = getString(R.string.News_newsTitle) + " - " + title;

    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setAction(Intent.ACTION_SEND);

    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, overTitle);
    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
    Intent chooser = Intent.createChooser(shareIntent, getString(R.string.Common_shareTo));

    // The chooser starts only when some activity can handle a text/plain send, so the app does not
    // crash when nothing matches.
    if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      ((MainActivity) getActivity()).clearAppEventFlag();
      startActivity(chooser);
    }
  }

  public void initJS() {
    baseHandler.post(new Runnable() {
      @Override
      public void run() {
        webView.loadUrl("javascript:var head = document.getElementsByTagName('head')[0];" +
                "var s = document.createElement('script');" +
                "s.setAttribute('type','text/javascript');" +
                "s.setAttribute('src','reader.js');" +
                "head.appendChild(s);");
      }
    });
  }

  /**
   * Last ACTION_DOWN position in CSS pixels, used to measure how far the finger moved before
   * lifting.
   */
  float x, y;

  /**
   * Calls a global onClick(x, y) that the page must define. Floats appear in Java's form, e.g.
   * javascript:onClick(105.0,152.0);.
   */
  private void clickImage(final float x, final float y) {
    baseHandler.post(new Runnable() {
      @Override
      public void run() {
        String urlString = "javascript:onClick(" + x + "," + y + ");";
        webView.loadUrl(urlString);
      }
    });
  }

  /**
   * Builds a stylesheet from theme colors: body text and headings use textColorPrimary, links use
   * colorAccent, and images are scaled to full width with automatic height.
   */
  private String getCssStyle() {
    // The mask drops the alpha byte so only RGB goes into the CSS, e.g. 0xFF112233 & 0x00FFFFFF is
    // 0x112233, giving #112233.
    String backgroundColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.backgroundColor) & 0x00ffffff);
    String textColorPrimary = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.textColorPrimary) & 0x00ffffff);
    String colorAccent = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.colorAccent) & 0x00ffffff);

    String css = "";
    css += "html {width:100%; margin:0 auto;}";
    css += "body {background: " + backgroundColor + " !important;font-size: 18px !important;color: " + textColorPrimary + " !important;font-family:sans-serif;margin:16px;align-content:center;font-weight:normal;word-break:normal;}";
    css += "p {line-height:1.4;font-size:1em;word-wrap: normal;}";
    css += "h1 {font-size:2em;line-height: 1.25em;text-align: center;color: " + textColorPrimary + ";}";
    css += "h2, div.subtit-nota {font-size:1.625em;line-height: 1.15em;font-weight: bold;color: " + textColorPrimary + ";}";
    css += "h3 {font-size:1.375em;line-height: 1.14em;color: " + textColorPrimary + "}";
    css += "h4 {font-size:1.125em;line-height: 1.11em;color: " + textColorPrimary + ";}";
    css += "a {text-decoration: none;color: " + colorAccent + ";}";
    css += "div.subtit-nota > a {color: " + textColorPrimary + ";}";
    css += "ul {padding-left:16px;line-height:1.4;}";
    css += "ul > li {margin-bottom: 0.8em;}";
    css += "blockquote {font-size:1.25em;line-height: 1.25em;}";
    css += "small {font-size:0.8em;font-style: italic;font-weight: 300;color:#95958F; }";
    css += "img {width:100%; height: auto !important;}";
    Logger.d("getCssStyle css:" + css);
    return css;
  }

  /**
   * Adds a full-screen TouchImageView on top of the activity's content view, then loads the image
   * into it with Picasso.
   */
  private void showImageView(String src) {
    zoomImageView = new TouchImageView(getActivity());
    zoomImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    zoomImageView.setBackgroundColor(getResources().getColor(R.color.zoom_bg_color));
    // Clears the field when the overlay closes, so a later tap creates a new overlay.
    zoomImageView.setListener(new TouchImageView.touchListener() {
      @Override
      public void onDismissView() {
        zoomImageView = null;
      }
    });
    ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(zoomImageView);
    Picasso.with(getContext()).load(src)
            .into(zoomImageView, new Callback() {
              @Override
              public void onSuccess() {
                Logger.d("JsObject DIPicasso onSuccess , src" + src);
                baseHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    zoomImageView.getParent();
                  }
                }, 100);
              }

              @Override
              public void onError() {
                Logger.d("JsObject DIPicasso onError , src" + src);
              }
            });

  }

  /**
   * Registers the shared receiver for the daily-news save actions; onDestroyView must unregister
   * it.
   */
  private void setupReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.ixletix.beads.save.daily.news");
    intentFilter.addAction("com.ixletix.beads.save.daily.news.me.prayed");
    getActivity().registerReceiver(receiver, intentFilter);
  }

  /**
   * Bridge methods are called by page script on a thread other than the UI thread, so any view
   * work is posted to baseHandler.
   */
  public class JsObject {
    @JavascriptInterface
    public void setScreenSize(String w, String h) {
      Logger.d("JsObject setScreenSize w:" + w + ", h: " + h);
    }


    /**
     * For links, tel: and mailto: URLs are not opened here. Any other link opens a WebViewFragment
     * that slides in from the bottom, with the URL under the key webviewLink. For images, the zoom
     * overlay shows the src.
     */
    @JavascriptInterface
    public void setOnTouchHtmlElement(String type, final String src) {
      Logger.d("JsObject setOnTouchHtmlElement " + type + ", src: " + src);
      // Any type other than link or img is only logged.
      if (type.equals("link")) {
        if (src.startsWith("tel:")) {
          PackageManager packageManager = getActivity().getPackageManager();
          if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
          }
        } else if (src.startsWith("mailto:")) {
        } else {
          baseHandler.post(new Runnable() {
            @Override
            public void run() {
              if (isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putString("webviewLink", src);
                WebViewFragment fragment = new WebViewFragment();
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFragment(fragment, R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
              }
            }
          });
        }
      } else if (type.equals("img")) {
        baseHandler.post(new Runnable() {
          @Override
          public void run() {
            if (isAdded()) {
              showImageView(src);
            }
          }
        });
      }


    }

    @JavascriptInterface
    public void onCickedEvent(String className, String src) {
    }

    @JavascriptInterface
    public void jsLog(String logType, String src) {
      Logger.d("JsObject jsLog " + logType + "," + src);
    }

    @JavascriptInterface
    public void onClickLink(String src) {
      Logger.d("JsObject onClickLink , src" + src);
    }
  }

  /**
   * Attached to both WebViews; it returns whatever view is held in mVideoProgressView as the video
   * loading indicator.
   */
  private class MyWebChromeClient extends WebChromeClient {

    private View mVideoProgressView;

    @Override
    public View getVideoLoadingProgressView() {

      return mVideoProgressView;
    }
  }

  /**
   * Attached to both WebViews, so initJS runs after either page finishes loading. It always
   * injects into webView, not into the view that finished.
   */
  private class webviewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      initJS();
    }


  }

}
