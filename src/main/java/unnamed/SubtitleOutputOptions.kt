package unnamed

/** Output options of a subtitle parser. */
class SubtitleOutputOptions
