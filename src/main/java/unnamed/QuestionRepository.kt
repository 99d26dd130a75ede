/*
 * Stores quiz questions, exam results and daily training records in a local Realm database, and
 * answers each Flutter method-channel call by passing a value or an error to its
 * MethodChannel.Result. setupRealm has to run first because it assigns the lateinit db that every
 * other method reads. An answer event goes through updateQuestionAttribute, which bumps the
 * counters, lets recalculateProgress map the right-answer count to a progress step, and adds right
 * or wrong answers to today's TrainingRecord, found by its date string. The read methods sort
 * mandatory questions into green, yellow, red and undefined bands using the threshold fields.
 * Helper methods turn Realm objects and lists into HashMaps and ArrayLists before they are sent.
 */
package unnamed

import android.content.Context
import android.util.Log
import app.models.ExamRecord
import app.models.Question
import app.models.TrainingRecord
import io.flutter.plugin.common.MethodChannel
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random

/**
 * Realm.executeTransaction passes its own instance to the block, so the realm parameter of each
 * private helper is the same object as db, and helpers may write through either one.
 */
class QuestionRepository {
    /**
     * Assigned only in setupRealm. Any method called before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: Realm
    /**
     * A progress of exactly 0.0 is the undefined band. recalculateProgress writes it while a
     * question has not been both displayed and answered, and resetQuestionStats writes it back for
     * every question.
     */
    private val undefinedProgress = 0.0
    /**
     * Starts true and is never changed in this class, so isFirstLaunch reports true for every new
     * repository instance.
     */
    private var firstLaunch = true

    /// Progress thresholds
    private val greenThreshold = 0.75
    /**
     * The band rules are: green is progress >= 0.75; yellow is strictly between 0.25 and 0.75; red
     * is above 0.0 and at most 0.25; undefined is exactly 0.0. A negative progress falls in no
     * band.
     */
    private val redThreshold = 0.25

    /**
     * Copies any list into a java.util.ArrayList. The id lists go through this before they are
     * passed to result.success.
     */
    fun toArrayList(list: List<Any>): java.util.ArrayList<Any> {
        val arrayList = java.util.ArrayList<Any>()
        list.forEach {
            arrayList.add(it)
        }

        return arrayList
    }

    fun isFirstLaunch(result: MethodChannel.Result) {
        result.success(this.firstLaunch)
    }

    /**
     * Runs two separate transactions, records first and question stats second. If the second one
     * throws, the deleted training and exam records stay deleted and no result is sent.
     */
    fun resetAllProgress(result: MethodChannel.Result) {
        this.clearStatistics()
        this.resetAllQuestionStats()
        result.success(true)
    }

    /**
     * Realm.init must receive the context before the configuration is built. Opening a file with
     * an older schema than version 10 runs DatabaseMigration. allowWritesOnUiThread lets the
     * synchronous executeTransaction calls here run on the UI thread, where Realm would otherwise
     * reject them.
     */
    fun setupRealm(context: Context, result: MethodChannel.Result) {
        Realm.init(context)

        val config = RealmConfiguration.Builder()
                .schemaVersion(10)
                .name("data.realm")
                .migration(DatabaseMigration())
                .allowWritesOnUiThread(true)
                .build()
        Realm.setDefaultConfiguration(config)

        // A Realm instance is confined to the thread that opened it, so db and every query made
        // through it must stay on this thread.
        val instance = Realm.getDefaultInstance()
        this.db = instance

        result.success("Setup successful")
    }

    /**
     * The order of steps matters: recalculateProgress reads the counters only after the increment
     * is committed. getQuestionById searches mandatory questions only, so a non-mandatory or
     * unknown id throws NoSuchElementException before anything is written.
     */
    fun updateQuestionAttribute(result: MethodChannel.Result, attribute: String, id: Int) {
        val q = this.getQuestionById(id)

        db.executeTransaction {
            applyStatisticIncrement(attribute, q, it)
        }

        this.recalculateProgress(id)

        // Answer outcomes are also logged into today's training record; every increment is answered.
        if ("AttributeToIncrement.rightAnswers".contains(attribute) || attribute == "AttributeToIncrement.wrongAnswers") {
            this.recordAnswerAttribute(attribute, id)
        }
        result.success(true)
    }

    /**
     * Must run inside a transaction because it changes a managed object. answerHistory gets one
     * entry per outcome, in order: right, wrong, right gives [true, false, true] with rightAnswers
     * 2 and wrongAnswers 1. An attribute that matches no branch changes nothing, but
     * insertOrUpdate still runs.
     */
    private fun applyStatisticIncrement(attribute: String, q: Question, realm: Realm) {
        when (attribute) {
            "AttributeToIncrement.displayed" -> q.displayed++
            "AttributeToIncrement.rightAnswers" -> {
                q.rightAnswers++
                q.answerHistory.add(true)
            }
            "AttributeToIncrement.wrongAnswers" -> {
                q.wrongAnswers++
                q.answerHistory.add(false)
            }
            "AttributeToIncrement.answered" -> q.answered++
        }
        this.db.insertOrUpdate(q)

    }

