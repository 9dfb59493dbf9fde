/*
 * Two plain JUnit checks. Reading RESTService.sdk before initialization throws
 * RestServiceInitializationException. A JSON answer with success false, parsed by VsJsonAdapter,
 * becomes a VersusException whose message holds the server's errors, one per line.
 */
package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.exceptions.RestServiceInitializationException
import com.dradebex.androidsdk.exceptions.VersusException
import com.dradebex.androidsdk.service.adapters.VsJsonAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** A plain JVM test: Robolectric's sandboxes keep the SDK's state from test to test. */
class RESTServiceTest {
    @Test(expected = RestServiceInitializationException::class)
    fun sdkClientBeforeInitializeThrows() {
        RESTService.sdk
    }

    @Test
    fun failedResponseBecomesAVersusExceptionWithTheServersErrors() {
        val error = assertThrows(VersusException::class.java) {
            @Suppress("DEPRECATION")
            VsJsonAdapter().fromJson("""{"success":false,"errors":["Invalid token","Expired"]}""")
        }
        // Empty lines are dropped so the check does not depend on the line breaks around the
        // messages.
        assertEquals(listOf("Invalid token", "Expired"), error.message!!.lines().filter { it.isNotEmpty() })
    }
}
