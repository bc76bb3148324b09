/*
 * Loads a buyer's after-sales list and cancels an after-sales record through NetRepository,
 * running each request on the IO dispatcher inside viewModelScope and publishing the outcome
 * through LiveData. On an error, the exception message goes to the tip value and a marker goes to
 * the matching result (a null list or id 0), so observers can tell failure from success.
 */
package com.velmero.app.ui.my.after.buyer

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

class BuyerAfterSalesListViewModel : ViewModel() {
    private val mTipValue = MutableLiveData<String>()
    private val mAfterSalesResultValue = MutableLiveData<List<AfterSalesRes>?>()
    /**
     * Holds the cancelled record's id on success, or 0 on failure.
     */
    private val mCancelAfterSalesResultValue = MutableLiveData<Long?>()

    /**
     * Returns the mutable backing object itself, so observers can also write to it.
     */
    val cancelAfterSalesResultValue: MutableLiveData<Long?>
        get() = mCancelAfterSalesResultValue

    val afterSalesResultValue: MutableLiveData<List<AfterSalesRes>?>
        get() = mAfterSalesResultValue

    val tipValue: MutableLiveData<String>
        get() = mTipValue

    fun getAfterSalesList(req: HashMap<String, String>) {
        viewModelScope.launch {
            asyncGetAfterSalesList(req)
        }
    }

    fun cancelAfterSales(req: CommonIdReq) {
        viewModelScope.launch {
            asyncCancelAfterSales(req)
        }
    }

    private suspend fun asyncCancelAfterSales(
        req: CommonIdReq
    ) {
        // Uses postValue because this block runs off the main thread; LiveData delivers the value
        // on the main thread later, and quick successive posts may merge into the last one.
        return withContext(Dispatchers.IO) {
            val result = NetRepository.cancelAfterSales(req)
            if (result is Result.Error) {
                mTipValue.postValue(result.exception?.message)
                mCancelAfterSalesResultValue.postValue(0)
            } else if (result is Result.Success) {
                mCancelAfterSalesResultValue.postValue(req.id)
            }
        }
    }

    private suspend fun asyncGetAfterSalesList(
        req: HashMap<String, String>
    ) {
        return withContext(Dispatchers.IO) {
            val result = NetRepository.getAfterSalesList(req)
            if (result is Result.Error) {
                mTipValue.postValue(result.exception?.message)
                // Null rather than an empty list marks failure, so an empty successful result
                // stays distinguishable.
                mAfterSalesResultValue.postValue(null)
            } else if (result is Result.Success) {
                mAfterSalesResultValue.postValue(result.data)
            }
        }
    }
}
