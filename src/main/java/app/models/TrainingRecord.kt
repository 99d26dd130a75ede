/*
 * Stores one training result in Realm, with right and wrong totals and an ID list for each.
 */
package app.models

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Record of a training.
 */
@RealmClass
open class TrainingRecord : RealmModel {
    @PrimaryKey
    var id: Int = -1
    var date: String = ""
    var totalRight: Int = -1
    var totalWrong: Int = -1
    var rightIDs: RealmList<Int> = RealmList()
        /**
         * Only this class can replace the list, but callers can still add or remove its entries.
         */
        private set
    var wrongIDs: RealmList<Int> = RealmList()
        private set
}
