// Stand-in for Realm Java's io.realm.RealmMigration: the type that RealmConfiguration.Builder.migration takes.
package io.realm

interface RealmMigration
