/*
 * Looks up an emoji font provider and wraps a loader bound to its authority.
 */
package fonts

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import emoji.EmojiFontState

/** Finds the device's emoji font provider, which belongs to a system app. */
object FontProviderFinder {
    fun find(context: Context): FontProviderHolder? {
        // Only providers owned by an app with FLAG_SYSTEM count; the first in query order wins,
        // and with none the result is null.
        val provider = context.packageManager
            .queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .mapNotNull { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
            ?: return null
        return FontProviderHolder(EmojiFontState(context, provider.authority))
    }
}
