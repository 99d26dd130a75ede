// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel on the BinaryMessenger stand-in.
package io.flutter.plugin.common

/**
 * Result here lacks notImplemented, which Flutter's Result declares.
 */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler)
    }
}