    private fun clearStatistics() {
        db.executeTransaction {
            deleteTrainingAndExams(it)
        }
    }

    /**
     * db.delete removes every object of the given class and needs an active transaction. The
     * caller provides it.
     */
    private fun deleteTrainingAndExams(realm: Realm) {
        db.delete(TrainingRecord::class.java)
        db.delete(ExamRecord::class.java)
    }

    /**
     * Resets all questions, mandatory or not, unlike the getters that go through
     * getMandatoryQuestions.
     */
    private fun resetAllQuestionStats() {
        val allQuestions = db.where(Question::class.java).findAll() ?: return

        db.executeTransaction {
            resetQuestionStats(allQuestions, it)
        }
    }

    /**
     * Each setter writes one field, by its Realm field name, on every row of the results. The name
     * strings must match the Question schema, or Realm throws. The marked flag is cleared too, and
     * the answer history is replaced with an empty list.
     */
    private fun resetQuestionStats(allQuestions: RealmResults<Question>, realm: Realm) {
        allQuestions.setInt("answered", 0)
        allQuestions.setInt("displayed", 0)
        allQuestions.setInt("rightAnswers", 0)
        allQuestions.setInt("wrongAnswers", 0)
        allQuestions.setDouble("progress", 0.0)
        allQuestions.setBoolean("marked", false)
        allQuestions.setList("answerHistory", RealmList<Boolean>())
    }

    /**
     * Today's record is found by an exact match on the dd.MM.yyyy date string, so the first answer
     * after local midnight starts a new record.
     */
    private fun recordAnswerAttribute(attribute: String, id: Int) {
        val today = this.findTodayTraining()

        /// No training record for today yet
        if (today == null) {
            // Read outside the transaction. With no training records max returns null, giving 0,
            // so the first record gets id 1.
            var latestId = db.where(TrainingRecord::class.java).max("id")?.toInt() ?: 0
            db.executeTransaction {
                insertTrainingAnswer(latestId, this, attribute, id, it)
            }
        } else {
            db.executeTransaction {
                updateTrainingAnswer(attribute, today, id, this, it)
            }
        }
    }

    /**
     * Progress depends only on rightAnswers, gated by displayed and answered. wrongAnswers never
     * lowers it. Example: displayed 4, answered 4, rightAnswers 2 gives 0.5, which is yellow. If
     * displayed or answered is 0, the progress goes back to 0.0, which is undefined.
     */
    fun recalculateProgress(id: Int) {
        val question = getQuestionById(id)
        val answered = question.answered
        val rightAnswers = question.rightAnswers
        val displayed = question.displayed
        var newProgress = 0.0

        if (displayed > 0 && answered > 0) {
            // Maps the right-answer count to a fixed progress step. With 0 right it gives 0.01,
            // which lands in red (above 0.0, at most 0.25) instead of undefined. With 1 or 2 right
            // it gives 0.5 (yellow), and with 3 or more it gives 0.75, exactly the green
            // threshold. A negative count hits
            // else and returns with progress left as it was.
            newProgress = when (rightAnswers) {
                0 -> 0.01
                in 1..2 -> 0.5
                in 3.. Int.MAX_VALUE -> 0.75
                else  -> return
            }
        }

        // This is an exact double comparison, so no transaction is opened when the value is
        // already the same. A value set by updateProgress is overwritten here by the next answer
        // event.
        if (question.progress != newProgress) {
            db.executeTransaction {
                updateQuestionProgress(question, newProgress, it)
            }
        }
    }

    private fun updateQuestionProgress(question: Question, newProgress: Double, realm: Realm) {
        question.progress = newProgress
    }

    /**
     * Each key is cast directly, so a missing key or a wrongly typed value throws before the
     * transaction starts. The counters, progress, marked flag and history are not read from the
     * map; they keep the values a fresh Question holds.
     */
    fun insertQuestion(result: MethodChannel.Result, question: HashMap<String, Any>) {
        val realmQuestion = Question()

        realmQuestion.id = question["id"] as Int
        realmQuestion.question = question["question"] as String
        realmQuestion.explanation = question["explanation"] as String
        realmQuestion.mediaPath = question["mediaPath"] as String
        realmQuestion.mandatory = question["mandatory"] as Boolean
        realmQuestion.answers = toRealmStringList(question["answers"] as MutableList<String>)
        realmQuestion.correctAnswers = toRealmStringList(question["correctAnswers"] as MutableList<String>)

        this.db.executeTransaction {
            saveQuestion(realmQuestion, result, it)
        }
    }

