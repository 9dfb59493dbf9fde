package com.dradebex.androidsdk.service

import com.dradebex.androidsdk.exceptions.RestServiceInitializationException
import org.junit.Test

/** A plain JVM test: Robolectric's sandboxes keep the SDK's state from test to test. */
class RESTServiceTest {
    @Test(expected = RestServiceInitializationException::class)
    fun sdkClientBeforeInitializeThrows() {
        RESTService.sdk
    }
}
