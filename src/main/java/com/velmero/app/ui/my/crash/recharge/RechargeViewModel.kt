/*
 * Sends a recharge request for a given amount through NetRepository.rechargeByWX and publishes the
 * outcome as LiveData. rechargeByWX launches a coroutine in viewModelScope, so it is cancelled
 * when the ViewModel is cleared, and the network call runs on the IO dispatcher. On failure the
 * exception message goes to tipValue and payByWXResValue receives null; on success only
 * payByWXResValue is updated.
 */
package com.velmero.app.ui.my.crash.recharge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.PayByWXRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RechargeViewModel: ViewModel() {
    private val mTipValue = MutableLiveData<String>()

    val tipValue: MutableLiveData<String>
        get() = mTipValue
    
    
    private val mPayByWXResValue = MutableLiveData<PayByWXRes>()

    val payByWXResValue: MutableLiveData<PayByWXRes>
        get() = mPayByWXResValue
    
    
    
    fun rechargeByWX(amount: Long) {
        viewModelScope.launch {
            asyncRechargeByWX(amount)
        }
    }

    private suspend fun asyncRechargeByWX(amount: Long) {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.rechargeByWX(amount)) {
                is Result.Error -> {
                    // postValue is needed here because this block runs off the main thread.
                    mTipValue.postValue(result.exception.message)
                    mPayByWXResValue.postValue(null)
                }

                is Result.Success -> {
                    mPayByWXResValue.postValue(result.data)
                }
            }
        }
    }
}
