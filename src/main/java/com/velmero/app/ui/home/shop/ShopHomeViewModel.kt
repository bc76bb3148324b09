/*
 * Loads shop details and goods lists and adds items to the cart, publishing each outcome in its
 * own LiveData. Each public method launches in viewModelScope, so the work ends when the ViewModel
 * is cleared, and calls a private suspend helper. The helper runs the NetRepository call on
 * Dispatchers.IO and uses postValue, which accepts values from that background thread.
 */
package com.velmero.app.ui.home.shop

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.ShopInfoRes
import com.dalsazo.entity.net.res.UpdateGoodsWrapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopHomeViewModel : ViewModel() {

    private val mShopInfoValue = MutableLiveData<ShopInfoRes>()
    /**
     * Pairs the goods result with the requested list position so an observer can update that one
     * entry.
     */
    private val mShopGoodResValue = MutableLiveData<UpdateGoodsWrapper>()
    private val mAddShoppingCartValue = MutableLiveData<Boolean>()
    private val mGoodResValue = MutableLiveData<List<GoodsRes>>()

    val shopInfoValue: MutableLiveData<ShopInfoRes>
        get() = mShopInfoValue

    val shopGoodResValue: MutableLiveData<UpdateGoodsWrapper>
        get() = mShopGoodResValue

    val addShoppingCartValue: MutableLiveData<Boolean>
        get() = mAddShoppingCartValue

    val goodsResValue: MutableLiveData<List<GoodsRes>>
        get() = mGoodResValue

    /**
     * Publishes only the first shop returned; an empty or failed response publishes null.
     */
    fun getShopInfo(shopIdList: List<Long>) {
        viewModelScope.launch {
            asyncGetShopInfo(shopIdList)
        }
    }

    /**
     * The position never reaches the server; it is only copied into the wrapper. postValue keeps
     * just the latest pending value, so quick calls for positions 1 and 2 may deliver only the
     * wrapper for position 2.
     */
    fun getShopGoods(position: Int, req: HashMap<String, String>) {
        viewModelScope.launch {
            asyncGetShopGoods(position, req)
        }
    }

    fun getGoodsList(req: Map<String, String>) {
        viewModelScope.launch {
            asyncGetGoodsList(req)
        }
    }

    fun addShoppingCart(req: ShoppingCartOpeReq) {
        viewModelScope.launch {
            asyncAddShoppingCart(req)
        }
    }

    private suspend fun asyncGetShopInfo(shopIdList: List<Long>) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getShopInfo(shopIdList)
            when (result) {
                is Result.Success -> {
                    val data = result.data
                    if (data.isNullOrEmpty()) {
                        mShopInfoValue.postValue(null)
                    } else {
                        mShopInfoValue.postValue(data[0])
                    }
                }
                is Result.Error -> mShopInfoValue.postValue(null)
            }
        }
    }

    /**
     * Makes the same request as asyncGetGoodsList, but keeps only the first goods entry and posts
     * null for an empty list or an error.
     */
    private suspend fun asyncGetShopGoods(position: Int, req: Map<String, String>) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getBuyerGoodsList(req)
            when (result) {
                is Result.Success -> {
                    val data = result.data
                    if (data.isNullOrEmpty()) {
                        mShopGoodResValue.postValue(null)
                    } else {
                        mShopGoodResValue.postValue(UpdateGoodsWrapper(position, data[0]))
                    }
                }
                is Result.Error -> mShopGoodResValue.postValue(null)
            }
        }
    }

    /**
     * Any Success posts true whatever its payload; any Error posts false.
     */
    private suspend fun asyncAddShoppingCart(req: ShoppingCartOpeReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.addShoppingCart(req)
            when (result) {
                is Result.Success -> mAddShoppingCartValue.postValue(true)
                is Result.Error -> mAddShoppingCartValue.postValue(false)
            }
        }
    }

    private suspend fun asyncGetGoodsList(req: Map<String, String>) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getBuyerGoodsList(req)
            // A failure posts an empty list rather than null, while a success posts its data as
            // returned, with no empty check.
            when (result) {
                is Result.Success -> {
                    mGoodResValue.postValue(result.data)
                }
                is Result.Error -> mGoodResValue.postValue(arrayListOf())
            }
        }
    }

}
