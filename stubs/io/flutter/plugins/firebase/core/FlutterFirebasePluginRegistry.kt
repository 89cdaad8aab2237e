// Stand-in for the FlutterFire core plugin registry: plugins by channel name, each giving its constants for an app.
package io.flutter.plugins.firebase.core

import firebase.FirebaseAppWrapper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future

object FlutterFirebasePluginRegistry {
    val plugins: MutableMap<String, (FirebaseAppWrapper) -> Map<String, Any?>> = ConcurrentHashMap()

    fun getPluginConstantsForFirebaseApp(app: FirebaseAppWrapper): Future<Map<String, Any?>> =
        CompletableFuture.supplyAsync { plugins.mapValues { (_, plugin) -> plugin(app) } }
}
