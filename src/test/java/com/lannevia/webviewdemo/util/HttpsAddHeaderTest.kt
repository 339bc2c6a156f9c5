package com.lannevia.webviewdemo.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xutils.http.RequestParams

@RunWith(RobolectricTestRunner::class)
class HttpsAddHeaderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun headersCarryTheStoredVersionAndDeviceId() {
        AssignShared.saveStringShared(app, "2.1", 2)
        AssignShared.saveStringShared(app, "imei-hash", 11)
        val params = RequestParams()
        HttpsAddHeader.addHeaderInfo(params, app)
        val headers = params.headers.associate { it.key to it.getValueStrOrNull() }
        assertEquals("2.1", headers["appVersion"])
        assertEquals("imei-hash", headers["deviceId"]) // no slot-18 id yet: the slot-11 one
        assertEquals(null, headers["token"])

        AssignShared.saveStringShared(app, "uuid-hash", 18)
        AssignShared.saveStringShared(app, "t0k", 4)
        HttpsAddHeader.addHeaderInfo(params, app)
        val again = params.headers.associate { it.key to it.getValueStrOrNull() }
        assertEquals("uuid-hash", again["deviceId"])
        assertEquals("t0k", again["token"])
        assertEquals(1, params.headers.count { it.key == "deviceId" })
    }
}
