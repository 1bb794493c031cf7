package unnamed

/** An element, job or continuation handed to the context constructor. */
interface od1
