package fonts

import emoji.EmojiFontState

/** The font provider that was found, with the loader for its font. */
class FontProviderHolder(val loader: EmojiFontState)
