package unnamed

import io.realm.RealmMigration

/**
 * Migration handed to the Realm configuration in setupRealm. No schema older than version 10
 * exists, so there is no step to run yet.
 */
class DatabaseMigration : RealmMigration
