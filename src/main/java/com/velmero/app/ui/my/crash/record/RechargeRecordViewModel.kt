/*
 * Loads an account charge summary for a year and month, and a list of trading records, from
 * NetRepository and publishes them through LiveData. Each public call starts a coroutine that
 * switches to the IO dispatcher, awaits a Result, then posts either the data or, on error, the
 * message to the shared tip value plus null to the data value.
 */
package com.velmero.app.ui.my.crash.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.AccountChargeRes
import com.dalsazo.entity.net.res.TradingRecordRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RechargeRecordViewModel: ViewModel() {

    /**
     * Both requests report failures here, so one observer sees errors from either load.
     */
    private val mTipValue = MutableLiveData<String>()
    private val mAccountChargeResValue = MutableLiveData<AccountChargeRes>()
    private val mTradingRecordValue = MutableLiveData<List<TradingRecordRes>>()

    val accountChargeResValue : MutableLiveData<AccountChargeRes>
        get() = mAccountChargeResValue

    val tradingRecordValue:MutableLiveData<List<TradingRecordRes>>
     get() = mTradingRecordValue

    val tipValue: MutableLiveData<String>
      get() = mTipValue

    /**
     * Results arrive through accountChargeResValue, not a return value; viewModelScope cancels the
     * request when the ViewModel is cleared.
     */
    fun getAccountChargeInfo(year:Int,month:Int){
        viewModelScope.launch {
            asyncGetAccountChargeInfo(year,month)
        }
    }

    fun getTradingRecord(req :Map<String,String>){
        viewModelScope.launch {
            asyncGetTradingRecord(req)
        }
    }

    private suspend fun asyncGetAccountChargeInfo(year:Int , month:Int){
        // The posts below use postValue because this block runs on an IO thread, not the main
        // thread.
        withContext(Dispatchers.IO){
            val res = NetRepository.getAccountChargeInfo(year,month)
            if(res is Result.Error){
                mTipValue.postValue(res.exception.message)
                // Posting null on failure replaces any earlier result, so observers do not keep
                // showing stale data.
                mAccountChargeResValue.postValue(null)
            }else if(res is Result.Success){
                mAccountChargeResValue.postValue(res.data)
            }
        }
    }

    private suspend fun asyncGetTradingRecord(req :Map<String,String>){
        withContext(Dispatchers.IO){
            val res  = NetRepository.getTradingRecord(req)
            if (res is Result.Error) {
                mTipValue.postValue(res.exception.message)
                mTradingRecordValue.postValue(null)
            }else if(res is Result.Success){
                mTradingRecordValue.postValue(res.data)
            }
        }
    }

}
