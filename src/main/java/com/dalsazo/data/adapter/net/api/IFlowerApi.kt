/*
 * Declares the shop app's HTTP backend as a Retrofit service: one suspend method per endpoint,
 * covering app version, verification codes, platform catalogs, upload tokens, user accounts,
 * carts, favourites, bank cards, merchant shops, goods, orders, payments and after-sales. Retrofit
 * builds the implementation, so each call must run inside a coroutine. Reads use GET with @Query
 * or @QueryMap parameters, and writes use POST with a JSON @Body. Every method sends a JSON
 * Content-Type header. Every method except getServerInfo returns its payload wrapped in
 * BaseRes<T>. getShopInfo is overloaded: the no-argument form reads the current merchant, and the
 * list form fetches profiles by shop id.
 */
package com.dalsazo.data.adapter.net.api

import com.dalsazo.core.api.BaseRes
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

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 描述    ：网络服务接口
 */
interface IFlowerApi {
    /**
     * The companion object lets callers read the constant as IFlowerApi.BASE_URL when building the
     * Retrofit instance, without needing an implementation of the interface.
     */
    companion object {
        const val BASE_URL = "https://api.shop.example/api/"
    }


    /**
     * 全局上下文信息
     */
    // 客户端版本信息
    @GET("version")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getServerInfo(): ServerInfoRes



    /**
     * 验证
     */
    // 获取验证码
    @GET("verify/getcode")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getVerifyCode(@Query("mobile") account: String, @Query("scene") scene: Int): BaseRes<Any>

    // 校验验证码
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("verify/checkcode")
    suspend fun checkVerifyCode(@Body req: CheckVerifyCodeReq): BaseRes<Any>

    // 校验支付密码
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("verify/checkpaypass")
    suspend fun checkPayPwd(@Body req: CheckPayPwdReq): BaseRes<Any>



    /**
     * 平台接口
     */

    // 获得平台分类树
    @GET("plats/catetree")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getCategoryTree(): BaseRes<List<CategoryTree>>

    // 获取所有属性组和属性项
    @GET("plats/cate_attrs")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getCategoryAttrs(): BaseRes<List<CategoryAttrs>>

    // 获取平台商品可以附加参数
    @GET("plats/attach_params")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getPltAttachParams(): BaseRes<List<AttachParamsRes>>

    // 获得广告列表
    @GET("plats/adlist")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getAdList(): BaseRes<List<AdRes>>

    // 获取冲值类型
    @GET("plats/feedicts")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getChargeType(): BaseRes<List<ChargeType>>

    // 获取物流公司列表
    @GET("plats/logistics")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getLogisticsList(): BaseRes<List<LogisticsRes>>



    /**
     * 七牛云存token
     */
    // 获取七牛云上传token
    @GET("cstores/qiniu/token")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getQiNiuToken(@QiNiuSceneType @Query("scene") sceneType: Int): BaseRes<QiNiuToken>



    /**
     * 用户接口
     */
    // 用户注册
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/register")
    suspend fun registerAccount(@Body req: RegisterAccountReq): BaseRes<Any>

    // 用户登录
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/login")
    suspend fun login(@Body req: LoginReq): BaseRes<LoginRes>

    // 重制密码
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/resetpass")
    suspend fun resetPwd(@Body req: ResetPwdReq): BaseRes<Any>

    // 修改用户信息
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/update")
    suspend fun updateUserInfo(@Body req: User): BaseRes<Any>

