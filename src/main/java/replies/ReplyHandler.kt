/*
 * Keeps the last Result it was invoked with in a volatile field, replacing earlier ones.
 */
package replies

class ReplyHandler(val kind: Int) : (Result<Any?>) -> Unit {
    @Volatile var result: Result<Any?>? = null

    override fun invoke(result: Result<Any?>) {
        this.result = result
    }
}
