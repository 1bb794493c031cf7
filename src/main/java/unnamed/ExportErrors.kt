/*
 * Defines the export error types, all derived from BaseException. Every subclass except
 * IncompatibleFormatException has a fixed message, and only NoVideoTrackException and
 * PermissionException carry no cause.
 */
package unnamed

/** Common base of every export error; messages are shown to the user as they are. */
open class BaseException(message: String, cause: Throwable?) : Exception(message, cause)

/**
 * bytes is kept for callers, but the message does not include it.
 */
class NoSpaceException(val bytes: Long, cause: Throwable?) :
    BaseException("Espace de stockage insuffisant", cause)

class SourceReadException(cause: Throwable?) : BaseException("Vidéo source illisible", cause)

class NoVideoTrackException : BaseException("Aucune piste vidéo dans la source", null)

class DecoderException(cause: Throwable? = null) : BaseException("Décodage vidéo échoué", cause)

class IncompatibleFormatException(message: String, cause: Throwable?) : BaseException(message, cause)

class StorageException(cause: Throwable?) : BaseException("Enregistrement dans la galerie échoué", cause)

class PermissionException : BaseException("Permission de stockage refusée", null)
