/*
 * Loads the data the order-confirmation screen needs and submits the order, exposing each result
 * through LiveData. Each public method launches a coroutine in viewModelScope that calls a private
 * suspend function. That function switches to the IO dispatcher, calls NetRepository and publishes
 * the outcome with postValue, because it is running off the main thread. Each failure posts the
 * exception message to the shared tip value and a fallback, either null or an empty list, to the
 * matching data value.
 */
package com.velmero.app.ui.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.ConfirmOrderReq
import com.dalsazo.entity.net.res.AddressRes
import com.dalsazo.entity.net.res.AttachParamsRes
import com.dalsazo.entity.net.res.ConfirmOrderRes
import com.dalsazo.entity.net.res.LogisticsRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfirmOrderViewModel : ViewModel() {
    /**
     * All four requests share this value. If two failures post before the main thread handles
     * them, observers see only the last message, since postValue keeps only the latest pending
     * value.
     */
    private val mTipValue = MutableLiveData<String>()

    private val mAttachParamsResValue = MutableLiveData<List<AttachParamsRes>>()
    private val mLogisticsValue = MutableLiveData<List<LogisticsRes>>()
    private val mDefaultAddressValue = MutableLiveData<AddressRes>()
    private val mCreateOrderValue = MutableLiveData<ConfirmOrderRes>()

    /**
     * These getters hand out the mutable LiveData itself, so observers receive updates through the
     * same objects the coroutines post to.
     */
    val defaultAddressValue: MutableLiveData<AddressRes>
        get() = mDefaultAddressValue

    val attachParamsResValue: MutableLiveData<List<AttachParamsRes>>
        get() = mAttachParamsResValue

    val logisticsValue: MutableLiveData<List<LogisticsRes>>
        get() = mLogisticsValue

    val createOrderValue: MutableLiveData<ConfirmOrderRes>
        get() = mCreateOrderValue

    val tipValue: MutableLiveData<String>
        get() = mTipValue

    fun getPltAttachParams() {
        viewModelScope.launch {
            asyncGetPltAttachParams()
        }
    }

    fun getUserAddressList() {
        viewModelScope.launch {
            asyncGetUserAddressList()
        }
    }

    fun getLogisticsList() {
        viewModelScope.launch {
            asyncGetLogisticsList()
        }
    }

    /**
     * The order result arrives later on createOrderValue; a failure delivers null there.
     */
    fun createOrder(req: ConfirmOrderReq) {
        viewModelScope.launch {
            asyncCreateOrder(req)
        }
    }


    private suspend fun asyncGetUserAddressList(): Unit = withContext(Dispatchers.IO) {
        when (val result = NetRepository.getUserAddressList()) {
            is Result.Error ->  {
                mTipValue.postValue(result.exception.message)
                mDefaultAddressValue.postValue(null)
            }
            is Result.Success -> {
                // Only the user's default address is published
                mDefaultAddressValue.postValue(result.data.firstOrNull {
                    // If the list is empty or no entry has is_default equal to 1, firstOrNull
                    // yields null, the same value posted on error; only tipValue tells the two
                    // cases apart.
                    it.is_default == 1
                })
            }
        }
    }

    private suspend fun asyncCreateOrder(req: ConfirmOrderReq): Unit = withContext(Dispatchers.IO) {
        when (val result = NetRepository.createOrder(req)) {
            is Result.Error ->  {
                mTipValue.postValue(result.exception.message)
                mCreateOrderValue.postValue(null)
            }
            is Result.Success -> {
                mCreateOrderValue.postValue(result.data)
            }
        }
    }

    private suspend fun asyncGetPltAttachParams(): Unit = withContext(Dispatchers.IO) {
        when (val result = NetRepository.getPltAttachParams()) {
            is Result.Error ->  {
                mTipValue.postValue(result.exception.message)
                // On failure this posts an empty list, not null, so observers of the parameters
                // never receive null.
                mAttachParamsResValue.postValue(ArrayList())
            }
            is Result.Success -> {
                mAttachParamsResValue.postValue(result.data)
            }
        }
    }

    private suspend fun asyncGetLogisticsList(): Unit = withContext(Dispatchers.IO) {
        when (val result = NetRepository.getLogisticsList()) {
            is Result.Error ->  {
                mTipValue.postValue(result.exception.message)
                // As with the parameters, a failure leaves observers with an empty logistics list.
                mLogisticsValue.postValue(ArrayList())
            }
            is Result.Success -> {
                mLogisticsValue.postValue(result.data)
            }
        }
    }

}
