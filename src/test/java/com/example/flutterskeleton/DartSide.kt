package com.example.flutterskeleton

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric

/**
 * Plays the Dart side: starts MainActivity as Android does and sends calls on the channel
 * "skeleton/realm" of the engine that the activity configured.
 */
class DartSide {
    private val messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .flutterEngine!!.dartExecutor.binaryMessenger

    /** A call's reply: the success value, or the error's code and message. */
    data class Reply(val value: Any?, val errorCode: String? = null, val errorMessage: String? = null) {
        override fun toString() = if (errorCode == null) "$value" else "error $errorCode: $errorMessage"
    }

    /** Sends one call; fails when the handler gives no reply. A handler's exception is thrown on. */
    fun call(method: String, arguments: Any? = null): Reply {
        var reply: Reply? = null
        messenger.send("skeleton/realm", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = Reply(result)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = Reply(null, errorCode, errorMessage)
            }
        })
        return checkNotNull(reply) { "$method gave no reply" }
    }
}
