/*
 * Loads the user's favorite goods and removes single favorites, publishing each outcome through
 * LiveData for the screen to observe. getCollectList and removeCollect launch a coroutine in
 * viewModelScope, switch to the IO dispatcher, call NetRepository and post results with postValue.
 * Loading a list first fetches the favorite records, then fetches goods details by sku_id in
 * requests of at most 20. It then drops goods the caller already holds, copies each record's id
 * onto its goods and groups the goods by shop. Failure messages from both flows go to the one
 * shared tip value.
 */
package com.velmero.app.ui.shopping

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.CombinationView
import com.dalsazo.entity.normal.GroupGoods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoriteListViewModel : ViewModel() {
    /**
     * Both flows post each Error's exception message here, so a batched list load can post several
     * tips, one per failed batch.
     */
    private val mTipValue = MutableLiveData<String>()

    //收藏列表
    private val mCollectListValue = MutableLiveData<List<GroupGoods>>()

    //移除收藏
    private val mRemoveCollectViewValue = MutableLiveData<CombinationView>()

    val collectListValue: MutableLiveData<List<GroupGoods>>
        get() = mCollectListValue

    /**
     * On a non-Error result this carries the view given to removeCollect; on failure it carries
     * null, so observers must handle null.
     */
    val removeCollectViewValue: MutableLiveData<CombinationView>
        get() = mRemoveCollectViewValue

    val tipValue: MutableLiveData<String>
        get() = mTipValue

    /**
     * existGoodsList holds groups already shown; goods contained in them are left out of the posted
     * groups.
     */
    fun getCollectList(existGoodsList: List<GroupGoods>) {
        // Because it runs in viewModelScope, the load is cancelled when the ViewModel is cleared;
        // overlapping calls run independently and each posts its own result.
        viewModelScope.launch {
            asyncGetCollectList(existGoodsList)
        }
    }

    /**
     * req is sent to the server, while view is only echoed back through removeCollectViewValue.
     */
    fun removeCollect(view: CombinationView, req: CommonIdReq) {
        viewModelScope.launch {
            asyncRemoveCollect(view, req)
        }
    }

    private suspend fun asyncRemoveCollect(view: CombinationView, req: CommonIdReq) {
        // postValue is needed because every post below runs on an IO thread rather than the main
        // thread.
        withContext(Dispatchers.IO) {
            // Only Error counts as failure; Success and Loading both post the view as removed.
            when (val result = NetRepository.removeCollect(req)) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    mRemoveCollectViewValue.postValue(null)
                }
                else -> {
                    mRemoveCollectViewValue.postValue(view)
                }
            }
        }

    }

    /**
     * 获取收藏列表
     */
    private suspend fun asyncGetCollectList(existGoodsList: List<GroupGoods>) {
        withContext(Dispatchers.IO) {
            // Each favorite record carries an id and a sku_id. Loading posts nothing, so the list
            // value keeps its previous contents.
            when (val collectListResult = NetRepository.getCollectList()) {
                is Result.Error -> {
                    mTipValue.postValue(collectListResult.exception.message)
                    // After a failed record request the list is reset to empty rather than left
                    // stale.
                    mCollectListValue.postValue(arrayListOf())
                }

                is Result.Loading -> {

                }

                is Result.Success -> {
                    val list = collectListResult.data
                    // A null or empty record list posts an empty list, not null.
                    if (list.isNullOrEmpty()) {
                        mCollectListValue.postValue(arrayListOf())
                    } else {
                        //请求信息接口 每次最多查 20条
                        if (list.size > 20) {
                            // Exactly 20 records take the single-request branch further down. With
                            // 45 records, times is 2 and remainder is 5, so the three batches
                            // cover indices 0–19, 20–39 and 40–44.
                            val times = list.size / 20//整除数
                            val remainder = list.size % 20//取余数
                            val goodsResList = arrayListOf<GoodsRes>()
                            for (i in 0 until times) {
                                // subList is a view over list, and only its sku_id values are
                                // sent.
                                val subList = list.subList(i * 20, (i + 1) * 20)
                                val webResult = NetRepository.getGoodsInfoBySkuId(subList.map { it.sku_id })
                                // Only a Success batch adds goods; an error leaves that batch out
                                // and posts its message as a tip.
                                if (webResult is Result.Success) {
                                    goodsResList.addAll(webResult.data)
                                } else if (webResult is Result.Error) {
                                    mTipValue.postValue(webResult.exception.message)
                                }
                            }
                            if (remainder > 0) {
                                val subList = list.subList(times * 20, times * 20 + remainder)
                                val webResult = NetRepository.getGoodsInfoBySkuId(subList.map { it.sku_id })
                                if (webResult is Result.Success) {
                                    goodsResList.addAll(webResult.data)
                                } else if (webResult is Result.Error) {
                                    mTipValue.postValue(webResult.exception.message)
                                }
                            }
                            // Shop ids are collected before filtering, in order of first
                            // appearance, because toSet keeps insertion order. That order becomes
                            // the order of the groups.
                            val shopIdSet = goodsResList.map { it.shop_id }.toSet()
                            DDLog.e(">20 shopIdSet:" + shopIdSet)
                            val newGoodsResList = arrayListOf<GoodsRes>()
                            goodsResList.forEach { goodsRes ->
                                if (existGoodsList.isEmpty()) {
                                    newGoodsResList.add(goodsRes)
                                } else {
                                    val existGoodsRes = arrayListOf<GoodsRes>()
                                    existGoodsList.forEach { groupGoods ->
                                        existGoodsRes.addAll(groupGoods.goodsList)

                                    }

                                    // Relies on GoodsRes equality to leave out goods already held
                                    // in existGoodsList.
                                    if (existGoodsRes.contains(goodsRes).not()) {
                                        newGoodsResList.add(goodsRes)
                                    }
                                }

                            }

                            // Each record's id is written into both shoppingCartId and favoriteId
                            // of the first goods with the same sku_id. A record whose goods were
                            // filtered out or not returned changes nothing. A repeated sku_id
                            // overwrites the first match with the later record's id.
                            list.forEach {
                                newGoodsResList.firstOrNull { currentGoodsRes -> it.sku_id == currentGoodsRes.sku_id }.apply {
                                    this?.shoppingCartId = it.id
                                }.apply {
                                    this?.favoriteId = it.id
                                }
                            }

                            val groupList = arrayListOf<GroupGoods>()
                            shopIdSet.forEach { shopId ->
                                val shopGoodsList = newGoodsResList.filter { it.shop_id == shopId }
                                // a shop whose goods were all filtered out yields no group
                                if (shopGoodsList.isNotEmpty()) {
                                    // A group's icon and store name come from the first of that
                                    // shop's goods, in fetch order.
                                    groupList.add(GroupGoods(shopId, shopGoodsList[0].icon, shopGoodsList[0].store_name, shopGoodsList))
                                }
                            }
                            // This list is posted even if some batches failed, and then holds only
                            // goods from the batches that succeeded.
                            mCollectListValue.postValue(groupList)
                        } else {
                            // In this branch a single failed request empties the whole list
                            // instead of leaving out one batch.
                            val webResult = NetRepository.getGoodsInfoBySkuId(list.map { it.sku_id })
                            if (webResult is Result.Error) {
                                mTipValue.postValue(webResult.exception.message)
                                mCollectListValue.postValue(arrayListOf())
                            } else if (webResult is Result.Success) {
                                val goodsResList = webResult.data
                                val newGoodsResList = arrayListOf<GoodsRes>()
                                goodsResList.forEach { goodsRes ->
                                    if (existGoodsList.isEmpty()) {
                                        newGoodsResList.add(goodsRes)
                                    } else {
                                        val existGoodsRes = arrayListOf<GoodsRes>()
                                        existGoodsList.forEach { groupGoods ->
                                            existGoodsRes.addAll(groupGoods.goodsList)
                                        }

                                        if (existGoodsRes.contains(goodsRes).not()) {
                                            newGoodsResList.add(goodsRes)
                                        }
                                    }

                                }
                                // The ids are copied in the same way as in the batched branch, so
                                // the same overwrite rule applies to repeated sku_id values.
                                list.forEach {
                                    newGoodsResList.firstOrNull { currentGoodsRes -> it.sku_id == currentGoodsRes.sku_id }.apply {
                                        this?.shoppingCartId = it.id
                                    }.apply {
                                        this?.favoriteId = it.id
                                    }
                                }

                                // Here shop ids come from the filtered list, so every shop has at
                                // least one goods and shopGoodsList[0] exists.
                                val shopIdSet = newGoodsResList.map { it.shop_id }.toSet()
                                DDLog.e("shopIdSet:" + shopIdSet)
                                val groupList = arrayListOf<GroupGoods>()
                                shopIdSet.forEach { shopId ->
                                    val shopGoodsList = newGoodsResList.filter { it.shop_id == shopId }
                                    // For example, goods from shops A, B, A give two groups: A
                                    // with two goods and B with one.
                                    groupList.add(GroupGoods(shopId, shopGoodsList[0].icon, shopGoodsList[0].store_name, shopGoodsList))
                                }
                                mCollectListValue.postValue(groupList)
                            }
                        }

                    }
                }
            }
        }

    }

}
