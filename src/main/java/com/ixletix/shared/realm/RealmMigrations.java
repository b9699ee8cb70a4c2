/*
 * Schema upgrades for the Realm file. The schema is still at its first version
 * (Config.databaseVersion 1), so there is nothing to upgrade yet.
 */
package com.ixletix.shared.realm;

import io.realm.RealmMigration;

public class RealmMigrations implements RealmMigration {
}
