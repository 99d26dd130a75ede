// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine: only its Dart executor's messenger.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