    /**
     * result.success is called inside the transaction block, so the reply is sent before the
     * commit.
     */
    private fun saveQuestion(realmQuestion: Question, result: MethodChannel.Result, realm: Realm) {
        realm.insertOrUpdate(realmQuestion)
        result.success("inserted or updated question with id ${realmQuestion.id}")
    }

    /**
     * The reply is a list holding one inner list of date strings, taken from the last records
     * returned by getTrainings or getExams. An unknown chartType sends an empty list.
     */
    fun getChartData(result: MethodChannel.Result, chartType: String) {
        var chartData: ArrayList<Any> = arrayListOf()
        when(chartType) {
            "ChartType.trainingAnsweredRightAndWrongHistory" -> {
                chartData = arrayListOf(getTrainings().map { it.date })
            }
            "ChartType.examAnsweredRightAndWrongHistory" -> {
                chartData = arrayListOf(getExams().map { it.date })
            }
        }
        result.success(chartData)
    }

    /**
     * The count is sent as a String. The red, yellow and undefined bands do not overlap, so their
     * summed sizes count each mandatory question at most once. An unknown leadingTo sends an empty
     * string.
     */
    fun getCellLeadingToCount(result: MethodChannel.Result, leadingTo: String) {
        val count: String

        when (leadingTo) {
            "CellLeadingTo.badLearningProgressQuestions" -> count = (getIdsByProgress("LearningProgress.red") + getIdsByProgress("LearningProgress.yellow") + getIdsByProgress("LearningProgress.undefined")).size.toString()
            "CellLeadingTo.markedQuestions" -> count = getMarkedIds().size.toString()
            "CellLeadingTo.unansweredQuestions" -> count = getUnansweredIds().size.toString()
            "CellLeadingTo.goodLearningProgressQuestions" -> count = getIdsByProgress("LearningProgress.green").size.toString()
            else -> count = ""
        }

        result.success(count)
    }

    fun getMarkedFlag(result: MethodChannel.Result, id: Int) {
        result.success(this.getQuestionById(id).marked)
    }

    fun getMediaPath(result: MethodChannel.Result, id: Int) {
        result.success(this.getQuestionById(id).mediaPath)
    }

    /**
     * The counts come in a fixed order: green, yellow, red, undefined. Negative progress values
     * are counted in none of them.
     */
    fun getProgressCounts(result: MethodChannel.Result) {
        var counts = listOf("LearningProgress.green",
                "LearningProgress.yellow",
                "LearningProgress.red",
                "LearningProgress.undefined").map { this.getIdsByProgress(it).size }

        result.success(counts)
    }

    /**
     * Sent as [marked, unmarked], counting mandatory questions only.
     */
    fun getMarkedCounts(result: MethodChannel.Result) {
        result.success(arrayListOf(this.getMarkedIds().size, this.getUnmarkedIds().size))
    }

    /**
     * Uses the same band filters as getIdsByProgress. An unknown label sends [-1] instead of an
     * empty list.
     */
    fun getQuestionsByProgress(result: MethodChannel.Result, progress: String) {
        var ids: List<Int>

        when(progress) {
            "LearningProgress.green" -> ids = getMandatoryQuestions().filter { it.progress >= greenThreshold }.map { it.id }
            "LearningProgress.yellow" -> ids = getMandatoryQuestions().filter { it.progress > redThreshold && it.progress < greenThreshold }.map { it.id }
            "LearningProgress.red" -> ids = getMandatoryQuestions().filter { it.progress <= redThreshold && it.progress > undefinedProgress  }.map { it.id }
            "LearningProgress.undefined" -> ids = getMandatoryQuestions().filter { it.progress == undefinedProgress }.map { it.id }
            else -> ids = arrayListOf(-1)
        }

        result.success(toArrayList(ids))
    }

    /**
     * With skipMandatoryFilter set, the question is searched among all questions and a missing id
     * throws NullPointerException from !!. Otherwise only mandatory questions count, and a miss
     * throws NoSuchElementException from first().
     */
    fun getQuestionDetails(result: MethodChannel.Result, id: Int, skipMandatoryFilter: Boolean) {
        var thisQuestion: Question

        if (skipMandatoryFilter) {
            thisQuestion = db.where(Question::class.java).equalTo("id", id).findFirst()!!
        } else {
            thisQuestion = this.getMandatoryQuestions().filter { it.id == id }.first()
        }

        result.success(this.questionToMap(thisQuestion))
    }

