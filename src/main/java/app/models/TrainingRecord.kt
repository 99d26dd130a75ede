package app.models

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * Record of a training.
 */
@RealmClass
open class TrainingRecord : RealmModel {
    var startOffset: Int = -1
    var label: String = ""
    var endOffset: Int = -1
    var colorCode: Int = -1
    /**
     * Private setter: callers can edit this list's contents but cannot replace the list itself.
     */
    var tags: RealmList<Int> = RealmList()
        private set
    var links: RealmList<Int> = RealmList()
        private set
}
