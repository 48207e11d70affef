// Stand-in for Realm's Sort (the real Realm needs Android native libraries and a Gradle bytecode transformer): sort order for RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
