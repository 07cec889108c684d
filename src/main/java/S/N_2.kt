package S

class N_2 {
    @JvmField val h = State()

    class State(@Volatile var current: Any? = null) {
        fun w() = current
    }

    companion object {
        fun e(machine: N_2, flag: Boolean) {
            machine.h.current = Y_2(flag)
        }
    }
}

data class Y_2(val flag: Boolean)
