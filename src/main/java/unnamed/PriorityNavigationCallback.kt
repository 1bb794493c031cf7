package unnamed

/** A navigation callback registered with an explicit priority. */
fun interface PriorityNavigationCallback : NavigationCallback
