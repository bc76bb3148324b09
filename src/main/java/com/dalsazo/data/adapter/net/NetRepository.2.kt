package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.entity.net.req.AppealReq
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.req.CompensateReq
import com.dalsazo.entity.net.res.AccountChargeRes
import com.dalsazo.entity.net.res.ChargeType
import com.dalsazo.entity.net.res.FreezeMoneyRes
import com.dalsazo.entity.net.res.ShopInfoRes
import com.dalsazo.entity.net.res.ShopStatisticsRes

// Suspending request helpers that call the Flower API service and pass each
// response through executeResponse.
object NetRepository : BaseRepository() {

    private suspend fun requestConfirmSignFor(req: CommonIdReq): Result<Any> =
        executeResponse(FlowerRetrofitClient.service.confirmSignFor(req))

    /**
     * One call covers every id in shopIdList; the list result differs from the no-argument
     * overload below.
     */
    private suspend fun requestGetShopInfo(shopIdList: List<Long>): Result<List<ShopInfoRes>> =
        executeResponse(FlowerRetrofitClient.service.getShopInfo(shopIdList))

    private suspend fun requestSetAfterAppeal(req: AppealReq): Result<Any> =
        executeResponse(FlowerRetrofitClient.service.setAfterAppeal(req))

    private suspend fun requestSetAfterCompensate(req: CompensateReq): Result<Any> =
        executeResponse(FlowerRetrofitClient.service.setAfterCompensate(req))

    /**
     * year and month are passed through unchanged.
     */
    private suspend fun requestGetAccountChargeInfo(year: Int, month: Int): Result<AccountChargeRes> =
        executeResponse(FlowerRetrofitClient.service.getAccountChargeInfo(year, month))

    private suspend fun requestGetChargeType(): Result<List<ChargeType>> =
        executeResponse(FlowerRetrofitClient.service.getChargeType())

    /**
     * startTime, endTime and logisticsType go to the service exactly as given, so their format
     * follows the service contract.
     */
    private suspend fun requestGetShopStatistics(
        startTime: String,
        endTime: String,
        logisticsType: Int
    ): Result<List<ShopStatisticsRes>> =
        executeResponse(FlowerRetrofitClient.service.getShopStatistics(startTime, endTime, logisticsType))

    private suspend fun requestGetFreezeMoney(): Result<FreezeMoneyRes> =
        executeResponse(FlowerRetrofitClient.service.getFreezeMoney())

    /**
     * Overload with no ids: it yields a single ShopInfoRes, not a list, so the result shape
     * depends on whether ids are passed.
     */
    private suspend fun requestGetShopInfo(): Result<ShopInfoRes> =
        executeResponse(FlowerRetrofitClient.service.getShopInfo())
}
