// Stand-in for Realm's RealmQuery (the real Realm needs Android native libraries and a Gradle bytecode transformer): filters the rows of one entity class in the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Checks its conditions against the store each time count, findAll, findFirst or max runs. findAll
 * returns a fixed list of the rows that matched at that moment, whereas Realm's RealmResults are
 * live and follow later writes.
 */
public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return filter(fieldName, fieldValue -> fieldValue != null && ((Date) fieldValue).compareTo(value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return filter(fieldName, fieldValue -> fieldValue != null && ((Date) fieldValue).compareTo(value) < 0);
    }

    /** The largest value of the field among the matching rows, or null when none match. */
    public Number max(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Number max = null;
        for (E row : rows()) {
            Number value = (Number) RealmStore.get(row, field);
            if (value != null && (max == null || RealmStore.compare(value, max) > 0)) {
                max = value;
            }
        }
        return max;
    }

    public long count() {
        return rows().size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, rows());
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        Field field = RealmStore.field(clazz, fieldName);
        conditions.add(row -> test.test(RealmStore.get(row, field)));
        return this;
    }

    private List<E> rows() {
        List<E> rows = new ArrayList<>();
        synchronized (store) {
            for (RealmObject row : store.table(clazz)) {
                E candidate = clazz.cast(row);
                if (conditions.stream().allMatch(condition -> condition.test(candidate))) {
                    rows.add(candidate);
                }
            }
        }
        return rows;
    }
}
