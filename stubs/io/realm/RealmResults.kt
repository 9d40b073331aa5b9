// Stand-in for Realm Java's RealmResults: a read-only list of the rows a query found.
package io.realm

/**
 * A snapshot; Realm's results update live.
 */
class RealmResults<E : RealmObject> internal constructor(private val rows: List<E>) : java.util.AbstractList<E>() {

    override val size: Int
        get() = rows.size

    override fun get(index: Int): E = rows[index]

    fun where() = RealmQuery<E> { rows }
}
