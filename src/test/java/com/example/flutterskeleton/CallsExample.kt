package com.example.flutterskeleton

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start's example, not a test: only the start command runs it. It sends each call of the calls
 * file (-Dcalls, example/calls.txt by default) as the Dart side would, one call a line: the method
 * name, then optionally its arguments as one JSON object. It prints each call's reply.
 */
@RunWith(RobolectricTestRunner::class)
class CallsExample {

    @Test
    fun sendCalls() {
        val dart = DartSide()
        File(System.getProperty("calls", "example/calls.txt")).readLines().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            val method = line.substringBefore(' ')
            val json = line.substringAfter(' ', "")
            val reply = try {
                dart.call(method, if (json.isBlank()) null else decode(JSONObject(json))).toString()
            } catch (e: Exception) {
                "threw $e"
            }
            println("$method -> $reply")
        }
    }

    /** Hands JSON values on as Flutter's standard codec hands Dart values to Kotlin. */
    private fun decode(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = decode(value.get(it)) } }
        is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until value.length()) list.add(decode(value.get(i))) }
        JSONObject.NULL -> null
        else -> value
    }
}
