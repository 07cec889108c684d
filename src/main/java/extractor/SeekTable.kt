/*
 * Describes a media duration and seekability; UnseekableMap keeps a fixed duration and always
 * reports not seekable.
 */
package extractor

interface SeekTable {
    fun durationUs(): Long

    fun isSeekable(): Boolean
}

class UnseekableMap(private val durationUs: Long) : SeekTable {
    override fun durationUs() = durationUs

    override fun isSeekable() = false
}
