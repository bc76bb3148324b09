/*
 * Loads a shop's after-sales list off the main thread and exposes it as LiveData.
 * getShopAfterSalesList starts a coroutine tied to the ViewModel's lifetime, which calls
 * NetRepository on the IO dispatcher and posts the outcome to afterSalesResultValue.
 */
package com.velmero.app.seller

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.AfterSalesRes

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellerMainViewModel : ViewModel() {
    private val mAfterSalesResultValue =
        MutableLiveData<List<AfterSalesRes>?>()
    val afterSalesResultValue: MutableLiveData<List<AfterSalesRes>?>
        get() = mAfterSalesResultValue

    fun getShopAfterSalesList(req: HashMap<String, String>) {
        viewModelScope.launch {
            asyncGetShopAfterSalesList(req)
        }
    }


    private suspend fun asyncGetShopAfterSalesList(req: HashMap<String, String>) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getShopAfterSalesList(req)
            if (result is Result.Error) {
                // postValue is needed because this runs on an IO thread. An error is posted as
                // null, which observers cannot tell apart from a success whose data is null.
                mAfterSalesResultValue.postValue(null)
            }
            if (result is Result.Success<List<AfterSalesRes>?>) {
                mAfterSalesResultValue.postValue(result.data)
            }
        }
    }
}
