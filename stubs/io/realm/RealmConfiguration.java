// Stand-in for Realm's RealmConfiguration (the real Realm needs Android native libraries and a Gradle bytecode transformer): names the in-memory store a Realm opens.
package io.realm;

public class RealmConfiguration {
    private final String name;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
    }

    String getName() {
        return name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        // The store lives in memory and is never written to a file, so no schema migration can
        // arise and the version is not kept.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        // Writes are allowed on every thread here, so the flag changes nothing.
        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
