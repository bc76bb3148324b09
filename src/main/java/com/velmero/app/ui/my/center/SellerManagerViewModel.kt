/*
 * Loads a seller's account info, frozen money and latest cash-apply record, and exposes each
 * through its own LiveData. Each public getter returns at once and starts a coroutine in
 * viewModelScope. That coroutine runs a private suspend loader on Dispatchers.IO, which queries
 * NetRepository and publishes the outcome with postValue, since setValue is not allowed off the
 * main thread. On failure, a loader posts null to its LiveData.
 */
package com.velmero.app.ui.my.center

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.CashApplyRecordRes
import com.dalsazo.entity.net.res.FreezeMoneyRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellerManagerViewModel (
    application: Application
) : AndroidViewModel(application) {
    /**
     * Receives exception messages from the cash-record and frozen-money loaders only.
     */
    val tipValue: MutableLiveData<String> = MutableLiveData()
    val cashApplyRecordResValue: MutableLiveData<CashApplyRecordRes> = MutableLiveData()
    val userAccountInfoValue: MutableLiveData<AccountInfoRes> = MutableLiveData()
    val freezeMoneyResValue: MutableLiveData<FreezeMoneyRes> = MutableLiveData()

    /**
     * Returns before the request finishes; observers get the outcome later through
     * userAccountInfoValue.
     */
    fun getUserAccountInfo() {
        viewModelScope.launch {
            asyncGetUserAccountInfo()
        }
    }

    fun getFreezeMoney() {
        viewModelScope.launch {
            asyncGetFreezeMoney()
        }
    }

    fun getCashApplyRecord() {
        viewModelScope.launch {
            asyncGetCashApplyRecord()
        }
    }

    private suspend fun asyncGetCashApplyRecord() {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getCashApplyRecord(1L)
            if (result is Result.Error) {
                tipValue.postValue(result.exception.message)
                // Posting null on error replaces any earlier record, so observers must treat null
                // as "no record".
                cashApplyRecordResValue.postValue(null)
            } else if (result is Result.Success) {
                // only the first record is shown
                if (result.data.isNullOrEmpty()) {
                    cashApplyRecordResValue.postValue(null)
                } else {
                    // The !! cannot throw because the list was just found non-empty; for example,
                    // a list of three records posts only index 0.
                    cashApplyRecordResValue.postValue(result.data!![0])
                }
            }
        }
    }

    private suspend fun asyncGetUserAccountInfo() {
        withContext(Dispatchers.IO) {
            when (val res = NetRepository.getUserAccountInfo()) {
                is Result.Success -> {
                    userAccountInfoValue.postValue(res.data)
                }
                is Result.Error -> {
                    // Unlike the other loaders, this failure posts no message to tipValue.
                    userAccountInfoValue.postValue(null)
                }
            }
        }
    }

    private suspend fun asyncGetFreezeMoney() {
        withContext(Dispatchers.IO) {
            when (val res = NetRepository.getFreezeMoney()) {
                is Result.Success -> {
                    freezeMoneyResValue.postValue(res.data)
                }
                is Result.Error -> {
                    tipValue.postValue(res.exception.message)
                    freezeMoneyResValue.postValue(null)
                }
            }
        }
    }
}
