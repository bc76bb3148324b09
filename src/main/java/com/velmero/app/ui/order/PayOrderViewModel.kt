/*
 * Runs three network requests and hands their outcomes to observers through LiveData. Each public
 * method launches a coroutine on viewModelScope that switches to the IO dispatcher and calls
 * NetRepository. On success it posts the data to that request's own value. On error it posts the
 * exception message to the shared tip value and null to the result value. Calls are not
 * serialized, so overlapping requests post in the order they finish.
 */
package com.velmero.app.ui.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.PayByBalanceReq
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.PayByBalanceRes
import com.dalsazo.entity.net.res.PayByWXRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayOrderViewModel : ViewModel() {

    /**
     * All three requests share this value, so it holds only the latest error; the message itself
     * may be null when the exception has none.
     */
    private val mTipValue = MutableLiveData<String>()

    private val mPayByWXResValue = MutableLiveData<PayByWXRes>()

    private val mUserAccountInfoValue = MutableLiveData<AccountInfoRes>()

    private val mPayByBalanceResValue = MutableLiveData<PayByBalanceRes>()

    /**
     * These getters return the mutable LiveData itself, so callers can post to it as well.
     */
    fun getTipValue() = mTipValue

    fun getPayByWXResValue() = mPayByWXResValue

    fun getUserAccountInfoValue() = mUserAccountInfoValue

    fun getPayByBalanceResValue() = mPayByBalanceResValue

    fun getUserAccountInfo() {
        // Because the coroutine runs on viewModelScope, the request is tied to this ViewModel's
        // lifetime rather than the activity's.
        viewModelScope.launch {
            asyncGetUserAccountInfo()
        }
    }

    fun payByBalance(req: PayByBalanceReq) {
        viewModelScope.launch {
            asyncPayByBalance(req)
        }
    }

    fun payByWX(orderId: Long) {
        viewModelScope.launch {
            asyncPayByWX(orderId)
        }
    }

    /**
     * postValue is needed here because this block runs on an IO thread, where setValue would
     * throw.
     */
    private suspend fun asyncPayByWX(orderId: Long): Unit = withContext(Dispatchers.IO) {
        when (val result = NetRepository.payByWX(orderId)) {
            is Result.Error -> {
                mTipValue.postValue(result.exception.message)
                // A null result marks failure, so observers must null-check it and read the reason
                // from the tip value.
                mPayByWXResValue.postValue(null)
            }
            is Result.Success -> {
                mPayByWXResValue.postValue(result.data)
            }
        }
    }

    private suspend fun asyncPayByBalance(req: PayByBalanceReq): Unit = withContext(Dispatchers.IO) {
        when (val result = NetRepository.payByBalance(req)) {
            is Result.Error -> {
                mTipValue.postValue(result.exception.message)
                mPayByBalanceResValue.postValue(null)
            }
            is Result.Success -> {
                mPayByBalanceResValue.postValue(result.data)
            }
        }
    }

    private suspend fun asyncGetUserAccountInfo(): Unit = withContext(Dispatchers.IO) {
        when (val result = NetRepository.getUserAccountInfo()) {
            is Result.Error -> {
                mTipValue.postValue(result.exception.message)
                mUserAccountInfoValue.postValue(null)
            }
            is Result.Success -> {
                mUserAccountInfoValue.postValue(result.data)
            }
        }
    }
}
