package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.entity.dao.User
import com.dalsazo.entity.net.req.CheckVerifyCodeReq
import com.dalsazo.entity.net.req.LoginReq
import com.dalsazo.entity.net.req.RegisterAccountReq
import com.dalsazo.entity.net.req.ResetPwdReq
import com.dalsazo.entity.net.res.AfterSalesRes
import com.dalsazo.entity.net.res.LoginRes

/**
 * Singleton shared by all callers; each request hands its raw service response to the inherited
 * executeResponse, so callers receive a Result instead of the response itself.
 */
object NetRepository : BaseRepository() {

    private suspend fun requestLogin(req: LoginReq): Result<LoginRes>{
        // The service is read from FlowerRetrofitClient on every call and not cached in this
        // object.
        val service = FlowerRetrofitClient.service
        val res = service.login(req)
        return executeResponse(res)
    }

    private suspend fun requestGetUserInfo(): Result<User>{
        val service = FlowerRetrofitClient.service
        val res = service.getUserInfo()
        return executeResponse(res)
    }

    /**
     * Result<Any?> carries no typed payload and allows null, so callers of these calls can only
     * rely on success or failure.
     */
    private suspend fun requestUpdateUserInfo(req: User): Result<Any?>{
        val service = FlowerRetrofitClient.service
        val res = service.updateUserInfo(req)
        return executeResponse(res)
    }

    private suspend fun requestRegisterAccount(req: RegisterAccountReq): Result<Any?>{
        val service = FlowerRetrofitClient.service
        val res = service.registerAccount(req)
        return executeResponse(res)
    }

    private suspend fun requestCheckVerifyCode(req: CheckVerifyCodeReq): Result<Any?> {
        val service = FlowerRetrofitClient.service
        val res = service.checkVerifyCode(req)
        return executeResponse(res)
    }

    private suspend fun requestResetPwd(req: ResetPwdReq): Result<Any?> {
        val service = FlowerRetrofitClient.service
        val res = service.resetPwd(req)
        return executeResponse(res)
    }

    private suspend fun requestGetVerifyCode(account: String, scene: Int): Result<Any?> {
        val service = FlowerRetrofitClient.service
        val res = service.getVerifyCode(account, scene)
        return executeResponse(res)
    }

    /**
     * The map is passed to the service as given, without copying or checking keys.
     */
    private suspend fun requestGetShopAfterSalesList(req: MutableMap<String,String>): Result<List<AfterSalesRes>>{
        val service = FlowerRetrofitClient.service
        val res = service.getShopAfterSalesList(req)
        return executeResponse(res)
    }

}
