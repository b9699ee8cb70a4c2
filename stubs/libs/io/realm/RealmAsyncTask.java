// Stand-in for Realm (in-memory, for the JVM host): handle of an executeTransactionAsync call, which has already run.
package io.realm;

public final class RealmAsyncTask {
    RealmAsyncTask() {
    }
}
