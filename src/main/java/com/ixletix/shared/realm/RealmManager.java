/*
 * Wraps a single Realm database file, "rosa.realm", behind a lazily created shared instance that
 * every save, fetch, delete and upload helper goes through. Each method opens its own Realm with
 * getRealm(), does its work, and closes that Realm in a finally block, so callers never hold an
 * open database. Synchronous writers use beginTransaction and commitTransaction, while the two
 * save overloads hand the write to Realm's background executor and report through an
 * OnBasicCallback. Fetchers return or pass on detached copies made with copyFromRealm, except the
 * findFirst-based single-item lookups. The upload helpers select rows whose upload or sync flag is
 * false and pass each one to CommManager.
 */
package com.ixletix.shared.realm;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixletix.DIApplication;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.comm.CommManager;
import com.ixletix.shared.manager.FaithManager;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;

import jalrivan.com.core.util.DIErrorCode;
import jalrivan.com.core.util.DIException;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Used as a raw type through getInstance(), so T is never bound and the casts to T and E are
 * unchecked; the caller picks the element type by the Class argument and the callback it passes.
 */
public final class RealmManager<T extends RealmModel> {

    /**
     * Application context captured once at construction; no method in this class reads it
     * afterwards.
     */
    private Context mContext;

    /**
     * The one shared instance, created on the first getInstance() call and kept for the life of
     * the process.
     */
    private static RealmManager systemMgr;

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance with
     * its own configuration.
     */
    public static synchronized RealmManager getInstance() {
        if (null == systemMgr) {
            systemMgr = new RealmManager();
        }

        return systemMgr;
    }

    /**
     * Private so that construction only happens through getInstance(); it reads
     * DIApplication.getAppContext(), so the application must be created before the first call.
     */
    private  RealmManager() {
        mContext = DIApplication.getAppContext();

        // configuration is an instance field and the constructor runs once, so this branch always
        // builds the configuration; the schema version comes from Config.databaseVersion and
        // RealmMigrations upgrades files written with an older version.
        if (configuration == null) {
            configuration = new RealmConfiguration.Builder()
                    .schemaVersion(Config.databaseVersion.intValue())
                    .name("rosa.realm")
                    .migration(new RealmMigrations())
                    .build();
        }
    }

    /**
     * Shared by every getRealm() call, so all methods open the same file with the same schema
     * version and migration.
     */
    RealmConfiguration configuration;

    /**
     * Forces construction early, so the configuration exists before the first database call.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Realm keeps a reference-counted instance per thread, so every call here must be balanced by
     * close() on the same thread, which each method below does in a finally block.
     */
    public Realm getRealm() {
        return Realm.getInstance(configuration);
    }

