package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.core.api.Result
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
            block = { NetWorkManager.getService<ApiService>().getVerifyCode(account, scene) },
            errorMessage = "网络错误"
        )

    /** 校验验证码 */
    suspend fun checkVerifyCode(req: CheckVerifyCodeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().checkVerifyCode(req) },
            errorMessage = "网络错误"
        )

    /** 重置密码 */
    suspend fun resetPwd(req: ResetPwdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().resetPwd(req) },
            errorMessage = "网络错误"
        )

    /** 注册账号 */
    suspend fun registerAccount(req: RegisterAccountReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().registerAccount(req) },
            errorMessage = "网络错误"
        )

    /** 登录 */
    suspend fun login(req: LoginReq): Result<LoginRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().login(req) },
            errorMessage = "网络错误"
        )

    /** 获取用户信息 */
    suspend fun getUserInfo(): Result<User> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getUserInfo() },
            errorMessage = "网络错误"
        )

    /** 更新用户信息 */
    suspend fun updateUserInfo(req: User): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().updateUserInfo(req) },
            errorMessage = "网络错误"
        )

    /** 获取用户地址列表 */
    suspend fun getUserAddressList(): Result<List<AddressRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getUserAddressList() },
            errorMessage = "网络错误"
        )

    /** 添加地址 */
    suspend fun addAddress(req: AddressOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().addAddress(req) },
            errorMessage = "网络错误"
        )

    /** 更新地址 */
    suspend fun updateAddress(req: AddressOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().updateAddress(req) },
            errorMessage = "网络错误"
        )

    /** 删除地址 */
    suspend fun deleteAddress(req: AddressOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().deleteAddress(req) },
            errorMessage = "网络错误"
        )

    /** 获取银行卡列表 */
    suspend fun getBankCardList(): Result<List<BankCardRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getBankCardList() },
            errorMessage = "网络错误"
        )

    /** 更新银行卡 */
    suspend fun updateBankCard(req: BankCardOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().updateBankCard(req) },
            errorMessage = "网络错误"
        )

    /** 添加银行卡 */
    suspend fun addBankCard(req: BankCardOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().addBankCard(req) },
            errorMessage = "网络错误"
        )

    /** 删除银行卡 */
    suspend fun deleteBankCard(req: BankCardOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().deleteBankCard(req) },
            errorMessage = "网络错误"
        )

    /** 获取商品分类树 */
    suspend fun getCategoryTree(): Result<List<CategoryTree>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getCategoryTree() },
            errorMessage = "网络错误"
        )

    /** 获取商铺商品分类树 */
    suspend fun getShopCategoryTree(): Result<List<CategoryTree>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getShopCategoryTree() },
            errorMessage = "网络错误"
        )

    /** 获取商品分类属性 */
    suspend fun getCategoryAttrs(): Result<List<CategoryAttrs>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getCategoryAttrs() },
            errorMessage = "网络错误"
        )

    /** 卖家获取商品列表 */
    suspend fun getSellerGoodsList(req: Map<String, String>): Result<List<GoodsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getSellerGoodsList(req) },
            errorMessage = "网络错误"
        )

    /** 买家获取商品列表，可以按条件搜索 */
    suspend fun getBuyerGoodsList(req: Map<String, String>): Result<List<GoodsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getBuyerGoodsList(req) },
            errorMessage = "网络错误"
        )

    /** 获取商铺商品列表 */
    suspend fun getShopGoodsList(req: Map<String, String>): Result<List<ShopGoodRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getShopGoodsList(req) },
            errorMessage = "网络错误"
        )

    /** 添加到购物车 */
    suspend fun addShoppingCart(req: ShoppingCartOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().addShoppingCart(req) },
            errorMessage = "网络错误"
        )

    /** 获取购物车 */
    suspend fun getShoppingCart(): Result<List<ShoppingCartRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getShoppingCart() },
            errorMessage = "网络错误"
        )

    /** 更新购物车 */
    suspend fun updateShoppingCart(req: ShoppingCartOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().updateShoppingCart(req) },
            errorMessage = "网络错误"
        )

    /** 从购物车中移出商品 */
    suspend fun removeShoppingCart(req: ShoppingCartOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().removeShoppingCart(req) },
            errorMessage = "网络错误"
        )

    /** 根据skuId获取商品信息 */
    suspend fun getGoodsInfoBySkuId(req: List<Long>): Result<List<GoodsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getGoodsInfoBySkuId(req) },
            errorMessage = "网络错误"
        )

    /** 获取物流信息列表 */
    suspend fun getLogisticsList(): Result<List<LogisticsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getLogisticsList() },
            errorMessage = "网络错误"
        )

    /** 获取平台附加参数 */
    suspend fun getPltAttachParams(): Result<List<AttachParamsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getPltAttachParams() },
            errorMessage = "网络错误"
        )

    /** 创建订单 */
    suspend fun createOrder(req: ConfirmOrderReq): Result<ConfirmOrderRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().createOrder(req) },
            errorMessage = "网络错误"
        )

    /** 获取账户信息 */
    suspend fun getUserAccountInfo(): Result<AccountInfoRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getUserAccountInfo() },
            errorMessage = "网络错误"
        )

    /** 余额支付 */
    suspend fun payByBalance(req: PayByBalanceReq): Result<PayByBalanceRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().payByBalance(req) },
            errorMessage = "网络错误"
        )

    /** 微信支付 */
    suspend fun payByWX(orderId: Long): Result<PayByWXRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().payByWX(orderId) },
            errorMessage = "网络错误"
        )

    /** 微信充值 */
    suspend fun rechargeByWX(amount: Long): Result<PayByWXRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().rechargeByWX(amount) },
            errorMessage = "网络错误"
        )

    /** 获取交易记录 */
    suspend fun getTradingRecord(req: Map<String, String>): Result<List<TradingRecordRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getTradingRecord(req) },
            errorMessage = "网络错误"
        )

    /** 验证支付密码 */
    suspend fun checkPayPwd(req: CheckPayPwdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().checkPayPwd(req) },
            errorMessage = "网络错误"
        )

    /** 提现申请 */
    suspend fun cashApply(req: CashApplyReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().cashApply(req) },
            errorMessage = "网络错误"
        )

    /** 提现记录获取 */
    suspend fun getCashApplyRecord(last: Long?): Result<List<CashApplyRecordRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getCashApplyRecord(last) },
            errorMessage = "网络错误"
        )

    /** 添加收藏 */
    suspend fun addCollect(req: GoodsRes): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().addCollect(req) },
            errorMessage = "网络错误"
        )

    /** 移除收藏 */
    suspend fun removeCollect(req: CommonIdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().removeCollect(req) },
            errorMessage = "网络错误"
        )

    /** 收藏列表获取 */
    suspend fun getCollectList(): Result<List<CollectRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getCollectList() },
            errorMessage = "网络错误"
        )

    /** 广告页列表 */
    suspend fun getAdList(): Result<List<AdRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getAdList() },
            errorMessage = "网络错误"
        )

    /** 获取订单列表 */
    suspend fun getOrderList(req: Map<String, String>): Result<List<OrderRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getOrderList(req) },
            errorMessage = "网络错误"
        )

    /** 获取订单详情 */
    suspend fun getOrderDetails(orderId: Long): Result<OrderRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getOrderDetails(orderId) },
            errorMessage = "网络错误"
        )

    /** 取消订单 */
    suspend fun cancelOrder(req: CommonIdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().cancelOrder(req) },
            errorMessage = "网络错误"
        )

    /** 获取售后列表 */
    suspend fun getAfterSalesList(req: Map<String, String>): Result<List<AfterSalesRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getAfterSalesList(req) },
            errorMessage = "网络错误"
        )

    /** 取消售后 */
    suspend fun cancelAfterSales(req: CommonIdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().cancelAfterSales(req) },
            errorMessage = "网络错误"
        )

    /** 获取售后详情 */
    suspend fun getAfterSalesItemDetails(afterSalesId: Long): Result<AfterSalesRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getAfterSalesItemDetails(afterSalesId) },
            errorMessage = "网络错误"
        )

    /** 用户更新售后申请 */
    suspend fun updateAfterSalesItem(req: AfterSalesOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().updateAfterSalesItem(req) },
            errorMessage = "网络错误"
        )

    /** 创建新的售后订单 */
    suspend fun createAfterSalesItem(req: AfterSalesOpeReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().createAfterSalesItem(req) },
            errorMessage = "网络错误"
        )

    /** 获取店铺的订单列表 */
    suspend fun getShopOrderList(req: Map<String, String>): Result<List<OrderRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getShopOrderList(req) },
            errorMessage = "网络错误"
        )

    /** 更新商品状态项 */
    suspend fun opeGoodsStatusItem(req: GoodsStatusReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().opeGoodsStatusItem(req) },
            errorMessage = "网络错误"
        )

    /** 更新商品数据项 */
    suspend fun updateGoodsItem(req: OpeGoodsReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().updateGoodsItem(req) },
            errorMessage = "网络错误"
        )

    /** 创建新的商品 */
    suspend fun createGoods(req: OpeGoodsReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().createGoods(req) },
            errorMessage = "网络错误"
        )

    /** 获取七牛token */
    suspend fun getQiNiuToken(@QiNiuSceneType sceneTpe: Int): Result<QiNiuToken> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getQiNiuToken(sceneTpe) },
            errorMessage = "网络错误"
        )

    /** 添加新的分类 */
    suspend fun createCategory(req: OpeCategoryReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().createCategory(req) },
            errorMessage = "网络错误"
        )

    /** 申请开通店铺的分类列表 */
    suspend fun getApplyCategoryList(): Result<List<ApplyCategoryRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getApplyCategoryList() },
            errorMessage = "网络错误"
        )

    /** 申请开通店铺 */
    suspend fun applyOpenShop(req: ApplyOpenShopReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().applyOpenShop(req) },
            errorMessage = "网络错误"
        )

    /** 获取服务器信息 */
    suspend fun getServerInfo(): Result<ServerInfoRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getServerInfo() },
            errorMessage = "网络错误"
        )

    /** 用户签到 */
    suspend fun checkIn(req: CheckInReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().checkIn(req) },
            errorMessage = "网络错误"
        )

    /** 获取商铺信息 */
    suspend fun getShopInfo(): Result<ShopInfoRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getShopInfo() },
            errorMessage = "网络错误"
        )

    /** 更新商铺信息 */
    suspend fun updateShopInfo(req: UpdateShopInfoReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().updateShopInfo(req) },
            errorMessage = "网络错误"
        )

    /** 获取用户商铺的冻结资金 */
    suspend fun getFreezeMoney(): Result<FreezeMoneyRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getFreezeMoney() },
            errorMessage = "网络错误"
        )

    /** 获取商铺运营数据（统计数据） */
    suspend fun getShopStatistics(startTime: String, endTime: String, logisticsType: Int): Result<List<ShopStatisticsRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getShopStatistics(startTime, endTime, logisticsType) },
            errorMessage = "网络错误"
        )

    /** 获取账户的充值类型 */
    suspend fun getChargeType(): Result<List<ChargeType>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getChargeType() },
            errorMessage = "网络错误"
        )

    /** 获取指定年月的账单信息 */
    suspend fun getAccountChargeInfo(year: Int, month: Int): Result<AccountChargeRes> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getAccountChargeInfo(year, month) },
            errorMessage = "网络错误"
        )

    /** 商家查询售后列表 */
    suspend fun getShopAfterSalesList(req: Map<String, String>): Result<List<AfterSalesRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getShopAfterSalesList(req) },
            errorMessage = "网络错误"
        )

    /** 商家赔付 */
    suspend fun setAfterCompensate(req: CompensateReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().setAfterCompensate(req) },
            errorMessage = "网络错误"
        )

    /** 设置售后的申诉 */
    suspend fun setAfterAppeal(req: AppealReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().setAfterAppeal(req) },
            errorMessage = "网络错误"
        )

    /** 根据ID获取店铺信息 */
    suspend fun getShopInfo(shopIdList: List<Long>): Result<List<ShopInfoRes>> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().getShopInfoByIds(shopIdList) },
            errorMessage = "网络错误"
        )

    /** 用户确认签收物品 */
    suspend fun confirmSignFor(req: CommonIdReq): Result<Any> =
        safeApiCall(
            block = { NetWorkManager.getService<ApiService>().confirmSignFor(req) },
            errorMessage = "网络错误"
        )
}
