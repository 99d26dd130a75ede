package app.models

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * Question stored in the Realm database.
 */

@RealmClass
open class Question : RealmModel {
    /**
     * Only priority defaults to -1; the other numeric fields start at 0.
     */
    var priority: Int = -1
    var title: String = ""
    var code: String = ""
    var count: Int = 0
    var limit: Int = 0
    var description: String = ""
    var score: Int = 0
    var ratio: Int = 0
    var weight: Double = 0.0
    var active: Boolean = false
    /**
     * Starts true, while active starts false.
     */
    var enabled: Boolean = true
    var tags: RealmList<String> = RealmList()
    var aliases: RealmList<String> = RealmList()
    var flags: RealmList<Boolean> = RealmList()
}
