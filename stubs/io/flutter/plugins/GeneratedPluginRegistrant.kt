// Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool generates from the
// app's plugin list. This project holds no plugin list, so it registers nothing.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
    }
}
