// Stand-in for Realm (the real Realm needs Android native libraries and a Gradle bytecode transformer): a database kept in memory, one store per configuration name shared by every instance in the process.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Map<String, RealmStore> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Starts with every store empty. The app calls this once per process start from
     * Application.onCreate, and Robolectric creates a new Application for each test in one JVM,
     * so each test starts from an empty database as a freshly started process would.
     */
    public static synchronized void init(Context context) {
        stores.clear();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(stores.computeIfAbsent(defaultConfiguration.getName(), name -> new RealmStore()));
    }

    /** Runs the transaction under the store's write lock; if it throws, every change it made is undone. */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            Runnable rollback = store.snapshot();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                rollback.run();
                throw e;
            }
        }
    }

    /** Stores a new object with the given primary key and returns it managed. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = RealmStore.newInstance(clazz);
        RealmStore.set(object, RealmStore.primaryKeyField(clazz), primaryKeyValue);
        return store.insert(object);
    }

    /** Stores a copy and returns that managed copy; a managed object is returned as it is. */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (store.contains(object)) {
            return object;
        }
        return store.insert(RealmStore.copy(object));
    }

    /** Like copyToRealm, but a stored object with the same primary key takes all the given values. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (store.contains(object)) {
            return object;
        }
        E row = (E) store.findByPrimaryKey(object.getClass(), RealmStore.get(object, RealmStore.primaryKeyField(object.getClass())));
        if (row == null) {
            return store.insert(RealmStore.copy(object));
        }
        RealmStore.copyFields(object, row);
        return row;
    }

    /** A detached copy, unaffected by later changes to the store. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return RealmStore.copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(RealmStore.copy(object));
        }
        return copies;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store.clear(clazz);
    }

    /** Nothing is held open by an in-memory store. */
    @Override
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
