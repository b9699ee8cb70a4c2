// Stand-in for Realm (in-memory, for the JVM host): marks a stored model class.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RealmClass {
}
