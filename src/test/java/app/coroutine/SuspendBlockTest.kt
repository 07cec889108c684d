/*
 * Tests two SuspendBlock kinds: kind 1 settles a StateMachine with true only while it is not yet
 * settled, and kind 2 logs each LogEvent's text and clears the log once when restartPending is
 * set.
 */
package app.coroutine

import kotlinx.coroutines.runBlocking
import logging.LogCategory
import logging.LogEvent
import logging.LogRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import state.Settled
import state.StateMachine

class SuspendBlockTest {
    @Test
    fun aValueSettlesTheMachineUnlessItIsSettled() = runBlocking {
        val machine = StateMachine()
        SuspendBlock(1, machine).emit(Unit)
        assertEquals(Settled(true), machine.state.get())
        // Settled(false) still counts as settled, so the next emit must leave it unchanged.
        machine.state.current = Settled(false)
        SuspendBlock(1, machine).emit(Unit)
        assertEquals(Settled(false), machine.state.get())
    }

    @Test
    fun anEventIsLoggedAndRestartsTheRequestOncePerFlag() = runBlocking {
        val request = LogRequest()
        val block = SuspendBlock(2, request)
        block.emit(LogEvent(LogEvent.Body("first")))
        val second = LogEvent(LogEvent.Body("second"))
        block.emit(second)
        assertEquals(listOf(LogCategory.GENERAL to "first", LogCategory.GENERAL to "second"), request.entries)
        // With the flag set, the third event clears the two earlier entries before it is logged
        // and clears the flag, so the second event after it is appended without another restart.
        request.restartPending = true
        block.emit(LogEvent(LogEvent.Body("third")))
        block.emit(second)
        assertFalse(request.restartPending)
        // latestEvent follows the last emitted event, here the second one emitted again.
        assertSame(second, request.latestEvent)
        assertEquals(listOf(LogCategory.GENERAL to "third", LogCategory.GENERAL to "second"), request.entries)
    }
}
