/*
 * Loads goods details and a shop's goods list, and sends add-to-favorites and add-to-cart requests
 * through NetRepository, publishing each outcome to its own LiveData. Each public method launches
 * a coroutine in viewModelScope, so the work is cancelled when the ViewModel is cleared. The
 * private suspend helper it calls runs the network call on Dispatchers.IO and uses postValue
 * because it is off the main thread. Failures are reported as null or false values rather than
 * thrown, and only the favorites path also publishes an error message through tipValue. The
 * requests share no state, so they can be called in any order.
 */
package com.velmero.app.ui.home.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.UpdateGoodsWrapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlowerDetailsViewModel : ViewModel() {
    private val mTipValue = MutableLiveData<String>()
    val tipValue: MutableLiveData<String>
        get() = mTipValue

    private val mAddCollectValue: MutableLiveData<Boolean> = MutableLiveData()
    val addCollectValue: MutableLiveData<Boolean>
        get() = mAddCollectValue

    private val mAddShoppingCartValue: MutableLiveData<Boolean> = MutableLiveData()
    val addShoppingCartValue: MutableLiveData<Boolean>
        get() = mAddShoppingCartValue

    private val mGoodsInfoValue = MutableLiveData<GoodsRes>()
    val goodsInfoValue: MutableLiveData<GoodsRes>
        get() = mGoodsInfoValue

    private val mShopGoodResValue = MutableLiveData<UpdateGoodsWrapper>()
    val shopGoodResValue: MutableLiveData<UpdateGoodsWrapper>
        get() = mShopGoodResValue

    fun addCollect(req: GoodsRes) {
        viewModelScope.launch {
            asyncAddCollect(req)
        }
    }

    fun addShoppingCart(req: ShoppingCartOpeReq) {
        viewModelScope.launch {
            asyncAddShoppingCart(req)
        }
    }

    fun getGoodsDetails(skuId: Long) {
        viewModelScope.launch {
            asyncGetGoodsDetails(skuId)
        }
    }

    /**
     * Takes a HashMap, but the helper accepts any Map, so the map is passed through unchanged as
     * the query.
     */
    fun getShopGoods(req: HashMap<String, String>) {
        viewModelScope.launch {
            asyncGetShopGoods(req)
        }
    }

    /**
     * Posts null both on a network error and when the list is null or empty. Otherwise it wraps
     * only the first returned goods item, with 0 as the wrapper's first argument, and ignores the
     * rest.
     */
    private suspend fun asyncGetShopGoods(req: Map<String, String>) {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.getBuyerGoodsList(req)) {
                is Result.Error -> {
                    mShopGoodResValue.postValue(null)
                }
                is Result.Success -> {
                    if (result.data.isNullOrEmpty()) {
                        mShopGoodResValue.postValue(null)
                    } else {
                        mShopGoodResValue.postValue(UpdateGoodsWrapper(0, result.data!![0]))
                    }
                }
            }
        }
    }

    private suspend fun asyncGetGoodsDetails(skuId: Long) {
        withContext(Dispatchers.IO) {
            // The single skuId is sent as a one-element list, so only the first returned item is
            // published, or null if there is none.
            when (val result = NetRepository.getGoodsInfoBySkuId(arrayListOf(skuId))) {
                is Result.Error -> {
                    mGoodsInfoValue.postValue(null)
                }
                is Result.Success -> {
                    mGoodsInfoValue.postValue(result.data?.firstOrNull())
                }
            }
        }
    }

    private suspend fun asyncAddShoppingCart(req: ShoppingCartOpeReq) {
        withContext(Dispatchers.IO) {
            // The success payload is ignored, and observers receive only true or false.
            when (NetRepository.addShoppingCart(req)) {
                is Result.Error -> {
                    mAddShoppingCartValue.postValue(false)
                }
                is Result.Success -> {
                    mAddShoppingCartValue.postValue(true)
                }
            }
        }
    }

    private suspend fun asyncAddCollect(req: GoodsRes) {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.addCollect(req)) {
                is Result.Error -> {
                    // The exception message may be null, and it is posted before false.
                    mTipValue.postValue(result.exception.message)
                    mAddCollectValue.postValue(false)
                }
                is Result.Success -> {
                    mAddCollectValue.postValue(true)
                }
            }
        }
    }
}
