// Stand-in for Realm (in-memory, for the JVM host): the rows of one named store, and the reflection that copies and reads them.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stored rows are the objects queries hand out (managed), so setters on them write through;
 * objects come in and go out as deep copies. One write transaction at a time, per thread.
 */
final class RealmStore {

    /**
     * Unlike Realm, which keeps each store in a file, rows here live in a static map keyed by
     * configuration name and are gone when the process ends. A rollback restores a snapshot of
     * every table and every row's field values, which save() takes when a thread's outermost
     * transaction begins.
     */
    private static final Map<String, RealmStore> STORES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    /** The tables and each row's values (a list's elements) as the write transaction found them. */
    private final Map<Class<?>, List<RealmModel>> savedTables = new HashMap<>();
    private final Map<Object, Object[]> savedValues = new IdentityHashMap<>();

    static RealmStore named(String name) {
        return STORES.computeIfAbsent(name, n -> new RealmStore());
    }

    static RealmStore holding(RealmModel row) {
        for (RealmStore store : STORES.values()) {
            if (store.holds(row)) {
                return store;
            }
        }
        throw new IllegalStateException("Object is not stored in a Realm: " + row.getClass().getSimpleName());
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify the Realm outside a write transaction.");
        }
    }

    synchronized void save() {
        savedTables.clear();
        savedValues.clear();
        for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmModel row : table.getValue()) {
                List<Field> fs = fields(row.getClass());
                Object[] values = new Object[fs.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = get(fs.get(i), row);
                    if (values[i] instanceof RealmList) {
                        savedValues.put(values[i], ((RealmList<?>) values[i]).toArray());
                    }
                }
                savedValues.put(row, values);
            }
        }
    }

    synchronized void restore() {
        checkWrite();
        tables.clear();
        tables.putAll(savedTables);
        for (Map.Entry<Object, Object[]> saved : savedValues.entrySet()) {
            if (saved.getKey() instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) saved.getKey();
                list.clear();
                Collections.addAll(list, saved.getValue());
                continue;
            }
            List<Field> fs = fields(saved.getKey().getClass());
            for (int i = 0; i < fs.size(); i++) {
                try {
                    fs.get(i).set(saved.getKey(), saved.getValue()[i]);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    synchronized <E extends RealmModel> List<E> rows(Class<E> cls) {
        List<RealmModel> table = tables.get(cls);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    private synchronized boolean holds(RealmModel row) {
        List<RealmModel> table = tables.get(row.getClass());
        return table != null && indexOf(table, row) >= 0;
    }

    synchronized <E extends RealmModel> E put(E object, boolean update) {
        checkWrite();
        Class<?> cls = object.getClass();
        List<RealmModel> table = tables.computeIfAbsent(cls, c -> new ArrayList<>());
        if (indexOf(table, object) >= 0) {
            return object;
        }
        Field key = primaryKey(cls);
        if (update && key == null) {
            throw new IllegalArgumentException(cls.getSimpleName() + " has no primary key defined");
        }
        Map<Object, Object> copies = new IdentityHashMap<>();
        RealmModel old = key == null ? null : find(table, key, get(key, object));
        if (old == null) {
            E copy = copy(object, copies);
            table.add(copy);
            return copy;
        }
        if (!update) {
            throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
        }
        copies.put(object, old);
        copyFields(object, old, copies);
        return (E) old;
    }

    synchronized boolean remove(Class<?> cls, Collection<? extends RealmModel> rows) {
        checkWrite();
        List<RealmModel> table = tables.get(cls);
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        gone.addAll(rows);
        return table != null && table.removeIf(gone::contains);
    }

    synchronized void clear(Class<?> cls) {
        checkWrite();
        tables.remove(cls);
    }

    synchronized void clearAll() {
        checkWrite();
        tables.clear();
    }

    private static int indexOf(List<RealmModel> table, Object row) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    private static RealmModel find(List<RealmModel> table, Field key, Object value) {
        for (RealmModel row : table) {
            if (Objects.equals(get(key, row), value)) {
                return row;
            }
        }
        return null;
    }

    private static Field primaryKey(Class<?> cls) {
        for (Field f : fields(cls)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** Deep copy: nested models and RealmList elements are copied too; one copy per source object. */
    static <E> E copy(E source, Map<Object, Object> copies) {
        Object done = copies.get(source);
        if (done != null) {
            return (E) done;
        }
        try {
            Constructor<?> ctor = source.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            E target = (E) ctor.newInstance();
            copies.put(source, target);
            copyFields(source, target, copies);
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object source, Object target, Map<Object, Object> copies) {
        for (Field f : fields(source.getClass())) {
            try {
                f.set(target, copyValue(f.get(source), copies));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object copyValue(Object value, Map<Object, Object> copies) {
        // Unlike Realm, which also adds linked objects to their own tables, a linked model is
        // copied here only as part of its owner and joins no table, so where() on its class does
        // not find it.
        if (value instanceof RealmModel) {
            return copy(value, copies);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) {
                list.add(copyValue(item, copies));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /** Stored fields of a model: every instance field that is neither static nor transient. */
    private static List<Field> fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    /** Resolves a field name or link path ("author.name"); with a value type given, the field must hold that type. */
    static Field[] path(Class<?> cls, String name, Class<?> valueType) {
        String[] parts = name.split("\\.");
        Field[] path = new Field[parts.length];
        Class<?> c = cls;
        for (int i = 0; i < parts.length; i++) {
            // Unlike Realm, which lets a link path run through a RealmList field and match on its
            // elements, a path here passes only through single links: after a RealmList field the
            // next name finds no field and throws.
            for (Field f : RealmModel.class.isAssignableFrom(c) ? fields(c) : Collections.<Field>emptyList()) {
                if (f.getName().equals(parts[i])) {
                    path[i] = f;
                }
            }
            if (path[i] == null) {
                throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + cls.getSimpleName());
            }
            c = path[i].getType();
        }
        if (valueType != null && kind(c) != kind(valueType)) {
            throw new IllegalArgumentException("Field '" + name + "' is not of type " + valueType.getSimpleName());
        }
        return path;
    }

    private static Class<?> kind(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Short.class || type == Byte.class) {
            return Long.class;
        }
        return type;
    }

    /** The value at the end of a path; null when a link on the way is null. */
    static Object value(Object row, Field[] path) {
        Object value = row;
        for (Field f : path) {
            if (value == null) {
                return null;
            }
            value = get(f, value);
        }
        return value;
    }

    private static Object get(Field f, Object row) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
