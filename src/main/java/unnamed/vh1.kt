package unnamed

/** A navigation callback registered with an explicit priority. */
fun interface vh1 : mf1
