// Stand-in for Realm Java's @PrimaryKey: marks the field whose value identifies a stored row.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
