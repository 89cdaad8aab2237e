package navigation

/** A caller's navigation entry. */
interface NavigationEntry
