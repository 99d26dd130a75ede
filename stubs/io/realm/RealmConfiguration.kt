// Stand-in for Realm Java's io.realm.RealmConfiguration: names the file whose data a Realm holds.
// Schema version, migration and the UI-thread rule have nothing to act on in memory.
package io.realm

import java.io.File

class RealmConfiguration private constructor(val path: String) {

    class Builder {
        private var name = "default.realm"

        fun schemaVersion(schemaVersion: Long) = this

        fun name(name: String) = apply { this.name = name }

        fun migration(migration: RealmMigration) = this

        fun allowWritesOnUiThread(allowWritesOnUiThread: Boolean) = this

        fun build(): RealmConfiguration {
            val dir = checkNotNull(Realm.filesDir) { "Call Realm.init(context) first" }
            return RealmConfiguration(File(dir, name).path)
        }
    }
}
