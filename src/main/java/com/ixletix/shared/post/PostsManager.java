/*
 * Keeps a local Realm store of prayer posts in step with a server. User actions never call the
 * server directly: the save*Status methods write the change locally, mark the row with a
 * localStatus code and broadcast an intent so screens can refresh. A single shared Handler runs
 * two repeating jobs. An hourly upload pass sends pending prayed marks, deletes, creates and
 * updates through CommManager, and a ten-minute fetch requests every page of posts. Every method
 * opens its own Realm and closes it in finally. Read methods return detached copies so callers can
 * use them after the Realm is closed.
 */
package com.ixletix.shared.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.realm.Author;
import com.ixletix.shared.realm.Posts;
import com.ixletix.shared.realm.PostsMePrayed;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.realm.User;
import com.ixletix.shared.response.PostsListResponse;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

public class PostsManager {
    /**
     * Values stored in Posts.localStatus to mark a change that is still pending for the server; a
     * row with localStatus 0 has no pending change. Lists and counts hide only LOCAL_STATUS_DELETE
     * rows, so created, updated and reported posts still show.
     */
    public static final int LOCAL_STATUS_CREATE = 1;
    public static final int LOCAL_STATUS_DELETE = 2;
    public static final int LOCAL_STATUS_UPDATE = 3;
    public static final int LOCAL_STATUS_REPORT = 4;
    public static final int FILTER_ALL_PRAYERS = 1;
    public static final int FILTER_MY_PRAYERS = 2;
    public static final int FILTER_PRAYED = 3;

    /**
     * Built once by shared(); the Handler is created on the thread that first calls shared(), so
     * that thread needs a Looper, and both timers run their work there.
     */
    private static PostsManager instance;
    private static Handler handler;
    /**
     * Page number of the all-posts fetch chain that is in progress, read back by its onSuccess
     * callback; getAllPost resets it to 1, so a new chain that starts while an old one is still
     * running shares and overwrites it.
     */
    private int getAllPostPage = 1;
    /**
     * Same role as getAllPostPage, for the chain that fetches posts the user prayed.
     */
    private int getMePostPage = 1;

    /**
     * Ids of posts created on the device start with this text until the server has them;
     * saveDeleteStatus and saveUpdateStatus check for it with contains, not startsWith.
     */
    public static final String CREATE_NEW_ID_PREFIX = "Create";

    /**
     * Both fields are set only inside the lock, and only on the first call, which is the one that
     * finds instance null.
     */
    public static PostsManager shared() {
        if ( instance == null) {
            synchronized (PostsManager.class) {
                if (instance == null) {
                    instance = new PostsManager();
                }
                if (handler == null) {
                    handler = new Handler();
                }
            }
        }

        return instance;
    }

    /**
     * Keeps only the path part of the parsed id and drops any scheme, host, query and fragment; a
     * plain id such as abc has no such parts and comes back as abc.
     */
    public String getPostsUrlKey(String postsId) {
        String urlKey = Uri.parse(postsId).getPath();
        return urlKey;
    }

    public void stopUploadPostsMePrayedTimer() {
        if (handler != null) {
            handler.removeCallbacks(uploadPostsMePrayedRunnable);
        }
    }

    /**
     * Removes any pending run first, so repeated starts still leave only one upload loop; a delay
     * of 0 runs it on the Handler's next turn.
     */
    public void startUploadPostsMePrayedTimer() {
        if (handler != null) {
            stopUploadPostsMePrayedTimer();
            handler.postDelayed(uploadPostsMePrayedRunnable, 0);
        }
    }

    Runnable uploadPostsMePrayedRunnable = new Runnable() {
        @Override
        public void run() {
            uploadMePostRrayedRunnablePart();
        }
    };

    /**
     * When there is no network this skips the upload and tries again an hour later.
     */
    private void uploadMePostRrayedRunnablePart() {
        if ( !DIApplication.getInstance().getNetworkConnectivity()) {
            handler.postDelayed(uploadPostsMePrayedRunnable, Config.UPLOAD_SERVER_TIME);
            return;
        }
        Logger.d("Comm uploadMeRrayedRunnablePart");

        //Upload posts me prayed to server
        uploadPostMePrayedToServer();
        // Each upload call starts asynchronous requests, so the server may finish them in any
        // order even though they are issued as prayed, delete, create, update.
        uploadPostsDeleteToServer();
        uploadPostsCreateToServer();
        uploadPostsUpdateToServer();
        // 60*60*1000 = 3,600,000 ms, so the next pass runs one hour after this one.
        handler.postDelayed(uploadPostsMePrayedRunnable, Config.UPLOAD_SERVER_TIME);
    }

