/*
 * Checks that collecting a flow hands every value, null included, to the consumer in emission
 * order.
 */
package app.coroutine

import java.util.function.Consumer
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectorCoroutineTest {
    @Test
    fun everyValueReachesTheActionInOrder() = runBlocking {
        val seen = ArrayList<Any?>()
        CollectorCoroutine(flowOf("a", null, 3), Consumer { seen.add(it) }).collect()
        // The null in the middle shows that null values are passed on rather than skipped.
        assertEquals(listOf("a", null, 3), seen)
    }
}
