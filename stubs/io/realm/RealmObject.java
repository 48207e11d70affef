// Stand-in for Realm's RealmObject (the real Realm needs Android native libraries and a Gradle bytecode transformer): base of the entities; a stored (managed) object knows its store.
package io.realm;

public abstract class RealmObject {
    /** The store holding this object, or null while it is unmanaged. */
    transient RealmStore store;

    public final void deleteFromRealm() {
        store.remove(this);
    }
}
