package f4

enum class Z_2 { GENERAL }

class I_2(@JvmField val a: Body) {
    class Body(@JvmField val a: String)
}

class f0_2 {
    @JvmField var h: I_2? = null
    @JvmField var j = false
    val log = ArrayList<Pair<Z_2, String>>()

    fun c() = log.clear()

    companion object {
        fun a(request: f0_2, text: String, category: Z_2) {
            request.log.add(category to text)
        }
    }
}
