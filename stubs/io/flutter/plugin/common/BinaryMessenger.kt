// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger: keeps each channel's handler by the
// channel's name and delivers the Dart side's calls to it, decoded already, as the standard codec would.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Sends a call from the Dart side on the channel; the reply comes back through result. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel]
            ?: return result.error("MissingPluginException", "No implementation found on channel $channel", null)
        handler.onMethodCall(call, result)
    }
}