    /**
     * Does a linear scan of the mandatory questions and returns the managed object, so callers
     * must change it inside a transaction. A missing or non-mandatory id throws instead of
     * returning null.
     */
    fun getQuestionById(id: Int): Question {
        return this.getMandatoryQuestions().filter { it.id == id }.first()
    }

    /**
     * Ids that are not found, or not mandatory, are silently skipped. The result follows ascending
     * id order, not the order of questionIds, and a repeated id appears once.
     */
    fun getQuestionsWithIds(result: MethodChannel.Result, questionIds: List<Int>) {
        val questions = this.getMandatoryQuestions().filter { questionIds.contains(it.id) }.map {
            this.questionToMap(it)
        }

        result.success(questions)
    }

    /**
     * Boundary examples: 0.25 is red because of <=, 0.26 is yellow, and 0.75 is green because of
     * >=.
     */
    fun getIdsByProgress(progress: String): List<Int> {
        var ids: List<Int>

        when(progress) {
            "LearningProgress.green" -> ids = getMandatoryQuestions().filter { it.progress >= greenThreshold }.map { it.id }
            "LearningProgress.yellow" -> ids = getMandatoryQuestions().filter { it.progress > redThreshold && it.progress < greenThreshold }.map { it.id }
            "LearningProgress.red" -> ids = getMandatoryQuestions().filter { it.progress <= redThreshold && it.progress > undefinedProgress  }.map { it.id }
            "LearningProgress.undefined" -> ids = getMandatoryQuestions().filter { it.progress == undefinedProgress }.map { it.id }
            else -> ids = arrayListOf(-1)
        }

        return ids
    }

    /**
     * answered rises only through the answered attribute in updateQuestionAttribute, or through
     * updateProgress.
     */
    fun getUnansweredIds(): List<Int> {
        val ids = getMandatoryQuestions().filter { it.answered == 0}.map { it.id }
        return ids
    }

    fun getUnansweredQuestions(result: MethodChannel.Result) {
        val ids = getMandatoryQuestions().filter { it.answered == 0}.map { it.id }
        result.success(toArrayList(ids))

    }

    fun getMarkedIds(): List<Int> {
        val ids = getMandatoryQuestions().filter { it.marked }.map { it.id }
        return ids
    }

    fun getUnmarkedIds(): List<Int> {
        val ids = getMandatoryQuestions().filter { !it.marked }.map { it.id }
        return ids
    }

    /**
     * The RealmResults are live and sorted by id ascending, so every id list built from them is
     * ascending as well.
     */
    fun getMandatoryQuestions(): List<Question> {
        return this.db.where(Question::class.java).equalTo("mandatory", true).sort("id").findAll()
    }

    /**
     * Progress below 0.75 includes the yellow, red and undefined bands, and any negative value.
     */
    fun getMandatoryBelowGreenIds(result: MethodChannel.Result) {
        val ids = getMandatoryQuestions().filter { it.progress < greenThreshold }.map { it.id }
        result.success(toArrayList(ids))
    }

    fun getMandatoryMarkedIds(result: MethodChannel.Result) {
        val ids = getMandatoryQuestions().filter { it.marked }.map { it.id }
        result.success(toArrayList(ids))
    }

    /**
     * return@side leaves only the run block, sending the error as its value. The reply is [passed,
     * notPassed] over all exam records.
     */
    fun getPassCounts(result: MethodChannel.Result) {
        run side@{
            val exams = db.where(ExamRecord::class.java).findAll() ?: return@side result.error("DB Error", null, null)

            val passedCnt = exams.map { it.passed }.filter { it }.count()
            val notPassedCnt = exams.size - passedCnt

            result.success(arrayListOf(passedCnt, notPassedCnt))
        }
    }

    /**
     * With no exam records, max returns null and the caller gets the "LatestId fetch error" error.
     * getTrainingHistory answers the same case with an empty list instead.
     */
    fun getExamHistory(result: MethodChannel.Result) {
        val exams = db.where(ExamRecord::class.java).findAll()
        if (exams == null) {
            result.error("DB Error", null, null)
            return
        }
        else {
            run side@{
                val latestId = exams.max("id")?.toInt() ?: return@side result.error("LatestId fetch error", null, null)
                var examList: List<ExamRecord> = exams
                // Only the latest records are kept once there are at least five
                if (exams.size >= 5) {
                    // Keeps ids >= latestId - 6. With ids 1 to 10, latestId 10 keeps 4 through 10,
                    // which is seven records. Below five records the whole list is sent.
                    examList = exams.filter { it.id >= (latestId - 5) - 1 }
                }
                val examHistory = examList.map { this.examToMap(it) }

                result.success(examHistory)
            }
        }
    }

