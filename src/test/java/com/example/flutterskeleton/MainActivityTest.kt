/*
 * Runs every job of the channel "skeleton/realm" through DartSide, which starts MainActivity and
 * delivers each call to its handler, and checks the replies as the Dart side would see them. Every
 * test starts from a fresh activity after setupRealm, stores questions or exams through the
 * channel, then reads them back through other methods. The helpers build argument maps as the
 * standard codec hands Dart values over: maps become HashMaps, enum values arrive as strings such
 * as "LearningProgress.green", and a handler's exception is thrown straight out of the call.
 */
package com.example.flutterskeleton

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each job of the channel "skeleton/realm", called as the Dart side calls it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var dart: DartSide

    @Before
    fun start() {
        dart = DartSide()
        // Each test calls setupRealm first, as the Dart side does, before any other call on the
        // channel.
        dart.call("setupRealm")
    }

    private fun call(method: String, vararg arguments: Pair<String, Any?>) = dart.call(method, hashMapOf(*arguments))

    /**
     * An error reply has a null value, so a test that expects a value fails on an error reply.
     */
    private fun value(method: String, vararg arguments: Pair<String, Any?>) = call(method, *arguments).value

    /**
     * Sends a complete question; only the id, the mandatory flag and the question text vary, and
     * the text defaults to "Q" plus the id.
     */
    private fun add(id: Int, mandatory: Boolean = true, text: String = "Q$id") = value(
        "updateOrAddSingleQuestion", "question" to hashMapOf<String, Any>(
            "id" to id, "question" to text, "explanation" to "E$id", "mediaPath" to "media/$id.png",
            "mandatory" to mandatory, "answers" to arrayListOf("a", "b"), "correctAnswers" to arrayListOf("a")
        )
    )

    /**
     * skipMandatoryFilter is true, so questions that are not mandatory are returned too.
     */
    private fun question(id: Int) = value("getQuestionWithId", "questionId" to id, "skipMandatoryFilter" to true) as Map<*, *>

    /**
     * Each attribute is sent as the Dart enum's text, such as "AttributeToIncrement.answered", one
     * call per attribute, and every call must answer true.
     */
    private fun answer(id: Int, vararg attributes: String) = attributes.forEach {
        assertEquals(true, value("updateQuestionAttribute", "attribute" to "AttributeToIncrement.$it", "questionId" to id))
    }

    /**
     * Every exam has 3 right, 1 wrong and 1 unanswered; only the exam id and the passed flag
     * differ.
     */
    private fun exam(examId: Int, passed: Boolean) = value(
        "updateExamHistory", "totalRight" to 3, "rightIDs" to listOf(1, 2, 3), "totalWrong" to 1, "wrongIDs" to listOf(4),
        "totalUnanswered" to 1, "unansweredIDs" to listOf(5), "passed" to passed, "examID" to examId
    )

    /**
     * Reads the "id" of each record in a list reply, keeping the list's order.
     */
    private fun ids(reply: Any?) = (reply as List<*>).map { (it as Map<*, *>)["id"] }

    @Test
    fun setupRealmOpensTheSameDatabaseAgain() {
        add(1)
        // A new DartSide starts a second activity; the stored Q1 is still found because the
        // in-memory store is kept per configuration path, not per activity.
        dart = DartSide()
        assertEquals("Setup successful", value("setupRealm"))
        assertEquals("Q1", question(1)["question"])
    }

    @Test
    fun updateOrAddSingleQuestionReplacesTheQuestionWithTheSameId() {
        assertEquals("inserted or updated question with id 1", add(1))
        add(1, text = "new")
        val q = question(1)
        assertEquals(listOf("new", "E1", "media/1.png", true, listOf("a", "b"), listOf("a"), 0.0),
            listOf(q["question"], q["explanation"], q["mediaPath"], q["mandatory"], q["answers"], q["correctAnswers"], q["progress"]))
        // Question 2 was never added, so only id 1 comes back; ids that are not stored are
        // skipped.
        assertEquals(listOf(1), ids(value("getQuestionsWithIds", "questionIds" to listOf(1, 2))))
    }

    @Test
    fun readsSkipQuestionsThatAreNotMandatoryUnlessAsked() {
        add(1)
        add(2, mandatory = false)
        assertEquals("Q2", question(2)["question"])
        // With the filter on, the handler throws for a question that is not mandatory, and
        // DartSide passes the exception on.
        assertThrows(NoSuchElementException::class.java) {
            call("getQuestionWithId", "questionId" to 2, "skipMandatoryFilter" to false)
        }
        assertEquals(listOf(1), ids(value("getQuestionsWithIds", "questionIds" to listOf(1, 2))))
        assertEquals("media/1.png", value("getMediaPathForId", "questionId" to 1))
    }

    @Test
    fun patchMoveAndDeleteChangeTheStoredQuestion() {
        add(1)
        value("patchSingleQuestion", "patchAttributes" to hashMapOf("id" to 1, "question" to "patched", "answers" to arrayListOf("c")))
        assertEquals(listOf("patched", listOf("c")), question(1).let { listOf(it["question"], it["answers"]) })
        // Moving 1 to 5 leaves only id 5, which carries the patched text.
        assertEquals("replaced question with id: 5 with question with id: 1",
            value("moveSingleQuestion", "moveAttributes" to hashMapOf("fromId" to 1, "toId" to 5)))
        assertEquals(listOf(5), ids(value("getQuestionsWithIds", "questionIds" to listOf(1, 5))))
        assertEquals("patched", question(5)["question"])
        value("deleteSingleQuestion", "id" to 5)
        assertEquals(emptyList<Any>(), value("getQuestionsWithIds", "questionIds" to listOf(1, 5)))
    }

    @Test
    fun licenseTypeMakesOnlyItsQuestionsMandatory() {
        (1..3).forEach { add(it) }
        assertEquals("Set mandatory for license with id 7",
            value("setMandatoryForQuestionsOfLicenseType", "licenseId" to 7, "mandatoryQuestions" to listOf(1, 3)))
        // Only questions 1 and 3 are mandatory for license 7, so the filtered read skips question
        // 2.
        assertEquals(listOf(1, 3), ids(value("getQuestionsWithIds", "questionIds" to listOf(1, 2, 3))))
        // Setting a license's mandatory questions still leaves the previously selected license id
        // a null success.
        assertEquals(call("getPreviousSelectedLicenseTypeId"), DartSide.Reply(null))
    }

    @Test
    fun answersAreCountedAndLoggedIntoTodaysTrainingDay() {
        add(1)
        answer(1, "displayed", "answered", "rightAnswers")
        val q = question(1)
        // One displayed, answered and right answer gives progress 0.5 and an answer history of
        // [true].
        assertEquals(listOf(1, 1, 1, 0, 0.5, listOf(true)),
            listOf(q["displayed"], q["answered"], q["rightAnswers"], q["wrongAnswers"], q["progress"], q["answerHistory"]))
        answer(1, "wrongAnswers")
        val days = value("getLatestPracticeData") as List<*>
        assertEquals(1, days.size)
        val today = days[0] as Map<*, *>
        // Today's practice record has id 1 and logs question 1 once as right and once as wrong.
        assertEquals(listOf(1, 1, 1, listOf(1), listOf(1)),
            listOf(today["id"], today["totalRight"], today["totalWrong"], today["rightIDs"], today["wrongIDs"]))
    }

    @Test
    fun progressStepsFillTheBucketsAndCells() {
        (1..4).forEach { add(it) }
        // Progress is set from the counts once a question is displayed and answered.
        answer(1, "wrongAnswers", "displayed", "answered")
        // Question 1 is expected red, 2 yellow and 3 green, while question 4, never answered,
        // stays undefined.
        answer(2, "rightAnswers", "rightAnswers", "displayed", "answered")
        answer(3, "rightAnswers", "rightAnswers", "rightAnswers", "displayed", "answered")
        assertEquals(listOf(1, 1, 1, 1), value("getNumberOfQuestionsForAllProgresses"))
        assertEquals(listOf(listOf(3), listOf(2), listOf(1), listOf(4)),
            listOf("green", "yellow", "red", "undefined").map { value("getQuestionIdsWithProgress", "progress" to "LearningProgress.$it") })
        // All questions that are not green: 1, 2 and 4.
        assertEquals(listOf(1, 2, 4), value("getAllQuestionIDsWithoutGreenLearningProgress"))
        assertEquals(listOf(4), value("getUnansweredQuestionIds"))
        // Detail texts are strings; "3" counts questions 1, 2 and 4, no question is marked,
        // question 4 is the one unanswered and question 3 the one good.
        assertEquals(listOf("3", "0", "1", "1"),
            listOf("badLearningProgressQuestions", "markedQuestions", "unansweredQuestions", "goodLearningProgressQuestions")
                .map { value("getDetailTextForCellLeadingTo", "leadingTo" to "CellLeadingTo.$it") })
    }

    @Test
    fun marksAreSetReadAndCounted() {
        add(1)
        add(2)
        assertEquals(true, value("setMarkOnQuestionWithId", "questionId" to 2, "newMarkedValue" to true))
        assertEquals(true, value("getMarkOnQuestionWithId", "questionId" to 2))
        assertEquals(listOf(2), value("getAllMarkedQuestionIds"))
        // One marked and one unmarked question.
        assertEquals(listOf(1, 1), value("getNumberOfMarkedAndUnmarkedQuestions"))
    }

    @Test
    fun examsAreStoredAndSummed() {
        assertEquals(true, exam(40, passed = true))
        exam(41, passed = false)
        val latest = value("getLatestExamHistory") as Map<*, *>
        // Exam records get ids 1 and 2 in insertion order, and the latest one holds exam 41.
        assertEquals(listOf(2, 41, 3, listOf(1, 2, 3), listOf(4), listOf(5), false),
            listOf(latest["id"], latest["examID"], latest["totalRight"], latest["rightIDs"], latest["wrongIDs"], latest["unansweredIDs"], latest["passed"]))
        assertEquals(listOf(1, 2), ids(value("getLatestExamsData")))
        assertEquals(listOf(1, 1), value("getNumberOfPassedAndFailedExams"))
        // Two exams with 3 right each sum to 6; their wrong and unanswered counts sum to 2 each.
        assertEquals(listOf(6, 2, 2), value("getAllExamDataAnsweredRightAndWrongData"))
    }

    @Test
    fun trainingDaysFeedStatisticsAndChartLabels() {
        add(1)
        answer(1, "rightAnswers")
        // A single answered question is not yet enough data for the training statistics.
        assertEquals(false, value("enoughDataToDisplayForStatisticsType", "statisticsType" to "StatisticsType.training"))
        assertEquals(true, value("setMockedTrainingStaticstics", "greenListLength" to 10, "redListLength" to 6))
        assertEquals(true, value("enoughDataToDisplayForStatisticsType", "statisticsType" to "StatisticsType.training"))
        val days = value("getLatestPracticeData") as List<*>
        assertEquals(listOf(1, 2, 3, 4, 5, 6), ids(days))
        // The x-axis labels come as one list holding each practice day's date, in the same order
        // as the days.
        assertEquals(listOf(days.map { (it as Map<*, *>)["date"] }),
            value("getBarChartXAxisLabelsForChartType", "chartType" to "ChartType.trainingAnsweredRightAndWrongHistory"))
    }

    @Test
    fun historiesAreCutToTheLatestRecords() {
        (1..9).forEach { exam(it, passed = true) }
        // Nine exams are stored, but only the latest seven, ids 3 to 9, come back, and the chart
        // gets seven labels.
        assertEquals((3..9).toList(), ids(value("getLatestExamsData")))
        assertEquals(7, ((value("getBarChartXAxisLabelsForChartType", "chartType" to "ChartType.examAnsweredRightAndWrongHistory") as List<*>)[0] as List<*>).size)
        repeat(2) { value("setMockedTrainingStaticstics", "greenListLength" to 4, "redListLength" to 4) }
        // Two mocked batches give records up to id 10, of which only the latest seven, 4 to 10,
        // are returned.
        assertEquals((4..10).toList(), ids(value("getLatestPracticeData")))
    }

    @Test
    fun resetAllProgressClearsCountersMarksAndHistories() {
        add(1)
        answer(1, "displayed", "answered", "rightAnswers")
        value("setMarkOnQuestionWithId", "questionId" to 1, "newMarkedValue" to true)
        exam(1, passed = true)
        // Reset clears counters, progress, marks and answer history, and empties both the practice
        // and the exam history.
        assertEquals(true, value("resetAllProgress"))
        val q = question(1)
        assertEquals(listOf(0, 0, 0, 0.0, false, emptyList<Boolean>()),
            listOf(q["displayed"], q["answered"], q["rightAnswers"], q["progress"], q["marked"], q["answerHistory"]))
        assertEquals(emptyList<Any>(), value("getLatestPracticeData"))
        assertEquals(null, value("getLatestExamHistory"))
    }

    @Test
    fun mockedProgressSetsTheCountsFromProgress() {
        add(1)
        assertEquals(true, value("setMockedProgressForQuestion", "id" to 1, "progress" to 0.5))
        val q = question(1)
        // A mocked progress of 0.5 is expected to set 50 answered, 40 right and 10 wrong, which
        // puts the question in yellow.
        assertEquals(listOf(0.5, 50, 40, 10), listOf(q["progress"], q["answered"], q["rightAnswers"], q["wrongAnswers"]))
        assertEquals(listOf(1), value("getQuestionIdsWithProgress", "progress" to "LearningProgress.yellow"))
    }

    @Test
    fun isFirstLaunchAnswersTrue() {
        assertEquals(true, value("isFirstLaunch"))
    }

    @Test
    fun errorRepliesForMissingExamsAndUnknownMethods() {
        // With no exams stored, both exam reads reply with an error code, and an unknown method
        // replies with an error instead of throwing.
        assertEquals("DB Error", call("getAllExamDataAnsweredRightAndWrongData").errorCode)
        assertEquals("LatestId fetch error", call("getLatestExamsData").errorCode)
        assertEquals("FlutterMethodNotImplemented", call("noSuchMethod").errorCode)
    }
}
