package util

import io.realm.RealmModel
import io.realm.RealmObject

/**
 * Helpers for stored Realm objects.
 */
object RealmObjects {
    /**
     * Removes the given stored object from its Realm; must run inside a write transaction.
     */
    fun delete(obj: RealmModel) {
        RealmObject.deleteFromRealm(obj)
    }
}
