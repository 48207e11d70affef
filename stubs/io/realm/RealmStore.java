// Stand-in for Realm's storage engine (the real Realm needs Android native libraries and a Gradle bytecode transformer): the rows of one store kept in memory, with the reflection that reads, writes and copies entity fields.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

/**
 * Keeps each entity class's rows as a plain in-memory list that every lookup scans in turn,
 * whereas Realm keeps rows in its native storage.
 */
final class RealmStore {
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, key -> new ArrayList<>());
    }

    boolean contains(RealmObject object) {
        for (RealmObject row : table(object.getClass())) {
            if (row == object) {
                return true;
            }
        }
        return false;
    }

    RealmObject findByPrimaryKey(Class<?> type, Object key) {
        Field primaryKey = primaryKeyField(type);
        for (RealmObject row : table(type)) {
            if (Objects.equals(get(row, primaryKey), key)) {
                return row;
            }
        }
        return null;
    }

    <E extends RealmObject> E insert(E object) {
        Object key = get(object, primaryKeyField(object.getClass()));
        // A duplicate key throws IllegalArgumentException here. Realm instead throws its own
        // RealmPrimaryKeyConstraintException.
        if (findByPrimaryKey(object.getClass(), key) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        // Nothing checks that a write transaction is open, while Realm throws
        // IllegalStateException for writes made outside one.
        table(object.getClass()).add(object);
        object.store = this;
        return object;
    }

    void remove(RealmObject object) {
        table(object.getClass()).removeIf(row -> row == object);
        object.store = null;
    }

    void clear(Class<?> type) {
        for (RealmObject row : table(type)) {
            row.store = null;
        }
        table(type).clear();
    }

    /** Returns what puts every row and every field value back as they are now. */
    Runnable snapshot() {
        Map<Class<?>, List<RealmObject>> rows = new HashMap<>();
        Map<RealmObject, Object[]> values = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            rows.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmObject row : entry.getValue()) {
                List<Field> fields = fields(row.getClass());
                Object[] rowValues = new Object[fields.size()];
                for (int i = 0; i < rowValues.length; i++) {
                    rowValues[i] = get(row, fields.get(i));
                }
                values.put(row, rowValues);
            }
        }
        return () -> {
            tables.clear();
            tables.putAll(rows);
            for (Map.Entry<RealmObject, Object[]> entry : values.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(entry.getKey(), fields.get(i), entry.getValue()[i]);
                }
                entry.getKey().store = this;
            }
        };
    }

    /** The entity's own fields, from its class up to RealmObject, without static ones. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    static Field primaryKeyField(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(type.getSimpleName() + " has no primary key");
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes every field of source into target; a Date is copied, as Realm keeps its own value. */
    static void copyFields(Object source, Object target) {
        for (Field field : fields(source.getClass())) {
            // References to other entities and lists are shared as they are, whereas Realm's
            // copies also copy the objects they link to.
            Object value = get(source, field);
            set(target, field, value instanceof Date ? new Date(((Date) value).getTime()) : value);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E source) {
        E target = (E) newInstance(source.getClass());
        copyFields(source, target);
        return target;
    }

    /** Orders field values, nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