    /**
     * Uses the same window as getExamHistory, so with ids 1 to 8 it sends records 2 through 8. An
     * empty table gives a successful empty list.
     */
    fun getTrainingHistory(result: MethodChannel.Result) {
        val trainings = db.where(TrainingRecord::class.java).findAll()
        if (trainings == null) {
            result.error("Couldn't find question", null, null)
            return
        }
        else {
            run side@{
                val latestId = trainings.max("id")?.toInt() ?: return@side result.success(arrayListOf<Any>())
                var trainingList: List<TrainingRecord> = trainings
                if (trainings.size >= 5) {
                    trainingList = trainings.filter { it.id >= (latestId - 5) - 1 }
                }
                val trainingHistory = trainingList.map { this.trainingToMap(it) }

                result.success(trainingHistory)
            }
        }
    }

    /**
     * The sums cover every exam record, not the window used by getExamHistory. With no exams the
     * caller gets an error rather than zeros.
     */
    fun getAnswerTotals(result: MethodChannel.Result) {
        val exams = this.db.where(ExamRecord::class.java).findAll()

        if (exams == null || exams.size == 0) {
            result.error("DB Error", null, null)
            return
        }

        val rightTot = exams.map { it.totalRight }.sum()
        val wrongTot = exams.map { it.totalWrong }.sum()
        val unansweredTot = exams.map { it.totalUnanswered }.sum()

        result.success(arrayListOf(rightTot, wrongTot, unansweredTot))
    }

    /**
     * Sends null when there are no exams. Otherwise the record holding the maximum id is loaded
     * and mapped.
     */
    fun getLatestExam(result: MethodChannel.Result) {
        val latestId = db.where(ExamRecord::class.java).max("id")?.toInt()

        if (latestId == null) {
            result.success(null)
            return
        }

        val latestExam = db.where(ExamRecord::class.java).equalTo("id", latestId).findFirst()!!

        result.success(examToMap(latestExam))
    }

    /**
     * At least two records are needed for the flag to be true, so a single record gives false. An
     * unknown statisticsType also sends false.
     */
    fun enoughDataToDisplay(result: MethodChannel.Result, statisticsType: String) {
        var thisEnabled = false

        when (statisticsType)  {
            "StatisticsType.exam" -> {
                val exams = db.where(ExamRecord::class.java).findAll() ?: return result.error("DB Error", null, null)
                if (exams.size > 1) {
                    thisEnabled = true
                }
            }

            "StatisticsType.training" -> {
                val trainings = db.where(TrainingRecord::class.java).findAll() ?: return result.error("All Training Days Fetch Errors", null, null)

                if (trainings.size > 1) {
                    thisEnabled = true
                }
            }
        }

        result.success(thisEnabled)
    }

    /**
     * The new id is max + 1 and is read outside the transaction. examID is stored as given and is
     * separate from the record id.
     */
    fun saveExamResult(result: MethodChannel.Result, totalRight: Int, rightIds: List<Int>, totalWrong: Int, wrongIds: List<Int>, totalUnanswered: Int, unansweredIds: List<Int>, passed: Boolean, examID: Int) {
        // Keep track of ID
        var latestId = db.where(ExamRecord::class.java).max("id")?.toInt() ?: 0

        db.executeTransaction {
            insertExamRecord(latestId, totalRight, rightIds, totalWrong, wrongIds, totalUnanswered, unansweredIds, passed, examID, it)
        }
        result.success(true)
    }

    /**
     * The date is today's dd.MM.yyyy string. Every id list is copied into an unmanaged RealmList
     * before the insert.
     */
    private fun insertExamRecord(latestId: Int, totalRight: Int, rightIds: List<Int>, totalWrong: Int, wrongIds: List<Int>, totalUnanswered: Int, unansweredIds: List<Int>, passed: Boolean, examID: Int, realm: Realm) {
        val thisExamRecord = ExamRecord()

        thisExamRecord.id = (latestId + 1)
        thisExamRecord.date = this.createDateFormat().format(Date())
        thisExamRecord.totalRight = totalRight
        thisExamRecord.rightIDs = toRealmIntList(rightIds)
        thisExamRecord.totalWrong = totalWrong
        thisExamRecord.wrongIDs = toRealmIntList(wrongIds)
        thisExamRecord.totalUnanswered = totalUnanswered
        thisExamRecord.unansweredIDs = toRealmIntList(unansweredIds)
        thisExamRecord.passed = passed
        thisExamRecord.examID = examID

        db.insertOrUpdate(thisExamRecord)
    }

