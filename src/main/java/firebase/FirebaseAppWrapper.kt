package firebase

/** A named Firebase app; once deleted, its state can no longer be read. */
class FirebaseAppWrapper(
    val name: String,
    val options: FirebaseAppOptions,
    private val dataCollectionEnabled: Boolean
) {
    @Volatile private var deleted = false

    fun isDataCollectionEnabled() = dataCollectionEnabled

    fun checkNotDeleted() = check(!deleted) { "FirebaseApp $name was deleted" }

    fun delete() {
        deleted = true
    }
}
