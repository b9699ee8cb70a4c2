// Stand-in for Realm (in-memory, for the JVM host): the stored rows a query matched, as a read-only list.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(RealmStore store, Class<E> clazz, List<E> rows) {
        this.store = store;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    /** A new, stably sorted result, so the last of chained sorts is the primary one; nulls come lowest. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Field[] path = RealmStore.path(clazz, fieldName, null);
        Comparator<E> order = (a, b) -> compare(RealmStore.value(a, path), RealmStore.value(b, path));
        List<E> sorted = new ArrayList<>(rows);
        sorted.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        return new RealmResults<>(store, clazz, sorted);
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** Removes exactly these rows from the store; the results are empty afterwards. */
    public boolean deleteAllFromRealm() {
        boolean deleted = store.remove(clazz, rows);
        rows.clear();
        return deleted;
    }
}
