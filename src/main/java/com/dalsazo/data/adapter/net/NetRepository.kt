package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.core.api.BaseRes
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.data.adapter.net.api.IFlowerApi
import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.dao.User
import com.dalsazo.entity.net.req.AddressOpeReq
import com.dalsazo.entity.net.req.AfterSalesOpeReq
import com.dalsazo.entity.net.req.AppealReq
import com.dalsazo.entity.net.req.ApplyOpenShopReq
import com.dalsazo.entity.net.req.BankCardOpeReq
import com.dalsazo.entity.net.req.CashApplyReq
import com.dalsazo.entity.net.req.CheckInReq
import com.dalsazo.entity.net.req.CheckPayPwdReq
import com.dalsazo.entity.net.req.CheckVerifyCodeReq
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.req.CompensateReq
import com.dalsazo.entity.net.req.ConfirmOrderReq
import com.dalsazo.entity.net.req.GoodsStatusReq
import com.dalsazo.entity.net.req.LoginReq
import com.dalsazo.entity.net.req.OpeCategoryReq
import com.dalsazo.entity.net.req.OpeGoodsReq
import com.dalsazo.entity.net.req.PayByBalanceReq
import com.dalsazo.entity.net.req.RegisterAccountReq
import com.dalsazo.entity.net.req.ResetPwdReq
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.req.UpdateShopInfoReq
import com.dalsazo.entity.net.res.AccountChargeRes
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.AdRes
import com.dalsazo.entity.net.res.AddressRes
import com.dalsazo.entity.net.res.AfterSalesRes
import com.dalsazo.entity.net.res.ApplyCategoryRes
import com.dalsazo.entity.net.res.AttachParamsRes
import com.dalsazo.entity.net.res.BankCardRes
import com.dalsazo.entity.net.res.CashApplyRecordRes
import com.dalsazo.entity.net.res.ChargeType
import com.dalsazo.entity.net.res.CollectRes
import com.dalsazo.entity.net.res.ConfirmOrderRes
import com.dalsazo.entity.net.res.FreezeMoneyRes
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.LoginRes
import com.dalsazo.entity.net.res.LogisticsRes
import com.dalsazo.entity.net.res.OrderRes
import com.dalsazo.entity.net.res.PayByBalanceRes
import com.dalsazo.entity.net.res.PayByWXRes
import com.dalsazo.entity.net.res.ServerInfoRes
import com.dalsazo.entity.net.res.ShopGoodRes
import com.dalsazo.entity.net.res.ShopInfoRes
import com.dalsazo.entity.net.res.ShopStatisticsRes
import com.dalsazo.entity.net.res.ShoppingCartRes
import com.dalsazo.entity.net.res.TradingRecordRes
import com.dalsazo.entity.normal.QiNiuSceneType
import com.dalsazo.entity.normal.QiNiuToken

/**
  * - 网络资源访问仓库：内部方法不负责视图相关的特殊配置（例如弹窗等行为）
  */
object NetRepository : BaseRepository() {

