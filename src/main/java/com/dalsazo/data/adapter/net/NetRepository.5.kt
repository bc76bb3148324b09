package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.entity.net.req.CashApplyReq
import com.dalsazo.entity.net.req.CheckPayPwdReq
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.res.AdRes
import com.dalsazo.entity.net.res.CashApplyRecordRes
import com.dalsazo.entity.net.res.CollectRes
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.OrderRes

/**
 * Stateless singleton; every request goes through executeResponse inherited from BaseRepository
 * and comes back as a Result.
 */
object NetRepository : BaseRepository() {

    /**
     * 获取订单详情
     */
    private suspend fun requestGetOrderDetails(orderId: Long): Result<OrderRes> {
        // The service is read on each call rather than kept in a field, so each request uses
        // whatever FlowerRetrofitClient.service holds at that moment.
        val service = FlowerRetrofitClient.service
        return executeResponse(service.getOrderDetails(orderId))
    }

    /**
     * 获取订单列表
     */
    private suspend fun requestGetOrderList(req: Map<String, String?>): Result<List<OrderRes>> {
        val service = FlowerRetrofitClient.service
        // Map values may be null; the map is forwarded unchanged.
        return executeResponse(service.getOrderList(req))
    }

    /**
     * 获取广告列表
     */
    private suspend fun requestGetAdList(): Result<List<AdRes>> {
        val service = FlowerRetrofitClient.service
        return executeResponse(service.getAdList())
    }

    /**
     * 获取收藏列表
     */
    private suspend fun requestGetCollectList(): Result<List<CollectRes>> {
        val service = FlowerRetrofitClient.service
        return executeResponse(service.getCollectList())
    }

    /**
     * 取消收藏
     */
    private suspend fun requestRemoveCollect(req: CommonIdReq): Result<Any?> {
        val service = FlowerRetrofitClient.service
        return executeResponse(service.removeCollect(req))
    }

    /**
     * 添加收藏
     */
    private suspend fun requestAddCollect(req: GoodsRes): Result<Any?> {
        val service = FlowerRetrofitClient.service
        // Adding sends the whole GoodsRes, while removal sends only a CommonIdReq.
        return executeResponse(service.addCollect(req))
    }

    /**
     * 获取提现记录列表
     */
    private suspend fun requestGetCashApplyRecord(last: Long?): Result<List<CashApplyRecordRes>> {
        val service = FlowerRetrofitClient.service
        // last may be null and is passed through unchanged.
        return executeResponse(service.getCashApplyRecord(last))
    }

    /**
     * 提现申请
     */
    private suspend fun requestCashApply(req: CashApplyReq): Result<Any?> {
        val service = FlowerRetrofitClient.service
        return executeResponse(service.cashApply(req))
    }

    /**
     * 校验支付密码
     */
    private suspend fun requestCheckPayPwd(req: CheckPayPwdReq): Result<Any?> {
        val service = FlowerRetrofitClient.service
        return executeResponse(service.checkPayPwd(req))
    }

}
