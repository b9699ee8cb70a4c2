// Stand-in for Realm (in-memory, for the JVM host): marker of a stored model class.
package io.realm;

public interface RealmModel {
}
