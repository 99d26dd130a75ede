// Stand-in for Flutter's io.flutter.plugin.common.MethodCall: a method name and its decoded arguments.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)