    /**
     * Copies every field into an unmanaged Question under toId. The lists keep pointing at the
     * original's managed lists. A missing fromId throws NullPointerException from !! before the
     * transaction starts.
     */
    fun moveQuestion(result: MethodChannel.Result, move: HashMap<String, Any>) {
        val fromId = move["fromId"] as Int
        val toId = move["toId"] as Int

        val originalQuestion = db.where(Question::class.java).equalTo("id", fromId).findFirst()

        val q = originalQuestion!!

        val newQuestion = Question().also {
            it.id = toId
            it.question = q.question
            it.explanation = q.explanation
            it.mediaPath = q.mediaPath
            it.mandatory = q.mandatory
            it.answers = q.answers
            it.correctAnswers = q.correctAnswers
            it.answered = q.answered
            it.displayed = q.displayed
            it.mediaPath = q.mediaPath
            it.rightAnswers = q.rightAnswers
            it.wrongAnswers = q.wrongAnswers
            it.progress = q.progress
            it.marked = q.marked
            it.mandatory = q.mandatory
            it.answerHistory = q.answerHistory
        }

        db.executeTransaction {
            replaceQuestion(newQuestion, q, result, toId, fromId, it)
        }

    }

    /**
     * The insert comes before the delete, so the original's lists are still readable while
     * newQuestion is written. Deleting first would invalidate them.
     */
    private fun replaceQuestion(newQuestion: Question, originalQuestion: Question, result: MethodChannel.Result, toId: Int, fromId: Int, realm: Realm) {
        realm.insertOrUpdate(newQuestion)
        RealmObject.deleteFromRealm(originalQuestion)

        result.success("replaced question with id: $toId with question with id: $fromId")
    }

    fun patchQuestion(result: MethodChannel.Result, patchAttributes: HashMap<String, Any>) {
        this.db.executeTransaction {
            patchQuestionFields(patchAttributes, result, it)
        }
    }

    /**
     * Keys are applied in the map's iteration order. "id" selects the question, and "method" is
     * ignored. An unknown key is printed and skipped. answers and correctAnswers are replaced as a
     * whole. Counters and progress cannot be patched here. A missing id throws
     * NullPointerException, which cancels the transaction before any result is sent.
     */
    private fun patchQuestionFields(patchAttributes: HashMap<String, Any>, result: MethodChannel.Result, realm: Realm) {
        val q = realm.where(Question::class.java).equalTo("id", patchAttributes["id"] as Int).findFirst()!!

        patchAttributes.forEach {
            when (it.key) {
                "question" -> q.question = it.value as String
                "mediaPath" -> q.mediaPath = it.value as String
                "explanation" -> q.explanation = it.value as String
                "mandatory" -> q.mandatory = it.value as Boolean
                "answers" -> {
                    q.answers.clear()
                    q.answers.addAll(it.value as MutableList<String>) }
                "correctAnswers" -> {
                    q.correctAnswers.clear()
                    q.correctAnswers.addAll(it.value as MutableList<String>)
                }
                "method" -> {
                }
                "id" -> {
                }
                else ->  print("Found unknown question patch attribute!")
            }
        }

        result.success("PATCHED question with id: ${patchAttributes["id"]} in realmDB")
    }

