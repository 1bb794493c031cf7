package unnamed

/** Exports the samples of one track type. */
interface SampleExporter