    // 查询当前用户
    @GET("users/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getUserInfo(): BaseRes<User>

    // 添加地址
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/address/add")
    suspend fun addAddress(@Body req: AddressOpeReq): BaseRes<Any>

    // 查询地址列表
    @GET("users/address/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getUserAddressList(): BaseRes<List<AddressRes>>

    // 删除地址
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/address/delete")
    suspend fun deleteAddress(@Body req: AddressOpeReq): BaseRes<Any>

    // 修改地址
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/address/update")
    suspend fun updateAddress(@Body req: AddressOpeReq): BaseRes<Any>

    // 增加购物车
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/cart/add")
    suspend fun addShoppingCart(@Body req: ShoppingCartOpeReq): BaseRes<Any>

    // 删除购物车
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/cart/remove")
    suspend fun removeShoppingCart(@Body req: ShoppingCartOpeReq): BaseRes<Any>

    // 查询购物车
    @GET("users/cart/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getShoppingCart(): BaseRes<List<ShoppingCartRes>>

    // 更新购物车中商品数量
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/cart/update")
    suspend fun updateShoppingCart(@Body req: ShoppingCartOpeReq): BaseRes<Any>

    // 添加收藏
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/collect/add")
    suspend fun addCollect(@Body req: GoodsRes): BaseRes<Any>

    // 删除收藏
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/collect/remove")
    suspend fun removeCollect(@Body req: CommonIdReq): BaseRes<Any>

    // 查看收藏列表
    @GET("users/collect/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getCollectList(): BaseRes<List<CollectRes>>

    // 提现申请记录
    @GET("applys/cash/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getCashApplyRecord(@Query("last") last: Long?): BaseRes<List<CashApplyRecordRes>>

    // 获取用户银行卡列表
    @GET("users/account/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getBankCardList(): BaseRes<List<BankCardRes>>

    // 删除银行卡
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/account/delete")
    suspend fun deleteBankCard(@Body req: BankCardOpeReq): BaseRes<Any>

    // 增加银行卡
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/account/add")
    suspend fun addBankCard(@Body req: BankCardOpeReq): BaseRes<Any>

    // 更新银行卡
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("users/account/update")
    suspend fun updateBankCard(@Body req: BankCardOpeReq): BaseRes<Any>

    // 查看账户信息
    @GET("users/account/info")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getUserAccountInfo(): BaseRes<AccountInfoRes>

    // 查看交易记录
    @GET("users/account/trading_record")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getTradingRecord(@QueryMap req : Map<String, String>): BaseRes<List<TradingRecordRes>>

    // 获取账户按年月统计信息
    @GET("users/account/sts_info")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getAccountChargeInfo(@Query("year") year : Int, @Query("month") month : Int): BaseRes<AccountChargeRes>



    /**
     * 商家接口
     */
    // 商家申请开店
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("applys/supplier/create")
    suspend fun applyOpenShop(@Body req: ApplyOpenShopReq): BaseRes<Any>

    // 获取商家申请入驻的分类（平台分类）
    @GET("applys/category/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getApplyCategoryList(): BaseRes<List<ApplyCategoryRes>>

    // 申请新的分类（开通类）
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("applys/category/create")
    suspend fun createCategory(@Body req: OpeCategoryReq): BaseRes<Any>

    // 申请提现
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("applys/cash/create")
    suspend fun cashApply(@Body req: CashApplyReq): BaseRes<Any>

    // 获取商家个人信息
    @GET("shops/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getShopInfo(): BaseRes<ShopInfoRes>

    // 更新商家个人信息
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("shops/update")
    suspend fun updateShopInfo(@Body req: UpdateShopInfoReq): BaseRes<Any>

    // 获取商家冻结金额信息
    @GET("shops/freeze_money")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getFreezeMoney(): BaseRes<FreezeMoneyRes>

    // 设置商家商品的上下架状态
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("goods/optshelves")
    suspend fun getGoodsStatusItem(@Body req: GoodsStatusReq): BaseRes<Any>



    /**
     * 商品接口
     */
    // 搜索商品（买家端）
    @GET("goods/search")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getBuyerGoodsList(@QueryMap req : Map<String, String>): BaseRes<List<GoodsRes>>

    // 商家端-查看自己的上架、下架商品
    @GET("goods/shoper/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getSellerGoodsList(@QueryMap req : Map<String, String>): BaseRes<List<GoodsRes>>

    // 根据商品skuid获取商品
    @GET("goods/skuinfo")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getGoodsInfoBySkuId(@Query("skuids") skuIdList: List<Long>): BaseRes<List<GoodsRes>>

    // 搜索店铺商品
    @GET("goods/shop_search")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getShopGoodsList(@QueryMap req : Map<String, String>): BaseRes<List<ShopGoodRes>>

    // 创建一个商品
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("goods/create")
    suspend fun createGoods(@Body req: OpeGoodsReq): BaseRes<Any>

    // 修改一个已有的商品
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("goods/update")
    suspend fun updateGoods(@Body req: OpeGoodsReq): BaseRes<Any>

    // 获取店铺分类树
    @GET("shops/catetree")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getShopCategoryTree(): BaseRes<List<CategoryTree>>

    // 商家端-查看订单
    @GET("orders/shoper/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getShopOrderList(@QueryMap req : Map<String, String>): BaseRes<List<OrderRes>>

    // 商家端-订单登记
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/shoper/checkin")
    suspend fun checkIn(@Body req: CheckInReq): BaseRes<Any>

    // 获得商家店铺信息
    @GET("shops/profiles")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getShopInfo(@Query("shopids") shopIdList: List<Long>): BaseRes<List<ShopInfoRes>>

    // 商家端-获得商家统计
    @GET("orders/shoper/statistics")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getShopStatistics(@Query("start_time") startTime : String,
                                  @Query("end_time") endTime : String,
                                  @Query("logistics_type") logisticsType : Int): BaseRes<List<ShopStatisticsRes>>

    // 商家售后申诉
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/shoper/after/appeal")
    suspend fun setAfterAppeal(@Body req: AppealReq): BaseRes<Any>

    // 商家设置补偿金额
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/shoper/after/compensate")
    suspend fun setAfterCompensate(@Body req: CompensateReq): BaseRes<Any>

    // 商家端,查看售后单子
    @GET("orders/shoper/after/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getShopAfterSalesList(@QueryMap req : Map<String, String>): BaseRes<List<AfterSalesRes>>



    /**
     * 订单接口
     */
    // 创建订单
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/customer/create")
    suspend fun createOrder(@Body req: ConfirmOrderReq): BaseRes<ConfirmOrderRes>

    // 获取订单列表
    @GET("orders/customer/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getOrderList(@QueryMap req : Map<String, String>): BaseRes<List<OrderRes>>

    // 查看订单信息
    @GET("orders/detail")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getOrderDetails(@Query("order_id") orderId: Long): BaseRes<OrderRes>

    // 微信支付订单
    @GET("payment/wxpay/prepay_order")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun payByWX(@Query("order_id") orderId: Long): BaseRes<PayByWXRes>

    // 微信充值
    @GET("payment/wxpay/prepay_recharge")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun rechargeByWX(@Query("amount") amount: Long): BaseRes<PayByWXRes>


    // 余额支付
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("payment/platpay/pay_order")
    suspend fun payByBalance(@Body req: PayByBalanceReq): BaseRes<PayByBalanceRes>

    // 签收
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/customer/confirm")
    suspend fun confirmSignFor(@Body req: CommonIdReq): BaseRes<Any>

    // 取消订单
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/customer/cancel")
    suspend fun cancelOrder(@Body req: CommonIdReq): BaseRes<Any>

    // 增加售后
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/customer/after/create")
    suspend fun createAfterSalesItem(@Body req: AfterSalesOpeReq): BaseRes<Any>

    // 更新售后
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/customer/after/update")
    suspend fun updateAfterSalesItem(@Body req: AfterSalesOpeReq): BaseRes<Any>

    // 查看售后
    @GET("orders/customer/after/query")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getAfterSalesList(@QueryMap req : Map<String, String>): BaseRes<List<AfterSalesRes>>

    // 获得售后信息
    @GET("orders/item/after_detail")
    @Headers("Content-Type:application/json;charset=UTF-8")
    suspend fun getAfterSalesItemDetails(@Query("item_id") afterSalesId: Long): BaseRes<AfterSalesRes>

    // 取消售后
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("orders/customer/after/cancel")
    suspend fun cancelAfterSales(@Body req: CommonIdReq): BaseRes<Any>
}
