package com.dalsazo.data.adapter.net

import com.dalsazo.core.api.BaseRepository
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.ShopGoodRes
import com.dalsazo.entity.net.res.ShoppingCartRes

// Request helpers that call the Flower API for the shopping cart, goods lists and category
// data, and pass each response on to the shared response handling of the base repository.
object NetRepository: BaseRepository() {

    /**
     * 删除购物车信息
     */
    private suspend fun requestRemoveShoppingCart(req: ShoppingCartOpeReq): Result<Any> {
        // Nothing here catches an exception from the service call, so a failed request goes up to
        // the caller and never reaches executeResponse. The other requests below behave the same
        // way.
        val res = FlowerRetrofitClient.service.removeShoppingCart(req)
        return executeResponse(res)
    }

    /**
     * 更新购物车信息
     */
    private suspend fun requestUpdateShoppingCart(req: ShoppingCartOpeReq): Result<Any> {
        val res = FlowerRetrofitClient.service.updateShoppingCart(req)
        return executeResponse(res)
    }

    /**
     * 获取购物车信息
     */
    private suspend fun requestGetShoppingCart(): Result<MutableList<ShoppingCartRes>> {
        val res = FlowerRetrofitClient.service.getShoppingCart()
        return executeResponse(res)
    }

    /**
     * 添加购物车
     */
    private suspend fun requestAddShoppingCart(req: ShoppingCartOpeReq): Result<Any> {
        // Add, update and remove are typed Result<Any>, so callers get no typed payload back from
        // a cart change.
        val res = FlowerRetrofitClient.service.addShoppingCart(req)
        return executeResponse(res)
    }

    /**
     * 获取卖家商品列表
     */
    private suspend fun requestGetSellerGoodsList(req: MutableMap<String, String>): Result<MutableList<GoodsRes>> {
        // No keys are added or checked here. The caller's map is sent to the service as given, and
        // the buyer and shop lists work the same way.
        val res = FlowerRetrofitClient.service.getSellerGoodsList(req)
        return executeResponse(res)
    }

    /**
     * 获取买家商品列表
     */
    private suspend fun requestGetBuyerGoodsList(req: MutableMap<String, String>): Result<MutableList<GoodsRes>> {
        val res = FlowerRetrofitClient.service.getBuyerGoodsList(req)
        return executeResponse(res)
    }

    /**
     * 获取店铺商品列表
     */
    private suspend fun requestGetShopGoodsList(req: MutableMap<String, String>): Result<MutableList<ShopGoodRes>> {
        val res = FlowerRetrofitClient.service.getShopGoodsList(req)
        return executeResponse(res)
    }

    /**
     * 获取类别属性
     */
    private suspend fun requestGetCategoryAttrs(): Result<MutableList<CategoryAttrs>> {
        val res = FlowerRetrofitClient.service.getCategoryAttrs()
        return executeResponse(res)
    }

    /**
     * 获取类别树
     */
    private suspend fun requestGetCategoryTree(): Result<MutableList<CategoryTree>> {
        val res = FlowerRetrofitClient.service.getCategoryTree()
        return executeResponse(res)
    }
}
