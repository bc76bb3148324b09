/*
 * Loads account charge info, charge types and trading records from NetRepository and exposes each
 * as LiveData for a screen to observe. Each public call starts a coroutine in viewModelScope,
 * which is cancelled when the ViewModel is cleared. The coroutine switches to the IO dispatcher
 * and awaits a Result. On success it posts the data, and on error it posts the exception message
 * to tipValue and null to the matching LiveData.
 */
package com.velmero.app.ui.my.crash.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.AccountChargeRes
import com.dalsazo.entity.net.res.ChargeType
import com.dalsazo.entity.net.res.TradingRecordRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TradingRecordViewModel : ViewModel() {

    /**
     * All three loaders share this, so it holds the message from whichever failure posted last;
     * postValue also keeps only the newest value if two arrive before the main thread runs.
     */
    val tipValue = MutableLiveData<String>()
    val accountChargeResValue = MutableLiveData<AccountChargeRes>()
    val chargeTypeValue = MutableLiveData<List<ChargeType>>()
    val tradingRecordValue = MutableLiveData<List<TradingRecordRes>>()


    fun getAccountChargeInfo(year: Int, month: Int) {
        viewModelScope.launch {
            asyncGetAccountChargeInfo(year, month)
        }
    }

    fun getChargeType() {
        viewModelScope.launch {
            asyncGetChargeType()
        }
    }

    fun getTradingRecord(req: Map<String, String>) {
        viewModelScope.launch {
            asyncGetTradingRecord(req)
        }
    }

    private suspend fun asyncGetAccountChargeInfo(year: Int, month: Int) {
        // Values are sent with postValue because this block runs off the main thread, where
        // setValue would throw.
        withContext(Dispatchers.IO) {
            val result = NetRepository.getAccountChargeInfo(year, month)
            if (result is Result.Error) {
                tipValue.postValue(result.exception.message)
                // Posting null clears earlier data, so observers must handle a null value after a
                // failure.
                accountChargeResValue.postValue(null)
            } else if (result is Result.Success) {
                accountChargeResValue.postValue(result.data)
            }
        }
    }

    private suspend fun asyncGetChargeType() {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getChargeType()
            if (result is Result.Error) {
                tipValue.postValue(result.exception.message)
                chargeTypeValue.postValue(null)
            } else if (result is Result.Success) {
                chargeTypeValue.postValue(result.data)
            }
        }
    }

    private suspend fun asyncGetTradingRecord(req: Map<String, String>) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getTradingRecord(req)
            if (result is Result.Error) {
                tipValue.postValue(result.exception.message)
                tradingRecordValue.postValue(null)
            } else if (result is Result.Success) {
                tradingRecordValue.postValue(result.data)
            }
        }
    }

}
