package app.models

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * Record of an exam.
 */
@RealmClass
open class ExamRecord : RealmModel {
    /**
     * Every numeric field defaults to -1 rather than 0, so zero stays a distinct stored value.
     */
    var pageNumber: Int = -1
    var pageCount: Int = -1
    var title: String = ""
    var fontSize: Int = -1
    var lineSpacing: Int = -1
    var marginSize: Int = -1
    var nightMode: Boolean = false
    var bookmarks: RealmList<Int> = RealmList()
    var highlights: RealmList<Int> = RealmList()
    var notes: RealmList<Int> = RealmList()
}
