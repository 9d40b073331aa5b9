// Stand-in for Realm Java's RealmQuery: filters a snapshot of stored rows by field value.
package io.realm

class RealmQuery<E : RealmObject> internal constructor(private val rows: () -> List<E>) {

    fun equalTo(fieldName: String, value: String) =
        RealmQuery<E> { rows().filter { row -> fieldsOf(row).first { it.name == fieldName }.get(row) == value } }

    fun findAll() = RealmResults(rows())

    fun findFirst(): E? = rows().firstOrNull()
}
