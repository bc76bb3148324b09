/*
 * Runs NetRepository against a StubServer whose base URL goes into FlowerRetrofitClient's system
 * property as the test instance is built; the server is stopped after each test. The flow requests
 * a verify code, reads it back from the server, checks it, registers and logs in. It then uses the
 * returned token for getUserInfo, and with the token cleared, getUserInfo yields an Error carrying
 * the server's message.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.data.adapter.utils.SignUtils
import com.dalsazo.entity.net.req.CheckVerifyCodeReq
import com.dalsazo.entity.net.req.LoginReq
import com.dalsazo.entity.net.req.RegisterAccountReq
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetRepositoryTest {

    private val server = StubServer.start(0).also {
        System.setProperty(FlowerRetrofitClient.BASE_URL_KEY, it.baseUrl())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun registerLoginAndUserInfoAgainstTheServer() = runBlocking {
        val mobile = "13900000009"
        // The token lives in SignUtils for every request, so it is empty before login and set only
        // from the login result.
        SignUtils.mToken = ""
        // Each cast fails the test with a ClassCastException unless the call returned Success.
        NetRepository.getVerifyCode(mobile, 1) as Result.Success
        val code = server.lastVerifyCode(mobile, 1)
        NetRepository.checkVerifyCode(CheckVerifyCodeReq(mobile, code)) as Result.Success
        NetRepository.registerAccount(RegisterAccountReq(mobile, "新用户", "654321")) as Result.Success

        val login = NetRepository.login(LoginReq(mobile, null, "654321")) as Result.Success
        assertEquals(2, login.data.user_type)
        SignUtils.mToken = login.data.token
        val user = NetRepository.getUserInfo() as Result.Success
        assertEquals(mobile, user.data.mobile)

        SignUtils.mToken = ""
        assertEquals("请先登录", (NetRepository.getUserInfo() as Result.Error).exception.message)
    }
}
