// Stand-in for Realm (in-memory, for the JVM host): the native database can't load here, so rows live in RealmStore.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Nothing to load: the store lives in memory. */
    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.named(configuration.name));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Waits while another thread writes; the transaction belongs to this thread, whichever Realm instance began it. */
    public void beginTransaction() {
        store.writeLock.lock();
        if (store.writeLock.getHoldCount() == 1) {
            store.save();
        }
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    /** Puts back the rows and their values as the transaction found them, and ends it. */
    public void cancelTransaction() {
        store.restore();
        store.writeLock.unlock();
    }

    public void commitTransaction() {
        store.checkWrite();
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /** Runs at once on this thread, then reports to one of the callbacks. */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                                  Transaction.OnError onError) {
        Throwable error = null;
        try {
            executeTransaction(transaction);
        } catch (RuntimeException e) {
            error = e;
        }
        if (error == null) {
            onSuccess.onSuccess();
        } else {
            onError.onError(error);
        }
        return new RealmAsyncTask();
    }

    /** Stores a deep copy and returns it; a row with the same primary key already stored makes it throw. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return store.put(object, false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealm(object));
        }
        return stored;
    }

    /** Stores a deep copy, or writes the values into the stored row with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.put(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /** Detached deep copies, which the caller may keep and change freely. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> list = new ArrayList<>();
        for (E object : objects) {
            list.add(RealmStore.copy(object, copies));
        }
        return list;
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return RealmStore.copy(object, new IdentityHashMap<>());
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.clear(clazz);
    }

    public void deleteAll() {
        store.clearAll();
    }

    /** The store outlives its Realm instances, as the file does. */
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
