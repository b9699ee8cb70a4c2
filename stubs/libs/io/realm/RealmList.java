// Stand-in for Realm (in-memory, for the JVM host): a to-many field; a plain list, deep-copied with its owner.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
