package diagnostics

/** Stops with [message]: for a state that the code cannot go on from. */
fun fail(message: String): Nothing = throw IllegalStateException(message)
