// Stand-in for Realm Java's io.realm.RealmModel: the marker of a stored class.
package io.realm

interface RealmModel
