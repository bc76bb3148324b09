package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.entity.net.req.ConfirmOrderReq
import com.dalsazo.entity.net.req.PayByBalanceReq
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.AttachParamsRes
import com.dalsazo.entity.net.res.ConfirmOrderRes
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.LogisticsRes
import com.dalsazo.entity.net.res.PayByBalanceRes
import com.dalsazo.entity.net.res.PayByWXRes
import com.dalsazo.entity.net.res.TradingRecordRes

/**
 * Singleton shared by all callers. Every method is a suspend call, so it must run inside a
 * coroutine. Each one passes its service call to executeResponse, so callers get a Result rather
 * than the raw response.
 */
object NetRepository : BaseRepository() {
    /**
     * The map is forwarded unchanged, with no keys added or checked here.
     */
    internal suspend fun requestGetTradingRecord(req: Map<String, String>): Result<List<TradingRecordRes>> {
        return executeResponse(FlowerRetrofitClient.service.getTradingRecord(req))
    }

    /**
     * 余额支付
     */
    internal suspend fun requestPayByBalance(req: PayByBalanceReq): Result<PayByBalanceRes> {
        return executeResponse(FlowerRetrofitClient.service.payByBalance(req))
    }

    /**
     * 根据订单id获取WX支付参数
     */
    internal suspend fun requestPayByWX(orderId: Long): Result<PayByWXRes> {
        return executeResponse(FlowerRetrofitClient.service.payByWX(orderId))
    }
    /**
     * 根据充值金额获取WX支付参数
     */
    internal suspend fun requestRechargeByWX(amount: Long): Result<PayByWXRes> {
        // Returns the same PayByWXRes type as requestPayByWX but takes an amount instead of an
        // order id. Both are Long, so the compiler will not catch them being swapped.
        return executeResponse(FlowerRetrofitClient.service.rechargeByWX(amount))
    }

    /**
     * 获取用户账户总余额
     */
    internal suspend fun requestGetUserAccountInfo() : Result<AccountInfoRes> {
        return executeResponse(FlowerRetrofitClient.service.getUserAccountInfo())
    }

    /**
     * 创建订单
     */
    internal suspend fun requestCreateOrder(req: ConfirmOrderReq) : Result<ConfirmOrderRes> {
        return executeResponse(FlowerRetrofitClient.service.createOrder(req))
    }
    /**
     * 获取平台附加费
     */
    internal suspend fun requestGetPltAttachParams() : Result<List<AttachParamsRes>> {
        return executeResponse(FlowerRetrofitClient.service.getPltAttachParams())
    }
    /**
     * 获取物流列表
     */
    internal suspend fun requestGetLogisticsList() : Result<List<LogisticsRes>> {
        return executeResponse(FlowerRetrofitClient.service.getLogisticsList())
    }

    /**
     * 根据skuId集合获取商品信息
     */
    internal suspend fun requestGetGoodsInfoBySkuId(req: List<Long>): Result<List<GoodsRes>> {
        // No check for an empty id list is made here.
        return executeResponse(FlowerRetrofitClient.service.getGoodsInfoBySkuId(req))
    }
}
