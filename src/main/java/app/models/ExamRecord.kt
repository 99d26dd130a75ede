/*
 * Stores one exam result in Realm: right, wrong and unanswered totals, a pass flag, and an ID list
 * for each outcome.
 */
package app.models

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Record of an exam.
 */
@RealmClass
open class ExamRecord : RealmModel {
    /**
     * Realm keeps primary keys unique, so each saved record needs its own id instead of the
     * default -1.
     */
    @PrimaryKey
    var id: Int = -1
    var examID: Int = -1
    var date: String = ""
    var totalRight: Int = -1
    var totalWrong: Int = -1
    var totalUnanswered: Int = -1
    var passed: Boolean = false
    var rightIDs: RealmList<Int> = RealmList()
    var wrongIDs: RealmList<Int> = RealmList()
    var unansweredIDs: RealmList<Int> = RealmList()
}
