// Stand-in for Realm Java's RealmConfiguration: only the store's file name matters here.
package io.realm

class RealmConfiguration private constructor(internal val name: String) {

    class Builder {
        private var name = "default.realm"

        fun name(name: String) = apply { this.name = name }

        // A store file that cannot be read back (e.g. older classes) is dropped anyway, see Store.
        fun deleteRealmIfMigrationNeeded() = this

        /**
         * The version is ignored, unlike Realm.
         */
        fun schemaVersion(version: Long) = this

        fun build() = RealmConfiguration(name)
    }
}
