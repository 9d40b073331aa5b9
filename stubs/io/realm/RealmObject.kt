// Stand-in for Realm Java's RealmObject: base of the stored models, serializable so a store can
// be written to its file.
package io.realm

import java.io.Serializable

abstract class RealmObject : Serializable {
    @Transient
    internal var store: Store? = null

    /**
     * Unmanaged objects pass silently; Realm throws.
     */
    fun deleteFromRealm() {
        store?.remove(this)
        store = null
    }
}
