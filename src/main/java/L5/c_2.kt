package L5

class c_2 {
    @JvmField val d = Any()
    var b: Throwable? = null
    @Volatile private var succeeded = false

    fun b() = succeeded

    fun e() {
        succeeded = true
    }

    fun a(error: Throwable?) {
        synchronized(d) { b = error }
    }
}
