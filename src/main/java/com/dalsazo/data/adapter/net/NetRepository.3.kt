package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.entity.net.req.ApplyOpenShopReq
import com.dalsazo.entity.net.req.CheckInReq
import com.dalsazo.entity.net.req.OpeCategoryReq
import com.dalsazo.entity.net.req.OpeGoodsReq
import com.dalsazo.entity.net.req.UpdateShopInfoReq
import com.dalsazo.entity.normal.QiNiuSceneType

/**
 * Single shared instance whose calls are all internal suspend functions, so only this module can
 * call them, and only from a coroutine. Each one passes the call's result straight into a wrapper
 * from BaseRepository. requestGetServerInfo uses executeResponse2 rather than executeResponse, so
 * a change to either wrapper reaches only the calls that use it.
 */
object NetRepository : BaseRepository() {

    /**
     * 更新店铺信息
     */
    internal suspend fun requestUpdateShopInfo(req: UpdateShopInfoReq) =
        executeResponse(FlowerRetrofitClient.service.updateShopInfo(req))

    /**
     * 签到
     */
    internal suspend fun requestCheckIn(req: CheckInReq) =
        executeResponse(FlowerRetrofitClient.service.checkIn(req))

    //***************系统服务************************************************************************

    /**
     * 服务信息
     */
    internal suspend fun requestGetServerInfo() =
        executeResponse2(FlowerRetrofitClient.service.getServerInfo())


    //***************api************************************************************************

    /**
     * 申请开店
     */
    internal suspend fun requestApplyOpenShop(req: ApplyOpenShopReq) =
        executeResponse(FlowerRetrofitClient.service.applyOpenShop(req))

    /**
     * 获取申请所属分类
     */
    internal suspend fun requestGetApplyCategoryList() =
        executeResponse(FlowerRetrofitClient.service.getApplyCategoryList())


    /**
     * 创建分类
     */
    internal suspend fun requestCreateCategory(req: OpeCategoryReq) =
        executeResponse(FlowerRetrofitClient.service.createCategory(req))

    /**
     * 获取七牛的token
     */
    internal suspend fun requestGetQiNiuToken(@QiNiuSceneType sceneTpe: Int) =
        executeResponse(FlowerRetrofitClient.service.getQiNiuToken(sceneTpe))

    /**
     * 创建商品
     */
    internal suspend fun requestCreateGoods(req: OpeGoodsReq) =
        executeResponse(FlowerRetrofitClient.service.createGoods(req))

    /**
     * 更新产品
     */
    internal suspend fun requestUpdateGoods(req: OpeGoodsReq) =
        executeResponse(FlowerRetrofitClient.service.updateGoods(req))

}
