package i3

import concurrent.TrustedFuture
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

class g0_2(private val callable: Callable<*>) : TrustedFuture(), Runnable {
    override fun run() {
        try {
            set(callable.call())
        } catch (e: Throwable) {
            setException(e)
        }
    }
}

enum class H_2 { NOT_RUN, CANCELLED }

class I_2 : AtomicReference<H_2>(H_2.NOT_RUN)

enum class G_2 : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
