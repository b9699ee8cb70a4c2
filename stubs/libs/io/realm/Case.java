// Stand-in for Realm (in-memory, for the JVM host): letter case handling of string conditions.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
