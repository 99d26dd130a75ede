// Stand-in for Realm Java's io.realm.RealmObject: removes a stored object from the Realm stand-in.
package io.realm

object RealmObject {
    fun deleteFromRealm(obj: RealmModel) {
        Realm.remove(obj)
    }
}