    public void stopFetchPostRuntimeTimer() {
        if (handler != null) {
            handler.removeCallbacks(fetchPost);
        }
    }

    public void startFetchPostRuntimeTimer() {
        if (handler != null) {
            stopFetchPostRuntimeTimer();
            handler.postDelayed(fetchPost, 0);
        }
    }

    Runnable fetchPost = new Runnable() {
        @Override
        public void run() {
            fetchAllPostgRunnable();
        }
    };

    /**
     * Unlike the upload loop, this does not check connectivity and always reschedules, 10*60*1000
     * = 600,000 ms (ten minutes) later.
     */
    private void fetchAllPostgRunnable() {
        getAllPost();
        handler.postDelayed(fetchPost, 10*60*1000);
    }

    /**
     * Sends one pray request for each of the current user's marks whose isSyncServer is false. The
     * listener is null and this method does not change isSyncServer, so a mark stays pending here
     * until other code clears it.
     */
    private void uploadPostMePrayedToServer() {
        //Get saved posts from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            // copyFromRealm gives detached objects, so they remain readable after realm.close() in
            // finally and inside callbacks that fire later.
            List<PostsMePrayed> items = realm.copyFromRealm(
                    realm.where(PostsMePrayed.class)
                            .equalTo("userId", DIPreference.getInstance().getUserId())
                            .equalTo("isSyncServer", false)
                            .findAll()
            );

            if ( items != null && items.size() > 0) {
                for(PostsMePrayed itemTmp : items) {
                    CommManager.getInstance().sendPostsPray(itemTmp.getPostsId(), null);
                }
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Rows marked by saveDeleteStatus are sent by id. The null listener means the local row is
     * neither removed nor unmarked here.
     */
    private void uploadPostsDeleteToServer() {
        //Get saved posts from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            List<Posts> items = realm.copyFromRealm(
                    realm.where(Posts.class)
                            .equalTo("localStatus", LOCAL_STATUS_DELETE)
                            .findAll()
            );

            if ( items != null && items.size() > 0) {
                for(Posts itemTmp : items) {
                    CommManager.getInstance().deletePosts(itemTmp.getId(), null);
                }
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Only title and content go to the server, which does not receive the local placeholder id. On
     * success the placeholder row is removed. A failed request leaves it marked
     * LOCAL_STATUS_CREATE, so the next hourly pass sends it again.
     */
    private void uploadPostsCreateToServer() {
        //Get saved posts from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            List<Posts> items = realm.copyFromRealm(
                    realm.where(Posts.class)
                            .equalTo("localStatus", LOCAL_STATUS_CREATE)
                            .findAll()
            );

            if ( items != null && items.size() > 0) {
                for(Posts itemTmp : items) {
                    CommManager.getInstance().createPosts(itemTmp.getTitle(), itemTmp.getContent(), new Request.RequestListener() {
                        @Override
                        public void onStart(Request request) {

                        }

                        @Override
                        public void onSuccess(Request request, Object o) {
                            // itemTmp is a detached copy, so its id can still be read after the
                            // query's Realm is closed; deletePosts opens its own Realm because
                            // this callback can run after that one is gone.
                            deletePosts(itemTmp.getId());
                        }

                        @Override
                        public void onFail(Request request, RequestError requestError) {

                        }

                        @Override
                        public void onEnd(Request request) {

                        }
                    });
                }
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Sends the result of cloneData() for each post marked LOCAL_STATUS_UPDATE; with a null
     * listener nothing resets the status here.
     */
    private void uploadPostsUpdateToServer() {
        //Get saved posts from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            List<Posts> items = realm.copyFromRealm(
                    realm.where(Posts.class)
                            .equalTo("localStatus", LOCAL_STATUS_UPDATE)
                            .findAll()
            );

            if ( items != null && items.size() > 0) {
                for(Posts itemTmp : items) {
                    CommManager.getInstance().updatePosts(itemTmp.cloneData(), null);
                }
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Removes the post and every PostsMePrayed row that points at it in one transaction, so both
     * sets go together. An id with no matches deletes nothing but still commits.
     */
    public void deletePosts(String postsId) {
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            realm.beginTransaction();
            //Delete posts
            RealmResults<Posts> postsList = realm.where(Posts.class)
                    .equalTo("id", postsId)
                    .findAll();
            postsList.deleteAllFromRealm();

            //Delete posts me prayed
            RealmResults<PostsMePrayed> prayedList = realm.where(PostsMePrayed.class)
                    .equalTo("postsId", postsId)
                    .findAll();
            prayedList.deleteAllFromRealm();
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Always restarts at page 1; the following pages are requested one by one from the success
     * callback of getPostPerPage.
     */
    public void getAllPost() {
        getPostPerPage(1);
    }

    /**
     * Stores the page before sending the request, and the callback compares the server's page
     * count with that field. With getPages() = 3 the chain asks for 1, then 2, then 3; at 3, 3 > 3
     * is false and it stops. A failed request or a response of another type ends the chain early.
     */
    private void getPostPerPage(int pageNumber) {
        getAllPostPage = pageNumber;
        CommManager.getInstance().getPosts(pageNumber, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object o) {
                if ( o instanceof PostsListResponse) {
                    PostsListResponse response = (PostsListResponse) o;
                    if (response.getPages() > getAllPostPage) {
                        getPostPerPage(getAllPostPage + 1);
                    }
                }
            }

            @Override
            public void onFail(Request request, RequestError requestError) {

            }

            @Override
            public void onEnd(Request request) {

            }
        });
    }

    public void getMePost() {
        getMePostsPerPage(1);
    }

    /**
     * Same paging chain as getPostPerPage, for the user's prayed posts, with getMePostPage
     * tracking the page.
     */
    private void getMePostsPerPage(int pageNumber) {
        getMePostPage = pageNumber;
        CommManager.getInstance().getPostsMePrayed(pageNumber, new Request.RequestListener() {
            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onSuccess(Request request, Object o) {
                if ( o instanceof PostsListResponse) {
                    PostsListResponse response = (PostsListResponse) o;
                    if (response.getPages() > getMePostPage) {
                        getMePostsPerPage(getMePostPage + 1);
                    }
                }
            }

            @Override
            public void onFail(Request request, RequestError requestError) {

            }

            @Override
            public void onEnd(Request request) {

            }
        });
    }

    /**
     * True when the current user has at least one prayed mark for this post id, whether or not it
     * is synced. The result is false if there are none.
     */
    public boolean isMePostsPrayed(String postId) {
        boolean result = false;
        //Get saved posts from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            List<PostsMePrayed> items = realm.copyFromRealm(
                    realm.where(PostsMePrayed.class)
                            .equalTo("userId", DIPreference.getInstance().getUserId())
                            .equalTo("postsId", postId)
                            .findAll()
            );
            Logger.d("isMePostsPrayed items: " + items);
            if ( items != null && items.size() > 0) {
                result = true;
            } else {
                result =  false;
            }
        } finally {
            realm.close();
        }
        return result;
    }

    /**
     * Counts every stored post not marked for deletion, including ones created, updated or
     * reported on the device.
     */
    public int getCountAllPrayers() {
        int result = 0;
        //Get saved posts from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            List<Posts> items = realm.copyFromRealm(
                    realm.where(Posts.class)
                            .notEqualTo("localStatus", LOCAL_STATUS_DELETE)
                            .findAll()
            );
            if ( items != null && items.size() > 0) {
                result =  items.size();
            }
        } finally {
            realm.close();
        }

        return result;
    }

