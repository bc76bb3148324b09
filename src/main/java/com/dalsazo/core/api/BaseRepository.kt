package com.dalsazo.core.api

import com.dalsazo.core.utils.DDLog

/**
 * Turns the server's envelope into a Result: SUCCESS_CODE gives Success(data), any other code an
 * Error with the server's msg, and an exception (no network, bad body) an Error with errorMessage.
 */
open class BaseRepository {

    suspend fun <T> safeApiCall(block: suspend () -> BaseRes<T>, errorMessage: String): Result<T> {
        return try {
            executeResponse(block())
        } catch (e: Exception) {
            DDLog.e("safeApiCall $errorMessage: $e")
            Result.Error(Exception(errorMessage, e))
        }
    }

    suspend fun <T> executeResponse(response: BaseRes<T>): Result<T> {
        return if (response.code == SUCCESS_CODE) {
            Result.Success(response.data)
        } else {
            Result.Error(Exception(response.msg))
        }
    }

    /**
     * For a body without the envelope (GET version)
     */
    suspend fun <T> executeBareResponse(response: T): Result<T> {
        return Result.Success(response)
    }

    companion object {
        const val SUCCESS_CODE = 200
    }
}
