// Stand-in for Realm Java's io.realm.RealmResults: the stored objects themselves, so a change made
// to one is what later queries see. The setters change a field of every element.
package io.realm

class RealmResults<E : RealmModel> internal constructor(private val items: List<E>) : List<E> by items {

    fun max(fieldName: String): Number? = items.map { fieldValue(it, fieldName) as Number }.maxByOrNull { it.toDouble() }

    fun setInt(fieldName: String, value: Int) = setAll(fieldName, value)

    fun setDouble(fieldName: String, value: Double) = setAll(fieldName, value)

    fun setBoolean(fieldName: String, value: Boolean) = setAll(fieldName, value)

    /** Each element gets its own copy of the list, as each Realm row holds its own. */
    fun setList(fieldName: String, list: RealmList<*>) {
        items.forEach { item -> field(item, fieldName).set(item, RealmList<Any?>().apply { addAll(list) }) }
    }

    private fun setAll(fieldName: String, value: Any) {
        items.forEach { field(it, fieldName).set(it, value) }
    }
}
