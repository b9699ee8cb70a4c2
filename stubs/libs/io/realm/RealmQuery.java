// Stand-in for Realm (in-memory, for the JVM host): conditions over stored rows, read by reflection (Realm field name = Java field name).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions join with AND; or() starts another alternative of the current group; beginGroup and
 * endGroup parenthesize. Every method changes and returns this query.
 */
public class RealmQuery<E extends RealmModel> {

    /**
     * Unlike Realm, which runs queries in its native core, conditions here are Java predicates on
     * field values read by reflection. They are kept as groups of alternatives, each an AND-list,
     * and tested row by row only when findAll or findFirst runs.
     */
    private final RealmStore store;
    private final Class<E> clazz;
    /** Open groups, innermost first; a group is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static Predicate<Object> matches(List<List<Predicate<Object>>> group) {
        return row -> group.stream().anyMatch(all -> all.stream().allMatch(p -> p.test(row)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> add(String fieldName, Class<?> valueType, Predicate<Object> test) {
        Field[] path = RealmStore.path(clazz, fieldName, valueType);
        return add(row -> test.test(RealmStore.value(row, path)));
    }

    private static Long number(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    private static String fold(String value, Case casing) {
        return casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, String.class, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, Boolean.class, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, Integer.class, v -> Objects.equals(number(v), number(value)));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return add(fieldName, Date.class, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, Integer.class, v -> !Objects.equals(number(v), number(value)));
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, Integer.class, v -> v != null && number(v) > value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, Date.class, v -> v != null && ((Date) v).compareTo(value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, Date.class, v -> v != null && ((Date) v).compareTo(value) < 0);
    }

    /** Both ends included. */
    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return add(fieldName, Date.class, v -> v != null && ((Date) v).compareTo(from) >= 0 && ((Date) v).compareTo(to) <= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, String.class, v -> v != null && fold((String) v, casing).contains(fold(value, casing)));
    }

    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        return add(fieldName, String.class, v -> {
            for (String value : values) {
                if (v != null && value != null && fold((String) v, casing).equals(fold(value, casing))) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(matches(groups.pop()));
    }

    /**
     * Unlike Realm's live, auto-updating results, this list is filtered once from a copy of the
     * table, so rows stored or deleted later do not show in it.
     */
    public RealmResults<E> findAll() {
        Predicate<Object> query = matches(groups.getLast());
        List<E> rows = store.rows(clazz);
        rows.removeIf(query.negate());
        return new RealmResults<>(store, clazz, rows);
    }

    /** The first match in storage order, or null. */
    public E findFirst() {
        Predicate<Object> query = matches(groups.getLast());
        for (E row : store.rows(clazz)) {
            if (query.test(row)) {
                return row;
            }
        }
        return null;
    }
}
