package L6

interface h_2 {
    suspend fun a(collector: i_2)
}

interface i_2 {
    suspend fun b(value: Any?)
}
