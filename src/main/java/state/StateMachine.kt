/*
 * Holds a volatile current state; settle replaces it with a Settled value, which compares equal by
 * its flag.
 */
package state

class StateMachine {
    @JvmField val state = State()

    class State(@Volatile var current: Any? = null) {
        fun get() = current
    }

    companion object {
        fun settle(machine: StateMachine, flag: Boolean) {
            machine.state.current = Settled(flag)
        }
    }
}

data class Settled(val flag: Boolean)
