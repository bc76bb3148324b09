/*
 * Loads one order's details by id on the IO dispatcher and reports the outcome through two
 * LiveData: the order on success, or an error message plus a null order on failure.
 */
package com.velmero.app.ui.my.after.apply

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.OrderRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApplyAfterViewModel : ViewModel() {

    /**
     * 提示消息
     * */
    private val mTipValue = MutableLiveData<String>()
    fun getTipValue(): MutableLiveData<String> {
        return mTipValue
    }

    /**
     * 订单详情
     * */
    private val mOrderDetailsValue = MutableLiveData<OrderRes?>()
    fun getOrderDetailsValue(): MutableLiveData<OrderRes?> {
        return mOrderDetailsValue
    }
    /**
     * 获取订单详情
     * */
    fun getOrderDetails(orderId:Long) {
        viewModelScope.launch {
            asyncGetOrderDetails(orderId)
        }
    }
    private suspend fun asyncGetOrderDetails(orderId:Long) {
        // postValue is needed because this block runs off the main thread; a Result that is
        // neither Error nor Success posts nothing, so observers see no change.
        withContext(Dispatchers.IO) {
            val res = NetRepository.getOrderDetails(orderId)
            if (res is Result.Error){
                mTipValue.postValue(res.exception.message)
                mOrderDetailsValue.postValue(null)
            }else if (res is Result.Success){
                mOrderDetailsValue.postValue(res.data)
            }
        }
    }
}
