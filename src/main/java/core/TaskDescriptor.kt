package core

/** A caller's schedule callback. */
interface TaskDescriptor
