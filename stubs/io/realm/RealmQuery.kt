// Stand-in for Realm Java's io.realm.RealmQuery over the in-memory objects of the Realm stand-in.
// Fields are found by name, as Realm does.
package io.realm

class RealmQuery<E : RealmModel> internal constructor(private var matches: List<E>) {

    fun equalTo(fieldName: String, value: Any?) = apply {
        matches = matches.filter { fieldValue(it, fieldName) == value }
    }

    fun sort(fieldName: String) = apply {
        matches = matches.sortedBy { fieldValue(it, fieldName) as Comparable<Any>? }
    }

    fun findAll() = RealmResults(matches)

    fun findFirst(): E? = matches.firstOrNull()

    fun max(fieldName: String): Number? = findAll().max(fieldName)
}

internal fun field(obj: Any, fieldName: String): java.lang.reflect.Field =
    generateSequence<Class<*>>(obj.javaClass) { it.superclass }
        .mapNotNull { c -> c.declaredFields.firstOrNull { it.name == fieldName } }
        .first()
        .also { it.isAccessible = true }

internal fun fieldValue(obj: Any, fieldName: String): Any? = field(obj, fieldName).get(obj)
