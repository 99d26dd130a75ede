// Stand-in for Realm Java's io.realm.Realm: Realm's native core runs on Android alone, so this
// keeps each configuration's objects in memory for one run of the app.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.io.File

class Realm private constructor(private val objects: MutableList<RealmModel>) {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> =
        RealmQuery(objects.filter { clazz.isInstance(it) }.map { clazz.cast(it) })

    fun executeTransaction(transaction: Transaction) {
        transaction.execute(this)
    }

    fun insert(obj: RealmModel) {
        objects.add(obj)
    }

    /** Replaces the stored object of the same class with the same @PrimaryKey value, else adds it. */
    fun insertOrUpdate(obj: RealmModel) {
        val key = obj.javaClass.declaredFields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        val index = if (key == null) -1 else objects.indexOfFirst {
            it.javaClass == obj.javaClass && fieldValue(it, key.name) == fieldValue(obj, key.name)
        }
        if (index >= 0) objects[index] = obj else objects.add(obj)
    }

    fun delete(clazz: Class<out RealmModel>) {
        objects.removeAll { clazz.isInstance(it) }
    }

    companion object {
        internal var filesDir: File? = null
        private var defaultConfiguration: RealmConfiguration? = null
        private val stores = HashMap<String, MutableList<RealmModel>>()

        @JvmStatic
        fun init(context: Context) {
            filesDir = context.filesDir
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val configuration = checkNotNull(defaultConfiguration) { "No default RealmConfiguration was set" }
            return Realm(stores.getOrPut(configuration.path) { ArrayList() })
        }

        internal fun remove(obj: RealmModel) {
            stores.values.forEach { objects -> objects.removeAll { it === obj } }
        }
    }
}
