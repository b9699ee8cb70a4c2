// Stand-in for Realm (in-memory, for the JVM host): the store starts empty each run, so there is never an older schema to migrate.
package io.realm;

public interface RealmMigration {
}