    /**
     * Inserts or overwrites every element by primary key in one transaction, so the model type
     * must declare a primary key for copyToRealmOrUpdate to accept it.
     */
    public void saveOrUpdateList(List<T> list, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();
        DIException error = null;

        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(list);
        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateList ");
            if (realm.isInTransaction())
                realm.cancelTransaction();
            error = DIException.build(DIErrorCode.DatabaseError);
        } finally {
            // Runs from finally, so the close and the callback happen even when the copy threw; a
            // failed copy is rolled back and reported through onFailure.
            if (realm.isInTransaction())
                realm.commitTransaction();
            realm.close();
            if (callback != null) {
                if (error != null)
                    callback.onFailure(error);
                else
                    callback.onSuccess();
            }
        }
    }

    /**
     * Writes only the workouts that are new or whose distance, steps or kilocalories differ from
     * the stored row with the same id; for example, a stored workout with 100 steps and an
     * incoming one with 120 is rewritten, while identical figures are skipped.
     */
    public void saveOrUpdateWorkoutList(List<Workout> list, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();

        List<Workout> newList = new ArrayList<>();
        for(Workout workout : list){
            // These lookups run before the transaction begins, reading the current state of the
            // database outside the write lock.
            Workout bean = realm.where(Workout.class).equalTo("id", workout.getId()).findFirst();
            if (bean == null) {
                newList.add(workout);
            } else {
                if (workout.getDistance() != bean.getDistance() || workout.getSteps() != bean.getSteps() || workout.getKilocalories() != bean.getKilocalories()) {
                    newList.add(workout);
                }
            }
        }

        try {
            realm.beginTransaction();
            // An empty change list still opens and commits an empty transaction, and the callback
            // is still called.
            if (newList.size() > 0) {
                realm.copyToRealmOrUpdate(newList);
            }
        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateList ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }
    }

    /**
     * Sum of all of the workout for that day and save it to day workout table.
     *
     * @param workoutDay a day
     */
    public void saveWorkoutToDay(Date workoutDay) {
        // The four totals are int sums; two workouts of 3000 and 2000 steps give totalSteps 5000,
        // and distance and kilocalories are added into int the same way.
        int totalSteps = 0;
        int totalCal = 0;
        int totalDistance = 0;
        int totalWorkoutTime = 0;

        // Uses the synchronous date-range fetch, which matches start_time greater than or equal to
        // the day's begin and less than its end, so a workout starting exactly at the end boundary
        // goes to the next day.
        List<Workout> myList = getInstance().fetchItems(Workout.class, "start_time", DateHelper.shared().getDateBegin(workoutDay), DateHelper.shared().getDateEnd(workoutDay));

        // step
        for (Workout workout : myList) {
            totalSteps += workout.getSteps();
        }

        // cal
        for (Workout workout : myList) {
            totalCal += workout.getKilocalories();
        }

        // distance
        for (Workout workout : myList) {
            totalDistance += workout.getDistance();
        }

        // workout time
        for (Workout workout : myList) {
            totalWorkoutTime += workout.getActivity_time();
        }

        // Builds a fresh WorkoutDay each time with new created and updated times, so a recomputed
        // day replaces the stored one only where the primary key matches, because save is called
        // with update set to true.
        WorkoutDay newDay = new WorkoutDay();
        newDay.setCreated_at(new Date());
        newDay.setUpdated_at(new Date());
        newDay.setCurrentDate(workoutDay);
        newDay.setSteps(totalSteps);
        // The short key string from DateHelper identifies the day, so the same calendar date
        // always yields the same dateKey.
        newDay.setDateKey(DateHelper.shared().getShortKeyString(workoutDay));
        newDay.setKilocalories(totalCal);
        newDay.setDistance(totalDistance);
        newDay.setActivity_minutes(totalWorkoutTime);

        // The write is asynchronous, so the day row may not be stored yet when this method
        // returns, and no callback is passed to signal completion.
        RealmManager.getInstance().save(newDay, true, null);
    }

    /**
     * Sends every workout whose hasUploaded flag is false; this method does not change the flag
     * itself, so rows stay pending until something else marks them.
     */
    public void uploadHealthDataToServer() {

        // The boolean-field fetch calls back synchronously on this thread with detached copies, so
        // the objects can be handed to CommManager after the Realm is closed.
        getInstance().fetchItems(Workout.class, "hasUploaded", false, new OnFetchCallback<Workout>() {
            @Override
            public void onSuccess(List<Workout> list) {
                for (Workout workout : list) {
                    Logger.d("uploadWorkout Workout " + workout.getStart_time() + ", m " + workout.getMode());
                    CommManager.getInstance().uploadWorkout(workout, null);
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * Looks up the current user by the id held in DIPreference and pushes the profile only when
     * its isSyncServer flag is false.
     */
    public void uploadUserInfoToServer() {
        getInstance().fetchItem(User.class, "id", DIPreference.getInstance().getUserId(), new OnSingleFetchCallback<User>() {
            @Override
            public void onSuccess(User user) {

                if(user != null && !user.isSyncServer()){
                    CommManager.getInstance().updateUserProfile(user, null);
                }

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Restricts pending mindfulness records to the current user and to rows with hasUploaded
     * false, using the overload that combines a string match with a boolean match.
     */
    public void uploadFaithDataToServer() {

        getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "hasUploaded", false, new OnFetchCallback<Mindfulnesses>() {
            @Override
            public void onSuccess(List<Mindfulnesses> list) {
                for(Mindfulnesses mindfulnesses : list){
                    Logger.d("MindfulnessesRequest save Mindfulnesses getStart_time.getTime: " + mindfulnesses.getStart_time().getTime() + ", getId: " + mindfulnesses.getId());
                    CommManager.getInstance().uploadMindfulnesses(mindfulnesses, null);
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * Resends the prayed marks for the given user that are not yet synced; only the news id is
     * sent for each one.
     */
    public void uploadMeNewsPrayedDataToServer(String userId){
        fetchItems(NewsMePrayed.class, "userId", userId, "isSyncServer", false, new OnFetchCallback<NewsMePrayed>() {
            @Override
            public void onSuccess(List<NewsMePrayed> list) {
                for (NewsMePrayed news : list) {
                    CommManager.getInstance().sendNewsPray(news.getNewsId(), null);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Merges readings keyed by the pair of reading_date and reading_moment: new pairs are added,
     * and a stored pair is replaced when the incoming praying_count is higher or the content text
     * differs.
     */
    public void saveOrUpdateDailyReadingList(List<DailyReadings> list, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();
        List<DailyReadings> newList = new ArrayList<>();

        RealmList<DailyReadings> collectionList = new RealmList<DailyReadings>();

        // The transaction starts before the loop because a replaced reading is deleted inside it,
        // and deletes need an open write transaction.
        realm.beginTransaction();
        DIException error = null;

        try {
        for(DailyReadings readings : list){
            // Derives a moment order for sorting and the reading_time in milliseconds from the
            // reading_date string before any comparison or write, so the stored copy always
            // carries both derived fields.
            readings.setMomentOrder(FaithManager.shared().getMomentOrder(readings.getReading_moment()));
            long rTime = DateHelper.shared().stringToDate(readings.getReading_date()).getTime();
            readings.setReading_time(rTime);

            DailyReadings localDailyReadings = realm.where(DailyReadings.class).equalTo("reading_date", readings.getReading_date()).equalTo("reading_moment", readings.getReading_moment()).findFirst();
            if (localDailyReadings == null) {
                newList.add(readings);
            } else {
                // For example, a stored count of 5 with an incoming 7 replaces the row, while an
                // incoming 3 with the same content keeps the stored one; the content comparison
                // calls equals on the incoming text, so a null content there throws.
                if (readings.getPraying_count() > localDailyReadings.getPraying_count() || !readings.getContent().equals(localDailyReadings.getContent())) {
                    // The old row is deleted and the new one inserted with plain copyToRealm,
                    // rather than updated in place, so both the delete and the insert commit
                    // together.
                    localDailyReadings.deleteFromRealm();
                    newList.add(readings);
                }
            }
        }

            if (newList.size() > 0) {
                realm.copyToRealm(newList);
            }

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateList ");
            realm.cancelTransaction();
            error = DIException.build(DIErrorCode.DatabaseError);
        } finally {
            if (realm.isInTransaction())
                realm.commitTransaction();
            realm.close();
            if (callback != null) {
                if (error != null)
                    callback.onFailure(error);
                else
                    callback.onSuccess();
            }
        }
    }

    /**
     * Records that the current user prayed for each given news item, marking every record as
     * already synced because the list comes from the server.
     */
    public void saveOrUpdateMeNewsPrayedList(List<News> list, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();

        List<NewsMePrayed> newsList = new ArrayList<>();
        realm.beginTransaction();

        for(News news : list){
            NewsMePrayed newsMePrayed = new NewsMePrayed();
            newsMePrayed.setNewsId(news.getId());
            newsMePrayed.setUserId(DIPreference.getInstance().getUserId());
            newsMePrayed.setSyncServer(true);

            // An existing mark for the same user and news id is deleted first, so the plain
            // copyToRealm below never meets a stored duplicate of that pair.
            NewsMePrayed bean = realm.where(NewsMePrayed.class).equalTo("userId", DIPreference.getInstance().getUserId()).equalTo("newsId", news.getId()).findFirst();
            if(bean == null){
                newsList.add(newsMePrayed);
            }else{
                bean.deleteFromRealm();

                newsList.add(newsMePrayed);
            }
            Logger.e("saveOrUpdateMeNewsPrayedList ", "newList: " + newsList.size());
        }

        try {
            if (newsList.size() > 0) {
                realm.copyToRealm(newsList);
            }

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateMeNewsPrayedList ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }

    }

    /**
     * Save existing news list.
     *
     * @param list The news list.
     * @param callback The callback.
     *
     */
    public void saveOrUpdateNewsList(List<News> list, @Nullable OnBasicCallback callback) {
        // Unlike the workout and reading mergers, this overwrites every incoming news item by
        // primary key without comparing fields.
        Realm realm = getRealm();

        realm.beginTransaction();
        // newsList is built but never filled; the whole input list is what gets written.
        List<News> newsList = new ArrayList<>();
        try {

            if (list.size() > 0) {
                realm.copyToRealmOrUpdate(list);
            }

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateNewsList ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }

    }

    /**
     * Save existing news praying count.
     *
     * @param newsId The news identity string.
     * @param prayingCount The newest praying count of this news.
     * @param callback The callback.
     *
     */
    public void saveOrUpdateNewsCount(String newsId, int prayingCount, @Nullable OnBasicCallback callback) {
        // Updates only the praying count of a news item already stored; an unknown id changes
        // nothing, yet the callback still reports success.
        Realm realm = getRealm();

        realm.beginTransaction();
        try {

            News bean = realm.where(News.class).equalTo("id", newsId).findFirst();

            if(bean != null)
            {
                // bean is a managed object read inside the open transaction, so the setter already
                // writes to the database and the later copyToRealmOrUpdate sees the same row.
                bean.setPraying_count(prayingCount);
                realm.copyToRealmOrUpdate(bean);
            }

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateNewsList ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }

    }

    /**
     * Single-item form of the prayed-news marker; syncServer lets a caller store a mark that is
     * still to be sent, which uploadMeNewsPrayedDataToServer later selects.
     */
    public void saveOrUpdateMeNewsPrayedItem(String newsId, boolean syncServer, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();

        realm.beginTransaction();

        NewsMePrayed newsMePrayed = new NewsMePrayed();
        newsMePrayed.setNewsId(newsId);
        newsMePrayed.setUserId(DIPreference.getInstance().getUserId());
        newsMePrayed.setSyncServer(syncServer);

        // Deleting any stored mark for the same user and news id before the insert keeps at most
        // one mark per pair.
        NewsMePrayed bean = realm.where(NewsMePrayed.class).equalTo("userId", DIPreference.getInstance().getUserId()).equalTo("newsId", newsId).findFirst();
        if(bean != null){
            bean.deleteFromRealm();
        }

        try {
            realm.copyToRealm(newsMePrayed);

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateMeNewsPrayedItem ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }

    }

    /**
     * Same delete-then-insert scheme as the news marks, keyed by user id and posts id, with every
     * mark flagged as synced.
     */
    public void saveOrUpdateMePostsPrayedList(List<Posts> list, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();

        List<PostsMePrayed> newList = new ArrayList<>();
        realm.beginTransaction();

        for(Posts posts : list){
            PostsMePrayed postsMePrayed = new PostsMePrayed();
            postsMePrayed.setPostsId(posts.getId());
            postsMePrayed.setUserId(DIPreference.getInstance().getUserId());
            postsMePrayed.setSyncServer(true);

            PostsMePrayed bean = realm.where(PostsMePrayed.class).equalTo("userId", DIPreference.getInstance().getUserId()).equalTo("postsId", posts.getId()).findFirst();
            if(bean == null){
                newList.add(postsMePrayed);
            }else{
                bean.deleteFromRealm();

                newList.add(postsMePrayed);
            }
            Logger.e("saveOrUpdateMePostsPrayedList ", "postsList: " + newList.size());
        }

        try {
            if (newList.size() > 0) {
                realm.copyToRealm(newList);
            }

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateMePostsPrayedList ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }

    }

    /**
     * Single-item posts mark; as with news, syncServer false leaves the mark for a later upload.
     */
    public void saveOrUpdateMePostsPrayedItem(String postsId, boolean syncServer, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();

        realm.beginTransaction();

        PostsMePrayed postsMePrayed = new PostsMePrayed();
        postsMePrayed.setPostsId(postsId);
        postsMePrayed.setUserId(DIPreference.getInstance().getUserId());
        postsMePrayed.setSyncServer(syncServer);

        PostsMePrayed bean = realm.where(PostsMePrayed.class).equalTo("userId", DIPreference.getInstance().getUserId()).equalTo("postsId", postsId).findFirst();
        if(bean != null){
            bean.deleteFromRealm();
        }

        try {
            realm.copyToRealm(postsMePrayed);

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateMeNewsPrayedItem ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }

    }

    /**
     * Overwrites posts from the incoming list but keeps the locally tracked status of posts
     * already stored.
     */
    public void saveOrUpdatePostsList(List<Posts> list, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();

        realm.beginTransaction();
        List<Posts> newsList = new ArrayList<>();
        try {

            for(Posts posts : list){
                Posts bean = realm.where(Posts.class).equalTo("id", posts.getId()).findFirst();
                if(bean != null){

                    // stored posts with local status 3 or 2 are left as they are
                    if(bean.getLocalStatus() == 3 || bean.getLocalStatus() == 2){
                        continue;
                    }
                    // For any other stored status, the incoming object takes the stored value, so
                    // a stored status of 1 stays 1 even when the server copy says otherwise.
                    posts.setLocalStatus(bean.getLocalStatus());
                }

                newsList.add(posts);
            }

            if (newsList.size() > 0) {
                realm.copyToRealmOrUpdate(newsList);
            }

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdatePostsList ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }

    }

    /**
     * Overwrites the statistics row by primary key inside a synchronous transaction.
     */
    public void saveOrUpdateRosaryStatistics(RosaryStatistics rosaryStatistics, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();

        realm.beginTransaction();
        try {
            realm.copyToRealmOrUpdate(rosaryStatistics);

        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveOrUpdateRosaryStatistics ");
        } finally {
            realm.commitTransaction();
            realm.close();
            if (callback != null)
                callback.onSuccess();
        }

    }


    /**
     * Stores the rosary progress by primary key; unlike its sibling savers, nothing is logged when
     * the copy throws.
     */
    public void saveOrUpdateRosaryProgress(RosaryProgress progress, @Nullable OnBasicCallback callback) {
        Realm realm = getRealm();
        DIException error = null;

        realm.beginTransaction();
        try {

            realm.copyToRealmOrUpdate(progress);

        } catch (Exception e) {
            realm.cancelTransaction();
            error = DIException.build(DIErrorCode.DatabaseError);
        } finally {
            if (realm.isInTransaction())
                realm.commitTransaction();
            realm.close();
            if (callback != null) {
                if (error != null)
                    callback.onFailure(error);
                else
                    callback.onSuccess();
            }
        }

    }

    /**
     * Matches news whose title or content contains the keyword in any letter case, sorts by the
     * given field, and passes detached copies to the callback before the Realm closes.
     */
    public void fetchNewsKeywordItems(String keyword, String fieldSortName, Sort sort,  @Nullable OnFetchCallback<News> callback){
        Realm realm = getRealm();

        try {
            List<News> list = realm.copyFromRealm(realm.where(News.class).contains("title", keyword, Case.INSENSITIVE).or()
                    .contains("content", keyword, Case.INSENSITIVE).findAll().sort(fieldSortName, sort));

            if (callback != null)
                callback.onSuccess(list);

        } finally {
            realm.close();
        }
    }

    /**
     * Removes every daily reading for that date string, whatever its moment, in one transaction.
     */
    public void delectDailyReadingDate(String keyDate){
        Realm realm = getRealm();
        realm.beginTransaction();

        RealmResults<DailyReadings> list = realm.where(DailyReadings.class).equalTo("reading_date", keyDate).findAll();

        list.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Runs the Runnable inside a synchronous transaction on this thread; the transaction's Realm
     * is not passed on, so the Runnable must use a Realm instance from the same thread, which
     * Realm's per-thread caching makes the same underlying instance.
     */
    public void realmTransaction(final Runnable execute) {
        Realm realm = getRealm();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    execute.run();
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * Plain insert with no update; with a primary-keyed model a stored duplicate makes copyToRealm
     * throw, which is caught and logged while the commit still runs.
     */
    public void saveObj(T item) {
        Realm realm = getRealm();
        try {
            realm.beginTransaction();
            realm.copyToRealm(item);
        } catch (Exception e) {
            Logger.e("Realm Error", "Realm error" + e + " saveObj ");
        } finally {
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Queues the write on Realm's background executor and returns at once; the calling thread
     * needs a Looper for the success or error callback to be delivered back to it.
     */
    public <E extends RealmObject> void  save(final List<E> items, final boolean update, @Nullable OnBasicCallback cb) {
        Realm realm = getRealm();
        try {

            // The Realm passed to execute is the background thread's own instance, so closing the
            // outer realm in finally does not end the queued transaction.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (update) {
                        realm.copyToRealmOrUpdate(items);
                    } else {
                        realm.copyToRealm(items);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    if (cb != null) {
                        cb.onSuccess();
                    }
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    if (null != cb) {
                        // Any failure inside the transaction reaches the caller only as a
                        // DatabaseError, without the original Throwable.
                        cb.onFailure(DIException.build(DIErrorCode.DatabaseError));
                    }
                }
            });

        } finally {
            realm.close();
        }
    }

    /**
     * Single-object form of the asynchronous save; the type parameter E is not used, and the item
     * is typed as the manager's T.
     */
    public <E extends RealmObject> void save(final T item, final boolean update, @Nullable OnBasicCallback cb) {
        Realm realm = getRealm();
        try {

            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (update) {
                        realm.copyToRealmOrUpdate(item);
                    } else {
                        realm.copyToRealm(item);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Logger.d("Realm.Transaction.OnSuccess");
                    if (cb != null) {
                        cb.onSuccess();
                    }
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    if (null != cb) {
                        cb.onFailure(DIException.build(DIErrorCode.DatabaseError));
                    }
                }
            });

        } finally {
            realm.close();
        }
    }

    /**
     * Synchronous insert or overwrite by primary key; a failed write is rolled back and its
     * exception is passed on to the caller.
     */
    public void saveObjOrUpdate(T item) {
        Realm realm = getRealm();
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(item);
        } catch (Exception e) {
            if (realm.isInTransaction())
                realm.cancelTransaction();
            throw e;
        } finally {
            if (realm.isInTransaction())
                realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Returns the first row whose field equals the given string, or null when findFirst matches
     * nothing; the result is a detached copy of the found object.
     */
    public T fetchItem(Class cls, String fieldName, String fieldValue) {
        Realm realm = getRealm();

        try {
            T bean = (T) realm.where(cls).equalTo(fieldName, fieldValue).findFirst();
            return bean == null ? null : (T) realm.copyFromRealm(bean);
        } finally {
            realm.close();
        }
    }

    /**
     * Reports onFailure when the table is empty and otherwise passes the first row as found, not
     * as a detached copy.
     */
    public <E extends RealmObject> void fetchFirstItem(Class cls, @Nullable OnSingleFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            E bean = (E) realm.where(cls).findFirst();

            if (bean == null) {
                if (callback != null)
                    callback.onFailure();
            } else {
                if (callback != null)
                    callback.onSuccess((E) bean);
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Returns every row of the class sorted by one field, copied out of Realm so the list stays
     * usable after close.
     */
    public List<T> fetchItems(Class cls, String sort, Sort order) {
        Realm realm = getRealm();

        try {
            RealmResults<T> list = (RealmResults<T>) realm.where(cls).findAll().sort(sort, order);
            return realm.copyFromRealm(list);
        } finally {
            realm.close();
        }
    }

    /**
     * Equality filter on one string field followed by a sort; an empty match gives an empty list,
     * never null.
     */
    public List<T> fetchItems(Class cls, String fieldName, String fieldValue, String sort, Sort order) {
        Realm realm = getRealm();

        try {
            RealmResults<T> list = (RealmResults<T>) realm.where(cls).equalTo(fieldName, fieldValue).findAll().sort(sort, order);
            return realm.copyFromRealm(list);
        } finally {
            realm.close();
        }
    }

    /**
     * Unsorted string-equality fetch; the order follows Realm's storage order.
     */
    public List<T> fetchItems(Class cls, String fieldName, String fieldValue) {
        Realm realm = getRealm();

        try {
            RealmResults<T> list = (RealmResults<T>) realm.where(cls).equalTo(fieldName, fieldValue).findAll();
            return realm.copyFromRealm(list);
        } finally {
            realm.close();
        }
    }

    /**
     * Callback form of the string-equality fetch; onSuccess receives an empty list when nothing
     * matches and onFailure is never called.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String fieldName, String fieldValue, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();
        try {
            RealmResults<E> list = realm.where(cls).equalTo(fieldName, fieldValue).findAll();
            if (callback != null)
                callback.onSuccess(realm.copyFromRealm(list));
        } finally {
            realm.close();
        }
    }

    /**
     * Matches an exact Date value, so only rows stored with the same millisecond time match.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String conditionFieldName, Date conditionFieldValue, String sort, Sort order, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();
        try {
            RealmResults<E> list = realm.where(cls).equalTo(conditionFieldName, conditionFieldValue).findAll().sort(sort, order);
            if (callback != null)
                callback.onSuccess(realm.copyFromRealm(list));
        } finally {
            realm.close();
        }
    }

    public <E extends RealmObject> void fetchItems(Class cls, String fieldName, String fieldValue, String sort, Sort order, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();
        try {
            RealmResults<E> list = realm.where(cls).equalTo(fieldName, fieldValue).findAll().sort(sort, order);
            if (callback != null)
                callback.onSuccess(realm.copyFromRealm(list));
        } finally {
            realm.close();
        }
    }

    /**
     * Both string conditions must hold, since chained equalTo calls are combined with AND.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String fieldName1, String fieldValue1, String fieldName2, String fieldValue2, String sort,  Sort order, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            RealmResults<E> list = realm.where(cls).equalTo(fieldName1, fieldValue1).equalTo(fieldName2, fieldValue2).findAll().sort(sort, order);
            if (callback != null)
                callback.onSuccess(realm.copyFromRealm(list));
        } finally {
            realm.close();
        }
    }


    public <E extends RealmObject> void fetchItems(Class cls, String sort, Sort order, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            RealmResults<E> list = realm.where(cls).findAll().sort(sort, order);
            if (callback != null)
                callback.onSuccess(realm.copyFromRealm(list));
        } finally {
            realm.close();
        }
    }

    /**
     * Applies two sorts in sequence to the full table before copying.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String sort1, Sort order1, String sort2, Sort order2, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            RealmResults<E> list = realm.where(cls).findAll().sort(sort1, order1).sort(sort2, order2);
            if (callback != null)
                callback.onSuccess(realm.copyFromRealm(list));
        } finally {
            realm.close();
        }
    }

    /**
     * Like the other findFirst fetchers, a miss goes to onFailure rather than to onSuccess with
     * null.
     */
    public <E extends RealmObject> void fetchFirstItem(Class cls, String conditionFieldName, Date conditionFieldValue, @Nullable OnSingleFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            E bean = (E) realm.where(cls).equalTo(conditionFieldName, conditionFieldValue).findFirst();
            if (bean == null) {
                if (callback != null)
                    callback.onFailure();
            } else {
                if (callback != null)
                    callback.onSuccess((E) bean);
            }
        } finally {
            realm.close();
        }
    }

    public <E extends RealmObject> void fetchFirstItem(Class cls, String conditionFieldName, String conditionFieldValue, @Nullable OnSingleFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            E bean = (E) realm.where(cls).equalTo(conditionFieldName, conditionFieldValue).findFirst();

            if (bean == null) {
                if (callback != null)
                    callback.onFailure();
            } else {
                if (callback != null)
                    callback.onSuccess((E) bean);
            }
        } finally {
            realm.close();
        }
    }



    /**
     * copyFromRealm returns a list for any result, so in practice onSuccess receives the matches,
     * possibly none.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String conditionFieldName, boolean conditionFieldValue, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            List<E> beans = realm.copyFromRealm(realm.where(cls).equalTo(conditionFieldName, conditionFieldValue).findAll());

            if (beans == null) {
                if (callback != null)
                    callback.onFailure();
            } else {
                if (callback != null) {
                    callback.onSuccess(beans);
                }
            }
        } finally {
            realm.close();
        }
    }

    public <E extends RealmObject> void fetchItems(Class cls, String conditionFieldName1, boolean conditionFieldValue1, String conditionFieldName2, boolean conditionFieldValue2, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            List<E> beans = realm.copyFromRealm(realm.where(cls).equalTo(conditionFieldName1, conditionFieldValue1).equalTo(conditionFieldName2, conditionFieldValue2).findAll());
            if (beans == null) {
                if (callback != null)
                    callback.onFailure();
            } else {
                if (callback != null)
                    callback.onSuccess(beans);
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Combines a boolean condition with a string equality; this is the form the upload helpers use
     * to pick unsent rows per user.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String fieldName, String fieldValue, String conditionFieldName, boolean conditionFieldValue, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            RealmResults<E> list = realm.where(cls).equalTo(conditionFieldName, conditionFieldValue).equalTo(fieldName, fieldValue).findAll();
            if (callback != null)
                callback.onSuccess(realm.copyFromRealm(list));
        } finally {
            realm.close();
        }
    }

    /**
     * Three string equalities joined by AND, with the matches delivered as detached copies.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String fieldName1, String fieldValue1, String fieldName2, String fieldValue2, String fieldName3, String fieldValue3, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();
        try {
            RealmResults<E> list = realm.where(cls).equalTo(fieldName1, fieldValue1).equalTo(fieldName2, fieldValue2).equalTo(fieldName3, fieldValue3).findAll();
            if (callback != null)
                callback.onSuccess(realm.copyFromRealm(list));
        } finally {
            realm.close();
        }
    }

    /**
     * Half-open range on the date field: date1 is included and date2 excluded, so a range from
     * midnight to the next midnight covers one day exactly.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String fieldName, String fieldValue, String conditionFieldName, Date date1, Date date2, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();
        try {
            List<E> beans = realm.copyFromRealm(realm.where(cls).equalTo(fieldName, fieldValue).greaterThanOrEqualTo(conditionFieldName, date1).lessThan(conditionFieldName, date2).findAll());
            // Unlike the string fetchers, an empty range is reported through onFailure instead of
            // an empty list.
            if (beans == null || beans.size() == 0) {
                if (callback != null)
                    callback.onFailure();
            } else {
                if (callback != null)
                    callback.onSuccess(beans);
            }
        } finally {
            realm.close();
        }
    }

    /**
     * The same half-open date range without the string filter, with empty results again going to
     * onFailure.
     */
    public <E extends RealmObject> void fetchItems(Class cls, String conditionFieldName, Date date1, Date date2, @Nullable OnFetchCallback<E> callback) {
        Realm realm = getRealm();
        try {
            List<E> beans = realm.copyFromRealm(realm.where(cls).greaterThanOrEqualTo(conditionFieldName, date1).lessThan(conditionFieldName, date2).findAll());
            if (beans == null || beans.size() == 0) {
                if (callback != null)
                    callback.onFailure();
            } else {
                if (callback != null)
                    callback.onSuccess(beans);
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Synchronous form used by saveWorkoutToDay; the copy is taken before close, so the returned
     * list outlives the Realm.
     */
    public List<T> fetchItems(Class cls, String conditionFieldName, Date date1, Date date2) {
        Realm realm = getRealm();

        try {
            List<T> list = (RealmResults<T>) realm.where(cls).greaterThanOrEqualTo(conditionFieldName, date1).lessThan(conditionFieldName, date2).findAll();
            return realm.copyFromRealm(list);
        } finally {
            realm.close();
        }
    }

    /**
     * Takes the first row after sorting; an empty table makes first() throw
     * IndexOutOfBoundsException, which is turned into onSuccess(null), so callers must check for
     * null rather than wait for onFailure.
     */
    public <E extends RealmObject> void fetchItem(Class cls, String sort, Sort order, @Nullable OnSingleFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            E bean = (E) realm.where(cls).findAll().sort(sort, order).first();
            if (callback != null)
                callback.onSuccess((E) bean);
        } catch (IndexOutOfBoundsException e) {
            if (callback != null)
                callback.onSuccess(null);
        } finally {
            realm.close();
        }
    }

    /**
     * The same empty-result convention as above: no match means onSuccess(null).
     */
    public <E extends RealmObject> void fetchItem(Class cls, String fieldName, String fieldValue, @Nullable OnSingleFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            E bean = (E) realm.where(cls).equalTo(fieldName, fieldValue).findAll().first();
            if (callback != null)
                callback.onSuccess((E) bean);
        } catch (IndexOutOfBoundsException e) {
            if (callback != null)
                callback.onSuccess(null);
        } finally {
            realm.close();
        }
    }

    /**
     * Two equality conditions; a miss again yields onSuccess(null).
     */
    public <E extends RealmObject> void fetchItem(Class cls, String fieldName1, String fieldValue1, String fieldName2, String fieldValue2, @Nullable OnSingleFetchCallback<E> callback) {
        Realm realm = getRealm();

        try {
            E bean = (E) realm.where(cls).equalTo(fieldName1, fieldValue1).equalTo(fieldName2, fieldValue2).findAll().first();
            if (callback != null)
                callback.onSuccess((E) bean);
        } catch (IndexOutOfBoundsException e) {
            if (callback != null)
                callback.onSuccess(null);
        } finally {
            realm.close();
        }
    }

    /**
     * Empties every table in the file in one synchronous transaction, leaving the schema in place.
     */
    public void deleteAll(){
        Realm realm = getRealm();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.deleteAll();
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * Deletes every row of the class cls, not only the given item.
     */
    public <E extends RealmObject> void delete(E item, Class cls, @Nullable OnBasicCallback cb) {
        Realm realm = getRealm();
        RealmResults<T> result = realm.where(cls).findAll();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The callback runs inside the transaction, before the deletion is committed.
                    result.deleteAllFromRealm();

                    if (cb != null) {
                        cb.onSuccess();
                    }
                }
            });
        } finally {
            realm.close();
        }
    }


    /**
     * between includes both ends, unlike the half-open range fetches, so a row stamped exactly at
     * date2 is also deleted.
     */
    public void deleteBetween(Class cls, String conditionFieldName, Date date1, Date date2, @Nullable OnBasicCallback cb) {
        Realm realm = getRealm();
        RealmResults<T> result = realm.where(cls).between(conditionFieldName, date1, date2).findAll();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    result.deleteAllFromRealm();
                    if (cb != null) {
                        cb.onSuccess();
                    }
                }
            });

        } finally {
            realm.close();
        }
    }

    /**
     * Clears an entire database table.
     *
     * @param table the model class whose rows are deleted
     */
    public void clearTable(final Class table) {

        // realm.delete below runs inside the transaction opened by realmTransaction, because both
        // getRealm calls on this thread reach the same cached Realm.
        final Realm realm = getRealm();

        try {
            realmTransaction(new Runnable() {
                @Override
                public void run() {
                    realm.delete(table);
                }
            });

        } finally {
            realm.close();
        }
    }


    /**
     * A single item, or null from the sorted or first()-based lookups; onFailure is used only by
     * the findFirst-based lookups and the upload helpers' empty handlers.
     */
    public interface OnSingleFetchCallback<T extends RealmModel> {
        void onSuccess(T item);
        void onFailure();
    }

    /**
     * Receives detached copies, so the list can be kept and used after the Realm that produced it
     * is closed.
     */
    public interface OnFetchCallback<E> {
        void onSuccess(List<E> list);
        void onFailure();
    }

    /**
     * onFailure is invoked by the two asynchronous save methods and by synchronous writers whose
     * write was rolled back; otherwise synchronous writers report onSuccess from their finally block.
     */
    public interface OnBasicCallback {
        void onSuccess();
        void onFailure(DIException exception);
    }

    public interface FetchCountCallback<E> {
        void onSuccess(int count);
        void onFailure();
    }

    public interface BasicCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }


}
