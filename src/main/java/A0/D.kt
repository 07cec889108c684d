package A0

import c2.i_2
import java.util.concurrent.atomic.AtomicBoolean

class D(val a: i_2, val b: AtomicBoolean, val c: Any?, val d: AtomicBoolean, val kind: Int) : Runnable {
    override fun run() {
        b.set(true)
        if (!d.get()) a.set(c)
    }
}
