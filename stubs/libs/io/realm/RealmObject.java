// Stand-in for Realm (in-memory, for the JVM host): base of the models; declares no fields, so Gson sees only the model's own.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {

    /** Removes this stored (managed) row from its store; needs an open write transaction. */
    public final void deleteFromRealm() {
        RealmStore.holding(this).remove(this.getClass(), Collections.singletonList(this));
    }
}
