/*
 * Verifies that BaseRepository.safeApiCall turns a code-200 envelope into Success with its data.
 * Any other code becomes an Error carrying the envelope's message, and a thrown exception becomes
 * an Error carrying the caller's errorMessage.
 */
package com.dalsazo.core.api

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseRepositoryTest {

    private val repository = object : BaseRepository() {}

    @Test
    fun envelopeBecomesResult() = runBlocking {
        assertEquals(Result.Success(listOf(1, 2)),
            repository.safeApiCall(block = { BaseRes(200, "ok", listOf(1, 2)) }, errorMessage = "网络错误"))

        val failure = repository.safeApiCall(block = { BaseRes(401, "请先登录", Unit) }, errorMessage = "网络错误")
        assertEquals("请先登录", (failure as Result.Error).exception.message)

        // The type is given explicitly because a block that only throws gives Kotlin no result
        // from which to infer T.
        val broken = repository.safeApiCall<Unit>(block = { throw IOException("refused") }, errorMessage = "网络错误")
        assertEquals("网络错误", (broken as Result.Error).exception.message)
    }
}
