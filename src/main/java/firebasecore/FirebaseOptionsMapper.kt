package firebasecore

import firebase.FirebaseAppOptions

/** Maps an app's options to the map sent to the app's Dart side. */
object FirebaseOptionsMapper {
    fun toOptionsData(options: FirebaseAppOptions): Map<String, String> = mapOf(
        "apiKey" to options.apiKey,
        "appId" to options.appId,
        "messagingSenderId" to options.messagingSenderId,
        "projectId" to options.projectId
    )
}