    /**
     * Counts only posts whose author id matches the current user. A post saved without an author
     * is never counted here.
     */
    public int getCountMyPrayers() {
        int result = 0;
        //Get saved posts from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            List<Posts> items = realm.copyFromRealm(
                    realm.where(Posts.class)
                            .equalTo("author.id", DIPreference.getInstance().getUserId())
                            .notEqualTo("localStatus", LOCAL_STATUS_DELETE)
                            .findAll()
            );
            if ( items != null && items.size() > 0) {
                result =  items.size();
            }
        } finally {
            realm.close();
        }

        return result;
    }

    /**
     * Counts all of the current user's prayed marks, synced or not, even if the post they point at
     * is no longer stored.
     */
    public int getCountMePrayed() {
        int result = 0;
        //Get saved posts from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            List<PostsMePrayed> items = realm.copyFromRealm(
                    realm.where(PostsMePrayed.class)
                            .equalTo("userId", DIPreference.getInstance().getUserId())
                            .findAll()
            );
            if ( items != null && items.size() > 0) {
                result =  items.size();
            }
        } finally {
            realm.close();
        }

        return result;
    }

    /**
     * A null query applies no text filter. Otherwise the group makes the filter (title OR content
     * OR author name contains the query, ignoring case) AND not deleted AND written by the current
     * user. Without the group, or() would join with the later conditions instead.
     */
    public List<Posts> getMyPrayerPosts(String query) {
        //Get post from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            RealmQuery<Posts> postsRealmQuery = realm.where(Posts.class);
            if (query != null) {
                postsRealmQuery.beginGroup();
                postsRealmQuery.contains("title", query, Case.INSENSITIVE);
                postsRealmQuery.or();
                postsRealmQuery.contains("content", query, Case.INSENSITIVE);
                postsRealmQuery.or();
                postsRealmQuery.contains("author.name", query, Case.INSENSITIVE);
                postsRealmQuery.endGroup();
            }
            postsRealmQuery.notEqualTo("localStatus", LOCAL_STATUS_DELETE);
            RealmResults<Posts> posts = postsRealmQuery
                    .equalTo("author.id", DIPreference.getInstance().getUserId())
                    .findAll()
                    .sort("created_at", Sort.DESCENDING);
            return realm.copyFromRealm(posts);
        } finally {
            realm.close();
        }
    }

    /**
     * Same search and ordering as getMyPrayerPosts, without the filter on the author.
     */
    public List<Posts> getAllPrayerPosts(String query) {
        //Get post from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            RealmQuery<Posts> postsRealmQuery = realm.where(Posts.class);
            if (query != null) {
                postsRealmQuery.beginGroup();
                postsRealmQuery.contains("title", query, Case.INSENSITIVE);
                postsRealmQuery.or();
                postsRealmQuery.contains("content", query, Case.INSENSITIVE);
                postsRealmQuery.or();
                postsRealmQuery.contains("author.name", query, Case.INSENSITIVE);
                postsRealmQuery.endGroup();
            }
            postsRealmQuery.notEqualTo("localStatus", LOCAL_STATUS_DELETE);
            RealmResults<Posts> posts = postsRealmQuery
                    .findAll()
                    .sort("created_at", Sort.DESCENDING);
            return realm.copyFromRealm(posts);
        } finally {
            realm.close();
        }
    }

    /**
     * The parameter is matched exactly against author.id; it is not search text. The result holds
     * that author's non-deleted posts, newest first.
     */
    public List<Posts> getAuthorPrayerPosts(String query) {
        //Get post from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            RealmQuery<Posts> postsRealmQuery = realm.where(Posts.class);
            postsRealmQuery.equalTo("author.id", query);
            postsRealmQuery.notEqualTo("localStatus", LOCAL_STATUS_DELETE);
            RealmResults<Posts> posts = postsRealmQuery
                    .findAll()
                    .sort("created_at", Sort.DESCENDING);
            return realm.copyFromRealm(posts);
        } finally {
            realm.close();
        }
    }

    /**
     * Works in two steps: first it collects the ids of posts the current user prayed, then it
     * queries Posts with in() on those ids. Ids with no stored post simply give no row.
     */
    public List<Posts> getMePrayedPosts(String query) {
        //Get post from database
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            RealmResults<PostsMePrayed> mePrayeds = realm.where(PostsMePrayed.class)
                    .equalTo("userId", DIPreference.getInstance().getUserId())
                    .findAll();

            List<String> idsPrayed = new ArrayList<>();
            for (PostsMePrayed itemTmp : mePrayeds) {
                idsPrayed.add(itemTmp.getPostsId());
            }
            String[] ids = idsPrayed.toArray(new String[idsPrayed.size()]);
            // When the user has no prayed marks, an empty list is returned before any Posts query
            // is built.
            if (ids.length == 0) {
                return new ArrayList<>();
            }
            RealmQuery<Posts> postsRealmQuery = realm.where(Posts.class);
            if (ids.length > 0) {
                postsRealmQuery.in("id", ids, Case.SENSITIVE);
            }
            if (query != null) {
                postsRealmQuery.beginGroup();
                postsRealmQuery.contains("title", query, Case.INSENSITIVE);
                postsRealmQuery.or();
                postsRealmQuery.contains("content", query, Case.INSENSITIVE);
                postsRealmQuery.or();
                postsRealmQuery.contains("author.name", query, Case.INSENSITIVE);
                postsRealmQuery.endGroup();
            }
            postsRealmQuery.notEqualTo("localStatus", LOCAL_STATUS_DELETE);
            RealmResults<Posts> posts = postsRealmQuery
                    .findAll()
                    .sort("created_at", Sort.DESCENDING);
            return realm.copyFromRealm(posts);
        } finally {
            realm.close();
        }
    }

    /**
     * A post whose id has the create prefix never reached the server, so it is removed at once.
     * Any other post is only marked LOCAL_STATUS_DELETE, which keeps it for the upload pass and
     * hides it from lists and counts.
     */
    public void saveDeleteStatus(String postsId) {
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            Posts post = realm.where(Posts.class).equalTo("id", postsId).findFirst();
            if (post != null) {
                realm.beginTransaction();
                if (post.getId().contains(CREATE_NEW_ID_PREFIX)) {
                    //This post create in local not sync with server yet.
                    post.deleteFromRealm();
                } else {
                    post.setLocalStatus(LOCAL_STATUS_DELETE);
                    realm.copyToRealmOrUpdate(post);
                }
                realm.commitTransaction();
            }
        } finally {
            realm.close();
        }
        // This broadcast is outside the null check, so it is sent even when no post has the given
        // id.
        Intent intent = new Intent("com.ixletix.beads.save.posts");
        DIApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Marks the post LOCAL_STATUS_REPORT and broadcasts only when the post exists. Reported posts
     * still appear in lists and counts, since those exclude only deleted ones.
     */
    public void saveReportStatus(String postsId) {
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            Posts post = realm.where(Posts.class).equalTo("id", postsId).findFirst();
            if (post != null) {
                realm.beginTransaction();
                post.setLocalStatus(LOCAL_STATUS_REPORT);
                realm.copyToRealmOrUpdate(post);
                realm.commitTransaction();
                Intent intent = new Intent("com.ixletix.beads.save.posts");
                DIApplication.getInstance().sendBroadcast(intent);
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Creates a local post whose id is the create prefix followed by the current millisecond
     * count. Two creates in the same millisecond get the same id, and copyToRealmOrUpdate then
     * overwrites the first.
     */
    public void saveCreateStatus(String title, String content) {
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            realm.beginTransaction();
            Posts post = new Posts();
            Author author = new Author();
            User user = realm.where(User.class).equalTo("id", DIPreference.getInstance().getUserId()).findFirst();
            post.setId(CREATE_NEW_ID_PREFIX + System.currentTimeMillis());
            post.setTitle(title);
            post.setContent(content);
            post.setCreated_at(DateHelper.shared().formatDateString(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            post.setUpdated_at(DateHelper.shared().formatDateString(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            post.setLocalStatus(LOCAL_STATUS_CREATE);
            // Without a stored User for the current id the post is saved with no author. It then
            // never matches the author.id filters in getMyPrayerPosts or getCountMyPrayers.
            if (user != null) {
                author.setAvatar_url(user.getAvatar_url());
                author.setId(user.getId());
                author.setName(user.getName());
                post.setAuthor(author);
            }
            realm.copyToRealmOrUpdate(post);
            realm.commitTransaction();
            Intent intent = new Intent("com.ixletix.beads.save.posts");
            DIApplication.getInstance().sendBroadcast(intent);
        } finally {
            realm.close();
        }
    }

    /**
     * Copies only title and content from the argument onto the stored row; other changed fields on
     * the argument are ignored. Nothing happens, not even a broadcast, if no stored post has that
     * id.
     */
    public void saveUpdateStatus(Posts post) {
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            Posts postUpdate = realm.where(Posts.class).equalTo("id", post.getId()).findFirst();
            if (postUpdate != null) {
                realm.beginTransaction();
                postUpdate.setTitle(post.getTitle());
                postUpdate.setContent(post.getContent());
                // A post that still has a placeholder id stays LOCAL_STATUS_CREATE, so the upload
                // pass sends it as a new post with the edited text. Sending it as an update would
                // use an id the server does not have.
                if (!postUpdate.getId().contains(CREATE_NEW_ID_PREFIX)) {
                    postUpdate.setLocalStatus(LOCAL_STATUS_UPDATE);
                }
                realm.copyToRealmOrUpdate(postUpdate);
                realm.commitTransaction();
                Intent intent = new Intent("com.ixletix.beads.save.posts");
                DIApplication.getInstance().sendBroadcast(intent);
            }
        } finally {
            realm.close();
        }

    }
    /**
     * Rows with any pending status (create, delete, update or report) are left in place, so
     * changes that have not been sent are not lost. The sort has no effect on which rows are
     * deleted.
     */
    public void deleteAllServerPosts() {
        Realm realm = RealmManager.getInstance().getRealm();
        try {
            realm.beginTransaction();
            // Posts with no pending local change came from the server
            RealmResults<Posts> posts = realm.where(Posts.class).equalTo("localStatus", 0)
                    .findAll()
                    .sort("created_at", Sort.DESCENDING);
            posts.deleteAllFromRealm();
            realm.commitTransaction();
        } finally {
            realm.close();
        }

    }
}
