/*
 * Holds a track's identity, size, codecs, MIME type and bitrate; data class equality compares
 * every field.
 */
package format

data class TrackFormat(
    val id: String?,
    val width: Int,
    val height: Int,
    val codecs: String?,
    val mimeType: String?,
    val bitrate: Int,
)

class VideoDimensions