    /**
     * Uses the default locale and time zone, at day granularity. Training lookups compare these
     * strings for equality.
     */
    private fun createDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("dd.MM.yyyy")
    }

    /**
     * The record is dated daysToSubtract days before now. With averageRight 10 the count is 5 +
     * nextInt(6), from 5 to 10. With 7 it is 3 + nextInt(4), from 3 to 6. With 0 it is always 0. A
     * negative average makes the nextInt argument zero or less, and nextInt throws.
     */
    private fun insertTrainingDay(latestID: Int, daysToSubtract: Int, averageRight: Int, averageWrong: Int, realm: Realm) {
        val thisDay = TrainingRecord()

        thisDay.id = (latestID + 1)
        thisDay.date = this.createDateFormat().format(Date().subtractDays(daysToSubtract))

        // Random count between half of the given value and the value itself
        thisDay.totalRight = averageRight/2 + Random().nextInt(averageRight/2 + 1)
        thisDay.totalWrong = averageWrong/2 + Random().nextInt(averageWrong/2 + 1)

        db.insert(thisDay)
    }

    /**
     * Negates the count and adds it as Calendar.DATE. Like addDays, it changes the receiver
     * itself.
     */
    fun Date.subtractDays(daysToSubtract: Int): Date {
        return this.addDays(Calendar.DATE, daysToSubtract * -1)
    }

    /**
     * Adds amount to the given Calendar field, writes the new time back into this Date and returns
     * that same object. The caller's Date is changed in place.
     */
    fun Date.addDays(field: Int, amount: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = this
        calendar.add(field, amount)
        this.time = calendar.time.time
        calendar.clear()
        return this
    }

    /**
     * Creates the first record of the day with one answer: right gives totals 1 and 0, wrong gives
     * 0 and 1.
     */
    private fun insertTrainingAnswer(latestID: Int, repository: QuestionRepository, attributeName: String, id: Int, realm: Realm) {
        val training = TrainingRecord().also {
            it.id = (latestID + 1)
            it.date=repository.createDateFormat().format(Date())

            if (attributeName == "AttributeToIncrement.rightAnswers") {
                it.totalRight = 1
                it.totalWrong = 0

                it.rightIDs.add(id)
            } else if (attributeName == "AttributeToIncrement.wrongAnswers") {
                it.totalWrong = 1
                it.totalRight = 0

                it.wrongIDs.add(id)
            }
        }

        repository.db.insert(training)
    }

    /**
     * Days run 4, 3, 2, 1, 0, each in its own transaction, and the max id is read again each time.
     * Older dates therefore get lower ids: on an empty table, four days ago gets id 1 and today
     * gets id 5.
     */
    fun generateTrainingData(result: MethodChannel.Result, maxRight: Int, maxWrong: Int) {
        (0..4).toList().reversed().forEach { day ->
            var latestId = db.where(TrainingRecord::class.java).max("id")?.toInt() ?: 0

            db.executeTransaction {
                insertTrainingDay(latestId, day, maxRight, maxWrong, it)
            }
        }

        result.success(true)
    }

    /**
     * Adds one to the matching total and appends the question id. An id answered twice on the same
     * day appears twice in its list. Any other attribute returns without writing.
     */
    private fun updateTrainingAnswer(attributeName: String, training: TrainingRecord, id: Int, repository: QuestionRepository, realm: Realm?) {
        if (attributeName == "AttributeToIncrement.rightAnswers") {
            training.totalRight += 1
            training.rightIDs.add(id)
        } else if (attributeName == "AttributeToIncrement.wrongAnswers") {
            training.totalWrong += 1
            training.wrongIDs.add(id)
        } else {
            return
        }

        repository.db.insertOrUpdate(training)
    }

    /**
     * Returns null when no record has today's date string, which makes recordAnswerAttribute
     * create one.
     */
    private fun findTodayTraining(): TrainingRecord? {
        val idNow =  this.createDateFormat().format(Date())
        return this.db.where(TrainingRecord::class.java).equalTo("date", idNow).findFirst()
    }

    fun setMandatoryIds(result: MethodChannel.Result, id: Int, ids: List<Int>) {
        db.executeTransaction {
            applyMandatoryIds(this, result, id, ids, it)
        }
    }

    /**
     * Goes over every question and sets mandatory exactly when its id is in ids. An empty ids list
     * makes every mandatory-filtered getter return nothing. The id parameter only appears in the
     * reply text.
     */
    private fun applyMandatoryIds(repository: QuestionRepository, result: MethodChannel.Result, id: Int, ids: List<Int>, realm: Realm) {
        repository.db.where(Question::class.java).findAll()!!.forEach {
            it.mandatory = ids.contains(it.id)
            realm.insertOrUpdate(it)
        }

        result.success("Set mandatory for license with id $id")
    }

    /**
     * Same window as getExamHistory: record ids >= latestId - 6 once there are five or more
     * records. An empty table returns an empty list.
     */
    fun getExams(): List<ExamRecord> {
        val examDays = db.where(ExamRecord::class.java).findAll() ?: return emptyList()

        val latestId = examDays.max("id")?.toInt() ?: return emptyList()

        // Only the latest records are kept once there are at least five
        if (examDays.size >= 5) {
             return examDays.filter {it.id >= (latestId - 5) - 1}
        }

        return examDays
    }

    /**
     * Same windowing as getExams, applied to training records. It feeds getChartData.
     */
    fun getTrainings(): List<TrainingRecord> {
        val trainingDays = db.where(TrainingRecord::class.java).findAll() ?: return emptyList()

        val latestId = trainingDays.max("id")?.toInt() ?: return emptyList()

        if (trainingDays.size >= 5) {
            return trainingDays.filter { it.id >= (latestId - 5) - 1 }
        }

        return trainingDays
    }

    fun deleteQuestion(result: MethodChannel.Result, id: Int) {
        db.executeTransaction {
            deleteQuestionById(this, id, result, it)
        }
    }

    /**
     * A missing id is logged as null and still answered with success.
     */
    private fun deleteQuestionById(repository: QuestionRepository, id: Int, result: MethodChannel.Result, realm: Realm?) {
        val thisQuestion = repository.db.where(Question::class.java).equalTo("id", id).findFirst()

        Log.d("realm delete", thisQuestion.toString())
        if (thisQuestion != null) {
            RealmObject.deleteFromRealm(thisQuestion)
        }

        result.success("deleted question with id $id from realm db")
    }

    /**
     * Sets progress directly and derives the counters from it. progress 0.5 gives answered 50,
     * rightAnswers 40 and wrongAnswers 10. toInt truncates, so 0.333 gives 33, 26 and 6. displayed
     * and answerHistory are left unchanged.
     */
    fun updateProgress(result: MethodChannel.Result, id: Int, progress: Double) {
        val q = getQuestionById(id)
        this.db.executeTransaction {
            applyProgressValue(q, progress, this, it)
        }
        result.success(true)
    }

    private fun applyProgressValue(q: Question, progress: Double, repository: QuestionRepository, realm: Realm?) {
        q.progress = progress
        q.answered = (progress * 100).toInt()
        q.rightAnswers = (progress * 80).toInt()
        q.wrongAnswers = (progress * 20).toInt()

        repository.db.insertOrUpdate(q)
    }

    fun setMarkedFlag(result: MethodChannel.Result, id: Int, marked: Boolean) {
        this.db.executeTransaction {
            applyMarkedFlag(this, id, marked, result, it)
        }
    }

    /**
     * The change to the managed question is committed when the transaction ends. A non-mandatory
     * id throws, which cancels the transaction, and no result is sent.
     */
    private fun applyMarkedFlag(repository: QuestionRepository, id: Int, marked: Boolean, result: MethodChannel.Result, realm: Realm?) {
        repository.getQuestionById(id).marked = marked
        result.success(true)
    }

    /**
     * The keys match the names read by insertQuestion and patchQuestionFields. answerHistory is
     * copied through toBoolList.
     */
    fun questionToMap(q: Question): HashMap<String, Any> {
        return hashMapOf(
                "id" to q.id,
                "question" to q.question,
                "explanation" to q.explanation,
                "answered" to q.answered,
                "displayed" to q.displayed,
                "mediaPath" to q.mediaPath,
                "rightAnswers" to q.rightAnswers,
                "wrongAnswers" to q.wrongAnswers,
                "progress" to q.progress,
                "marked" to q.marked,
                "mandatory" to q.mandatory,
                "answers" to q.answers,
                "correctAnswers" to q.correctAnswers,
                "answerHistory" to toBoolList(q.answerHistory)
        )
    }

    /**
     * Copies the Realm list element by element into a plain ArrayList for the map replies.
     */
    fun toIntList(realmList: RealmList<Int>): java.util.ArrayList<Int> {
        val toIntList = java.util.ArrayList<Int>()

        realmList.forEach {
            toIntList.add(it)
        }

        return toIntList
    }

    /**
     * Null entries in the Realm list become false.
     */
    fun toBoolList(boolList: RealmList<Boolean>): java.util.ArrayList<Boolean> {
        val bl = java.util.ArrayList<Boolean>()

        boolList.forEach {
            bl.add(it == true)
        }

        return bl
    }

    fun examToMap(e: ExamRecord): HashMap<String, Any> {
        return hashMapOf(
                "id" to e.id,
                "date" to e.date,
                "totalRight" to e.totalRight,
                "totalWrong" to e.totalWrong,
                "totalUnanswered" to e.totalUnanswered,
                "passed" to e.passed,
                "rightIDs" to toIntList(e.rightIDs),
                "wrongIDs" to toIntList(e.wrongIDs),
                "unansweredIDs" to toIntList(e.unansweredIDs),
                "examID" to e.examID)
    }

    /**
     * Returns null for a null record. The id lists are copied out of their Realm lists.
     */
    fun trainingToMap(t: TrainingRecord?): HashMap<String, Any>? {
        if (t != null) {
            return hashMapOf(
                    "id" to t.id,
                    "date" to t.date,
                    "totalRight" to t.totalRight,
                    "totalWrong" to t.totalWrong,
                    "rightIDs" to toIntList(t.rightIDs),
                    "wrongIDs" to toIntList(t.wrongIDs))
        }

        return null
    }

    /**
     * Builds an unmanaged RealmList, which is assigned to a Question before it is inserted.
     */
    fun toRealmStringList(list: MutableList<String>): RealmList<String> {
        val strings = RealmList<String>()

        list.forEach {
            strings.add(it)
        }

        return strings
    }

    /**
     * Builds an unmanaged RealmList of ids for an ExamRecord before it is inserted.
     */
    fun toRealmIntList(list: List<Int>): RealmList<Int> {
        val ids = RealmList<Int>()

        list.forEach {
            ids.add(it)
        }

        return ids
    }
}
