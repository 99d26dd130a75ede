/*
 * Connects the Flutter UI to native question storage over a single method channel. When the engine
 * is configured, plugins are registered, one QuestionRepository is created, and a handler is
 * attached that routes each method name to one repository call, with arguments unpacked from the
 * call's map. The repository gets the channel's Result and answers the Dart side itself. The
 * handler answers directly only for the license-type query and for names it does not know.
 */
package com.example.flutterskeleton

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import unnamed.QuestionRepository

class MainActivity : FlutterActivity() {

    /**
     * The Dart side must open its MethodChannel with exactly this name, or none of its calls reach
     * the handler below.
     */
    private val channelName = "skeleton/realm"

    /**
     * FlutterActivity calls this once the engine exists. The order matters: plugins are registered
     * first, then the repository is built, then the channel handler is installed.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Registers the plugins listed for this app on the same engine, so they are available
        // before any channel traffic starts.
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        // Created once per engine configuration and captured by the handler lambda, so every
        // channel call works on this same instance and its state.
        val questionRepo = QuestionRepository()

        // Calls arrive on the engine's binary messenger. A non-map argument would fail the cast
        // before dispatch, and null becomes an empty map, so calls with no arguments still reach
        // their branch.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            channelName
        ).setMethodCallHandler { call, result ->

            val args = call.arguments as Map<String, Any?>? ?: mapOf()

            // Each branch casts its arguments without checking them. A missing key or a value of
            // another type throws inside the handler before the repository is called. For example,
            // a null "questionId" fails the Int cast.
            when (call.method) {
                "setupRealm" -> {
                    // Passes the application context, which outlives this activity, rather than
                    // the activity itself.
                    questionRepo.setupRealm(applicationContext, result)
                }

                "resetAllProgress" -> {
                    questionRepo.resetAllProgress(result)
                }

                "getQuestionWithId" -> {
                    val id = args["questionId"] as Int
                    // Sent on to the repository unchanged as its third argument, next to the id.
                    val skip = args["skipMandatoryFilter"] as Boolean
                    questionRepo.getQuestionDetails(result, id, skip)
                }

                "updateOrAddSingleQuestion" -> {
                    // The question arrives as a nested map from the standard codec. Its value
                    // types are not checked here.
                    val q = args["question"] as HashMap<String, Any>
                    questionRepo.insertQuestion(result, q)
                }

                "deleteSingleQuestion" -> {
                    val id = args["id"] as Int
                    questionRepo.deleteQuestion(result, id)
                }

                "moveSingleQuestion" -> {
                    val moves = args["moveAttributes"] as HashMap<String, Any>
                    questionRepo.moveQuestion(result, moves)
                }

                "patchSingleQuestion" -> {
                    val patch = args["patchAttributes"] as HashMap<String, Any>
                    questionRepo.patchQuestion(result, patch)
                }

                "updateQuestionAttribute" -> {
                    val attr = args["attribute"] as String
                    val qid = args["questionId"] as Int
                    questionRepo.updateQuestionAttribute(result, attr, qid)
                }

                "getMediaPathForId" -> {
                    val id = args["questionId"] as Int
                    questionRepo.getMediaPath(result, id)
                }

                "enoughDataToDisplayForStatisticsType" -> {
                    val type = args["statisticsType"] as String
                    questionRepo.enoughDataToDisplay(result, type)
                }

                "getNumberOfQuestionsForAllProgresses" -> {
                    questionRepo.getProgressCounts(result)
                }

                "getNumberOfMarkedAndUnmarkedQuestions" -> {
                    questionRepo.getMarkedCounts(result)
                }

                "getUnansweredQuestionIds" -> {
                    questionRepo.getUnansweredQuestions(result)
                }

                "getAllMarkedQuestionIds" -> {
                    questionRepo.getMandatoryMarkedIds(result)
                }

                "getAllQuestionIDsWithoutGreenLearningProgress" -> {
                    questionRepo.getMandatoryBelowGreenIds(result)
                }

                "getQuestionIdsWithProgress" -> {
                    val progress = args["progress"] as String
                    questionRepo.getQuestionsByProgress(result, progress)
                }

                "getAllExamDataAnsweredRightAndWrongData" -> {
                    questionRepo.getAnswerTotals(result)
                }

                "updateExamHistory" -> {
                    val right = args["totalRight"] as Int
                    // The List<Int> casts only check that the value is a list, because of generic
                    // erasure. The element types are checked only when the repository reads them.
                    val rightIds = args["rightIDs"] as List<Int>
                    val wrong = args["totalWrong"] as Int
                    val wrongIds = args["wrongIDs"] as List<Int>
                    val unanswered = args["totalUnanswered"] as Int
                    val unansweredIds = args["unansweredIDs"] as List<Int>
                    val passed = args["passed"] as Boolean
                    // All eight values are required. Any one that is absent or mistyped stops the
                    // exam result from being saved.
                    val examId = args["examID"] as Int

                    questionRepo.saveExamResult(
                        result,
                        right,
                        rightIds,
                        wrong,
                        wrongIds,
                        unanswered,
                        unansweredIds,
                        passed,
                        examId
                    )
                }

                "getLatestExamsData" -> {
                    questionRepo.getExamHistory(result)
                }

                "getLatestExamHistory" -> {
                    questionRepo.getLatestExam(result)
                }

                "getLatestPracticeData" -> {
                    questionRepo.getTrainingHistory(result)
                }

                "isFirstLaunch" -> {
                    questionRepo.isFirstLaunch(result)
                }

                "getMarkOnQuestionWithId" -> {
                    val id = args["questionId"] as Int
                    questionRepo.getMarkedFlag(result, id)
                }

                "setMarkOnQuestionWithId" -> {
                    val id = args["questionId"] as Int
                    val value = args["newMarkedValue"] as Boolean
                    questionRepo.setMarkedFlag(result, id, value)
                }

                "getDetailTextForCellLeadingTo" -> {
                    val leadingTo = args["leadingTo"] as String
                    questionRepo.getCellLeadingToCount(result, leadingTo)
                }

                "getQuestionsWithIds" -> {
                    val ids = args["questionIds"] as List<Int>
                    questionRepo.getQuestionsWithIds(result, ids)
                }

                "getNumberOfPassedAndFailedExams" -> {
                    questionRepo.getPassCounts(result)
                }

                "getPreviousSelectedLicenseTypeId" -> {
                    // Always answers null without calling the repository, so the Dart side gets no
                    // stored license type.
                    result.success(null)
                }

                "setMandatoryForQuestionsOfLicenseType" -> {
                    val licenseTypeId = args["licenseId"] as Int
                    val mandatoryIds = args["mandatoryQuestions"] as List<Int>
                    questionRepo.setMandatoryIds(result, licenseTypeId, mandatoryIds)
                }

                "getBarChartXAxisLabelsForChartType" -> {
                    val type = args["chartType"] as String
                    questionRepo.getChartData(result, type)
                }

                "setMockedTrainingStaticstics" -> {
                    // Both counts are passed straight to the repository.
                    val greens = args["greenListLength"] as Int
                    val reds = args["redListLength"] as Int
                    questionRepo.generateTrainingData(result, greens, reds)
                }

                "setMockedProgressForQuestion" -> {
                    val id = args["id"] as Int
                    // The standard codec delivers a Dart double as Double but a Dart int as
                    // Integer. An integer value such as 1 sent as an int would fail this cast, so
                    // the caller must send a double such as 1.0.
                    val progress = args["progress"] as Double
                    questionRepo.updateProgress(result, id, progress)
                }

                else -> result.error("FlutterMethodNotImplemented", null, null)
            }
        }
    }
}