    /** 获取验证码 */
    suspend fun getVerifyCode(account: String, scene: Int): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getVerifyCode(account, scene) },
            errorMessage = "网络错误"
        )

    /** 校验验证码 */
    suspend fun checkVerifyCode(req: CheckVerifyCodeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().checkVerifyCode(req) },
            errorMessage = "网络错误"
        )

    /** 重置密码 */
    suspend fun resetPwd(req: ResetPwdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().resetPwd(req) },
            errorMessage = "网络错误"
        )

    /** 注册账号 */
    suspend fun registerAccount(req: RegisterAccountReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().registerAccount(req) },
            errorMessage = "网络错误"
        )

    /** 登录 */
    suspend fun login(req: LoginReq): Result<LoginRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().login(req) },
            errorMessage = "网络错误"
        )

    /** 获取用户信息 */
    suspend fun getUserInfo(): Result<User> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getUserInfo() },
            errorMessage = "网络错误"
        )

    /** 更新用户信息 */
    suspend fun updateUserInfo(req: User): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().updateUserInfo(req) },
            errorMessage = "网络错误"
        )

    /** 获取用户地址列表 */
    suspend fun getUserAddressList(): Result<List<AddressRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getUserAddressList() },
            errorMessage = "网络错误"
        )

    /** 添加地址 */
    suspend fun addAddress(req: AddressOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().addAddress(req) },
            errorMessage = "网络错误"
        )

    /** 更新地址 */
    suspend fun updateAddress(req: AddressOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().updateAddress(req) },
            errorMessage = "网络错误"
        )

    /** 删除地址 */
    suspend fun deleteAddress(req: AddressOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().deleteAddress(req) },
            errorMessage = "网络错误"
        )

    /** 获取银行卡列表 */
    suspend fun getBankCardList(): Result<List<BankCardRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getBankCardList() },
            errorMessage = "网络错误"
        )

    /** 更新银行卡 */
    suspend fun updateBankCard(req: BankCardOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().updateBankCard(req) },
            errorMessage = "网络错误"
        )

    /** 添加银行卡 */
    suspend fun addBankCard(req: BankCardOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().addBankCard(req) },
            errorMessage = "网络错误"
        )

    /** 删除银行卡 */
    suspend fun deleteBankCard(req: BankCardOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().deleteBankCard(req) },
            errorMessage = "网络错误"
        )

    /** 获取商品分类树 */
    suspend fun getCategoryTree(): Result<List<CategoryTree>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getCategoryTree() },
            errorMessage = "网络错误"
        )

    /** 获取商铺商品分类树 */
    suspend fun getShopCategoryTree(): Result<List<CategoryTree>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getShopCategoryTree() },
            errorMessage = "网络错误"
        )

    /** 获取商品分类属性 */
    suspend fun getCategoryAttrs(): Result<List<CategoryAttrs>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getCategoryAttrs() },
            errorMessage = "网络错误"
        )

    /** 卖家获取商品列表 */
    suspend fun getSellerGoodsList(req: Map<String, String>): Result<List<GoodsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getSellerGoodsList(req) },
            errorMessage = "网络错误"
        )

    /** 买家获取商品列表，可以按条件搜索 */
    suspend fun getBuyerGoodsList(req: Map<String, String>): Result<List<GoodsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getBuyerGoodsList(req) },
            errorMessage = "网络错误"
        )

    /** 获取商铺商品列表 */
    suspend fun getShopGoodsList(req: Map<String, String>): Result<List<ShopGoodRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getShopGoodsList(req) },
            errorMessage = "网络错误"
        )

    /** 添加到购物车 */
    suspend fun addShoppingCart(req: ShoppingCartOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().addShoppingCart(req) },
            errorMessage = "网络错误"
        )

    /** 获取购物车 */
    suspend fun getShoppingCart(): Result<List<ShoppingCartRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getShoppingCart() },
            errorMessage = "网络错误"
        )

    /** 更新购物车 */
    suspend fun updateShoppingCart(req: ShoppingCartOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().updateShoppingCart(req) },
            errorMessage = "网络错误"
        )

    /** 从购物车中移出商品 */
    suspend fun removeShoppingCart(req: ShoppingCartOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().removeShoppingCart(req) },
            errorMessage = "网络错误"
        )

    /** 根据skuId获取商品信息 */
    suspend fun getGoodsInfoBySkuId(req: List<Long>): Result<List<GoodsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getGoodsInfoBySkuId(req) },
            errorMessage = "网络错误"
        )

    /** 获取物流信息列表 */
    suspend fun getLogisticsList(): Result<List<LogisticsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getLogisticsList() },
            errorMessage = "网络错误"
        )

    /** 获取平台附加参数 */
    suspend fun getPltAttachParams(): Result<List<AttachParamsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getPltAttachParams() },
            errorMessage = "网络错误"
        )

    /** 创建订单 */
    suspend fun createOrder(req: ConfirmOrderReq): Result<ConfirmOrderRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().createOrder(req) },
            errorMessage = "网络错误"
        )

    /** 获取账户信息 */
    suspend fun getUserAccountInfo(): Result<AccountInfoRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getUserAccountInfo() },
            errorMessage = "网络错误"
        )

    /** 余额支付 */
    suspend fun payByBalance(req: PayByBalanceReq): Result<PayByBalanceRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().payByBalance(req) },
            errorMessage = "网络错误"
        )

    /** 微信支付 */
    suspend fun payByWX(orderId: Long): Result<PayByWXRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().payByWX(orderId) },
            errorMessage = "网络错误"
        )

    /** 微信充值 */
    suspend fun rechargeByWX(amount: Long): Result<PayByWXRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().rechargeByWX(amount) },
            errorMessage = "网络错误"
        )

    /** 获取交易记录 */
    suspend fun getTradingRecord(req: Map<String, String>): Result<List<TradingRecordRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getTradingRecord(req) },
            errorMessage = "网络错误"
        )

    /** 验证支付密码 */
    suspend fun checkPayPwd(req: CheckPayPwdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().checkPayPwd(req) },
            errorMessage = "网络错误"
        )

    /** 提现申请 */
    suspend fun cashApply(req: CashApplyReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().cashApply(req) },
            errorMessage = "网络错误"
        )

    /** 提现记录获取 */
    suspend fun getCashApplyRecord(last: Long?): Result<List<CashApplyRecordRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getCashApplyRecord(last) },
            errorMessage = "网络错误"
        )

    /** 添加收藏 */
    suspend fun addCollect(req: GoodsRes): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().addCollect(req) },
            errorMessage = "网络错误"
        )

    /** 移除收藏 */
    suspend fun removeCollect(req: CommonIdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().removeCollect(req) },
            errorMessage = "网络错误"
        )

    /** 收藏列表获取 */
    suspend fun getCollectList(): Result<List<CollectRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getCollectList() },
            errorMessage = "网络错误"
        )

    /** 广告页列表 */
    suspend fun getAdList(): Result<List<AdRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getAdList() },
            errorMessage = "网络错误"
        )

    /** 获取订单列表 */
    suspend fun getOrderList(req: Map<String, String>): Result<List<OrderRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getOrderList(req) },
            errorMessage = "网络错误"
        )

    /** 获取订单详情 */
    suspend fun getOrderDetails(orderId: Long): Result<OrderRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getOrderDetails(orderId) },
            errorMessage = "网络错误"
        )

    /** 取消订单 */
    suspend fun cancelOrder(req: CommonIdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().cancelOrder(req) },
            errorMessage = "网络错误"
        )

    /** 获取售后列表 */
    suspend fun getAfterSalesList(req: Map<String, String>): Result<List<AfterSalesRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getAfterSalesList(req) },
            errorMessage = "网络错误"
        )

    /** 取消售后 */
    suspend fun cancelAfterSales(req: CommonIdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().cancelAfterSales(req) },
            errorMessage = "网络错误"
        )

    /** 获取售后详情 */
    suspend fun getAfterSalesItemDetails(afterSalesId: Long): Result<AfterSalesRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getAfterSalesItemDetails(afterSalesId) },
            errorMessage = "网络错误"
        )

    /** 用户更新售后申请 */
    suspend fun updateAfterSalesItem(req: AfterSalesOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().updateAfterSalesItem(req) },
            errorMessage = "网络错误"
        )

    /** 创建新的售后订单 */
    suspend fun createAfterSalesItem(req: AfterSalesOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().createAfterSalesItem(req) },
            errorMessage = "网络错误"
        )

    /** 获取店铺的订单列表 */
    suspend fun getShopOrderList(req: Map<String, String>): Result<List<OrderRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getShopOrderList(req) },
            errorMessage = "网络错误"
        )

    /** 更新商品状态项 */
    suspend fun opeGoodsStatusItem(req: GoodsStatusReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getGoodsStatusItem(req) },
            errorMessage = "网络错误"
        )

    /** 更新商品数据项 */
    suspend fun updateGoodsItem(req: OpeGoodsReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().updateGoods(req) },
            errorMessage = "网络错误"
        )

    /** 创建新的商品 */
    suspend fun createGoods(req: OpeGoodsReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().createGoods(req) },
            errorMessage = "网络错误"
        )

    /** 获取七牛token */
    suspend fun getQiNiuToken(@QiNiuSceneType sceneType: Int): Result<QiNiuToken> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getQiNiuToken(sceneType) },
            errorMessage = "网络错误"
        )

    /** 添加新的分类 */
    suspend fun createCategory(req: OpeCategoryReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().createCategory(req) },
            errorMessage = "网络错误"
        )

    /** 申请开通店铺的分类列表 */
    suspend fun getApplyCategoryList(): Result<List<ApplyCategoryRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getApplyCategoryList() },
            errorMessage = "网络错误"
        )

    /** 申请开通店铺 */
    suspend fun applyOpenShop(req: ApplyOpenShopReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().applyOpenShop(req) },
            errorMessage = "网络错误"
        )

    /** 获取服务器信息 */
    suspend fun getServerInfo(): Result<ServerInfoRes> =
        safeApiCall(
            block = { BaseRes(SUCCESS_CODE, "", NetWorkManager.getService<IFlowerApi>().getServerInfo()) }, // version has no envelope
            errorMessage = "网络错误"
        )

    /** 用户签到 */
    suspend fun checkIn(req: CheckInReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().checkIn(req) },
            errorMessage = "网络错误"
        )

    /** 获取商铺信息 */
    suspend fun getShopInfo(): Result<ShopInfoRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getShopInfo() },
            errorMessage = "网络错误"
        )

    /** 更新商铺信息 */
    suspend fun updateShopInfo(req: UpdateShopInfoReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().updateShopInfo(req) },
            errorMessage = "网络错误"
        )

    /** 获取用户商铺的冻结资金 */
    suspend fun getFreezeMoney(): Result<FreezeMoneyRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getFreezeMoney() },
            errorMessage = "网络错误"
        )

    /** 获取商铺运营数据（统计数据） */
    suspend fun getShopStatistics(startTime: String, endTime: String, logisticsType: Int): Result<List<ShopStatisticsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getShopStatistics(startTime, endTime, logisticsType) },
            errorMessage = "网络错误"
        )

    /** 获取账户的充值类型 */
    suspend fun getChargeType(): Result<List<ChargeType>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getChargeType() },
            errorMessage = "网络错误"
        )

    /** 获取指定年月的账单信息 */
    suspend fun getAccountChargeInfo(year: Int, month: Int): Result<AccountChargeRes> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getAccountChargeInfo(year, month) },
            errorMessage = "网络错误"
        )

    /** 商家查询售后列表 */
    suspend fun getShopAfterSalesList(req: Map<String, String>): Result<List<AfterSalesRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getShopAfterSalesList(req) },
            errorMessage = "网络错误"
        )

    /** 商家赔付 */
    suspend fun setAfterCompensate(req: CompensateReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().setAfterCompensate(req) },
            errorMessage = "网络错误"
        )

    /** 设置售后的申诉 */
    suspend fun setAfterAppeal(req: AppealReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().setAfterAppeal(req) },
            errorMessage = "网络错误"
        )

    /** 根据ID获取店铺信息 */
    suspend fun getShopInfo(shopIdList: List<Long>): Result<List<ShopInfoRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().getShopInfo(shopIdList) },
            errorMessage = "网络错误"
        )

    /** 用户确认签收物品 */
    suspend fun confirmSignFor(req: CommonIdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<IFlowerApi>().confirmSignFor(req) },
            errorMessage = "网络错误"
        )

    // Suspending request helpers that call the Flower API service and pass each
    // response through executeResponse.

    internal suspend fun requestConfirmSignFor(req: CommonIdReq): Result<Any> =
        executeResponse(FlowerRetrofitClient.service.confirmSignFor(req))

    /**
     * One call covers every id in shopIdList; the list result differs from the no-argument
     * overload below.
     */
    internal suspend fun requestGetShopInfo(shopIdList: List<Long>): Result<List<ShopInfoRes>> =
        executeResponse(FlowerRetrofitClient.service.getShopInfo(shopIdList))

    internal suspend fun requestSetAfterAppeal(req: AppealReq): Result<Any> =
        executeResponse(FlowerRetrofitClient.service.setAfterAppeal(req))

    internal suspend fun requestSetAfterCompensate(req: CompensateReq): Result<Any> =
        executeResponse(FlowerRetrofitClient.service.setAfterCompensate(req))

    /**
     * year and month are passed through unchanged.
     */
    internal suspend fun requestGetAccountChargeInfo(year: Int, month: Int): Result<AccountChargeRes> =
        executeResponse(FlowerRetrofitClient.service.getAccountChargeInfo(year, month))

    internal suspend fun requestGetChargeType(): Result<List<ChargeType>> =
        executeResponse(FlowerRetrofitClient.service.getChargeType())

    /**
     * startTime, endTime and logisticsType go to the service exactly as given, so their format
     * follows the service contract.
     */
    internal suspend fun requestGetShopStatistics(
        startTime: String,
        endTime: String,
        logisticsType: Int
    ): Result<List<ShopStatisticsRes>> =
        executeResponse(FlowerRetrofitClient.service.getShopStatistics(startTime, endTime, logisticsType))

    internal suspend fun requestGetFreezeMoney(): Result<FreezeMoneyRes> =
        executeResponse(FlowerRetrofitClient.service.getFreezeMoney())

    /**
     * Overload with no ids: it yields a single ShopInfoRes, not a list, so the result shape
     * depends on whether ids are passed.
     */
    internal suspend fun requestGetShopInfo(): Result<ShopInfoRes> =
        executeResponse(FlowerRetrofitClient.service.getShopInfo())

    /**
     * Single shared instance whose calls are all internal suspend functions, so only this module can
     * call them, and only from a coroutine. Each one passes the call's result straight into a wrapper
     * from BaseRepository. requestGetServerInfo uses executeBareResponse rather than executeResponse, so
     * a change to either wrapper reaches only the calls that use it.
     */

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
        executeBareResponse(FlowerRetrofitClient.service.getServerInfo())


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
    internal suspend fun requestGetQiNiuToken(@QiNiuSceneType sceneType: Int) =
        executeResponse(FlowerRetrofitClient.service.getQiNiuToken(sceneType))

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

    /**
     * Single shared instance: each request hands the service call's result straight to
     * BaseRepository's executeResponse, so every call goes through the same response handling. Both
     * list requests take free-form string maps that are passed through with no key or value checks
     * here; after-sales details need only a Long id.
     */

    /**
     * 获取货物状态
     */
    internal suspend fun requestGetGoodsStatusItem(req: GoodsStatusReq) =
        executeResponse(FlowerRetrofitClient.service.getGoodsStatusItem(req))


    /**
     *  获取商家订单列表
     */
    internal suspend fun requestGetShopOrderList(req: Map<String, String>) =
        executeResponse(FlowerRetrofitClient.service.getShopOrderList(req))

    /**
     *  创建售后
     */
    internal suspend fun requestCreateAfterSalesItem(req: AfterSalesOpeReq) =
        executeResponse(FlowerRetrofitClient.service.createAfterSalesItem(req))

    /**
     * 修改售后
     */
    internal suspend fun requestUpdateAfterSalesItem(req: AfterSalesOpeReq) =
        executeResponse(FlowerRetrofitClient.service.updateAfterSalesItem(req))

    /**
     * 售后详情
     */
    internal suspend fun requestGetAfterSalesItemDetails(afterSalesId: Long) =
        executeResponse(FlowerRetrofitClient.service.getAfterSalesItemDetails(afterSalesId))

    /**
     * 取消售后
     */
    internal suspend fun requestCancelAfterSales(req: CommonIdReq) =
        executeResponse(FlowerRetrofitClient.service.cancelAfterSales(req))

    /**
     * 售后列表
     */
    internal suspend fun requestGetAfterSalesList(req: Map<String, String>) =
        executeResponse(FlowerRetrofitClient.service.getAfterSalesList(req))

    /**
     * 取消订单
     */
    internal suspend fun requestCancelOrder(req: CommonIdReq) =
        executeResponse(FlowerRetrofitClient.service.cancelOrder(req))

    /**
     * Stateless singleton; every request goes through executeResponse inherited from BaseRepository
     * and comes back as a Result.
     */

    /**
     * 获取订单详情
     */
    internal suspend fun requestGetOrderDetails(orderId: Long): Result<OrderRes> {
        // The service is read on each call rather than kept in a field, so each request uses
        // whatever FlowerRetrofitClient.service holds at that moment.
        return executeResponse(FlowerRetrofitClient.service.getOrderDetails(orderId))
    }

    /**
     * 获取订单列表
     */
    internal suspend fun requestGetOrderList(req: Map<String, String>): Result<List<OrderRes>> {
        // The map is forwarded unchanged.
        return executeResponse(FlowerRetrofitClient.service.getOrderList(req))
    }

    /**
     * 获取广告列表
     */
    internal suspend fun requestGetAdList(): Result<List<AdRes>> {
        return executeResponse(FlowerRetrofitClient.service.getAdList())
    }

    /**
     * 获取收藏列表
     */
    internal suspend fun requestGetCollectList(): Result<List<CollectRes>> {
        return executeResponse(FlowerRetrofitClient.service.getCollectList())
    }

    /**
     * 取消收藏
     */
    internal suspend fun requestRemoveCollect(req: CommonIdReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.removeCollect(req))
    }

    /**
     * 添加收藏
     */
    internal suspend fun requestAddCollect(req: GoodsRes): Result<Any?> {
        // Adding sends the whole GoodsRes, while removal sends only a CommonIdReq.
        return executeResponse(FlowerRetrofitClient.service.addCollect(req))
    }

    /**
     * 获取提现记录列表
     */
    internal suspend fun requestGetCashApplyRecord(last: Long?): Result<List<CashApplyRecordRes>> {
        // last may be null and is passed through unchanged.
        return executeResponse(FlowerRetrofitClient.service.getCashApplyRecord(last))
    }

    /**
     * 提现申请
     */
    internal suspend fun requestCashApply(req: CashApplyReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.cashApply(req))
    }

    /**
     * 校验支付密码
     */
    internal suspend fun requestCheckPayPwd(req: CheckPayPwdReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.checkPayPwd(req))
    }

    /**
     * Singleton shared by all callers. Every method is a suspend call, so it must run inside a
     * coroutine. Each one passes its service call to executeResponse, so callers get a Result rather
     * than the raw response.
     */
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

    // Request helpers that call the Flower API for the shopping cart, goods lists and category
    // data, and pass each response on to the shared response handling of the base repository.

    /**
     * 删除购物车信息
     */
    internal suspend fun requestRemoveShoppingCart(req: ShoppingCartOpeReq): Result<Any> {
        // Nothing here catches an exception from the service call, so a failed request goes up to
        // the caller and never reaches executeResponse. The other requests below behave the same
        // way.
        return executeResponse(FlowerRetrofitClient.service.removeShoppingCart(req))
    }

    /**
     * 更新购物车信息
     */
    internal suspend fun requestUpdateShoppingCart(req: ShoppingCartOpeReq): Result<Any> {
        return executeResponse(FlowerRetrofitClient.service.updateShoppingCart(req))
    }

    /**
     * 获取购物车信息
     */
    internal suspend fun requestGetShoppingCart(): Result<List<ShoppingCartRes>> {
        return executeResponse(FlowerRetrofitClient.service.getShoppingCart())
    }

    /**
     * 添加购物车
     */
    internal suspend fun requestAddShoppingCart(req: ShoppingCartOpeReq): Result<Any> {
        // Add, update and remove are typed Result<Any>, so callers get no typed payload back from
        // a cart change.
        return executeResponse(FlowerRetrofitClient.service.addShoppingCart(req))
    }

    /**
     * 获取卖家商品列表
     */
    internal suspend fun requestGetSellerGoodsList(req: MutableMap<String, String>): Result<List<GoodsRes>> {
        // No keys are added or checked here. The caller's map is sent to the service as given, and
        // the buyer and shop lists work the same way.
        return executeResponse(FlowerRetrofitClient.service.getSellerGoodsList(req))
    }

    /**
     * 获取买家商品列表
     */
    internal suspend fun requestGetBuyerGoodsList(req: MutableMap<String, String>): Result<List<GoodsRes>> {
        return executeResponse(FlowerRetrofitClient.service.getBuyerGoodsList(req))
    }

    /**
     * 获取店铺商品列表
     */
    internal suspend fun requestGetShopGoodsList(req: MutableMap<String, String>): Result<List<ShopGoodRes>> {
        return executeResponse(FlowerRetrofitClient.service.getShopGoodsList(req))
    }

    /**
     * 获取类别属性
     */
    internal suspend fun requestGetCategoryAttrs(): Result<List<CategoryAttrs>> {
        return executeResponse(FlowerRetrofitClient.service.getCategoryAttrs())
    }

    /**
     * 获取类别树
     */
    internal suspend fun requestGetCategoryTree(): Result<List<CategoryTree>> {
        return executeResponse(FlowerRetrofitClient.service.getCategoryTree())
    }

    /**
     * Request helpers that call the Flower API service for shop categories, bank cards and
     * addresses, and pass each response through executeResponse.
     */

    /**
     * List elements are typed nullable, so callers must skip or handle null category entries
     * rather than assume every node is present.
     */
    internal suspend fun requestGetShopCategoryTree(): Result<List<CategoryTree?>> {
        return executeResponse(FlowerRetrofitClient.service.getShopCategoryTree())
    }

    /**
     * The payload is typed Any?, so no particular response body shape is assumed for delete, add
     * or update calls.
     */
    internal suspend fun requestDeleteBankCard(bankCardOpeReq: BankCardOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.deleteBankCard(bankCardOpeReq))
    }

    internal suspend fun requestAddBankCard(bankCardOpeReq: BankCardOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.addBankCard(bankCardOpeReq))
    }

    internal suspend fun requestUpdateBankCard(bankCardOpeReq: BankCardOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.updateBankCard(bankCardOpeReq))
    }

    /**
     * The service call suspends and completes before executeResponse turns its response into a
     * Result, so this must run inside a coroutine.
     */
    internal suspend fun requestGetBankCardList(): Result<List<BankCardRes?>> {
        return executeResponse(FlowerRetrofitClient.service.getBankCardList())
    }

    internal suspend fun requestDeleteAddress(addressOpeReq: AddressOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.deleteAddress(addressOpeReq))
    }

    internal suspend fun requestUpdateAddress(addressOpeReq: AddressOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.updateAddress(addressOpeReq))
    }

    internal suspend fun requestAddAddress(addressOpeReq: AddressOpeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.addAddress(addressOpeReq))
    }

    internal suspend fun requestGetUserAddressList(): Result<List<AddressRes?>> {
        return executeResponse(FlowerRetrofitClient.service.getUserAddressList())
    }

    /**
     * Singleton shared by all callers; each request hands its raw service response to the inherited
     * executeResponse, so callers receive a Result instead of the response itself.
     */

    internal suspend fun requestLogin(req: LoginReq): Result<LoginRes>{
        // The service is read from FlowerRetrofitClient on every call and not cached in this
        // object.
        return executeResponse(FlowerRetrofitClient.service.login(req))
    }

    internal suspend fun requestGetUserInfo(): Result<User>{
        return executeResponse(FlowerRetrofitClient.service.getUserInfo())
    }

    /**
     * Result<Any?> carries no typed payload and allows null, so callers of these calls can only
     * rely on success or failure.
     */
    internal suspend fun requestUpdateUserInfo(req: User): Result<Any?>{
        return executeResponse(FlowerRetrofitClient.service.updateUserInfo(req))
    }

    internal suspend fun requestRegisterAccount(req: RegisterAccountReq): Result<Any?>{
        return executeResponse(FlowerRetrofitClient.service.registerAccount(req))
    }

    internal suspend fun requestCheckVerifyCode(req: CheckVerifyCodeReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.checkVerifyCode(req))
    }

    internal suspend fun requestResetPwd(req: ResetPwdReq): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.resetPwd(req))
    }

    internal suspend fun requestGetVerifyCode(account: String, scene: Int): Result<Any?> {
        return executeResponse(FlowerRetrofitClient.service.getVerifyCode(account, scene))
    }

    /**
     * The map is passed to the service as given, without copying or checking keys.
     */
    internal suspend fun requestGetShopAfterSalesList(req: MutableMap<String,String>): Result<List<AfterSalesRes>>{
        return executeResponse(FlowerRetrofitClient.service.getShopAfterSalesList(req))
    }
}
