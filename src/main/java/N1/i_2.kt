package N1

fun interface i_2 {
    fun accept(value: Any?)
}
