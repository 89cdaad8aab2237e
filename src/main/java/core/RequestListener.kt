package core

/** A caller's listener for a request. */
interface RequestListener
