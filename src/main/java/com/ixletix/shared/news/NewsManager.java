/*
 * Process-wide singleton that drives news syncing on a Handler. One repeating task uploads the
 * user's "me prayed" records and another pulls the news lists; both re-arm themselves with
 * postDelayed after each run. Paged fetches move forward one page per successful response until
 * the server's page count is reached, tracking progress in the getAllNewsPage and getMeNewsPage
 * fields. isMePrayedNews answers from the local Realm store instead of the network. The start and
 * stop methods do nothing until shared() has created the handler.
 */
package com.ixletix.shared.news;

import android.net.Uri;
import android.os.Handler;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.realm.NewsMePrayed;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.response.NewsListResponse;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.Logger;

import io.realm.Realm;

import java.util.List;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class NewsManager {
    private static NewsManager instance;
    /**
     * Created with the no-argument constructor on the first shared() call, so it runs tasks on
     * that thread's Looper. That first call must come from a thread that has a Looper, or Handler
     * creation throws.
     */
    private static Handler handler;
    private int getAllNewsPage = 1;
    private int getMeNewsPage = 1;

    /**
     * Double-checked lock: the outer null test avoids locking once the instance exists. The
     * handler is created in the same locked block, only during that first creation.
     */
    public static NewsManager shared() {
        if (instance == null) {
            synchronized (NewsManager.class) {
                if (instance == null) {
                    instance = new NewsManager();
                }
                if (null == handler) {
                    handler = new Handler();
                }
            }
        }

        return instance;
    }

    // 1小时上传一次 Me Prayed 数据
    public void stopUploadMePrayedTimer() {
        if (handler != null) {
            handler.removeCallbacks(uploadMePrayedRunnable);
        }
    }

    /**
     * Returns only the path, dropping scheme, host, query and fragment; a URL whose path is
     * /news/12 and that has a query string gives "/news/12". Uri.getPath may return null when the
     * string has no path part.
     */
    public String getNewsUrlKey(String currentURL) {
        Uri u = Uri.parse(currentURL);
        return u.getPath();
    }

    public void startUploadMePrayedTimer() {
        if (handler != null) {
            // Removing any pending run first keeps at most one upload task queued, even if start
            // is called repeatedly. The first upload happens an hour (3,600,000 ms) later, not at
            // once.
            stopUploadMePrayedTimer();
            handler.postDelayed(uploadMePrayedRunnable, Config.UPLOAD_SERVER_TIME);
        }
    }

    private void uploadMeNewsRrayedRunnablePart() {
        // Without connectivity this skips the upload and re-arms itself to try again an hour later.
        if (!DIApplication.getInstance().getNetworkConnectivity()) {
            handler.postDelayed(uploadMePrayedRunnable, Config.UPLOAD_SERVER_TIME);
            return;
        }
        RealmManager.getInstance().uploadMeNewsPrayedDataToServer(DIPreference.getInstance().getUserId());
        // Re-arms itself for another hour after handing the data to RealmManager.
        handler.postDelayed(uploadMePrayedRunnable, Config.UPLOAD_SERVER_TIME);
    }

    Runnable uploadMePrayedRunnable = new Runnable() {
        @Override
        public void run() {
            uploadMeNewsRrayedRunnablePart();
        }
    };

    //10分钟从后台获取数据
    public void stopFetchNewsRuntimeTimer() {
        if (handler != null) {
            handler.removeCallbacks(fetchNews);
        }
    }

    public void startFetchNewsRuntimeTimer() {
        if (handler != null) {
            stopFetchNewsRuntimeTimer();
            // Zero delay means the first fetch runs on the next handler turn. After that,
            // fetchAllNewsgRunnable repeats it every 600,000 ms.
            handler.postDelayed(fetchNews, 0);
        }
    }

    private void fetchAllNewsgRunnable() {
        getAllNews();
        // Re-posted whether or not the requests succeed, since getAllNews only starts asynchronous
        // calls.
        handler.postDelayed(fetchNews, Config.NEWS_SYNC_INTERVAL);
    }

    Runnable fetchNews = new Runnable() {
        @Override
        public void run() {
            fetchAllNewsgRunnable();
        }
    };

    public void getAllNews() {
        getNewsPerPage(1);
    }

    /**
     * Requests the same page number for both the pray_with_pope and daily_prayer categories. Both
     * callbacks read and advance the shared getAllNewsPage field.
     */
    private void getNewsPerPage(int page) {
        this.getAllNewsPage = page;
        CommManager.getInstance().getNews(getAllNewsPage, "pray_with_pope",
                new Request.RequestListener() {
                    @Override
                    public void onStart(Request request) {
                    }

                    @Override
                    public void onEnd(Request request) {
                    }

                    @Override
                    public void onSuccess(Request request, Object response) {
                        if (response instanceof NewsListResponse) {
                            // Paging step: if getPages() returns 3, a page 1 success bumps the
                            // counter to 2 and requests page 2, then page 3. It stops once the
                            // counter is no longer below the page count.
                            if (((NewsListResponse) response).getPages() > getAllNewsPage) {
                                getNewsPerPage(++getAllNewsPage);

                            }
                        }
                    }

                    @Override
                    public void onFail(Request request, RequestError requestError) {
                    }

                });
        CommManager.getInstance().getNews(getAllNewsPage, "daily_prayer",
                new Request.RequestListener() {
                    @Override
                    public void onStart(Request request) {
                    }

                    @Override
                    public void onEnd(Request request) {
                    }

                    @Override
                    public void onSuccess(Request request, Object response) {
                        if (response instanceof NewsListResponse) {
                            if (((NewsListResponse) response).getPages() > getAllNewsPage) {
                                getNewsPerPage(++getAllNewsPage);

                            }
                        }
                    }

                    @Override
                    public void onFail(Request request, RequestError requestError) {
                    }

                });
    }

    /**
     * Always asks for page 1 of daily_prayer, limited to the given day range and page size. Every
     * callback is empty, so nothing is reported back to the caller and no further pages are
     * fetched.
     */
    public void getDailyNewsBetween(String startDay, String tillDay, int perPage) {
        CommManager.getInstance().getNews(1, "daily_prayer",
                startDay, tillDay, perPage,
                new Request.RequestListener() {
                    @Override
                    public void onStart(Request request) {
                    }

                    @Override
                    public void onEnd(Request request) {
                    }

                    @Override
                    public void onSuccess(Request request, Object response) {
                    }

                    @Override
                    public void onFail(Request request, RequestError requestError) {
                    }

                });
    }

    public void getMeNews() {
        getMePerPage(1);
    }

    /**
     * Same self-advancing paging as getNewsPerPage, but over the user's prayed list, with its own
     * counter getMeNewsPage.
     */
    private void getMePerPage(int page) {
        this.getMeNewsPage = page;
        CommManager.getInstance().getNewsMePrayed(getMeNewsPage,
                new Request.RequestListener() {
                    @Override
                    public void onStart(Request request) {
                    }

                    @Override
                    public void onEnd(Request request) {
                    }

                    @Override
                    public void onSuccess(Request request, Object response) {
                        if (response instanceof NewsListResponse) {
                            if (((NewsListResponse) response).getPages() > getMeNewsPage) {
                                getMePerPage(++getMeNewsPage);

                            }
                        }
                    }

                    @Override
                    public void onFail(Request request, RequestError requestError) {

                    }

                });
    }

    public boolean isMePrayedNews(String newsId) {
        boolean is = false;
        // Each call opens its own Realm instance. The finally block closes it even on the early
        // true return.
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            // Matches records for the stored user id and this newsId. copyFromRealm returns
            // unmanaged copies, which stay readable after the Realm is closed.
            List<NewsMePrayed> items = realm.copyFromRealm(
                    realm.where(NewsMePrayed.class)
                            .equalTo("userId", DIPreference.getInstance().getUserId())
                            .equalTo("newsId", newsId)
                            .findAll()
            );
            Logger.d("isMePrayedNews items: " + items);
            // Any matching row means the user has prayed for this item. No match, including an
            // empty result, gives false.
            if (items != null && items.size()>0) {
                return true;
            }
        } finally {
            realm.close();
        }
        return is;
    }
}
