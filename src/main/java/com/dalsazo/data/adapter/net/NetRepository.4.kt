package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.entity.net.req.AfterSalesOpeReq
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.req.GoodsStatusReq

/**
 * Single shared instance: each request hands the service call's result straight to
 * BaseRepository's executeResponse, so every call goes through the same response handling. Both
 * list requests take free-form string maps that are passed through with no key or value checks
 * here; after-sales details need only a Long id.
 */
object NetRepository : BaseRepository() {

    /**
     * 获取货物状态
     */
    private suspend fun requestGetGoodsStatusItem(req: GoodsStatusReq) =
        executeResponse(FlowerRetrofitClient.service.getGoodsStatusItem(req))


    /**
     *  获取商家订单列表
     */
    private suspend fun requestGetShopOrderList(req: Map<String, String>) =
        executeResponse(FlowerRetrofitClient.service.getShopOrderList(req))

    /**
     *  创建售后
     */
    private suspend fun requestCreateAfterSalesItem(req: AfterSalesOpeReq) =
        executeResponse(FlowerRetrofitClient.service.createAfterSalesItem(req))

    /**
     * 修改售后
     */
    private suspend fun requestUpdateAfterSalesItem(req: AfterSalesOpeReq) =
        executeResponse(FlowerRetrofitClient.service.updateAfterSalesItem(req))

    /**
     * 售后详情
     */
    private suspend fun requestGetAfterSalesItemDetails(afterSalesId: Long) =
        executeResponse(FlowerRetrofitClient.service.getAfterSalesItemDetails(afterSalesId))

    /**
     * 取消售后
     */
    private suspend fun requestCancelAfterSales(req: CommonIdReq) =
        executeResponse(FlowerRetrofitClient.service.cancelAfterSales(req))

    /**
     * 售后列表
     */
    private suspend fun requestGetAfterSalesList(req: Map<String, String>) =
        executeResponse(FlowerRetrofitClient.service.getAfterSalesList(req))

    /**
     * 取消订单
     */
    private suspend fun requestCancelOrder(req: CommonIdReq) =
        executeResponse(FlowerRetrofitClient.service.cancelOrder(req))
}
