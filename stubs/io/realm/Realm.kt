// Stand-in for Realm Java: keeps the objects of each configuration in memory, per class, and
// writes them to a file under the app's files dir on commit; replaces the native library that
// cannot load on a desktop JVM.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import java.lang.reflect.Field
import java.util.concurrent.locks.ReentrantLock

class Realm private constructor(private val store: Store) {

    var isInTransaction = false
        private set

    fun beginTransaction() {
        store.lock.lock()
        isInTransaction = true
    }

    fun commitTransaction() {
        try {
            store.save()
        } finally {
            isInTransaction = false
            store.lock.unlock()
        }
    }

    /**
     * Stores the object itself and returns nothing, and takes writes outside a transaction; Realm
     * returns a managed copy and throws there.
     */
    fun copyToRealmOrUpdate(obj: RealmObject) = store.put(obj)

    fun copyToRealmOrUpdate(objects: Iterable<RealmObject>) = objects.forEach { store.put(it) }

    fun <E : RealmObject> where(cls: Class<E>): RealmQuery<E> = RealmQuery { store.rows(cls) }

    // Nothing is held between transactions.
    fun close() {}

    companion object {
        private lateinit var filesDir: File
        private lateinit var defaultConfig: RealmConfiguration
        private val stores = HashMap<String, Store>()

        @JvmStatic
        fun init(context: Context) {
            filesDir = context.filesDir
        }

        @JvmStatic
        fun setDefaultConfiguration(config: RealmConfiguration) {
            defaultConfig = config
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val file = File(filesDir, defaultConfig.name)
            return Realm(synchronized(stores) { stores.getOrPut(file.path) { Store(file) } })
        }
    }
}

// All fields of the object's class and its superclasses, made readable.
internal fun fieldsOf(obj: Any): Sequence<Field> =
    generateSequence<Class<*>>(obj.javaClass) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }
        .onEach { it.isAccessible = true }

// One configuration's rows: class name -> objects in the order written. Writers hold lock for a
// whole transaction; every access to the tables synchronizes on the store.
internal class Store(private val file: File) {
    val lock = ReentrantLock()
    private val tables: HashMap<String, ArrayList<RealmObject>> by lazy { load() }

    fun <E> rows(cls: Class<E>): List<E> = synchronized(this) {
        @Suppress("UNCHECKED_CAST")
        ArrayList(table(cls)) as List<E>
    }

    fun put(obj: RealmObject) = synchronized(this) {
        val rows = table(obj.javaClass)
        val key = primaryKey(obj)
        val i = rows.indexOfFirst { primaryKey(it) == key }
        if (i >= 0) rows[i] = obj else rows.add(obj)
        obj.store = this
    }

    fun remove(obj: RealmObject) = synchronized(this) {
        table(obj.javaClass).removeAll { it === obj }
    }

    fun save() = synchronized(this) {
        ObjectOutputStream(file.outputStream()).use { it.writeObject(tables) }
    }

    private fun table(cls: Class<*>) = tables.getOrPut(cls.name) { ArrayList() }

    private fun primaryKey(obj: RealmObject) =
        fieldsOf(obj).first { it.isAnnotationPresent(PrimaryKey::class.java) }.get(obj)

    @Suppress("UNCHECKED_CAST")
    private fun load(): HashMap<String, ArrayList<RealmObject>> {
        if (!file.exists()) return HashMap()
        // Classes are resolved with this stub's loader (tests run under Robolectric's loader).
        val loader = RealmObject::class.java.classLoader
        val tables = try {
            object : ObjectInputStream(file.inputStream()) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> = Class.forName(desc.name, false, loader)
            }.use { it.readObject() as HashMap<String, ArrayList<RealmObject>> }
        } catch (e: Exception) {
            HashMap() // unreadable, e.g. written by older classes: start empty
        }
        tables.values.forEach { rows -> rows.forEach { it.store = this } }
        return tables
    }
}
