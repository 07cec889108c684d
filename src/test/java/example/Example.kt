/*
 * Runs two demos: three tasks, already finished with the second failed by an IOException, each go
 * through a CallbackRunner sharing one failure flag, first-error holder, remaining counter and
 * combined task, whose outcome is printed; then a TaskRunnable runs with an ObjectPool and a
 * Buffer, and the pool's contents are printed.
 */
package example

import app.media.CallbackRunner
import app.task.TaskRunnable
import media.ObjectPool
import pooling.PooledItem
import tasks.Task
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class Buffer(var data: String) : PooledItem {
    override fun reset() {
        data = ""
    }

    override fun toString() = "Buffer(data='$data')"
}

fun main() {
    val tasks = List(3) { Task() }
    tasks[0].succeed()
    tasks[1].fail(IOException("disk full"))
    tasks[2].succeed()
    val combined = Task()
    val failed = AtomicBoolean()
    val firstError = AtomicReference<Throwable?>()
    val remaining = AtomicInteger(tasks.size)
    for (task in tasks) CallbackRunner(task, failed, firstError, remaining, combined).run()
    println("combined task succeeded: ${combined.isSuccessful()}, error: ${combined.error}")

    val pool = ObjectPool()
    TaskRunnable(pool, 2, Buffer("frame 1")).run()
    println("pool holds: ${pool.available}")
}
