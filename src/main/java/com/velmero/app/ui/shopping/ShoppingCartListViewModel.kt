/*
 * Loads the shopping cart and publishes it to the UI as goods grouped by shop, and runs update and
 * remove requests for cart entries. A cart load fetches the cart entries, fetches goods details by
 * sku id (in batches of 20 when there are more than 20 entries), drops goods already shown, copies
 * each entry's count and id onto its goods, and groups the goods by shop. Each public method
 * launches a coroutine in viewModelScope, and a private suspend worker does the repository call on
 * Dispatchers.IO. Because of that, every result is sent with postValue and reaches the UI only
 * through the LiveData getters. Any failed call also posts its exception message to tipValue.
 */
package com.velmero.app.ui.shopping

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.ShoppingCartRes
import com.dalsazo.entity.normal.CombinationView
import com.dalsazo.entity.normal.GroupGoods
import com.dalsazo.entity.normal.UpdateShoppingCart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShoppingCartListViewModel : ViewModel() {
    /**
     * Gets the exception message of every failed repository call, so one cart load can post
     * several messages, one per failed batch. LiveData keeps only the latest value posted before
     * the main thread runs, so an observer may see only the last of them.
     */
    private val mTipValue = MutableLiveData<String>()
    private val mShoppingCartGoodsValue = MutableLiveData<List<GroupGoods>>()
    /**
     * Gets the same object passed to updateShoppingCart when the request succeeds, and null when
     * it fails, so observers must handle null.
     */
    private val mUpdateShoppingCartValue = MutableLiveData<UpdateShoppingCart>()
    /**
     * Gets the CombinationView passed in when the remove succeeds, and null when it fails.
     */
    private val mRemoveShoppingCartValue = MutableLiveData<CombinationView>()
    /**
     * Gets true or false for the overload of removeShoppingCart that takes only the request.
     */
    private val mRemoveShoppingCartListValue = MutableLiveData<Boolean>()


    /**
     * Goods already present in existGoodsList are left out of the posted groups.
     */
    fun getShoppingCart(existGoodsList: List<GroupGoods>) {
        viewModelScope.launch {
            asyncGetShoppingCart(existGoodsList)
        }
    }

    val shoppingCartGoodsValue: MutableLiveData<List<GroupGoods>>
        get() = mShoppingCartGoodsValue

    val tipValue: MutableLiveData<String>
        get() = mTipValue

    val removeShoppingCartListValue: MutableLiveData<Boolean>
        get() = mRemoveShoppingCartListValue

    /**
     * Sends req to the repository, and echoes params back through updateShoppingCartValue so the
     * caller can match the result to the item it changed.
     */
    fun updateShoppingCart(params: UpdateShoppingCart, req: ShoppingCartOpeReq) {
        viewModelScope.launch {
            asyncUpdateShoppingCart(params, req)
        }
    }

    val updateShoppingCartValue: MutableLiveData<UpdateShoppingCart>
        get() = mUpdateShoppingCartValue

    fun removeShoppingCart(params: CombinationView, req: ShoppingCartOpeReq) {
        viewModelScope.launch {
            asyncRemoveShoppingCart(params, req)
        }
    }

    /**
     * Takes no view, so the outcome is reported only as a Boolean on removeShoppingCartListValue.
     */
    fun removeShoppingCart(req: ShoppingCartOpeReq) {
        viewModelScope.launch {
            asyncRemoveShoppingCart(req)
        }
    }

    val removeShoppingCartValue: MutableLiveData<CombinationView>
        get() = mRemoveShoppingCartValue

    /**
     * Every result other than Result.Error counts as success here. Whatever the success data holds
     * is not read.
     */
    private suspend fun asyncRemoveShoppingCart(req: ShoppingCartOpeReq) =
        withContext(Dispatchers.IO) {
            val result = NetRepository.removeShoppingCart(req)
            when (result) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    mRemoveShoppingCartListValue.postValue(false)
                }
                else -> {
                    mRemoveShoppingCartListValue.postValue(true)
                }
            }
        }


    private suspend fun asyncRemoveShoppingCart(params: CombinationView, req: ShoppingCartOpeReq) =
        withContext(Dispatchers.IO) {
            val result = NetRepository.removeShoppingCart(req)
            when (result) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    mRemoveShoppingCartValue.postValue(null)
                }
                else -> {
                    // Posting the caller's own CombinationView tells the observer which view to
                    // take off the screen.
                    mRemoveShoppingCartValue.postValue(params)
                }
            }
        }

    private suspend fun asyncUpdateShoppingCart(params: UpdateShoppingCart, req: ShoppingCartOpeReq) =
        withContext(Dispatchers.IO) {
            val result = NetRepository.updateShoppingCart(req)
            when (result) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    // Lowers value on the very object the caller passed in. Anyone who still holds
                    // that object sees the decrement, even though null is what gets posted.
                    params.value -= 1
                    mUpdateShoppingCartValue.postValue(null)
                }
                else -> {
                    mUpdateShoppingCartValue.postValue(params)
                }
            }

        }


    /**
     * An error or an empty cart posts an empty list. Otherwise goods details are fetched, filtered
     * against existGoodsList, stamped with cart counts, grouped by shop and posted. Exactly one
     * list is posted on every path.
     */
    private suspend fun asyncGetShoppingCart(existGoodsList: List<GroupGoods>) =
        withContext(Dispatchers.IO) {
            val result = NetRepository.getShoppingCart()
            when (result) {
                /**
                 * 在购物车请求失败时需要把空的数据信息传给UI
                 */
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    mShoppingCartGoodsValue.postValue(ArrayList())
                }

                is Result.Success -> {
                    val cartList = result.data
                    // A null or empty cart posts an empty list and returns early, so no goods
                    // request is made.
                    if (cartList.isNullOrEmpty()) {
                        mShoppingCartGoodsValue.postValue(ArrayList())
                        return@withContext
                    }

                    /**
                     * 每次得到的购物车数量列表小于等于20
                     * 需要取的商品信息
                     */
                    var goodsList = listOf<GoodsRes>()

                    /**
                     * 数据个数大于20时
                     */
                    if (cartList.size > 20) {
                        /**
                         * 取几次
                         */
                        val taskNum = cartList.size / 20
                        /**
                         * 取完后余下的数量
                         */
                        val remainNum = cartList.size % 20

                        // Collects the results of all batches, so the posted list can still hold
                        // the goods of the batches that succeeded when other batches fail.
                        val fetchedGoodsList = ArrayList<GoodsRes>()
                        // Batches of 20 sku ids. For example, 45 cart entries give taskNum 2
                        // (indices 0..19 and 20..39) and remainNum 5 (40..44). A failed batch is
                        // skipped with its message as a tip, so its goods are missing from the
                        // result.
                        for (index in 0 until taskNum) {
                            val end = (index + 1) * 20
                            val skuIds = cartList.subList(index * 20, end).map { it.sku_id }
                            val resultSubList = NetRepository.getGoodsInfoBySkuId(skuIds)
                            if (resultSubList is Result.Success) {
                                fetchedGoodsList.addAll(resultSubList.data)
                            } else if (resultSubList is Result.Error) {
                                mTipValue.postValue(resultSubList.exception.message)
                            }
                        }
                        if (remainNum > 0) {
                            /**
                             * 剩余的数据
                             */
                            val skuIds = cartList.subList(taskNum * 20, taskNum * 20 + remainNum).map { it.sku_id }
                            val resultSubList = NetRepository.getGoodsInfoBySkuId(skuIds)
                            if (resultSubList is Result.Success) {
                                fetchedGoodsList.addAll(resultSubList.data)
                            } else if (resultSubList is Result.Error) {
                                mTipValue.postValue(resultSubList.exception.message)
                            }
                        }
                        /**
                         * 迭代获取完信息后最后再将数据赋值给goodsList
                         */
                        val shopIdSet = fetchedGoodsList.map { it.shop_id }.toSet()
                        // The shop ids come from the goods before filtering. A shop whose goods
                        // are all filtered out gets no group, because groupByShop skips shops with
                        // no goods.
                        DDLog.e(">20 shopIdSet:${shopIdSet}")

                        goodsList = filterExisting(fetchedGoodsList, existGoodsList)

                        // Runs after filtering, so only goods that will be posted get a count and
                        // a cart id.
                        applyCounts(cartList, goodsList)
                        val data = groupByShop(shopIdSet, goodsList)
                        mShoppingCartGoodsValue.postValue(data)

                    } else {
                        // With 20 or fewer entries a single request is made. If it fails the whole
                        // list comes back empty, unlike the batch path, which keeps partial
                        // results.
                        val skuIds = cartList.map { it.sku_id }
                        val goodsResult = NetRepository.getGoodsInfoBySkuId(skuIds)
                        when (goodsResult) {
                            is Result.Error -> {
                                mTipValue.postValue(goodsResult.exception.message)
                                mShoppingCartGoodsValue.postValue(ArrayList())
                            }
                            is Result.Success -> {
                                goodsList = goodsResult.data
                                goodsList = filterExisting(goodsList, existGoodsList)
                                applyCounts(cartList, goodsList)

                                /**
                                 * key：shopId
                                 */
                                val shopIdSet = goodsList.map { it.shop_id }.toSet()
                                DDLog.e("shopIdSet:${shopIdSet}")
                                val data = groupByShop(shopIdSet, goodsList)
                                mShoppingCartGoodsValue.postValue(data)
                            }
                        }
                    }
                }

            }
        }

    /**
     * 过滤已经存在的条目
     */
    private fun filterExisting(
        fetchedGoodsList: List<GoodsRes>,
        existGoodsList: List<GroupGoods>
    ): ArrayList<GoodsRes> {
        /***
         * 过滤已经存在的条目
         */
        val filterList = ArrayList<GoodsRes>()
        // An empty existGoodsList keeps every item. Otherwise the flat list of shown goods is
        // rebuilt for each fetched item, so the cost grows with fetched items times shown goods.
        for (goodsRes in fetchedGoodsList) {
            if (existGoodsList.isEmpty()) {
                filterList.add(goodsRes)
            } else {
                val existGoods = ArrayList<GoodsRes>()
                for (groupGoods in existGoodsList) {
                    existGoods.addAll(groupGoods.goodsList)
                }
                // Matching uses GoodsRes equality against every goods item already shown. An empty
                // existGoodsList keeps all items.
                if (!existGoods.contains(goodsRes)) {
                    filterList.add(goodsRes)
                }
            }
        }
        return filterList
    }


    /**
     * 把购物车中的数量和id写入对应sku的商品
     */
    private fun applyCounts(
        cartList: List<ShoppingCartRes>,
        goodsList: List<GoodsRes>
    ) {
        // For each cart entry, the first goods item with the same sku_id gets that entry's count
        // and id. If two entries share a sku, the later entry overwrites the earlier one. An entry
        // with no matching goods is skipped, and goods with no matching entry keep the values they
        // already had.
        for (index in cartList.indices) {
            val cartItem = cartList[index]
            val goodsRes = goodsList.firstOrNull {
                return@firstOrNull cartItem.sku_id == it.sku_id
            }
            goodsRes?.shoppingCartCount = cartItem.count
            goodsRes?.shoppingCartId = cartItem.id
        }
    }

    /**
     * 因为商品列表可能是分批获取的，因此这里只能把商品合到一个数据数组中，
     * 以便于分组显示
     */
    private fun groupByShop(
        shopIdSet: Set<Long>,
        goodsList: List<GoodsRes>
    ): List<GroupGoods> {
        val groupData = ArrayList<GroupGoods>()
        // toSet keeps first-appearance order, so groups follow the order in which shops first
        // occur. For example, goods from shops 7, 3, 7 give two groups: 7 first, then 3.
        shopIdSet.forEach {
            val data = goodsList.filter { goodsRes ->
                return@filter goodsRes.shop_id == it
            }
            if (data.isNotEmpty()) {
                // The group's icon and store name come from the first goods item of that shop.
                groupData.add(GroupGoods(it, data[0].icon, data[0].store_name, data))
            }
        }
        return groupData
    }
}
