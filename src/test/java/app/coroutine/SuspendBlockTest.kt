package app.coroutine

import S.N_2
import S.Y_2
import f4.I_2
import f4.Z_2
import f4.f0_2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

class SuspendBlockTest {
    @Test
    fun aValueSettlesTheMachineUnlessItIsSettled() = runBlocking {
        val machine = N_2()
        SuspendBlock(1, machine).emit(Unit)
        assertEquals(Y_2(true), machine.h.w())
        machine.h.current = Y_2(false)
        SuspendBlock(1, machine).emit(Unit)
        assertEquals(Y_2(false), machine.h.w())
    }

    @Test
    fun anEventIsLoggedAndRestartsTheRequestOncePerFlag() = runBlocking {
        val request = f0_2()
        val block = SuspendBlock(2, request)
        block.emit(I_2(I_2.Body("first")))
        val second = I_2(I_2.Body("second"))
        block.emit(second)
        assertEquals(listOf(Z_2.GENERAL to "first", Z_2.GENERAL to "second"), request.log)
        request.j = true
        block.emit(I_2(I_2.Body("third")))
        block.emit(second)
        assertFalse(request.j)
        assertSame(second, request.h)
        assertEquals(listOf(Z_2.GENERAL to "third", Z_2.GENERAL to "second"), request.log)
    }
}
