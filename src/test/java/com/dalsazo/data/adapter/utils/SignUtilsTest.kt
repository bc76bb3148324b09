/*
 * Compares SignUtils.md5 with a known digest, then rebuilds the sign by hand. The first step is
 * md5 of the body with uid, timestamp and token appended, and the second is md5 of a slice of that
 * hex digest.
 */
package com.dalsazo.data.adapter.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignUtilsTest {

    @Test
    fun signHashesBodyUidTimestampAndToken() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", SignUtils.md5("123456"))

        SignUtils.mUid = "42"
        SignUtils.mToken = "abc"
        val body = "{\"mobile\":\"13800000000\",\"password\":\"123456\"}"
        val map = SignUtils.generateMapSign(body)
        val first = SignUtils.md5(body + "&uid=42&timestamp=" + map["timestamp"] + "&token=abc")
        // substring(4, 28) keeps 24 of the 32 hex characters of the first digest.
        assertEquals(SignUtils.md5(first.substring(4, 28)), map["sign"])
        assertEquals("42", map["uid"])
        // A caller that sends its own timestamp gets the same sign for it.
        assertEquals(map["sign"], SignUtils.generateSign(body, map["timestamp"]))
    }
}
