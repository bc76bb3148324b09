/*
 * Fetches a shop's after-sales records and cancels an after-sales request through NetRepository,
 * and publishes each outcome to LiveData that observers read. Each public method launches a
 * coroutine in viewModelScope, and its private suspend function runs the call on Dispatchers.IO.
 * Because that work is off the main thread, values are sent with postValue. On an error, the
 * exception message goes to tipValue and a failure marker is posted: a null list, or 0 for a
 * cancel.
 */
package com.velmero.app.ui.my.after.shop

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.res.AfterSalesRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopAfterSalesListViewModel : ViewModel() {

    private val mTipValue = MutableLiveData<String>()
    private val mAfterSalesResultValue = MutableLiveData<List<AfterSalesRes>>()
    /**
     * Holds the cancelled record's id on success and 0 on failure.
     */
    private val mCancelAfterSalesResultValue = MutableLiveData<Long>()

    /**
     * The getters return the mutable objects themselves, so callers can also set values.
     */
    val cancelAfterSalesResultValue: MutableLiveData<Long>
        get() = mCancelAfterSalesResultValue

    val afterSalesResultValue: MutableLiveData<List<AfterSalesRes>>
        get() = mAfterSalesResultValue

    val tipValue: MutableLiveData<String>
        get() = mTipValue

    /**
     * 店铺售后记录
     */
    fun getShopAfterSalesList(req: HashMap<String, String>) {
        // A copy is sent: the caller changes its map while the request is read on the IO thread.
        val snapshot = HashMap(req)
        viewModelScope.launch {
            asyncGetShopAfterSalesList(snapshot)
        }
    }

    /**
     * 撤销申请售后
     * [req] 售后记录 id 请求体
     */
    fun cancelAfterSales(req: CommonIdReq) {
        viewModelScope.launch {
            asyncCancelAfterSales(req)
        }
    }

    /**
     * 撤销申请售后
     * [req] 售后记录 id 请求体
     */
    private suspend fun asyncCancelAfterSales(req: CommonIdReq) = withContext(Dispatchers.IO) {
        val result = NetRepository.cancelAfterSales(req)
        if (result is Result.Error) {
            mTipValue.postValue(result.exception.message)
            mCancelAfterSalesResultValue.postValue(0)
        } else if (result is Result.Success) {
            // Posts the id from the request, since the success result's data is not used.
            mCancelAfterSalesResultValue.postValue(req.id)
        }
    }

    /**
     * 店铺售后记录
     * [req] 信息
     */
    private suspend fun asyncGetShopAfterSalesList(req: HashMap<String, String>) = withContext(Dispatchers.IO) {
        val result = NetRepository.getShopAfterSalesList(req)
        if (result is Result.Error) {
            mTipValue.postValue(result.exception.message)
            // A null list marks failure, which observers can tell apart from an empty list
            // returned on success.
            mAfterSalesResultValue.postValue(null)
        } else if (result is Result.Success<List<AfterSalesRes>>) {
            mAfterSalesResultValue.postValue(result.data)
        }
    }

}
