package app.coroutine

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectorCoroutineTest {
    @Test
    fun everyValueReachesTheActionInOrder() = runBlocking {
        val seen = ArrayList<Any?>()
        val flow = object : L6.h_2 {
            override suspend fun a(collector: L6.i_2) {
                for (value in listOf("a", null, 3)) collector.b(value)
            }
        }
        CollectorCoroutine(flow) { seen.add(it) }.collect()
        assertEquals(listOf("a", null, 3), seen)
    }
}
