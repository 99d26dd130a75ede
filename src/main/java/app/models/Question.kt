package app.models

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Question stored in the Realm database.
 */

@RealmClass
open class Question : RealmModel {
    /**
     * Only id defaults to -1; the other numeric fields start at 0.
     */
    @PrimaryKey
    var id: Int = -1
    var question: String = ""
    var explanation: String = ""
    var answered: Int = 0
    var displayed: Int = 0
    var mediaPath: String = ""
    var rightAnswers: Int = 0
    var wrongAnswers: Int = 0
    var progress: Double = 0.0
    var marked: Boolean = false
    /**
     * Starts true, while marked starts false.
     */
    var mandatory: Boolean = true
    var answers: RealmList<String> = RealmList()
    var correctAnswers: RealmList<String> = RealmList()
    var answerHistory: RealmList<Boolean> = RealmList()
}
