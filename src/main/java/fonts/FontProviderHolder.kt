/*
 * Holds the loader for the provider that the finder picked.
 */
package fonts

import emoji.EmojiFontState

class FontProviderHolder(val loader: EmojiFontState)
