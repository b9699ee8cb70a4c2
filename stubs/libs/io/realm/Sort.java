// Stand-in for Realm (in-memory, for the JVM host): sort direction.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
